/*
 * Builds a diagnostics screen that shows device and phone details and lets the user edit settings
 * stored through SpCacheManager. init reads each saved value into its cell and attaches listeners
 * that write changes straight back. It then starts a once-per-second CPU usage poll and sends
 * several Bluetooth queries. Each query result arrives in a nextCommand callback that writes the
 * decoded value into the matching cell. A battery broadcast fills the temperature cell, and
 * onDestroy disposes the CPU poll so it stops with the screen.
 */
package com.sollatix.demo.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.sollatix.demo.bluetooth.delegate.notity.BleNotityResponseImpl_2;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.utils.Apis;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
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
 * The activity is the shared switch listener for three cells, and onCheckedChanged tells them
 * apart by view id.
 */
public class FactoryModelActivity extends FFBaseActivity implements CellEachView.OnCheckedChangeListener {
    private static final String TAG = "FactoryModelActivity";

    private CellEachView showCacheCount;
    private CellEachView showRssi;
    private CellEachView downloadSpeedTestCell;
    private CellEachView temperatureCell;
    private CellEachView cpuUtilizationCell;
    private CellEachView connectParamsCell;
    private CellEachView readPointAddressCell;
    private CellEachView writePointAddressCell;
    private CellEachView readpointSettingCell;

    private CellEachView noiseCountSettingCell;
    private CellEachView noiseRateSettingCell;

    private CellEachView deviceTimeCell;
    private CellEachView correctDeviceTimeSwitchCell;
    private CellEachView consoleLogCell;
    private CellEachView fileLogCell;
    /**
     * Holds the CPU polling subscription. It is null before startCPUMonitor and after onDestroy,
     * and startCPUMonitor checks it so a live poll is not started twice.
     */
    Disposable mCpuMonitorDisposable;
    private UICheckedTableView waveModel;
    private UICheckedTableView beatModel;
    private CellEachView deviceLogCountQueryCell;
    private CellEachView deviceLogClearCell;
    private CellEachView serverAddress;
    private CellEachView appBuildModel;
    private CellEachView bdacVersionCell;
    private CellEachView runAlogo;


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
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void refreshUI() {
    }

