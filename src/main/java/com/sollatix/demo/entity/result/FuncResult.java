/*
 * Generic holder that pairs one result value with an int status code, with getters and setters, so
 * a single object can carry both; FuncResult2 extends it with a second value.
 */
package com.sollatix.demo.entity.result;

public class FuncResult<R1>
{
    private R1  result1;
    private int resultCode;

    /**
     * The status code is left at the int default of 0.
     */
    public FuncResult(R1 result1)
    {
        this.result1 = result1;
    }

    public FuncResult(R1 result1, int resultCode)
    {
        this.result1 = result1;
        this.resultCode = resultCode;
    }

    public R1 getResult1()
    {
        return result1;
    }

    public void setResult1(R1 result1)
    {
        this.result1 = result1;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }
}
