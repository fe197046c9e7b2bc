/*
 * Extends the single-result holder with a second value of an independent type, so one object
 * carries two results plus the inherited int status code.
 */
package com.sollatix.demo.entity.result;

public class FuncResult2<R1, R2> extends FuncResult<R1>
{
    private R2 result2;

    /**
     * The status code stays at 0 here.
     */
    public FuncResult2(R1 result1, R2 result2)
    {
        super(result1);
        this.result2 = result2;
    }

    public FuncResult2(R1 result1, R2 result2, int resultCode)
    {
        super(result1, resultCode);
        this.result2 = result2;
    }

    public R2 getResult2()
    {
        return result2;
    }

    public void setResult2(R2 result2)
    {
        this.result2 = result2;
    }
}
