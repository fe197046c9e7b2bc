/*
 * A Runnable that logs the current algorithm info from the shared helper's data computor, together
 * with the current time, and changes nothing.
 */
package com.sollatix.redesign.bluetooth.char3;

import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;

public class ReadCurAlgIngoTask implements Runnable{

    private static final String TAG = "ReadCurAlgIngoTask";

    @Override
    public void run() {
        Logger.d(TAG,"[医疗版_WEB端消息]"+RealTimeHelper.getInstance().dataComputor.getCurAlgIngo()+",当前时间:"+ FFDateUtils.getCurrentTime());
    }
}
