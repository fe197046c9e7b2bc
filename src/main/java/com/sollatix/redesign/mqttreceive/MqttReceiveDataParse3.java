/*
 * Turns one batch of ECG samples into chart points and heart-rate broadcasts on the
 * MqttReceiveDataManager worker thread. Each array element is split on '#' or '&'. The first part
 * is split on '+', and the column at majorIndex becomes the Y value of a point taken from
 * RealTimeHelper and added to its buffer. A second part other than 'Z', 'L' or 'W' is parsed as a
 * heart rate and broadcast. For example, '12.5+-3.1+7#72' with majorIndex 1 adds a point at -3.1
 * and broadcasts 72.
 */
package com.sollatix.redesign.mqttreceive;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;

/**解析数据 + 加入至绘制缓存 + 广播心率*/
public class MqttReceiveDataParse3 implements Runnable{
    private final String[] data;
    private final int majorIndex;

    private MqttReceiveDataParse3(String[] data, int majorIndex) {
        this.data = data;
        this.majorIndex = majorIndex;
    }

    public static MqttReceiveDataParse3 newInstance(String[] data, int majorIndex) {
        return new MqttReceiveDataParse3(data, majorIndex);
    }

    @Override
    public void run() {
        if(data.length > 0){
            for(String sourceMsg : data){
                String[] bleMsg = sourceMsg.split("[#&]");
                if(bleMsg.length > 0){
                    String[] ecgW_Z = bleMsg[0].split("\\+");
                    // A negative index, or a sample with too few columns, skips only that sample.
                    if (majorIndex < 0 || majorIndex >= ecgW_Z.length) {
                        continue;
                    }
                    float coorY;
                    try {
                        coorY = Float.parseFloat(ecgW_Z[majorIndex]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    //加入绘制数据缓存
                    ECGPointValue point = RealTimeHelper.getInstance().obtainIdel();
                    point.setCoorY(0, coorY);
                    RealTimeHelper.getInstance().addPointToBuffer(point);

                    //x_hr
                    if(bleMsg.length >= 2){
                        String x_hr = bleMsg[1];
                        if(!x_hr.equals("Z") && !x_hr.equals("L") && !x_hr.equals("W")){
                            int hr;
                            try {
                                hr = Integer.parseInt(x_hr);
                            } catch (NumberFormatException e) {
                                // The point was already buffered, so a bad heart rate skips only
                                // the broadcast.
                                continue;
                            }
                            MqttReceiveDataManager.getInstance().broadcastHrAndEdrAndBattery(hr,-1,-1);
                        }
                    }
                }
            }
        }
    }
}
