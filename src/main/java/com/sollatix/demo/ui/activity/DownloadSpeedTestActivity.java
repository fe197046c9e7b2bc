/*
 * Measures how fast data arrives over Bluetooth under different connection settings. On start,
 * init wires up the toggle and picker cells and asks the device for its current connection
 * interval and packets per interval. Picking a new value sends a setter command through
 * BluetoothStewarder, and the reply callback updates the shown value. Speed reports arrive as
 * com.sollatix.CHAR4_SPEED broadcasts and are summed into running totals. resetParams clears those
 * totals after every settings change, toggle and teardown, so each average covers one
 * configuration. Results and state changes are appended as lines to mInfoTv, which works as a
 * running log.
 */
package com.sollatix.demo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.ConsumEvent;
import com.sollatix.demo.bluetooth.delegate.command.Command;
import com.sollatix.demo.bluetooth.delegate.command.ConnectParamsSetterCommand;
import com.sollatix.demo.bluetooth.delegate.command.MainVisibleHolder;
import com.sollatix.demo.bluetooth.delegate.command.NumOfPktsPerConnSetterCommand;
import com.sollatix.demo.bluetooth.delegate.command.QueryConnectParams;
import com.sollatix.demo.bluetooth.delegate.command.QueryPktsNumOfPerConnCommand;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ndk.ECGUtils;

import org.greenrobot.eventbus.EventBus;

public class DownloadSpeedTestActivity extends FFBaseActivity{

    public static final String TAG = DownloadSpeedTestActivity.class.getSimpleName();

    /**
     * At least one integer digit and always two decimals, e.g. 500 formats as "500.00" and 3.14159
     * as "3.14".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");

    private CellEachView mIntervalSetCell;
    private CellEachView mPktsNumSetCell;
    private CellEachView mRealtimeCell;
    private CellEachView mStorageCell;

    private TextView mInfoTv;

    /**
     * Mirrors the realtime cell and is only read to label each speed line.
     */
    private boolean mRealtimeEnable;

    /**
     * Last values confirmed by the device, either from a query reply or a successful setter reply;
     * both stay 0 until a reply arrives.
     */
    private int mCurrentInterval;
    private int mCurrentPkts;

    /**
     * Running totals summed from each speed broadcast since the last resetParams; the shown speed
     * uses only bytes and duration.
     */
    private int mTotalBytes;
    private float mTotalDuration;
    private int mTotalPkts;

