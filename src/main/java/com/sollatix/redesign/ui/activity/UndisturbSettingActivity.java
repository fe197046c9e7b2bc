/*
 * Manages a do-not-disturb setting for a connected device over Bluetooth. findView restores the
 * switch state and the start and end times from SpCacheManager, shows the times as whole hours,
 * and calls onDisturbSwitchChanged. That method shows or hides the time rows, updates the
 * description and sends LedSettingWriteCommand; the hour pickers send a write command too. Times
 * are minutes since midnight, and the local copies and cache change only in onResponse, which also
 * stops the watcher when status is 1 and starts it otherwise.
 */
package com.sollatix.redesign.ui.activity;

import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.LedSettingReadCommand;
import com.sollatix.demo.bluetooth.delegate.command.LedSettingWriteCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.watch.WatcherFactory;
import com.obdero.custom.widget.CellEachView;

import java.util.ArrayList;
import java.util.List;

public class UndisturbSettingActivity extends BaseActivity implements CellEachView.OnCheckedChangeListener, LedSettingReadCommand.Callback {

    public static final String TAG = "UndisturbSettingActivity";

    private CellEachView mUndisturbCell;
    private CellEachView mUndisterbDiscriptionCell;
    private CellEachView mUndisturbStartTimeCell;
    private CellEachView mUndisturbEndTimeCell;

    /**
     * Minutes since midnight, for example 1320 for 22:00; they are updated only in onResponse.
     */
    private int mBeginTime;
    private int mEndTime;

    @Override
    public int setLayoutId() {
        return R.layout.activity_undisturb_setting;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.unDisturb_set));
        mUndisturbCell = (CellEachView) findViewById(R.id.cell_undisturb);
        mUndisterbDiscriptionCell = (CellEachView) findViewById(R.id.cell_undisturb_desciption);
        mUndisturbStartTimeCell = (CellEachView) findViewById(R.id.cell_undisturb_start_time);
        mUndisturbEndTimeCell = (CellEachView) findViewById(R.id.cell_undisturb_end_time);


        mUndisturbCell.setOnCheckedChangeListener(this);
        boolean disturbStatus = SpCacheManager.getDisturbStatus(mContext);
        mUndisturbCell.setChecked(disturbStatus);

        mBeginTime = SpCacheManager.getUndisturbTime(this)[0];
        mEndTime = SpCacheManager.getUndisturbTime(this)[1];

        // Integer division keeps only the hour, so 1350 minutes also displays as 22:00.
        mUndisturbStartTimeCell.setSubText(mBeginTime / 60 + ":00");
        mUndisturbEndTimeCell.setSubText(mEndTime / 60 + ":00");

        //开始勿扰
        mUndisturbStartTimeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimePicker();
            }
        });

        mUndisturbEndTimeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimePicker();
            }
        });

        // Runs once at start with the cached state, so opening the screen also sends a write
        // command with the cached times.
        onDisturbSwitchChanged(disturbStatus);

    }

    @Override
    public void onCheckedChanged(CellEachView cellEachView, boolean isChecked, boolean isInitVal) {

        // Only the main switch cell is handled here; isInitVal is not checked, so every change
        // reported here sends a command.
        if (cellEachView.getId() == R.id.cell_undisturb) {
            //开启勿扰模式
            onDisturbSwitchChanged(isChecked);
        }
    }

    /**
     * 开启勿扰状态改变
     *
     * @param isChecked true: 打开
     */
    private void onDisturbSwitchChanged(boolean isChecked) {
        if (isChecked) {
            //勿扰状态下说明
            mUndisturbStartTimeCell.setVisibility(View.VISIBLE);
            mUndisturbEndTimeCell.setVisibility(View.VISIBLE);
            mUndisterbDiscriptionCell.setCoreText(StringUtils.getString(R.string.cardGuard_light_off_no_send_notify));
        } else {
            //非勿扰时说明
            mUndisturbStartTimeCell.setVisibility(View.GONE);
            mUndisturbEndTimeCell.setVisibility(View.GONE);
            mUndisterbDiscriptionCell.setCoreText(StringUtils.getString(R.string.cardGuard_light_on_send_notify));
        }
        // Sends the stored times with either state, so turning the mode off still carries the last
        // start and end times.
        setDeviceLedUndistuerb(isChecked, mBeginTime, mEndTime);

    }

    /**
     * Show StartTime Picker
     */

    private void showStartTimePicker() {
        // Entry i of the list is hour i, so options1 in the callback equals the chosen hour.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data.add(i + StringUtils.getString(R.string.point));
        }
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mUndisturbStartTimeCell.setSubText(options1 + ":00");
                // The hour becomes minutes, for example 7 becomes 420; the mode is always sent as
                // on, and mBeginTime waits for onResponse.
                setDeviceLedUndistuerb(true, options1 * 60, mEndTime);
            }
        })
                .setTitleText(StringUtils.getString(R.string.unDisturb_start_time))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        optionsPickerView.setPicker(data);
        // Preselects the current hour from the stored minutes, for example 420 / 60 = 7.
        optionsPickerView.setSelectOptions(mBeginTime / 60);
        optionsPickerView.show();
    }

    /**
     * Show End Time Picker
     */
    private void showEndTimePicker() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            data.add(i + StringUtils.getString(R.string.point));
        }
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mUndisturbEndTimeCell.setSubText(options1 + ":00");
                // Works like the start picker but replaces only the end time, keeping the stored
                // start time.
                setDeviceLedUndistuerb(true, mBeginTime, options1 * 60);
            }
        })
                .setTitleText(StringUtils.getString(R.string.unDisturb_end_time))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        optionsPickerView.setPicker(data);
        optionsPickerView.setSelectOptions(mEndTime / 60);
        optionsPickerView.show();
    }

    /**
     * 保存设备勿扰
     *
     * @param isUndisturb 是否开启勿扰
     */
    private void setDeviceLedUndistuerb(boolean isUndisturb, int startTime, int endTime) {
        BluetoothStewarder.excuteCommand(new LedSettingWriteCommand(isUndisturb, startTime, endTime, this));
    }


    @Override
    public void onResponse(int status, int beginTime, int endTime) {
        // The values in the response, not the requested ones, become the cached and local times,
        // so a picker opened later starts on those values.
        SpCacheManager.setUndisturbTime(this, beginTime, endTime);
        mBeginTime = beginTime;
        mEndTime = endTime;

        // Status 1 is stored as enabled and stops the watcher; any other status starts it.
        SpCacheManager.changeDisturbStatus(this, status == 1);
        if (status == 1) {
            WatcherFactory.getInstance().stopWatching();
        } else {
            WatcherFactory.getInstance().startWatching();
        }
    }

    @Override
    public void startWork() {

    }
}
