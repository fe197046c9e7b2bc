/*
 * Runs a conversion callback on a separate thread: run initialises the callback, then converts
 * dataIn into the caller's dataOut array. stopThread forwards the stop to the callback. With a
 * null callback, run does nothing.
 */
package cn.cylatro.foolishframework.widgets.ecg;

class FilterThread extends Thread {
    private float[] dataOut;
    private short[] dataIn;
    private OriginData2VoltageAlgorithmCallback callback;
    private boolean stopFlag = false;

    public FilterThread(short[] dataIn,float[] dataOut,OriginData2VoltageAlgorithmCallback callback) {
        this.dataIn = dataIn;
        this.dataOut = dataOut;
        this.callback = callback;
    }
    @Override
    public void run() {
        if (callback!=null) {
            callback.initCallback();
            callback.originData2Voltage(dataIn, dataOut);
        }
    }

    public void stopThread(){
        stopFlag = true;
        if (callback!=null)callback.stop();
    }
}
