/*
 * Plain holder of public integer segment fields, each set to 0 by the constructor.
 */
package com.sollatix.deprecated;

@Deprecated
public class GlobalgeminyResult
{
	public int	segType;
	public int	segBEFlag;
	public int	segBEPos;
	public int	segBeginPos;
	public int	segEndPos;
	public int	minSegBR;
	public int	maxSegBR;
	public int	meanSegBR;

	public GlobalgeminyResult()
	{
		super();

		segType = 0;

		segBEFlag = 0;
		segBEPos = 0;

		segBeginPos = 0;
		segEndPos = 0;

		minSegBR = 0;
		maxSegBR = 0;
		meanSegBR = 0;
	}
}