    @Override
    public int setLayoutId() {
        return R.layout.activity_download_speed_test;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void init() {
        mIntervalSetCell = (CellEachView) findViewById(R.id.cell_set_interval);
        mPktsNumSetCell = (CellEachView) findViewById(R.id.cell_set_pkts_num);
        mInfoTv= (TextView) findViewById(R.id.tv_info);
        mRealtimeCell = (CellEachView) findViewById(R.id.cell_realtime);
        // Toggling realtime announces the new state through setDeviceRealtimeModeEnable and clears
        // the totals, so readings from the old mode don't mix into the new average.
        mRealtimeCell.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView v, boolean isChecked, boolean isTrigByUser) {
                mRealtimeEnable = isChecked;
                setDeviceRealtimeModeEnable(isChecked);
                resetParams();
            }
        });
        mStorageCell = (CellEachView) findViewById(R.id.cell_storage);
        // Checked before its listener is attached, so this initial state cannot trigger
        // resetDownload.
        mStorageCell.setChecked(true);
        mStorageCell.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView v, boolean isChecked, boolean isTrigByUser) {
                Logger.v(TAG, "11 checked="+isChecked);
                // Checked restarts the download path through resetDownload, unchecked posts a stop
                // event; either way the totals are cleared afterwards.
                if(isChecked) {
                    resetDownload();
                    mInfoTv.setText(mInfoTv.getText().toString()+"存储数据通道打开\n");
                }else{
                    stopDownload();
                    mInfoTv.setText(mInfoTv.getText().toString()+"存储数据通道关闭\n");
                }
                resetParams();
            }
        });

        mIntervalSetCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers need a live connection, because the chosen value is sent straight
                // to the device as a command.
                if (BluetoothForwardService.isRealConnected()){
                    showIntervalOptions();
                }else {
                    ToastUtils.makeText(DownloadSpeedTestActivity.this,"当前未连接设备",Toast.LENGTH_SHORT).show();
                }

            }
        });

        mPktsNumSetCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothForwardService.isRealConnected()){
                    showPktsNumOptions();
                }else {
                    ToastUtils.makeText(DownloadSpeedTestActivity.this,"当前未连接设备",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Fills in the current settings so the first speed lines carry real interval and packet
        // values instead of 0.
        queryInterval();
        queryPktsNumOfPerConn();
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {

        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.CHAR4_SPEED", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                if(intent == null)
                    return;

                // Totals accumulate across broadcasts, so each line shows the average since the
                // last reset: e.g. 1000 bytes over 2 and then 3000 over 6 gives 4000 / 8 = "500.00
                // kb/s".
                if("com.sollatix.CHAR4_SPEED".equals(intent.getAction())){
                    mTotalBytes += intent.getIntExtra("bytes",0);
                    mTotalDuration += intent.getFloatExtra("duration",0.0f);
                    mTotalPkts += intent.getIntExtra("pkts",0);
                    // Skips output until some duration has been seen; float division by zero would
                    // print Infinity or NaN rather than throw.
                    if (mTotalDuration == 0)
                        return ;
                    float speed = mTotalBytes / mTotalDuration;
                    String strSpeed = mDecimalFormat.format(speed)+" kb/s";
                    String realtimeEnableMode = mRealtimeEnable?"实时打开":"实时关闭";
                    String str = "[包数="+mCurrentPkts+" , 间隔="+mCurrentInterval+" , "+realtimeEnableMode+"]:"+strSpeed;

                    Logger.v(TAG, "[蓝牙速度]"+str);

                    mInfoTv.setText(mInfoTv.getText().toString()+ str +"\n");

                }
            }
        }));

        return broadcastEntityList;
    }

    /**
     * Offers the even values 8 to 26; the bracketed text is only for display and is not sent.
     */
    private void showIntervalOptions(){

        List<String> optionsItems = new ArrayList<String>();
        optionsItems.add("8[10ms]");
        optionsItems.add("10[12.5ms]");
        optionsItems.add("12[15ms]");
        optionsItems.add("14[17.5ms]");
        optionsItems.add("16[20ms]");
        optionsItems.add("18[22.5ms]");
        optionsItems.add("20[25ms]");
        optionsItems.add("22[27.5ms]");
        optionsItems.add("24[30ms]");
        optionsItems.add("26[32.5ms]");

        // The selected index maps back to a value as index*2+8, e.g. index 2 gives 12, which
        // matches the label "12[15ms]".
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(DownloadSpeedTestActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                setInterval(options1*2+8);
            }
        })
                .setTitleText("连接间隔")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(optionsItems);//一级选择器
        // The picker always opens at the first entry, not at the current interval.
        pvOptions.setSelectOptions(0);
        pvOptions.show();
    }

    private void setInterval(int interval){

        ConnectParamsSetterCommand command = new ConnectParamsSetterCommand(interval){
            @Override
            public Command nextCommand(int command, byte... val) {

                super.nextCommand(command, val);
                // As read here, byte 0 of the reply is a status byte where 0x01 takes the success
                // branch, and bytes 1 and 2 hold the interval, decoded by
                // ECGUtils.reverseByteToInt. The value is decoded before the status check, so the
                // failure toast also names the interval from the reply.
                int newInterval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(val, 1, 3));
                if(val[0] == 0x01){
                    ToastUtils.makeText(AppContext.mAppContext,"连接间隔"+newInterval+"设置成功",Toast.LENGTH_SHORT).show();
                    mCurrentInterval = newInterval;
                    mIntervalSetCell.setSubText(""+mCurrentInterval);
                    mInfoTv.setText(mInfoTv.getText().toString()+"连接间隔更改为"+mCurrentInterval+"！！！当前连接间隔为"+mCurrentInterval+"，包数为"+mCurrentPkts+"\n");
                    // Only a confirmed change updates state and clears the totals; on failure the
                    // old interval and the running average stay.
                    resetParams();
                }else{
                    ToastUtils.makeText(AppContext.mAppContext,"连接间隔"+newInterval+"设置失败",Toast.LENGTH_SHORT).show();
                }

                return null;
            }
        };

        BluetoothStewarder.excuteCommand(command);
    }

    private void queryInterval(){
        QueryConnectParams command = new QueryConnectParams(0) {
            @Override
            public Command nextCommand(int command, byte... val) {
                // A valid reply has exactly 6 bytes with the interval in the first two; any other
                // length is only logged and leaves mCurrentInterval unchanged.
                if(val.length == 6){
                    int newInterval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(val, 0, 2));
                    Logger.i(TAG, "查到当前的连接参数为：interval="+newInterval);
                    mCurrentInterval = newInterval;
                    mIntervalSetCell.setSubText(""+mCurrentInterval);
                }else{
                    Logger.i(TAG, "查询心电仪连接参数出错,收到的value存在问题："+ StringUtils.byteToString(val));
                }

                return null;
            }
        };

        BluetoothStewarder.excuteCommand(command);

    }

    private void showPktsNumOptions(){
        List<String> optionsItems = new ArrayList<String>();
        optionsItems.add("4包/连接间隔");
        optionsItems.add("5包/连接间隔");
        optionsItems.add("6包/连接间隔");
        optionsItems.add("7包/连接间隔");
        optionsItems.add("8包/连接间隔");
        optionsItems.add("9包/连接间隔");
        optionsItems.add("10包/连接间隔");
        optionsItems.add("11包/连接间隔");
        optionsItems.add("12包/连接间隔");
        // The index maps to a count as index+4, so the nine entries give 4 to 12.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(DownloadSpeedTestActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                setPktsNumOfPerConn(options1+4);

            }
        })
                .setTitleText("每次连接包数")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(optionsItems);//一级选择器
        pvOptions.setSelectOptions(0);
        pvOptions.show();

    }

    private void setPktsNumOfPerConn(final int num){

        // Accepts 2 to 14 inclusive; values from the picker (4 to 12) always pass.
        if(num<=1 || num>=15){
            ToastUtils.makeText(AppContext.mAppContext,"请设置范围大于1小于15",Toast.LENGTH_SHORT).show();
            return;
        }
        NumOfPktsPerConnSetterCommand command = new NumOfPktsPerConnSetterCommand(num) {
            @Override
            public Command nextCommand(int command, byte... val) {
                super.nextCommand(command, val);
                // Success is judged by whether the reply's first byte equals the requested count,
                // not by a separate status byte; num is final so this callback can compare against
                // it.
                int newPkts = ECGUtils.reverseByteToInt(Arrays.copyOfRange(val, 0, 1));
                if(newPkts == num){
                    ToastUtils.makeText(AppContext.mAppContext,"包数"+num+"设置成功",Toast.LENGTH_SHORT).show();
                    mCurrentPkts = newPkts;
                    mPktsNumSetCell.setSubText(""+mCurrentPkts);
                    mInfoTv.setText(mInfoTv.getText().toString()+"包数更改为"+mCurrentPkts+"！！！当前连接间隔为"+mCurrentInterval+"，包数为"+mCurrentPkts+"\n");
                    resetParams();
                }else{
                    ToastUtils.makeText(AppContext.mAppContext,"包数设置失败",Toast.LENGTH_SHORT).show();
                }

                return null;
            }
        };

        BluetoothStewarder.excuteCommand(command);

    }

    private void queryPktsNumOfPerConn() {
        QueryPktsNumOfPerConnCommand command = new QueryPktsNumOfPerConnCommand(){
            @Override
            public Command nextCommand(int command, byte... val) {
                super.nextCommand(command, val);
                byte newPkts;
                // Replies of any other length are ignored without logging, and mCurrentPkts keeps
                // its previous value.
                if(val.length == 1){
                    newPkts = val[0];
                    mCurrentPkts = newPkts;
                    mPktsNumSetCell.setSubText(""+mCurrentPkts);
                }

                return null;
            }
        };
        BluetoothStewarder.excuteCommand(command);
    }


    @Override
    protected void onDestroy() {
        // Switches realtime off and resets the download path before super.onDestroy, so the global
        // flag and download mode are not left in this screen's state after it closes.
        setDeviceRealtimeModeEnable(false);
        resetDownload();
        resetParams();
        super.onDestroy();
    }

    private void setDeviceRealtimeModeEnable(boolean enable){
        if(enable){
            Logger.d(TAG, "[实时模式]正在打开心电仪实时模式");
            mInfoTv.setText(mInfoTv.getText().toString()+"------实时数据通道打开------\n");
        }else{
            Logger.d(TAG, "[实时模式]正在关闭心电仪实时模式");
            mInfoTv.setText(mInfoTv.getText().toString()+"------实时数据通道关闭------\n");
        }

        // Sets the app-wide AppContext.isMainAtFront flag and broadcasts the same state as a
        // MainVisibleHolder on com.sollatix.demo.MAIN_STATE_ACTION, using the action string as the
        // extra key; this method sends no Bluetooth command itself.
        AppContext.isMainAtFront = enable;
        MainVisibleHolder mainVisibleHolder = new MainVisibleHolder();
        mainVisibleHolder.setVisible(enable);
        Intent intent = new Intent("com.sollatix.demo.MAIN_STATE_ACTION");
        intent.putExtra("com.sollatix.demo.MAIN_STATE_ACTION", mainVisibleHolder);
        AppContext.mAppContext.sendBroadcast(intent);

    }

    /**
     * Turns off BLEDownloadCompat's download mode and posts ConsumEvent(1, false, -1) on the
     * default EventBus; it is called when storage is re-enabled and on destroy.
     */
    public void resetDownload(){
        BLEDownloadCompat.getInstance().startDownloadMode(false);
        EventBus.getDefault().post(new ConsumEvent(1,false,-1));

    }

    /**
     * Posts only ConsumEvent(3); unlike resetDownload it does not touch BLEDownloadCompat.
     */
    public void stopDownload(){
        EventBus.getDefault().post(new ConsumEvent(3));

    }

    /**
     * Clears the running speed totals, so the next speed line averages only data received after
     * this call.
     */
    public void resetParams(){
        mTotalBytes = 0;
        mTotalDuration = 0;
        mTotalPkts = 0;

    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }


}
