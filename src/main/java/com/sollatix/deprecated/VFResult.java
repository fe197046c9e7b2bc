/*
 * Seven public int fields for a vf segment: a flag, begin and end positions, and beat rates.
 */
package com.sollatix.deprecated;

@Deprecated
public class VFResult {
    public int vfSegBEFlag;
    public int vfSegEndPos;
    public int vfSegBeatRate;
    public int vfSegBeginPos;
    public int vfSegMinBR;
    public int vfSegMeanBR;
    public int vfSegMaxBR;
}
