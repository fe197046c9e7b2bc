/*
 * Base for turning raw short samples into voltages. Unless overridden, the array-filling form
 * fills every output slot with Float.MAX_VALUE.
 */
package cn.cylatro.foolishframework.widgets.ecg;

import java.util.Arrays;

public abstract class OriginData2VoltageAlgorithmCallback{
    public abstract float[] originData2Voltage(short[] originDatas);
    public  void originData2Voltage(short[] originDatas,float[] outDatas) {
        Arrays.fill(outDatas, Float.MAX_VALUE);
    }

    public abstract void initCallback();


    public abstract void stop();
}