    /**
     * Must run before any of the query methods, because their callbacks write into cells that are
     * only looked up here; the queries are therefore fired at the very end.
     */
    @Override
    public void init() {
        showCacheCount = findViewById(R.id.showCacheCount);
        showRssi = findViewById(R.id.showRssi);

        // Each switch is set to its stored value before the listener is attached, so restoring the
        // saved state does not write it back through onCheckedChanged.
        showCacheCount.setChecked(SpCacheManager.isCacheCountShow(this));
        showRssi.setChecked(SpCacheManager.isBleRssiShow(this));

        showCacheCount.setOnCheckedChangeListener(this);
        showRssi.setOnCheckedChangeListener(this);

        downloadSpeedTestCell = findViewById(R.id.cell_download_speed_test);
        downloadSpeedTestCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(FactoryModelActivity.this,DownloadSpeedTestActivity.class);
                startActivity(intent);
            }
        });
        temperatureCell = findViewById(R.id.cell_temperature);
        cpuUtilizationCell = findViewById(R.id.cell_cpu_utilization);
        readPointAddressCell = findViewById(R.id.cell_readpoint_address);
        writePointAddressCell = findViewById(R.id.cell_writepoint_address);

        readpointSettingCell = findViewById(R.id.cell_readpoint_setting);
        // The hint and button label are set in code, and the button calls readpointSetting, which
        // reads whatever the user typed into this cell.
        readpointSettingCell.setHint("设置心电仪读指针地址");
        readpointSettingCell.setBtnText("修改");
        readpointSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readpointSetting();
            }
        });

        noiseCountSettingCell = findViewById(R.id.cell_noiseCount_setting);
        // The hint is built once here, so after a change it still shows the value that was stored
        // when the screen opened.
        noiseCountSettingCell.setHint("设置噪音率检测时长:"+"当前时长["+ SpCacheManager.getNoiseCount(this)+"]秒");
        noiseCountSettingCell.setBtnText("修改");
        noiseCountSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored silently. Text that Integer.parseInt rejects, for example
                // "2.5", shows a toast and leaves the stored count unchanged.
                String value = noiseCountSettingCell.getEditTextContent().trim();
                if(!TextUtils.isEmpty(value)){
                    try {
                        SpCacheManager.setNoiseCount(FactoryModelActivity.this,Integer.parseInt(value));
                    }catch (NumberFormatException e){
                        ToastUtils.makeText(FactoryModelActivity.this,"时长必须是整数",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        noiseRateSettingCell = findViewById(R.id.cell_noiseRate_setting);
        noiseRateSettingCell.setHint("设置噪音率比例:"+"当前比例"+"["+ SpCacheManager.getNoiseRate(this) +"]"+",比例设置大小[0-1]");
        noiseRateSettingCell.setBtnText("修改");
        noiseRateSettingCell.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the count cell, but parsed with Float.parseFloat, so "0.3" and
                // "1e-1" are both accepted and stored as parsed.
                String value = noiseRateSettingCell.getEditTextContent().trim();
                if(!TextUtils.isEmpty(value)){
                    try {
                        SpCacheManager.setNoiseRate(FactoryModelActivity.this,Float.parseFloat(value));
                    }catch (NumberFormatException e){
                        ToastUtils.makeText(FactoryModelActivity.this,"比例必须是数字",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deviceTimeCell = findViewById(R.id.cell_device_time);
        correctDeviceTimeSwitchCell = findViewById(R.id.cell_correct_device_time_switch);
        correctDeviceTimeSwitchCell.setChecked(SpCacheManager.needCorrectDeviceTime(this));
        correctDeviceTimeSwitchCell.setOnCheckedChangeListener(this);
        connectParamsCell = findViewById(R.id.cell_connect_params);
        consoleLogCell = findViewById(R.id.cell_console_log);
        // Both log cells share the logLevelItems array, so a spinner position means the same level
        // in either cell and maps through getLogLevel and getPositionByLevel.
        consoleLogCell.setCellSpinnerData(new ArrayAdapter(this, R.layout.list_item_log_level, logLevelItems),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The level is saved before Logger.init runs again, so the stored value is
                        // already in place when the logger is set up again with the application
                        // context.
                        SpCacheManager.setConsoleLogLevel(FactoryModelActivity.this, getLogLevel(position));
                        Logger.init(AppContext.mAppContext);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // Moves the spinner to the stored level. A level with no matching item maps to position 0.
        consoleLogCell.setSpinnerSelection(getPositionByLevel(SpCacheManager.getConsoleLogLevel(this)));
        fileLogCell = findViewById(R.id.cell_file_log);
        fileLogCell.setCellSpinnerData(new ArrayAdapter(this, R.layout.list_item_log_level, logLevelItems),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SpCacheManager.setFileLogLevel(FactoryModelActivity.this, getLogLevel(position));
                        Logger.init(AppContext.mAppContext);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        fileLogCell.setSpinnerSelection(getPositionByLevel(SpCacheManager.getFileLogLevel(this)));

        waveModel = findViewById(R.id.waveModelTable);
        beatModel = findViewById(R.id.beatCountModel);

        // The stored index is applied before the tab listener is attached; each later tab change
        // is saved right away by the listeners below.
        waveModel.setCheckedIndex(SpCacheManager.getWaveShowModel(this));
        beatModel.setCheckedIndex(SpCacheManager.getBeatCaculateModel(this));

        waveModel.setOnTabCheckedListener(new UICheckedTableView.OnTabCheckedListener() {
            @Override
            public void onChecked(CheckedTextView checkedTextView, int checkedIndex) {
                SpCacheManager.setWaveShowModel(FactoryModelActivity.this,checkedIndex);
            }
        });

        beatModel.setOnTabCheckedListener(new UICheckedTableView.OnTabCheckedListener() {
            @Override
            public void onChecked(CheckedTextView checkedTextView, int checkedIndex) {
                SpCacheManager.setBeatCaculateModel(FactoryModelActivity.this,checkedIndex);
            }
        });
        // Unlike the queries fired at the end of init, the log count and log clear commands are
        // only sent when their cell is tapped.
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

        // These three cells are filled once when the screen opens; the base URL, the fixed text
        // and the native library version are not refreshed later.
        serverAddress.setSubText(Apis.getBaseUrl(mContext));
        appBuildModel.setSubText("release");
        bdacVersionCell.setSubText(NativeLibrary.getBDACVersion());

        // Acts as a hidden unlock: five taps within three seconds reveal the algorithm test cell
        // and disable this cell, so the unlock happens only once per screen.
        appBuildModel.setOnClickListener(new View.OnClickListener() {

            // The number of taps that must fall inside DURATION; it also sets the size of mHits.
            static final int COUNTS = 5;//点击次数
            static final long DURATION = 3 * 1000;//规定有效时间

            // Keeps the uptime of the last COUNTS taps, oldest at index 0. Each tap shifts the
            // array left by one and writes the newest time into the last slot.
            long[] mHits = new long[COUNTS];

            @Override
            public void onClick(View v) {
                //每次点击时，数组向前移动一位
                System.arraycopy(mHits,1,mHits,0,mHits.length-1);
                //为数组最后一位赋值
                mHits[mHits.length-1] = SystemClock.uptimeMillis();

                // Taps at uptime 10000, 10500, 11000, 11500 and 12000 leave mHits[0]=10000, which
                // is at least 12000-3000=9000, so the cell is revealed. If the fifth tap came at
                // 13100, the oldest tap would fall outside the window and nothing would happen.
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    runAlogo.setVisibility(View.VISIBLE);
                    appBuildModel.setEnabled(false);
                }
            }
        });
        // runAlogo is assigned after the tap listener above is set. The listener reads the field
        // only when tapped, and by then init has already finished.
        runAlogo = findViewById(R.id.algoTestCell);
        runAlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FactoryModelActivity.this,AlgoTesterActivity.class));
            }
        });

        // Opens the model data screen. This cell is not stored in a field, since nothing else
        // touches it.
        findViewById(R.id.modelData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FactoryModelActivity.this,ModelDataActivity.class));
            }
        });

        //显示手机信息
        showPhoneInfo();

        //持续查询CPU 占用率
        startCPUMonitor();

        //查询读指针地址
        queryReadPointAddress();

        //查询写指针地址
        queryWritePointAddress();

        //查询设备时间
        queryDeviceTime();

        //查询连接参数
        queryConnectParams();
    }


    /**
     * Adds one entry that handles battery-changed intents and returns the same list that was
     * passed in.
     */
    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        broadcastEntityList.add(new FFBaseBroadcastEntity(Intent.ACTION_BATTERY_CHANGED, new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                // Returns early on a null intent or on any other action, so only battery
                // broadcasts can change the temperature cell.
                if(intent == null){
                    return;
                }
                String action = intent.getAction();
                if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
                    // Android reports battery temperature in tenths of a degree Celsius; -1 is the
                    // default used here when the extra is absent.
                    int temp = intent.getIntExtra("temperature",-1);
                    Logger.v(TAG, "battery temperature = "+temp);
                    // Non-positive readings, including the -1 default, leave the cell as it was.
                    if(temp>0){
                        // The value is split into integer and tenths: 365 gives i=36 and x=5,
                        // shown as 36.5℃.
                        int i = temp/10;
                        int x = temp%10;
                        String temperature = i+"."+x+"℃";
                        temperatureCell.setSubText(temperature);
                    }
                }
            }
        }));
        return broadcastEntityList;
    }

    /**
     * isCompleted is not used, and ids other than the three listed fall through without any
     * effect.
     */
    @Override
    public void onCheckedChanged(CellEachView view, boolean isChecked, boolean isCompleted) {
        switch (view.getId()){
            case R.id.showRssi:
                SpCacheManager.setBleRssiShow(this,isChecked);
                break;
            case R.id.cell_correct_device_time_switch:
                SpCacheManager.setCorrentDeviceTimeEnable(this,isChecked);
                break;
            case R.id.showCacheCount:
                SpCacheManager.setCacheCountShow(this,isChecked);
                break;
        }
    }

    /**
     * Builds one multi-line string from Build fields and puts it into a single TextView; each
     * field takes one line.
     */
    private void showPhoneInfo(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("SDK_INT:").append(Build.VERSION.SDK_INT).append("\n");
        buffer.append("BASE_OS:").append(Build.VERSION.BASE_OS).append("\n");
        buffer.append("RELEASE:").append(Build.VERSION.RELEASE).append("\n");


        buffer.append("BOARD:").append(Build.BOARD).append("\n");
        buffer.append("BRAND:").append(Build.BRAND).append("\n");
        buffer.append("DEVICE:").append(Build.DEVICE).append("\n");
        buffer.append("HARDWARE:").append(Build.HARDWARE).append("\n");
        buffer.append("MANUFACTURER:").append(Build.MANUFACTURER).append("\n");
        buffer.append("MODEL:").append(Build.MODEL).append("\n");
        buffer.append("PRODUCT:").append(Build.PRODUCT).append("\n");

        // From Lollipop on, each entry of SUPPORTED_ABIS gets its own line. Older systems show
        // CPU_ABI and CPU_ABI2 instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
            if(SUPPORTED_ABIS.length>0){
                for (int i=0;i<SUPPORTED_ABIS.length;i++){
                    buffer.append("支持cpu架构：").append(SUPPORTED_ABIS[i]).append("\n");
                }
            }
        }else{
            buffer.append("支持cpu架构：").append(Build.CPU_ABI).append("\n");
            buffer.append("支持cpu架构：").append(Build.CPU_ABI2).append("\n");

        }


        TextView tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
        tv_phone_info.setText(buffer.toString());
    }

    /**
     * Highest CPU usage seen so far, kept as the same text as the sampled value. It starts at "0%"
     * so recordMacCpuUtilization can parse it on the first sample.
     */
    private String maxCpuUtilization = "0%";
    /**
     * Samples the app's CPU usage once per second off the main thread and shows the sample
     * together with the highest value seen so far.
     */
    private void startCPUMonitor(){
        final String packageName = getApplicationInfo().packageName;
        // Starts a new poll only when none is running, so a repeat call does not add a second
        // subscription.
        if(mCpuMonitorDisposable==null || mCpuMonitorDisposable.isDisposed()){
            // The interval emits every 1000 ms. The map step runs on a new thread, and the result
            // moves to the main thread before it reaches the cell.
            mCpuMonitorDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.newThread())
                    .map(new Function<Long, String>() {
                        @Override
                        public String apply(Long aLong) throws Exception {
                            // An empty or null result skips the highest-value update, and the cell
                            // then shows the plain default "0%".
                            String cpuUtilization = AppUtils.getAppCpuUtilization(packageName);
                            Logger.v(TAG,"应用的CPU使用率为：" + cpuUtilization);
                            String temp = "0%";
                            if(!TextUtils.isEmpty(cpuUtilization)){
                                recordMacCpuUtilization(cpuUtilization);
                                temp = cpuUtilization+"(最高值："+maxCpuUtilization+")";
                            }

                            return temp;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Runs on the main thread because of the preceding observeOn, so the
                            // view can be updated here.
                            cpuUtilizationCell.setSubText(s);
                        }
                    });
        }
    }

    /**
     * Expects a number followed by exactly one trailing character such as "%". It drops that
     * character and compares both values as ints.
     */
    private void recordMacCpuUtilization(String cpuUtilization){
        // "12%" becomes 12. If maxCpuUtilization is "8%", 12 > 8 and "12%" becomes the new
        // highest. Equal values leave it unchanged.
        int currentUtilization = Integer.parseInt(cpuUtilization.substring(0,cpuUtilization.length()-1));
        int maxUtilization = Integer.parseInt(maxCpuUtilization.substring(0,maxCpuUtilization.length()-1));
        if(currentUtilization>maxUtilization){
            maxCpuUtilization = cpuUtilization;
        }
    }

    /**
     * Disposes the poll and clears the field so no further samples are taken for this destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCpuMonitorDisposable!=null){
            mCpuMonitorDisposable.dispose();
            mCpuMonitorDisposable = null;
        }
    }

    /**
     * Skips the query and shows "--" when BleNotityResponseImpl_2 has no instance. Otherwise it
     * sends a read-pointer command and shows the decoded reply.
     */
    public void queryReadPointAddress(){
        if(BleNotityResponseImpl_2.getInstance()==null){
            readPointAddressCell.setSubText("--");
            return;
        }
        Logger.i(TAG,"[工程模式]开始查询心电仪读指针地址");
        // The reply comes back through nextCommand, which decodes the bytes with
        // ECGUtils.reverseByteToInt and writes the number with a byte suffix.
        BluetoothStewarder.excuteCommand(new ReadPointerCommand(0,false) {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                // Only a reply whose type matches this command's commandType() is used; other
                // reply types are ignored.
                if(commindType==commandType()){
                    //notify--> 读指针地址结果
                    int readPointAddress = ECGUtils.reverseByteToInt(reportValue);
                    Logger.i(TAG,"[工程模式]查询读指针地址："+readPointAddress);
                    readPointAddressCell.setSubText(readPointAddress+" byte");
                }
                // Every branch returns null, so no follow-up command is supplied after this reply.
                return null;
            }
        });
    }

    /**
     * Same flow as queryReadPointAddress, but for the write pointer, shown in its own cell.
     */
    public void queryWritePointAddress(){
        if(BleNotityResponseImpl_2.getInstance()==null){
            writePointAddressCell.setSubText("--");
            return;
        }
        Logger.i(TAG,"[工程模式]开始查询心电仪写指针地址");
        BluetoothStewarder.excuteCommand(new WriterPointerCommand(false,0) {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                if(commindType==commandType()){
                    //notify--> 写指针地址结果
                    int writePointAddress = ECGUtils.reverseByteToInt(reportValue);
                    Logger.i(TAG,"[工程模式]查询写指针地址："+writePointAddress);
                    writePointAddressCell.setSubText(writePointAddress + " byte");
                }
                return null;
            }
        });
    }

    /**
     * Checks in order: empty input, then the isInteger pattern, then parseInt and the range check.
     * Each failure shows a toast and returns or clears the field.
     */
    public void readpointSetting(){
        String addressStr = readpointSettingCell.getEditTextContent().trim();
        // An empty field shows a toast and keeps whatever text the cell holds.
        if(TextUtils.isEmpty(addressStr)){
            ToastUtils.makeText(this,"地址不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else if(!isInteger(addressStr)){
            ToastUtils.makeText(this,"地址必须是整数",Toast.LENGTH_SHORT).show();
            return;
        }
        // parseInt can still throw here for text the pattern accepts, such as a lone "-" or a
        // digit string too long for an int; the catch below handles these.
        try {
            int address = Integer.parseInt(addressStr);
            // Both ends are excluded: 0 and BluetoothForwardService.maxFlashAddress itself are
            // rejected, and negative numbers are rejected as well.
            if(address>0 && address< BluetoothForwardService.maxFlashAddress){
                Logger.i(TAG,"[工程模式]设置心电仪读指针地址为："+addressStr);
                //清空
                readpointSettingCell.clearEdit();
                // The field is cleared before the move is sent. The address and the single-element
                // long array are passed to BLEProcessHelper.moveReadPointer as they are.
                BLEProcessHelper.moveReadPointer(address,new long[]{-6+0});
            }else {
                ToastUtils.makeText(this,"地址范围必须在0~33550335之间",Toast.LENGTH_SHORT).show();
                //清空
                readpointSettingCell.clearEdit();
            }
        }catch (NumberFormatException e){
            // Parse failures give the same toast and the same field clearing as an out-of-range
            // value, and they are also logged.
            ToastUtils.makeText(this,"地址范围必须在0~33550335之间",Toast.LENGTH_SHORT).show();
            //清空
            readpointSettingCell.clearEdit();
            e.printStackTrace();
            Logger.e(TAG,"readpointSetting() e="+e);
        }
    }

    /**
     * Matches an optional leading + or - followed by any number of digits, including none, so "",
     * "+" and "-" match as well as "123".
     */
    public static boolean isInteger(String source){
        // The pattern is compiled again on each call; it is only called once per button press.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(source).matches();
    }

    /**
     * Queries the device clock. The reply is decoded as a long count of seconds, then multiplied
     * by 1000 to get the milliseconds that Date expects.
     */
    public void queryDeviceTime(){
        if(BleNotityResponseImpl_2.getInstance()==null){
            deviceTimeCell.setSubText("--");
            return;
        }
        Logger.i(TAG,"[工程模式]开始查询心电仪的系统时间");
        BluetoothStewarder.excuteCommand(new TimeCheckCommand() {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                if(commindType==commandType()){
                    //notify--> 设备时间结果（秒）
                    long deviceTime = ECGUtils.reverseByteToLong(reportValue)*1000;
                    Logger.i(TAG,"[工程模式]查到心电仪的系统时间为："+deviceTime);
                    // Formats with a fixed pattern and Locale.CHINA, using the phone's default
                    // time zone, so the same device time can display differently on phones in
                    // different zones.
                    String deivceTimeStr = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA).format(new Date(deviceTime));
                    deviceTimeCell.setSubText(deivceTimeStr);
                }
                return null;
            }
        });
    }

    /**
     * Queries the BLE connection parameters. Unlike the other queries, the reply is accepted by
     * its length, not by its command type.
     */
    public void queryConnectParams(){
        if(BleNotityResponseImpl_2.getInstance()==null){
            connectParamsCell.setSubText("--");
            return;
        }
        Logger.i(TAG,"[工程模式]开始查询心电仪的连接参数");
        BluetoothStewarder.excuteCommand(new QueryConnectParams(0) {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                // A 6-byte reply is split into three 2-byte fields: bytes 0–1 interval, 2–3 slave
                // latency, 4–5 timeout, each decoded by ECGUtils.reverseByteToInt.
                if(reportValue.length==6){
                    //notify--> 查询连接参数结果
                    //低字节在前
                    int interval = ECGUtils.reverseByteToInt(Arrays.copyOfRange(reportValue,0,2));
                    // copyOfRange's end index is exclusive, so each range here takes exactly two
                    // bytes.
                    int slaveLatency = ECGUtils.reverseByteToInt(Arrays.copyOfRange(reportValue,2,4));
                    int timeOut = ECGUtils.reverseByteToInt(Arrays.copyOfRange(reportValue,4,6));
                    Logger.i(TAG,"[工程模式]查到当前的连接参数为：interval="+interval +" ,slaveLatency=" + slaveLatency +" ,timeOut="+timeOut);

                    // Puts the three values on separate lines using Logger.LINE_SEP, all in one
                    // cell.
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("连接间隔：").append(interval).append(Logger.LINE_SEP).append("连接延时：").append(slaveLatency).append(Logger.LINE_SEP)
                            .append("超时时间：").append(timeOut);
                    connectParamsCell.setSubText(stringBuffer.toString());
                }else {
                    Logger.i(TAG,"[工程模式]查询心电仪连接参数出错,收到的value存在问题："+StringUtils.byteToString(reportValue));
                }
                // Any other length is only logged as text, and the cell keeps its previous text.
                return null;
            }
        });
    }
    //查询设备日志大小
    private void queryDevcieLogCount(){
        // Sent only when the cell is tapped, with no check for a notify instance first. A reply of
        // the matching type is decoded and shown as a plain number.
        BluetoothStewarder.excuteCommand(new LogCountQueryCommand() {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                if(commindType==commandType()){
                    int deviceLogCount = ECGUtils.reverseByteToInt(reportValue);
                    Logger.v("Command", "LogCountQueryCommand查询到现有log数量为：" + deviceLogCount);
                    deviceLogCountQueryCell.setSubText(deviceLogCount+"");
                }
                return null;
            }
        });
    }
    //清除设备日志
    private void clearDeviceLog(){
        // The reply is decoded as an int: 1 shows a success toast, and any other value shows a
        // failure toast that includes the number.
        BluetoothStewarder.excuteCommand(new LogClearCommand() {
            @Override
            public Command nextCommand(int commindType, byte... reportValue) {
                if(commindType==commandType()){
                    int result = ECGUtils.reverseByteToInt(reportValue);
                    Logger.v("Command", "清除日志结果：" + result);
                    // Uses the application context for the toast, because the reply can arrive
                    // after this activity is gone.
                    if(result==1){
                        ToastUtils.makeText(AppContext.mAppContext,"清除成功",Toast.LENGTH_SHORT).show();
                    }else{
                        ToastUtils.makeText(AppContext.mAppContext,"清除失败，result="+result,Toast.LENGTH_SHORT).show();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Position 0 means logging off, and positions 1 to 6 follow the order of the Logger constants
     * used in getLogLevel and getPositionByLevel.
     */
    private String[] logLevelItems = new String[] {"关闭","VERBOSE","DEBUG","INFO","WARN","ERROR","ASSERT"};

    //下拉框位置 -> 日志级别（2~7 对应 VERBOSE~ASSERT，Integer.MAX_VALUE 为关闭）
    public int getLogLevel(int position){
        // Positions outside 1 to 6, including 0, keep this default, so they mean logging off.
        int level = Integer.MAX_VALUE;
        switch (position) {
            case 1:
                level = Logger.V;
                break;
            case 2:
                level = Logger.D;
                break;
            case 3:
                level = Logger.I;
                break;
            case 4:
                level = Logger.W;
                break;
            case 5:
                level = Logger.E;
                break;
            case 6:
                level = Logger.A;
                break;
        }
        return level;
    }

    /**
     * The inverse of getLogLevel. A stored level that matches none of the six constants, such as
     * Integer.MAX_VALUE, falls through to position 0.
     */
    public int getPositionByLevel(int level){
        // getLogLevel(0) gives Integer.MAX_VALUE, and that maps back to 0 here, so the off setting
        // survives a save and reload.
        int position = 0;
        switch (level){
            case Logger.V:
                position = 1;
                break;
            case Logger.D:
                position = 2;
                break;
            case Logger.I:
                position = 3;
                break;
            case Logger.W:
                position = 4;
                break;
            case Logger.E:
                position = 5;
                break;
            case Logger.A:
                position = 6;
                break;
        }
        return position;
    }
}
