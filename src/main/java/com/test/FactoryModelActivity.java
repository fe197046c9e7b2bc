/*
 * Builds a diagnostics screen for an ECG device. It combines settings switches and spinners that
 * are saved through SpCacheManager, read-only cells for phone info, battery temperature and the
 * app's CPU use, and cells filled from Bluetooth command replies. init looks up the views,
 * restores the stored values and wires the listeners, then starts the CPU poll and the four
 * one-shot device queries. Each Bluetooth query hands BluetoothStewarder an anonymous Command
 * whose nextCommand callback decodes the reply bytes and writes a cell's sub text. When
 * BleNotifyResponseImpl_2 has no instance, the cell shows "--" instead. The CPU subscription is
 * the one resource this class holds open, and onDestroy disposes it.
 */
package com.test;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.test.algo.AlgoTesterActivity;
import com.test.model.ModelDataActivity;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.Command;
import com.sollatix.demo.bluetooth.delegate.command.LogClearCommand;
import com.sollatix.demo.bluetooth.delegate.command.LogCountQueryCommand;
import com.sollatix.demo.bluetooth.delegate.command.QueryConnectParams;
import com.sollatix.demo.bluetooth.delegate.command.ReadPointerCommand;
import com.sollatix.demo.bluetooth.delegate.command.TimeCheckCommand;
import com.sollatix.demo.bluetooth.delegate.command.WriterPointerCommand;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_2;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.ui.activity.DownloadSpeedTestActivity;
import com.sollatix.demo.utils.Apis;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.ui.FragmentContainerActivity;
import com.obdero.custom.utils.AppUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.custom.widget.UICheckedTableView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ndk.ECGUtils;

/**
 * Acts as the shared checked-change listener for the three switch cells (cache count, RSSI and
 * device-time correction); onCheckedChanged tells them apart by view id.
 */
public class FactoryModelActivity extends FFBaseActivity implements CellEachView.OnCheckedChangeListener {
    private static final String TAG = "FactoryModelActivity";
    private CellEachView showCacheCount;
    private CellEachView showRssi;
    private CellEachView readPointAddressCell;
    private CellEachView writePointAddressCell;
    private CellEachView readpointSettingCell;
    private CellEachView noiseCountSettingCell;
    private CellEachView noiseRateSettingCell;
    private CellEachView deviceTimeCell;
    private CellEachView correctDeviceTimeSwitchCell;

    private CellEachView consoleLogCell;
    private CellEachView fileLogCell;

    private CellEachView temperatureCell;
    private CellEachView cpuUtilizationCell;
    private CellEachView connectParamsCell;
    private CellEachView serverAddress;
    private CellEachView appBuildModel;
    private CellEachView runAlogo;
    private CellEachView bdacVersionCell;
    private CellEachView downloadSpeedTestCell;
    private UICheckedTableView waveModel;
    private UICheckedTableView beatModel;
    private CellEachView deviceLogCountQueryCell;
    private CellEachView deviceLogClearCell;

