/*
 * Holds an ECGInfo, an int result and a Record together. toString shows all three fields, and
 * finalize logs a verbose message when the instance is finalized.
 */
package com.sollatix.deprecated;

import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.log.Logger;

@Deprecated
public class PremiseECGInfo {

    public ECGInfo ecgInfo;
    public int result;
    public Record record;

    @Override
    public String toString() {
        return "PremiseECGInfo{" +
                "ecgInfo=" + ecgInfo +
                ", result=" + result +
                ", record=" + record +
                '}';
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.v("finalize", "PremiseECGInfo finalize() called");
    }
}
