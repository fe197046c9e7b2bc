/*
 * Six-int record passed to native dataAnalysis alongside ECGInfo. toString builds a one-line log
 * form with a StringBuffer. finalize releases nothing and only logs a verbose message when the
 * object is collected.
 */
package com.sollatix.demo.jni.model;

import com.sollatix.demo.utils.log.Logger;

public class Record {
    public int delayrecord;
    public int typeRecord;
    public int prerrRecord;
    public int rrRecord;
    public int rRecord;
    public int qpkcnt;
    @Override
    public String toString(){
        return new StringBuffer("Record{")
                .append("delayrecord=").append(delayrecord)
                .append(", typeRecord=").append(typeRecord)
                .append(", prerrRecord=").append(prerrRecord)
                .append(", rrRecord=").append(rrRecord)
                .append(", rRecord=").append(rRecord)
                .append(", qpkcnt=").append(qpkcnt)
                .append('}').toString();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.v("finalize","Record finalize() called");
    }
}