    /**
     * Labels for both log spinners. The index into this array is the spinner position that
     * getLogLevel and getPositionByLevel convert to and from an android.util.Log priority, and
     * position 0 stands for Integer.MAX_VALUE.
     */
    private String[] logLevelItems = {"关闭", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    @Override
    public int setLayoutId() {
        return R.layout.activity_factorymodel_layout;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void refreshUI() {

    }

    /**
     * Adds one receiver entry for ACTION_BATTERY_CHANGED, whose task fills temperatureCell from
     * each battery broadcast; the list passed in is extended and returned.
     */
    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        broadcastEntityList.add(new FFBaseBroadcastEntity(Intent.ACTION_BATTERY_CHANGED, new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                // The null check and the action comparison keep the task from reading extras from
                // anything other than a battery broadcast.
                if (null == intent) {
                    return;
                }

                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // EXTRA_TEMPERATURE is given in tenths of a degree Celsius. -1 is the fallback
                    // when the extra is missing, and any value of 0 or below leaves the cell
                    // unchanged.
                    int lastTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    Logger.v(TAG, "battery temperature = " + lastTemperature);
                    if (lastTemperature > 0) {
                        // Integer division and remainder split the tenths into a decimal string:
                        // for example, 365 gives "36" and "5" and is shown as 36.5℃.
                        String tempInt = (lastTemperature / 10) + "";
                        String tempFloat = (lastTemperature % 10) + "";
                        String calulatedTemperatureStr = tempInt + "." + tempFloat + "℃";
                        temperatureCell.setSubText(calulatedTemperatureStr);
                    }
                }
            }
        }));
        return broadcastEntityList;
    }

    /**
     * Order matters here: the cells are looked up and restored before the trailing query calls,
     * because those callbacks and the CPU poll write into these fields.
     */
    @Override
    public void init() {
        showCacheCount = findViewById(R.id.showCacheCount);
        showRssi = findViewById(R.id.showRssi);
        // The stored states are applied before this activity is attached as listener, so restoring
        // them cannot reach onCheckedChanged.
        showCacheCount.setChecked(SpCacheManager.isCacheCountShow(this));
        showRssi.setChecked(SpCacheManager.isBleRssiShow(this));
        showCacheCount.setOnCheckedChangeListener(this);
        showRssi.setOnCheckedChangeListener(this);

        downloadSpeedTestCell = findViewById(R.id.cell_download_speed_test);
        downloadSpeedTestCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FactoryModelActivity.this, DownloadSpeedTestActivity.class);
                startActivity(intent);
            }
        });

        temperatureCell = findViewById(R.id.cell_temperature);
        cpuUtilizationCell = findViewById(R.id.cell_cpu_utilization);
        readPointAddressCell = findViewById(R.id.cell_readpoint_address);
        writePointAddressCell = findViewById(R.id.cell_writepoint_address);
        readpointSettingCell = findViewById(R.id.cell_readpoint_setting);
        readpointSettingCell.setHint("设置心电仪读指针地址");
        readpointSettingCell.setBtnText("修改");
        // The button delegates to readpointSetting, which validates the typed address before
        // asking for the device's read pointer to be moved.
        readpointSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readpointSetting();
            }
        });
        noiseCountSettingCell = findViewById(R.id.cell_noiseCount_setting);
        noiseCountSettingCell.setHint("设置噪音率检测时长:当前时长[" + SpCacheManager.getNoiseCount(this) + "]秒");
        noiseCountSettingCell.setBtnText("修改");
        noiseCountSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored without a message; a non-integer shows a toast and leaves
                // the stored duration as it was.
                String value = noiseCountSettingCell.getEditTextContent().trim();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        SpCacheManager.setNoiseCount(FactoryModelActivity.this, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        ToastUtils.makeText(FactoryModelActivity.this, "时长必须是整数", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        noiseRateSettingCell = findViewById(R.id.cell_noiseRate_setting);
        noiseRateSettingCell.setHint("设置噪音率比例:当前比例[" + SpCacheManager.getNoiseRate(this) + "],比例设置大小[0-1]");
        noiseRateSettingCell.setBtnText("修改");
        noiseRateSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = noiseRateSettingCell.getEditTextContent().trim();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // Any value Float.parseFloat accepts is stored; a parse failure shows a
                        // toast and keeps the previous ratio.
                        SpCacheManager.setNoiseRate(FactoryModelActivity.this, Float.parseFloat(value));
                    } catch (NumberFormatException e) {
                        ToastUtils.makeText(FactoryModelActivity.this, "比例必须是数字", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deviceTimeCell = findViewById(R.id.cell_device_time);
        correctDeviceTimeSwitchCell = findViewById(R.id.cell_correct_device_time_switch);
        // The device-time correction switch is restored before its listener is attached, the same
        // way as the two switches above.
        correctDeviceTimeSwitchCell.setChecked(SpCacheManager.needCorrectDeviceTime(this));
        correctDeviceTimeSwitchCell.setOnCheckedChangeListener(this);

        connectParamsCell = findViewById(R.id.cell_connect_params);

        consoleLogCell = findViewById(R.id.cell_console_log);
        // Each pick converts the spinner position with getLogLevel, stores it as the console
        // level, and only then calls Logger.init on the application context.
        consoleLogCell.setCellSpinnerData(
                new ArrayAdapter<String>(this, R.layout.list_item_log_level, logLevelItems),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SpCacheManager.setConsoleLogLevel(FactoryModelActivity.this, getLogLevel(position));
                        Logger.init(AppContext.mAppContext);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Restores the stored level as a spinner position. getLogLevel and getPositionByLevel
        // invert each other for all seven entries, so a selection callback fired by this call
        // writes back the same level.
        consoleLogCell.setSpinnerSelection(getPositionByLevel(SpCacheManager.getConsoleLogLevel(this)));

        fileLogCell = findViewById(R.id.cell_file_log);
        fileLogCell.setCellSpinnerData(
                new ArrayAdapter<String>(this, R.layout.list_item_log_level, logLevelItems),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SpCacheManager.setFileLogLevel(FactoryModelActivity.this, getLogLevel(position));
                        Logger.init(AppContext.mAppContext);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Same restore as for the console cell, here for the file log level.
        fileLogCell.setSpinnerSelection(getPositionByLevel(SpCacheManager.getFileLogLevel(this)));

        waveModel = findViewById(R.id.waveModelTable);
        beatModel = findViewById(R.id.beatCountModel);

        // The stored indexes are applied to the two tab tables before their listeners are
        // attached; after that, each tab change saves its index directly.
        waveModel.setCheckedIndex(SpCacheManager.getWaveShowModel(this));
        beatModel.setCheckedIndex(SpCacheManager.getBeatCaculateModel(this));

        waveModel.setOnTabCheckedListener(new UICheckedTableView.OnTabCheckedListener() {
            @Override
            public void onChecked(CheckedTextView checkedView, int checkedIndex) {
                SpCacheManager.setWaveShowModel(FactoryModelActivity.this, checkedIndex);
            }
        });

        beatModel.setOnTabCheckedListener(new UICheckedTableView.OnTabCheckedListener() {
            @Override
            public void onChecked(CheckedTextView checkedView, int checkedIndex) {
                SpCacheManager.setBeatCaculateModel(FactoryModelActivity.this, checkedIndex);
            }
        });

        // These two cells send device log commands on every tap; unlike the queries at the end of
        // init, they do not check BleNotifyResponseImpl_2 first.
        deviceLogCountQueryCell = findViewById(R.id.cell_query_device_log_count);
        deviceLogCountQueryCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDevcieLogCount();
            }
        });
        deviceLogClearCell = findViewById(R.id.cell_clear_device_log);
        deviceLogClearCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDeviceLog();
            }
        });

        serverAddress = findViewById(R.id.serverAddressCell);
        appBuildModel = findViewById(R.id.appBuildModelCell);
        bdacVersionCell = findViewById(R.id.bdacVersionCell);

        // The server address, the build label and the native library's BDAC version are set once
        // here and not refreshed afterwards.
        serverAddress.setSubText(Apis.getBaseUrl(mContext));
        appBuildModel.setSubText("release");
        bdacVersionCell.setSubText(NativeLibrary.getBDACVersion());
        // Hidden entry to the algorithm tester. mHits is a sliding window of the last COUNTS tap
        // times, and the algorithm cell is made visible when the oldest of those taps is within
        // DURATION of now.
        appBuildModel.setOnClickListener(new View.OnClickListener() {
            long[] mHits = new long[COUNTS];
            static final int COUNTS = 5;//点击次数
            static final long DURATION = 3000;//规定有效时间

            @Override
            public void onClick(View v) {
                // Shifts the window left by one and appends the new tap time. Example: taps at
                // 10000, 10500, 11000, 11500 and 12000 ms leave mHits[0] = 10000, which is at
                // least 12000 - 3000, so runAlogo is shown; if the fifth tap came at 13001 ms, the
                // check would fail.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    // runAlogo is assigned further down in init, which finishes before any tap can
                    // reach this listener; disabling the build cell stops further counting.
                    runAlogo.setVisibility(View.VISIBLE);
                    appBuildModel.setEnabled(false);
                }
            }
        });

        runAlogo = findViewById(R.id.algoTestCell);
        runAlogo.setOnClickListener(v -> {
            startActivity(new Intent(this, AlgoTesterActivity.class));
        });

        findViewById(R.id.modelData).setOnClickListener(v -> {
            startActivity(new Intent(this, ModelDataActivity.class));
        });
        // Opens FragmentContainerActivity hosting PieChartTestFragment.
        findViewById(R.id.pie3dChart).setOnClickListener(v -> {
        	FragmentContainerActivity.start(this,PieChartTestFragment.class);
        });

        // The phone info is static. The CPU poll starts here, and each of the four device queries
        // sends one command and fills its cell when the reply arrives.
        showPhoneInfo();
        startCPUMonitor();
        queryReadPointAddress();
        queryWritePointAddress();
        queryDeviceTime();
        queryConnectParams();
    }

    /**
     * Dispatches by view id to the preference behind each switch. isPressed is ignored, so a
     * change is stored whatever that flag carries.
     */
    @Override
    public void onCheckedChanged(CellEachView view, boolean isChecked, boolean isPressed) {
        switch (view.getId()) {
            case R.id.showCacheCount:
                SpCacheManager.setCacheCountShow(this, isChecked);
                break;
            case R.id.showRssi:
                SpCacheManager.setBleRssiShow(this,isChecked);
                break;
            case R.id.cell_correct_device_time_switch:
                SpCacheManager.setCorrentDeviceTimeEnable(this, isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a multi-line text of Build fields, one name:value pair per line, and shows it in
     * tv_phone_info.
     */
    private void showPhoneInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("SDK_INT:").append(android.os.Build.VERSION.SDK_INT).append("\n");
        sb.append("BASE_OS:").append(Build.VERSION.BASE_OS).append("\n");
        sb.append("RELEASE:").append(android.os.Build.VERSION.RELEASE).append("\n");
        sb.append("BOARD:").append(Build.BOARD).append("\n");
        sb.append("BRAND:").append(Build.BRAND).append("\n");
        sb.append("DEVICE:").append(Build.DEVICE).append("\n");
        sb.append("HARDWARE:").append(Build.HARDWARE).append("\n");
        sb.append("MANUFACTURER:").append(Build.MANUFACTURER).append("\n");
        sb.append("MODEL:").append(Build.MODEL).append("\n");
        sb.append("PRODUCT:").append(Build.PRODUCT).append("\n");

        // SUPPORTED_ABIS exists from Lollipop on and lists every supported ABI; older releases
        // only expose CPU_ABI and CPU_ABI2, so both of those are printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] cpu_abis = Build.SUPPORTED_ABIS;
            if (cpu_abis.length > 0) {
                for (int i = 0; i < cpu_abis.length; i++) {
                    sb.append("支持cpu架构：").append(cpu_abis[i]).append("\n");
                }
            }
        } else {
            sb.append("支持cpu架构：").append(Build.CPU_ABI).append("\n");
            sb.append("支持cpu架构：").append(Build.CPU_ABI2).append("\n");
        }

        TextView text = findViewById(R.id.tv_phone_info);
        text.setText(sb.toString());
    }

    /**
     * Holds the running CPU poll. startCPUMonitor only subscribes when this is null or disposed,
     * and onDestroy disposes it.
     */
    Disposable mCpuMonitorDisposable;

    /**
     * Highest reading seen so far. It is kept in the same "N%" form as the samples, because
     * recordMacCpuUtilization strips the last character of both before comparing.
     */
    private String maxCpuUtilization = "0%";

    private void startCPUMonitor() {
        final String packageName = getApplicationInfo().packageName;
        if (mCpuMonitorDisposable == null || mCpuMonitorDisposable.isDisposed()) {
            // interval emits once a second on RxJava's computation scheduler. Sampling is moved to
            // a new thread, and the resulting text is moved back to the main thread before it
            // touches the view.
            mCpuMonitorDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.newThread())
                    .map(new Function<Long, String>() {
                             @Override
                             public String apply(Long aLong) throws Exception {
                                 String cpuUtilization = AppUtils.getAppCpuUtilization(packageName);
                                 Logger.v(TAG, "应用的CPU使用率为：" + cpuUtilization);
                                 // A blank sample is shown as "0%" and is not compared with the
                                 // maximum; otherwise the current value is followed by the
                                 // recorded peak.
                                 if (!TextUtils.isEmpty(cpuUtilization)) {
                                     recordMacCpuUtilization(cpuUtilization);
                                     cpuUtilization += "(最高值：" + maxCpuUtilization + ")";
                                 } else {
                                     cpuUtilization = "0%";
                                 }
                                 return cpuUtilization;
                             }
                         }
                    ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String text) throws Exception {
                            cpuUtilizationCell.setSubText(text);
                        }
                    });

        }
    }

    /**
     * Compares whole-number percentages by dropping the trailing character and parsing the rest.
     * For example, "12%" against "8%" gives 12 > 8, so maxCpuUtilization becomes "12%"; an equal
     * value leaves it unchanged.
     */
    private void recordMacCpuUtilization(String cpuUtilization) {
        String current = cpuUtilization.substring(0, cpuUtilization.length() - 1);
        int currentCpu = Integer.parseInt(current);
        String max = maxCpuUtilization.substring(0, maxCpuUtilization.length() - 1);
        int maxCpu = Integer.parseInt(max);
        if (currentCpu > maxCpu) {
            maxCpuUtilization = cpuUtilization;
        }
    }

    /**
     * Disposing stops the interval, so the poll no longer updates cpuUtilizationCell once the
     * activity is gone; setting the field to null lets a later startCPUMonitor subscribe again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCpuMonitorDisposable != null) {
            mCpuMonitorDisposable.dispose();
            mCpuMonitorDisposable = null;
        }
    }

    /**
     * Without a BleNotifyResponseImpl_2 instance, the cell shows "--" and no command is sent.
     */
    public void queryReadPointAddress() {
        if (BleNotifyResponseImpl_2.getInstance() == null) {
            readPointAddressCell.setSubText("--");
            return;
        }
        Logger.i(TAG, "[工程模式]开始查询心电仪读指针地址");
        // nextCommand receives the reply. Only a reply whose type equals this command's type is
        // decoded, and it is shown as the address in bytes; null is returned rather than a
        // follow-up command.
        BluetoothStewarder.excuteCommand(new ReadPointerCommand(0, false) {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (type == this.commandType()) {
                    int readPointAddress = ECGUtils.reverseByteToInt(valueBody);
                    Logger.i(TAG, "[工程模式]查询读指针地址：" + readPointAddress);
                    readPointAddressCell.setSubText(readPointAddress + " byte");
                }
                return null;
            }
        });
    }


    /**
     * Mirror of queryReadPointAddress for the write pointer, with the same guard and the same type
     * check.
     */
    public void queryWritePointAddress() {
        if (BleNotifyResponseImpl_2.getInstance() == null) {
            writePointAddressCell.setSubText("--");
            return;
        }
        Logger.i(TAG, "[工程模式]开始查询心电仪写指针地址");
        BluetoothStewarder.excuteCommand(new WriterPointerCommand(false, 0) {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (type == this.commandType()) {
                    int writePointAddress = ECGUtils.reverseByteToInt(valueBody);
                    Logger.i(TAG, "[工程模式]查询写指针地址：" + writePointAddress);
                    writePointAddressCell.setSubText(writePointAddress + " byte");
                }
                return null;
            }
        });
    }

    /**
     * Checks run in order: empty text, the isInteger pattern, parseInt, then the open range 0 < ad
     * < BluetoothForwardService.maxFlashAddress. Only an address that passes all four reaches
     * BLEProcessHelper.moveReadPointer.
     */
    public void readpointSetting() {
        String address = readpointSettingCell.getEditTextContent().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isInteger(address)) {
            ToastUtils.makeText(this, "地址必须是整数", Toast.LENGTH_SHORT).show();
            return;
        }
        // parseInt can still fail after the pattern check, for example on a lone sign such as "-"
        // or on a digit string beyond int range such as 99999999999. In that case the catch shows
        // the same range toast and clears the field.
        try {
            int ad = Integer.parseInt(address);
            // Zero, negative values, and values equal to or above maxFlashAddress are rejected,
            // and the field is cleared.
            if (ad <= 0 || ad >= BluetoothForwardService.maxFlashAddress) {
                ToastUtils.makeText(this, "地址范围必须在0~33550335之间", Toast.LENGTH_SHORT).show();
                readpointSettingCell.clearEdit();
                return;
            }
            Logger.i(TAG, "[工程模式]设置心电仪读指针地址为：" + address);
            // The field is cleared before the move is requested, so a successful submit also
            // empties the input.
            readpointSettingCell.clearEdit();
            BLEProcessHelper.moveReadPointer(ad, new long[]{-6});
        } catch (NumberFormatException e) {
            ToastUtils.makeText(this, "地址范围必须在0~33550335之间", Toast.LENGTH_SHORT).show();
            readpointSettingCell.clearEdit();
            e.printStackTrace();
            Logger.e(TAG, "readpointSetting() e=" + e);
        }
    }

    /**
     * Matches an optional leading + or - followed by any number of digits, including none, so "+"
     * and "-" alone also match; readpointSetting relies on parseInt to turn those away.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public void queryDeviceTime() {
        if (BleNotifyResponseImpl_2.getInstance() == null) {
            deviceTimeCell.setSubText("--");
            return;
        }
        Logger.i(TAG, "[工程模式]开始查询心电仪的系统时间");
        // Uses the same guard as the pointer queries, and likewise only decodes a reply of this
        // command's type.
        BluetoothStewarder.excuteCommand(new TimeCheckCommand() {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (type == this.commandType()) {
                    // The reply is decoded as seconds and multiplied by 1000 to get milliseconds
                    // for Date: for example, 60 becomes 60000 ms. The formatter uses the phone's
                    // default time zone.
                    long time = ECGUtils.reverseByteToLong(valueBody);
                    time = time * 1000;
                    Logger.i(TAG, "[工程模式]查到心电仪的系统时间为：" + time);
                    String timeStr = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA)
                            .format(new Date(time));
                    deviceTimeCell.setSubText(timeStr);
                }
                return null;
            }
        });
    }

    public void queryConnectParams() {
        if (BleNotifyResponseImpl_2.getInstance() == null) {
            connectParamsCell.setSubText("--");
            return;
        }
        Logger.i(TAG, "[工程模式]开始查询心电仪的连接参数");
        // No type check is made here. A six-byte reply is taken as the connection parameters, and
        // a reply of any other length is only logged through StringUtils.byteToString.
        BluetoothStewarder.excuteCommand(new QueryConnectParams(0) {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (valueBody.length == 6) {
                    // The six bytes are three two-byte fields in order: interval, slave latency
                    // and timeout, each decoded by ECGUtils.reverseByteToInt.
                    int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(valueBody, 0, 2));
                    int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(valueBody, 2, 4));
                    int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(valueBody, 4, 6));
                    Logger.i(TAG,
                            "[工程模式]查到当前的连接参数为："
                                    + "interval="
                                    + interval
                                    + " ,slaveLatency="
                                    + slaveLatency
                                    + " ,timeOut="
                                    + timeOut);
                    // The values are shown as their raw decoded numbers, with no unit conversion,
                    // one per line separated by Logger.LINE_SEP.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("连接间隔：")
                            .append(interval)
                            .append(Logger.LINE_SEP)
                            .append("连接延时：")
                            .append(slaveLatency)
                            .append(Logger.LINE_SEP)
                            .append("超时时间：")
                            .append(timeOut);
                    connectParamsCell.setSubText(buffer.toString());
                } else {
                    Logger.i(
                            TAG,
                            "[工程模式]查询心电仪连接参数出错,收到的value存在问题："
                                    + StringUtils.byteToString(valueBody));
                }
                return null;
            }
        });
    }

    /**
     * Sends LogCountQueryCommand and shows the decoded count; a reply of another type leaves the
     * cell as it is.
     */
    private void queryDevcieLogCount() {
        BluetoothStewarder.excuteCommand(new LogCountQueryCommand() {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (type == this.commandType()) {
                    int logCount = ECGUtils.reverseByteToInt(valueBody);
                    Logger.v("Command", "LogCountQueryCommand查询到现有log数量为：" + logCount);
                    deviceLogCountQueryCell.setSubText(logCount + "");
                }
                return null;
            }
        });
    }


    /**
     * A decoded result of 1 shows a success toast; any other value shows a failure toast that
     * includes the number. The toasts use the application context rather than the activity.
     */
    private void clearDeviceLog() {
        BluetoothStewarder.excuteCommand(new LogClearCommand() {
            @Override
            public Command nextCommand(int type, byte... valueBody) {
                if (type == this.commandType()) {
                    int result = ECGUtils.reverseByteToInt(valueBody);
                    Logger.v("Command", "清除日志结果：" + result);
                    if (result == 1) {
                        ToastUtils.makeText(AppContext.mAppContext, "清除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(AppContext.mAppContext, "清除失败，result=" + result, Toast.LENGTH_SHORT).show();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Maps a spinner position to a Log priority. Position 0 and any out-of-range position give
     * Integer.MAX_VALUE, which is above every android.util.Log priority, the highest being ASSERT
     * at 7.
     */
    public int getLogLevel(int postion) {
        int level = Integer.MAX_VALUE;
        switch (postion) {
            case 0:
                level = Integer.MAX_VALUE;
                break;
            case 1:
                level = Log.VERBOSE;
                break;
            case 2:
                level = Log.DEBUG;
                break;
            case 3:
                level = Log.INFO;
                break;
            case 4:
                level = Log.WARN;
                break;
            case 5:
                level = Log.ERROR;
                break;
            case 6:
                level = Log.ASSERT;
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * Inverse of getLogLevel. A stored level with no match falls back to position 0, the first
     * entry of logLevelItems: for example, Log.WARN (5) gives 4, and 42 gives 0.
     */
    public int getPositionByLevel(int level) {
        int position = 0;
        switch (level) {
            case Integer.MAX_VALUE:
                position = 0;
                break;
            case Log.VERBOSE:
                position = 1;
                break;
            case Log.DEBUG:
                position = 2;
                break;
            case Log.INFO:
                position = 3;
                break;
            case Log.WARN:
                position = 4;
                break;
            case Log.ERROR:
                position = 5;
                break;
            case Log.ASSERT:
                position = 6;
                break;
            default:
                break;
        }
        return position;
    }
}
