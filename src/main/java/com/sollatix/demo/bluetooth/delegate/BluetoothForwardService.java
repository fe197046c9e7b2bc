/*
 * Keeps one bound heart-monitor device connected over Bluetooth LE from a background service and
 * sends its notifications on to the download, realtime and upgrade logic. onCreate loads the bound
 * device from the local user; with a saved MAC it connects at once, otherwise it scans and matches
 * the serial in each advertisement. A successful GATT connect enables the four characteristic
 * notifications, a char2 REAL_CONNECT reply leads to realConnect, and the software-version read
 * that follows decides between a firmware upgrade and the normal log download and realtime mode.
 * Any disconnect funnels into onBLEDisconnected, which resets the shared state and, when asked to,
 * schedules another scan. Scan and connect tasks run on one handler and replace each other through
 * removeTask.
 */
package com.sollatix.demo.bluetooth.delegate;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.albetra.bluetooth.library.BluetoothClient;
import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.albetra.bluetooth.library.connect.listener.BluetoothStateListener;
import com.albetra.bluetooth.library.connect.response.BleConnectResponse;
import com.albetra.bluetooth.library.connect.response.BleReadResponse;
import com.albetra.bluetooth.library.model.BleGattProfile;
import com.albetra.bluetooth.library.parse.ScanRecord;
import com.albetra.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.albetra.bluetooth.library.search.SearchFilter;
import com.albetra.bluetooth.library.search.SearchRequest;
import com.albetra.bluetooth.library.search.SearchResult;
import com.albetra.bluetooth.library.search.response.SearchResponse;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.command.DownloadedPointerCommand;
import com.sollatix.demo.bluetooth.delegate.command.LogCountQueryCommand;
import com.sollatix.demo.bluetooth.delegate.command.MainVisibleHolder;
import com.sollatix.demo.bluetooth.delegate.command.RealTimeModeCommand;
import com.sollatix.demo.bluetooth.delegate.command.StorageModeCommand;
import com.sollatix.demo.bluetooth.delegate.command.UpgradeCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.PersonalSplashActivity;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.ManufacturerUtils;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.OadUpgradeHelper;
import com.sollatix.demo.utils.RawUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.char4.download.BLEProcessMemoryCache;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.BleDeviceVersionCompat;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.download.BLEProcessTagParser;
import com.sollatix.redesign.bluetooth.char4.download.DownloadCacheHelper;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.watch.WatcherFactory;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Started rather than bound; several public static fields mirror the live connection so other
 * classes can read it without a reference to the service.
 */
public class BluetoothForwardService extends Service {
    private static final String TAG = "BleForwardService";

    /*
     *==================================================
     * constant field
     * ==================================================
     */

    /**
     * 跟踪模式切换
     */
    public static final String MAIN_STATE_ACTION = "com.sollatix.demo.MAIN_STATE_ACTION";

    /**
     * 触发app进入前台 action
     */
    public static final String APP_AT_FOREGROUND = "com.sollatix.demo.APP_AT_FOREGROUND";

    //CHAR2 回调值定义
    public static final byte REAL_CONNECT = 0;
    /**
     * These byte values, together with REAL_CONNECT above, are matched against the first byte of
     * every char2 notification in char2NotityCallback.
     */
    public static final byte STORAGE_MODE = 2;
    public static final byte REALTIME_MODE = 3;
    public static final byte DATA_CAN_DOWNLOADED = 4;
    public static final byte POINTER_ERROR = 5;
    public static final byte DISCONNECT_BLE = 6;
    public static final byte CLEAR_DATA = 7;
    public static final byte USERID_INVALID = 8;

    /**
     * Formats the char4 throughput figures to two decimal places, so 5 becomes "5.00".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");

    //心电仪连接状态机状态定义
    private static final int STATE_CONNECTIDEL = 0;
    /**
     * States of the connect state machine: idle means nothing is scheduled, task means connectTask
     * is posted, connecting means a GATT connect is in progress, connected means the GATT connect
     * succeeded and notifications were enabled.
     */
    private static final int STATE_CONNECTTASK = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    //连接状态
    public static boolean isConnected = false;
    //心电仪连接状态
    private static boolean isRealConnected = false;
    // 连接失败次数，超过3次会去尝试开关蓝牙来快速链接
    private static final int CONNECT_FAIL_COUNT_MAX = 3;

    //设备flash最大地址
    public static int maxFlashAddress = 33550336;

    /**
     * Reset to -1, and the time-correct flag to false, whenever the connection status changes or
     * Bluetooth is switched off.
     */
    public static long sDeviceBootTime = -1;//心电仪开机时间,单位ms
    public static boolean isDeviceTimeConrret = false;//心电仪时间是否正确

    //是否需要检测设备绑定状态--得有个初始值,以免在checkUserIdvalid调用前有其它代码判断needCheckDeviceUserId的值
    public static boolean needCheckDeviceUserId = true;

    /**
     * Set in onCreate and cleared in onDestroy, so other code can check whether the service is
     * alive.
     */
    public static boolean isServiceRunning = false;
    // 保存用户信息
    public static UserMachs userMachs;
    /**
     * Results of isDeviceValid: DEVICE_ERROR stops the service, DEVICE_SCANED scans for the MAC
     * first, DEVICE_AUTO connects to the saved MAC.
     */
    private static final int DEVICE_SCANED = 4;
    private static final int DEVICE_ERROR = 5;
    private static final int DEVICE_AUTO = 3;

    /*
     * ==================================================
     * data field
     * ==================================================
    */
    private BluetoothClient mBleInstanceClient;

    /**
     * A single list that is cleared and refilled before each scan, then handed to the shared
     * searchRequest.
     */
    private final List<SearchFilter> filters = new ArrayList<>();

    /**
     * Every delayed task (scan, connect, connect timeout, user-info timeout, Bluetooth-on delay)
     * is posted here, so onBLEDisconnected can cancel all of them in one call.
     */
    private Handler mWorkHandler;
    /**
     * Only connectDeviceIfNeeded, connectTask, mBleConnectResponse and onBLEDisconnected change
     * this value, and it gates whether a new connect task may be posted.
     */
    private int connectState = STATE_CONNECTIDEL;

    //是否在显示心电走势界面
    private boolean isECGViewVisiable = false;

    private String deviceSn, macAddress;
    private Context mContext;
    //后台自动连接次数_用于控制自动连接周期
    private int backAutoConnectCount = 0, backAutoScanCount = 0;
    //连接失败的连续次数
    private int connectFailCount = 0;

    /**
     * Zero means no scan period is being timed; it is set on the first scan start and then kept
     * across repeated scans, so the 300 second limit in onSearchStopped measures the whole
     * scanning period.
     */
    private long scanStartTimeStamp = 0;

    /**
     * Written inside scaningLock by the search callbacks and read inside it before a scan or
     * connect is scheduled, so a running scan is never stacked and is stopped before a connect.
     */
    private Boolean isScaning = false;
    private final Object scaningLock = new Object();

    /**
     * Set at each scan start so parseScanResult logs only the first advertisement seen in that
     * scan.
     */
    private boolean needLogScanedDevice = false;

    /**
     * True only while a connection started from a scan match is pending; sendConnectState includes
     * it in its broadcast and then clears it.
     */
    private boolean isConnectAfterScaned = false;

    /*
    * ==================================================
    * build-in class
    * ==================================================
    */
    private BleDevice currentDevice;
    private String userTel;//用于崩溃上报时标识用户
    /**
     * Built once per connection from the version read and cleared in disposeAll, so each new
     * connection builds it again with the current MAC and version.
     */
    private BleDeviceVersionCompat bleDeviceVersionCompat;
    private HttpResObserver<UserInfoEntity> userInfoObserver;
    private Disposable mRealtimeModeDisposable;//实时模式发送定时器
    /**
     * Subscription of the storage query started in realConnect; it is disposed before a new one
     * starts and on disconnect.
     */
    private Disposable queryStorage;

    /**
     * Shared by every scan; only its filters change between runs.
     */
    private final SearchRequest searchRequest = new SearchRequest.Builder().searchBluetoothLeDevice(30000, 1).build();

    /*
     * ==================================================
     * 父类方法重写区
     * ==================================================
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters: the event bus, handler, broadcast receiver and client listeners are
        // all set up before connect() may post tasks or get callbacks.
        super.onCreate();
        isServiceRunning = true;
        EventBus.getDefault().register(this);
        Logger.d(TAG, "onCreate() called，蓝牙服务启动:isRealConnected = " + isRealConnected);
        mContext = this.getApplicationContext();

        //设置后台会自动链接次数
        backAutoConnectCount = SpCacheManager.getBackAutoConnectCount(mContext);
        backAutoScanCount = SpCacheManager.getBackAutoScanCount(mContext);

        mBleInstanceClient = AppContext.mBleInstanceClient;

        // Puts the service in the foreground with a default notification text; char4 throughput
        // updates later replace that text.
        NotiHelper.sendForeNoti(this, StringUtils.getString(R.string.fore_ble_service_default_noti));

        // onCreate runs on the main thread, so every handler task and every BroadcastReceiver
        // callback run on that one thread.
        mWorkHandler = new Handler(Looper.myLooper());

        //开始监听跟踪模式切换的消息广播
        IntentFilter filter = new IntentFilter(MAIN_STATE_ACTION);
        filter.addAction(APP_AT_FOREGROUND);
        // From Android 13 on, runtime receivers must declare whether they are exported; this one
        // accepts broadcasts from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mainStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainStateReceiver, filter);
        }

        //注册蓝牙绑定状态监听器 和 蓝牙开关状态监听器
        mBleInstanceClient.registerBluetoothBondListener(mBluetoothBondListener);
        mBleInstanceClient.registerBluetoothStateListener(mBluetoothStateListener);
        connect();
    }

    /**
     * Decides once, from the stored user, whether to give up, scan for a MAC or connect directly;
     * connectTask calls it again when the MAC is still empty.
     */
    private void connect() {
        int state = isDeviceValid();
        if (state == DEVICE_ERROR) {
            stopSelf();
        } else if (state == DEVICE_SCANED) {
            //通过扫描获取心电仪地址
            scanDeviceIfNeed(0);
        } else if (state == DEVICE_AUTO) {
            startBusiness();
        }
    }


    /*
    * 检查账号与绑定设备信息
    * @return DEVICE_ERROR, DEVICE_SCANED or DEVICE_AUTO
    * */
    private int isDeviceValid() {
        // Besides picking the path, this fills currentDevice, userTel, deviceSn and macAddress,
        // which the scan, connect and logging code all read later.
        User user = XUser.getLocalUser(this);
        Logger.v(TAG, "isDeviceValid()called:" + user);
        if (user == null) {
            Logger.e(TAG, "isDeviceValid():账号信息有误:user == null");
            return DEVICE_ERROR;
        }
        userTel = user.getUserTel();
        BleDevice device = user.getBleDevice();
        currentDevice = device;
        if (currentDevice == null) {
            Logger.e(TAG, "[蓝牙连接流程]isDeviceValid(): currentDevice == null，未绑定心电仪");
            if (AppContext.mAppContext.isAppForeground()) {
                ToastUtils.makeText(mContext, StringUtils.getString(R.string.unbind_device), Toast.LENGTH_SHORT).show();
            }
            return DEVICE_ERROR;
        }
        deviceSn = currentDevice.getSn();
        macAddress = currentDevice.getMacAddress();

        // A device with neither serial nor MAC can be neither scanned for by serial nor connected
        // by address.
        if (TextUtils.isEmpty(deviceSn) && TextUtils.isEmpty(macAddress)) {
            Logger.e(TAG, "[蓝牙连接流程]isDeviceValid() deviceSn and macaddress all null.");
            return DEVICE_ERROR;
        }

        // With a serial but no MAC the device is located by scanning; with a MAC present the
        // serial is not needed to connect.
        if (TextUtils.isEmpty(macAddress)) {
            Logger.w(TAG, "[蓝牙连接流程]isDeviceValid(): 心电仪序列号为[" + deviceSn + "]是IOS绑定，现通过扫描获取macAdd.");
            return DEVICE_SCANED;
        }

        return DEVICE_AUTO;
    }

    @Override
    public void onDestroy() {
        // Calls onBLEDisconnected with tryConnect false and code -1, so the disconnect broadcast
        // goes out but no new scan is scheduled.
        Logger.d(TAG, "[蓝牙连接流程]onDestroy() called...");
        // Errors while unregistering are swallowed so the disconnect and stopSearch below still
        // run.
        try {
            //关闭当前service
            isServiceRunning = false;
            EventBus.getDefault().unregister(this);
            unregisterReceiver(mainStateReceiver);
            mBleInstanceClient.unregisterBluetoothBondListener(mBluetoothBondListener);
            mBleInstanceClient.unregisterBluetoothStateListener(mBluetoothStateListener);
            mBleInstanceClient.unregisterConnectStatusListener(macAddress, mBleConnectStatusListener);
        } catch (Exception ignored) {

        }
        //断开连接并停止扫描
        if (!TextUtils.isEmpty(macAddress)) {
            // Only a known address can be disconnected; when the service never learned one there
            // is nothing to close.
            mBleInstanceClient.disconnect(macAddress);
            BluetoothStewarder.clearNotifyResponseImpl();
        }
        mBleInstanceClient.stopSearch();

        isECGViewVisiable = false;
        onBLEDisconnected(false, -1);
    }

    /*
     * ==================================================
     * inner method.
     * ==================================================
     */

    /*
     * 开始蓝牙链接
     * */
    private void startBusiness() {
        // The status listener is keyed by MAC, so this only runs once macAddress is known, either
        // from storage or from a scan match.
        Logger.d(TAG, "[蓝牙连接流程]startBusiness() called,注册蓝牙相关监听...");
        //设备连接状态监听
        mBleInstanceClient.registerConnectStatusListener(macAddress, mBleConnectStatusListener);
        //立即尝试连接心电仪
        connectDeviceIfNeeded(0);
    }

    /**
     * 获取搜索过滤器
     *
     * @param bleDevice 设备
     */
    private void getSearchFilter(BleDevice bleDevice) {
        // Scans for the saved MAC when there is one, and otherwise for any device named
        // "CardioLink" or "CardioLink2", so parseScanResult can compare serials.
        filters.clear();
        String macAddress = bleDevice.getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            //没有mac地址时按设备名称过滤
            filters.add(new SearchFilter().setName("CardioLink"));
            filters.add(new SearchFilter().setName("CardioLink2"));
        } else {
            filters.add(new SearchFilter().setMacAddress(macAddress));
        }
    }

    //扫描心电仪(扫描到时开启心电仪连接)
    private void scanAdapterSnForIosBindDevice(final BleDevice bleDevice) {
        // One scan for the bound device: a serial match stops the search and starts the
        // connection, a normal stop reschedules a scan or falls back to a direct connect, and a
        // cancel only resets the timers.
        Logger.d(TAG, "[蓝牙连接流程]scanAdapterSnForIosBindDevice()called:" + bleDevice.toString());

        // With BLE unsupported or switched off nothing runs and no next scan is scheduled; the
        // Bluetooth-on listener restarts the flow later.
        if (!isBleEnable()) return;
        getSearchFilter(bleDevice);
        searchRequest.setFilters(filters);
        mBleInstanceClient.search(searchRequest, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                synchronized (scaningLock) {
                    isScaning = true;
                    needLogScanedDevice = true;
                }
                isConnectAfterScaned = false;
                // Only the first start after a reset records the time, so for example a first
                // start at 0 and a stop at 310000 ms count as one 310 second period.
                if (scanStartTimeStamp == 0) {
                    scanStartTimeStamp = System.currentTimeMillis();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // A match has already stored the MAC in macAddress, so startBusiness can register
                // the status listener and post an immediate connect.
                if (parseScanResult(device, bleDevice)) {
                    isConnectAfterScaned = true;
                    Logger.d(TAG, "[蓝牙连接流程]扫描到当前设备:sn = [" + bleDevice.getSn() + "]");
                    mBleInstanceClient.stopSearch();
                    startBusiness();
                }
            }

            @Override
            public void onSearchStopped() {
                Logger.d(TAG, "[蓝牙连接流程]onSearchStopped()called:扫描结束，准备下一次扫描。");
                synchronized (scaningLock) {
                    isScaning = false;
                    needLogScanedDevice = false;
                }
                long currentTimeStamp = System.currentTimeMillis();
                // For example, a first start at 0 and a stop at 310000 ms give 310000 > 300000, so
                // the counters are reset and a direct connect to the saved MAC is tried instead of
                // another scan.
                long scanDeltaTime = currentTimeStamp - scanStartTimeStamp;
                //一次扫描周期超过300秒时转入直连模式
                if (scanDeltaTime > 300000) {
                    Logger.w(TAG, "[蓝牙连接流程]蓝牙扫描一次周期过长[" + scanDeltaTime + "],现在转入直连模式！");
                    connectFailCount = 0;
                    scanStartTimeStamp = 0;
                    connectDeviceIfNeeded(ctrlNextConnectTimeout());
                } else {
                    //设置service后台自动循环去扫描心电仪(N秒后执行)
                    scanDeviceIfNeed(ctrlNextScanTimeout());
                }
            }

            @Override
            public void onSearchCanceled() {
                Logger.d(TAG, "[蓝牙连接流程]onSearchCanceled()called:扫描完成!!!");
                // A cancelled search starts no next scan and ends the timed period.
                scanStartTimeStamp = 0;
                synchronized (scaningLock) {
                    isScaning = false;
                    needLogScanedDevice = false;
                }
            }
        });
    }

    //扫描蓝牙适配器(可以后台循环扫描)(N秒后执行)
    private void scanDeviceIfNeed(long timeDelay) {
        // Does nothing while a scan is running, so overlapping searches are never started.
        Logger.d(TAG, "[蓝牙连接流程]scanDeviceIfNeed()called:isScaning = " + isScaning + ",duration = " + timeDelay + ",backAutoScanCount = " + backAutoScanCount + ",isAppForeground = " + AppContext.mAppContext.isAppForeground());
        synchronized (scaningLock) {
            if (isScaning) {
                return;
            }
        }
        //更新倒计时
        removeTask();
        // Any pending scan or connect task is removed first, so only the newest request is left
        // posted.
        mWorkHandler.postDelayed(scanTask, timeDelay);
    }

    //扫描任务(前台时先申请定位权限)
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // Medical mode and the splash screen scan without a permission prompt; in the
            // foreground elsewhere the location permission is asked for first.
            if(AppMode.isMedical()){
                scanAdapterSnForIosBindDevice(currentDevice);
            }else if (AppContext.mAppContext.isAppForeground()) {
                Activity showActivity = AppContext.mAppContext.getShowActivity();
                if (showActivity instanceof PersonalSplashActivity) {
                    scanAdapterSnForIosBindDevice(currentDevice);
                } else {
                    // The scan runs whether the permission is granted or denied; the request only
                    // gives the user a chance to grant it.
                    ZXPermission.locationPermission(showActivity, true, new ZXPermission.OnPermissionCallback() {
                        @Override
                        public void onGranted(boolean all) {
                            Logger.d(TAG, "[蓝牙连接流程]locationPermission.onGranted()called all = " + all);
                            scanAdapterSnForIosBindDevice(currentDevice);
                        }

                        @Override
                        public void onDenied(boolean never) {
                            Logger.d(TAG, "[蓝牙连接流程]locationPermission.onDenied()called never = " + never);
                            scanAdapterSnForIosBindDevice(currentDevice);
                        }
                    });
                }
            } else {
                scanAdapterSnForIosBindDevice(currentDevice);
            }
        }
    };

    //判断当前保存的设备sn是否与扫描出来设备的sn相等，
    //相等则保存扫描到的mac地址
    private boolean parseScanResult(SearchResult result, BleDevice bleDevice) {
        // Reads the serial from the advertisement's manufacturer data and, when it equals the
        // bound serial, adopts the advertiser's MAC as the device address.
        ScanRecord scanRecord = ScanRecord.parseFromBytes(result.scanRecord);
        if (scanRecord != null) {
            String sn = bleDevice.getSn();
            String deviceSn = ManufacturerUtils.getDeviceSn(scanRecord);
            if (needLogScanedDevice) {//只在每次扫描开始后第一次扫描到设备时打印log
                Logger.i(TAG, "[蓝牙连接流程]手机蓝牙可以扫描到其它设备!!!");
                needLogScanedDevice = false;
            }
            // Both serials must be non-empty, so a device with an unknown serial never matches.
            if (!TextUtils.isEmpty(deviceSn) && !TextUtils.isEmpty(sn) && deviceSn.equals(sn)) {
                //重新设置MAC
                bleDevice.setMacAddress(result.getAddress());

                //缓存该sn和mac对应值
                XUser.setLocalDevice(getApplicationContext(), bleDevice);
                //更新全局的macAddress 变量
                macAddress = bleDevice.getMacAddress();
                // The crash-report user id becomes the phone number and serial joined by "&".
                CrashReport.setUserId(userTel + "&" + bleDevice.getSn());
                return true;
            }
        }
        return false;
    }

    //控制下次扫描周期.
    private long ctrlNextScanTimeout() {
        // Sets the delay before the next scan: 3000 ms in medical mode or in the foreground (which
        // also resets the stored counter), otherwise a counter that grows with each background
        // scan.
        if(AppMode.isMedical()){
            return 3000;
        }
        if (AppContext.mAppContext.isAppForeground()) {
            Logger.d(TAG, "app进入前台，backAutoScanCount重置为0");
            backAutoScanCount = 0;
            SpCacheManager.setBackAutoScanCount(mContext,backAutoScanCount);
            return 3000;
        }
        // In the background the counter is raised and saved before use; below 20 the delay is
        // 10000 ms.
        SpCacheManager.setBackAutoScanCount(mContext,++ backAutoScanCount);
        //n秒后扫描
        if (backAutoScanCount < 20) {
            // From 20 up the delay is (count - 20) × 10000 ms, capped at 600000 ms: count 25 gives
            // 50000 ms and count 90 gives the ten minute cap.
            return 10 * 1000;
        }
        //最长10分钟后扫描
        return Math.min((backAutoScanCount - 20) * 10 * 1000, 10 * 60 * 1000);
    }

    /*
    * 控制下次连接周期.
    * 前台时重置后台自动连接次数;后台时递增并存储,次数越多周期越长(最长10分钟)
    * */
    private long ctrlNextConnectTimeout() {
        // Uses the same scheme as ctrlNextScanTimeout but with its own counter;
        // mBleConnectResponse also resets that counter after a successful connect.
        if(AppMode.isMedical()){
            return 3000;
        }
        //前台直接返回3秒
        if (AppContext.mAppContext.isAppForeground()) {
            Logger.d(TAG, "app进入前台，backAutoConnectCount重置为0");
            backAutoConnectCount = 0;
            SpCacheManager.setBackAutoConnectCount(mContext,backAutoConnectCount);
            return 3000;
        }
        // For example, a background count of 23 gives min(3 × 10000, 600000) = 30000 ms before the
        // next connect.
        SpCacheManager.setBackAutoConnectCount(mContext,++ backAutoConnectCount);
        //n秒后去连接设备
        if (backAutoConnectCount < 20) {
            return 10 * 1000;
        }
        //最长10分钟后连接设备
        return Math.min((backAutoConnectCount - 20) * 10 * 1000, 10 * 60 * 1000);
    }

    //连接蓝牙心电仪(N秒后执行)
    private void connectDeviceIfNeeded(long duration) {
        // Asks the library for the live status first, so a connection lost without a callback is
        // detected before the state check below.
        final int connectStatus = mBleInstanceClient.getConnectStatus(macAddress);
        String connectedBLeDevices = mBleInstanceClient.getConnectedBLeDevices();
        Logger.d(TAG, "[蓝牙连接流程]connectDeviceIfNeeded() called: connectState = " + connectState + ",timeout = " + duration + ",macAddress = " + macAddress + ",deviceSn = " + deviceSn + ",backAutoConnectCount = " + backAutoConnectCount + ",连接状态[" + connectStatus + "],当前连接:" + connectedBLeDevices + ",isConnectAfterScaned = " + isConnectAfterScaned + ",phoneImei = " + TelephonyDelegate.getPhoneImei(BluetoothForwardService.this));
        // If the service still thinks it is connected but the library reports otherwise, it cleans
        // up without reconnecting, which returns the state to idle so this call can schedule a
        // connect.
        if (connectState == STATE_CONNECTED && connectStatus != Constants.STATUS_DEVICE_CONNECTED) {
            //如果之前已连接成功,且连接状态现在已变成断连,则置connectState为0(以便本次能够再次去链接设备)
            onBLEDisconnected(false, 0);
        }
        // The cleanup above runs even when Bluetooth is off; only scheduling needs an enabled
        // adapter.
        if (!isBleEnable()) return;
        // && binds tighter than ||: a connect is posted when idle, or when a connect task is
        // already queued and this call asks for no delay, which replaces the queued delayed
        // attempt; connecting and connected states are left alone.
        if ((connectState == STATE_CONNECTIDEL || (duration == 0) && connectState == STATE_CONNECTTASK)) {
            connectState = STATE_CONNECTTASK;
            // A running scan is stopped because the connect task is about to take over.
            synchronized (scaningLock) {
                if (isScaning) {
                    mBleInstanceClient.stopSearch();
                }
            }
            removeTask();
            mWorkHandler.postDelayed(connectTask, duration);
        }
    }

    /**
     * Scan and connect tasks exclude each other: scheduling either one first clears both.
     */
    private void removeTask() {
        mWorkHandler.removeCallbacks(scanTask);
        mWorkHandler.removeCallbacks(connectTask);
    }

    /**
     * Posted by connectTask for 60 seconds and removed on any status change; if it fires, the
     * attempt is treated as a failed connection and the reconnect logic in onBLEDisconnected runs.
     */
    private final Runnable cancleConnectTask = new Runnable() {
        @Override
        public void run() {
            Logger.w(TAG, "[蓝牙连接流程]sn[" + deviceSn + "],mac[" + macAddress + "]设备连接超时,并且未收到状态回调!!!");
            //断开当前连接
            mBleInstanceClient.disconnect(macAddress);
            //ble disconnected do
            onBLEDisconnected(true, 0);
        }
    };

    //连接任务
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Marking the state as connecting stops connectDeviceIfNeeded from posting another
            // task while this attempt runs.
            connectState = STATE_CONNECTING;
            mWorkHandler.removeCallbacks(this);
            // Without a MAC the state goes back to idle and connect() re-reads the user, which
            // leads to either a scan or a stop.
            if (TextUtils.isEmpty(macAddress)) {
                connectState = STATE_CONNECTIDEL;
                Logger.d(TAG, "[蓝牙连接流程],mac地址为空,去检查获取地址");
                connect();
            } else {
                //60秒内未收到状态回调则取消连接
                mWorkHandler.postDelayed(cancleConnectTask,60000);
                // For second-generation devices the flash limit becomes 1038086144; otherwise it
                // keeps its current value.
                if (CardioguardDeviceUtils.isSecondGeneration(currentDevice)) {
                    maxFlashAddress = 1038086144;
                }
                // The realtime manager and download cache must know the model before notifications
                // start arriving.
                int model = CardioguardDeviceUtils.getDeviceModel(currentDevice);
                //设置设备型号
                RealTimeManager.getInstance().setDeviceModel(model);
                DownloadCacheHelper.getInstance().setDeviceMode(model);
                //重置最近一次的用户信息
                userMachs = null;
                BluetoothStewarder.connectBleDevice(mBleInstanceClient,macAddress, mBleConnectResponse);
            }
        }
    };

    /*
     * NOTIFY 接口回调
     */

    //CHAR1 NOTIFY
    private final NotityCallback char1NotityCallback = (value) -> {
    };

    //CHAR2 NOTIFY
    private final NotityCallback char2NotityCallback = new NotityCallback() {
        // Turns each char2 notification into an action chosen by its first byte; values not listed
        // are ignored.
        @Override
        public void callback(byte[] value) {
            // An empty payload has no first byte to switch on.
            if (value == null || value.length == 0) {
                Logger.e(TAG, "char2NotityCallback.callback: value is empty.");
                return;
            }
            Logger.d(TAG, "callback: char2 字段回调:value[0] = " + value[0]);
            switch (value[0]) {
                case REAL_CONNECT:
                    realConnect();
                    break;
                // A storage-mode reply needs no action here.
                case STORAGE_MODE:
                    break;
                case REALTIME_MODE:
                    Logger.d(TAG, "[实时模式]实时模式已经打开");
                    if (bleDeviceVersionCompat != null) {
                        Logger.d(TAG, "[ECG数据下载]实时模式已经打开，执行closeQueryDownloadScopeDispose(true, false)");
                        // The first download after a connect must be started by
                        // queryDownloadedPointer, so a realtime-mode reply does not close it while
                        // the flag is still set.
                        if (mFirstQueryDownloadedPointer) {
                            Logger.d(TAG, "[ECG数据下载]第一次下载数据，不应该由REALTIME_MODE触发");
                            return;
                        }
                        bleDeviceVersionCompat.closeQueryDownloadScopeDispose(true, false);
                    }
                    break;
                case DATA_CAN_DOWNLOADED:
                    //有数据可以下载
                    if (bleDeviceVersionCompat != null) {
                        // Closes the download query with the arguments (false, true), the same
                        // call used by stop-download and disconnect.
                        Logger.d(TAG, "[ECG数据下载]DATA_CAN_DOWNLOADED，执行closeQueryDownloadScopeDispose(true, false)");
                        bleDeviceVersionCompat.closeQueryDownloadScopeDispose(false, true);
                    }
                    break;
                case POINTER_ERROR:
                    // A pointer error clears both the tag parser and the memory cache used by the
                    // download.
                    BLEProcessTagParser.getInstance().reset();
                    BLEProcessMemoryCache.getInstance().reset();
                    break;
                case DISCONNECT_BLE:
                    mBleInstanceClient.disconnect(macAddress);
                    break;
                case CLEAR_DATA:
                    // Download mode is entered only while a local device is still saved; the query
                    // passes process false and a total of -1.
                    if (XUser.getLocalDevice(mContext) != null) {
                        BLEDownloadCompat.getInstance().startDownloadMode(true);
                        queryDownloadedPointer(false, -1);
                    } else {
                        Logger.d(TAG, "currentDevice == null");
                    }
                    break;
                case USERID_INVALID:
                    Logger.w(TAG, "用户标识不一致，可能已解绑当前心电仪:" + deviceSn);
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.user_flag_unValid) + deviceSn, Toast.LENGTH_SHORT).show();
                    // The device reports a different user id, so the binding is dropped locally
                    // and the service stops; nothing in this path restarts it.
                    BLEDownloadCompat.getInstance().unbindBleDevice();
                    XUser.setLocalDevice(mContext, null);
                    stopSelf();
                    break;
            }
        }
    };

    //CHAR3 NOTIFY
    private final NotityCallback char3NotityCallback = new NotityCallback() {
        @Override
        public void callback(byte[] value) {
        }
    };

    /**
     * char4Count, start and totalLen form a throughput sample: a window opens at the first packet
     * and closes after 500 packets.
     */
    private int char4Count = 0;
    private long start = 0;
    private int totalLen = 0;

    //CHAR4 NOTIFY
    private final NotityCallback char4NotityCallback = new NotityCallback() {
        @Override
        public void callback(byte[] value) {

            // Throughput is not measured in monitor mode.
            if (AppMode.isMonitorMode()) {
                return;
            }
            if (char4Count == 0) {
                start = System.currentTimeMillis();
            }
            char4Count++;
            // The first 4 bytes of each packet are left out of the byte count.
            totalLen += value.length - 4;
            if (char4Count >= 500) {
                long time = System.currentTimeMillis();
                // Bytes per millisecond read as kilobytes per second: for example, 500 packets of
                // 24 bytes over 2000 ms give totalLen 10000, "5.00 kb/s" and a packet rate of
                // 250.00.
                float duration = time - start;
                // kb/s
                String rate = mDecimalFormat.format(totalLen / duration) + " kb/s";
                //每秒包数
                String packetRate = mDecimalFormat.format(char4Count / (duration / 1000));
                //发送通知
                NotiHelper.sendForeNoti(BluetoothForwardService.this, StringUtils.getString(R.string.data_load_speed) + rate + StringUtils.getString(R.string.pck_count) + ", " + packetRate);

                Logger.d(TAG, "[蓝牙速度]ECG数据下载通道CHAR4:" + rate + " , 包数 = " + packetRate);
                // The same figures go out as a broadcast with the bytes, packet count and window
                // length in ms.
                Intent intent = new Intent("com.sollatix.CHAR4_SPEED");
                intent.putExtra("bytes", totalLen);
                intent.putExtra("pkts", char4Count);
                intent.putExtra("duration", duration);
                BluetoothStewarder.broadcastUpdate(intent);
                char4Count = 0;
                totalLen = 0;
            }
        }
    };

    //第一次下载数据
    private boolean mFirstQueryDownloadedPointer = true;

    //设备硬件版本回调
    private final BleReadResponse mBleReadResponseForSoftwareVer = new BleReadResponse() {
        // Handles the software-version read started by realConnect; a null payload ends the
        // connect sequence here with no log download or realtime mode.
        @Override
        public void onResponse(int code, byte[] data) {
            if (data != null) {
                // The bytes are decoded with the platform default charset to form the version
                // string.
                String curVersion = new String(data);
                boolean secondGeneration = CardioguardDeviceUtils.isSecondGeneration(currentDevice);
                boolean multiLead = CardioguardDeviceUtils.isMultiLead(currentDevice);
                //对应版本需要执行的不同动作
                Logger.d(TAG, "[蓝牙连接流程]mBleReadResponseForSoftwareVer.onResponse(): code = " + code+",data = "+ StringUtils.byteToString(data)  + ",isSecondGeneration = " + secondGeneration + ",isMultiLead = " + multiLead + ",curVersion = " + curVersion);
                //动态初始化版本控制工具
                if (bleDeviceVersionCompat == null) {
                    // Built only when it is missing, so a second read in the same connection keeps
                    // the first instance.
                    bleDeviceVersionCompat = BleDeviceVersionCompat.create(secondGeneration, curVersion, macAddress, char2NotityCallback);
                }
                // The version is stored both as the current device version and on the saved local
                // device.
                SpCacheManager.setCurrentDeviceVersion(mContext, curVersion);
                final BleDevice localDevice = XUser.getLocalDevice(getApplicationContext());
                if (localDevice != null) {
                    localDevice.setHardwareVer(curVersion);
                    XUser.setLocalDevice(getApplicationContext(), localDevice);
                }
                RawUtils.CardioGuardFirmwareVersion secondVersionInfo = null;
                boolean needForce = false;

                //是否需要检查更新
                if (AppContext.needForceUpgradeDevice) {
                    // Upgrade checks run only when the global force-upgrade flag is set;
                    // second-generation devices need an upgrade when the check returns firmware
                    // info, and other devices when checkDeviceUpgrade returns true.
                    if (secondGeneration) {
                        secondVersionInfo = CardioguardDeviceUtils.checkSecondDeviceUpgrade(
                                BluetoothForwardService.this.getApplicationContext(), curVersion,
                                multiLead);
                        needForce = secondVersionInfo != null;
                    } else {
                        needForce = CardioguardDeviceUtils.checkDeviceUpgrade(BluetoothForwardService.this.getApplicationContext(), curVersion);
                    }
                }
                //需要强制升级
                if (needForce) {
                    // Second-generation devices are upgraded by a separate DFU screen, so the
                    // service stops first and gives that screen the firmware info.
                    if (secondGeneration) {
                        stopSelf();
                        UIHelper.startDfuActivity(getApplicationContext(), secondVersionInfo);
                    } else {
                        //延时500ms发送升级命令
                        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                Logger.i(TAG, "[固件版本]checkDeviceUpgrade()called:需要升级心电仪中固件版本");
                                BluetoothStewarder.excuteCommand(macAddress,
                                        new UpgradeCommand(), char2NotityCallback);
                                OadUpgradeHelper
                                        .broadcastDeviceForceIntoUpgrade(mContext,
                                                false);
                            }
                        });
                    }
                } else {
                    // Reached only when no forced upgrade is needed, so logs are not downloaded
                    // from a device that is about to be upgraded.
                    Logger.d(TAG, "[设备log]连接完成，开始下载日志log");
                    //下载log
                    downloadDeviceLog();


                    //执行后续其它操作
                    if (isECGViewVisiable) {
                        // Passing reset true restarts the realtime timer for this connection, even
                        // if one is still alive from before.
                        Logger.d(TAG, "[实时模式]连接完成，直接打开实时模式");
                        setRealtimeMode(true, true);
                    }
                }
            }
        }


    };

    //蓝牙的连接的状态监听
    private int lastConnectStatus = -1;
    /**
     * Follows library status changes for the saved MAC; it is the main path into onBLEDisconnected
     * with reconnection enabled.
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Logger.d(TAG, "[蓝牙连接流程]mBleConnectStatusListener.onConnectStatusChanged(): 心电仪连接状态: " + (status == Constants.STATUS_CONNECTED ? "连接" : "断开") + ",BluetoothForwardService.isConnected = " + isConnected + ",status = " + status);
            // The disconnect time is saved only on a change from connected to not connected, not
            // on repeated disconnect events.
            if (lastConnectStatus == Constants.STATUS_CONNECTED && status != Constants.STATUS_CONNECTED) {
                SpCacheManager.setBluetoothDisconnectedTime(AppContext.mAppContext, System.currentTimeMillis());
            }
            lastConnectStatus = status;
            //断开后默认这个状态
            sDeviceBootTime = -1;
            isDeviceTimeConrret = false;
            // Any status callback means the connect did not hang, so the 60 second cancel is
            // dropped.
            mWorkHandler.removeCallbacks(cancleConnectTask);
            if (status != Constants.STATUS_CONNECTED) {
                //ble disconnected do
                onBLEDisconnected(true, 0);
            } else {
                connectFailCount = 0;
            }
        }
    };

    /**
     * Result of the GATT connect started by connectTask; other result codes are ignored here, so
     * the cancel task or the status listener handles them.
     */
    private final BleConnectResponse mBleConnectResponse = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile data) {
            Logger.d(TAG, "[蓝牙连接流程]mBleConnectResponse.onResponse(): code = " + code);
            switch (code) {
                case Constants.REQUEST_SUCCESS:
                    Logger.v(TAG, "[蓝牙连接流程]BleGattProfileData = " + data.toString());
                    // The isConnected check makes repeated success callbacks run the setup only
                    // once until onBLEDisconnected clears it.
                    if (!isConnected) {
                        isConnected = true;
                        //顺利连接后重置自动连接周期
                        backAutoConnectCount = 0;
                        SpCacheManager.setBackAutoConnectCount(mContext,backAutoConnectCount);
                        //检查oad服务
                        if (BluetoothStewarder.checkOadService(macAddress, data)) {
                            // When checkOadService returns true the state goes back to idle and no
                            // notifications are enabled.
                            connectState = STATE_CONNECTIDEL;
                            return;
                        }
                        //执行后续若干步骤
                        connectState = STATE_CONNECTED;
                        //开启其它监听,等操作
                        if (!AppContext.isBindConnect && !AppMode.isMonitorMode()) {
                            // Notifications are enabled in every case, and the server binding
                            // check runs only when this is not a bind connect and not monitor
                            // mode.
                            notifyWithStoragePermissionCheck();
                            checkUserIdvalid();
                        } else {
                            notifyWithStoragePermissionCheck();
                        }
                    }
                    break;
                // Code -5 is handled the same as Bluetooth being switched off.
                case -5:
                    bleDisabled();
                    break;
            }
        }
    };

    //查看userinfo的超时处理
    private final Runnable checkUserInfoTimeOut = new Runnable() {
        // Fires 5 seconds after checkUserIdvalid sends its request; disposing the observer means a
        // late reply is ignored and the connection stays up.
        @Override
        public void run() {
            Logger.w(TAG, "[蓝牙连接流程]检测设备绑定信息超时，取消检测,设置notify");
            if (userInfoObserver != null && !userInfoObserver.isDisposed()) {
                userInfoObserver.dispose();
            }
        }
    };

    //蓝牙绑定状态监听
    private final BluetoothBondListener mBluetoothBondListener = new BluetoothBondListener() {
        // Only logs bond changes; bonding does not affect the connect flow.
        @Override
        public void onBondStateChanged(String mac, int bondState) {
            Logger.d(TAG, "[蓝牙连接流程][mBluetoothBondListener]onBondStateChanged: bondState = " + bondState);
        }
    };

    //蓝牙开关的状态监听
    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            Logger.d(TAG, "[蓝牙连接流程][BluetoothStateListener]onBluetoothStateChanged: openOrClosed = " + openOrClosed);
            // Waits 3 seconds after Bluetooth is switched on before trying an immediate connect.
            if (openOrClosed) {
                mWorkHandler.postDelayed(stateTask, 3000);
            } else {
                // When Bluetooth is switched off, a pending on-delay is dropped so no connect runs
                // against a closed adapter.
                mWorkHandler.removeCallbacks(stateTask);
                bleDisabled();
            }
        }
    };

    /**
     * Runs with zero delay, so it can also replace a connect task that is already queued.
     */
    private final Runnable stateTask = () -> connectDeviceIfNeeded(0);

    //监听跟踪模式的消息广播
    private final BroadcastReceiver mainStateReceiver = new BroadcastReceiver() {
        // Follows ECG view visibility and app-foreground broadcasts from inside the app.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals(MAIN_STATE_ACTION)) {
                // The visibility holder is stored in the intent under the action string as its
                // extra key.
                MainVisibleHolder visibleHolder = intent.getParcelableExtra(MAIN_STATE_ACTION);
                if (visibleHolder == null) return;
                boolean realtimeModeEable = visibleHolder.isVisible();
                isECGViewVisiable = visibleHolder.isVisible();
                Logger.d(TAG, "[实时模式]收到实时模式的切换广播:realtimeModeEable=" + realtimeModeEable);
                // The visibility flag is saved even when the device is not really connected, so
                // the version-read step can still open realtime mode later.
                setRealtimeMode(realtimeModeEable);
            } else if (action.equals(APP_AT_FOREGROUND)) {
                Logger.d(TAG, "[蓝牙连接流程]收到app进入到前台广播,直接执行连接操作,isScaning = [" + isScaning + "]");
                // Coming to the foreground cuts the backoff short with an immediate connect,
                // unless a scan is running.
                synchronized (scaningLock) {
                    if(isScaning) return;
                }
                connectDeviceIfNeeded(0);
            }
        }
    };

    /*
    * 下载设备日志
    * */
    private void downloadDeviceLog() {
        // Sends the log count query to begin the log download; monitor mode skips it.
        if (!AppMode.isMonitorMode()) {
            BluetoothStewarder.excuteCommand(new LogCountQueryCommand());
        }
    }

    //接收消息分发事件
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConsumedEvent(final ConsumEvent event) {
        // Events may be posted on any thread; moving them to the work handler keeps all state
        // changes on that one thread.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.type) {
                    case ConsumEvent.TYPE_POINTER_QUERY:
                        //查询下载指针
                        queryDownloadedPointer(event.downloadProcess, event.downloadedAddress);
                        break;
                    case ConsumEvent.TYPE_COMMAND:
                        //发送指令消息
                        BluetoothStewarder.excuteCommand(macAddress, event.command, char2NotityCallback);
                        break;
                    case ConsumEvent.TYPE_STOP_DOWNLOAD:
                        if (bleDeviceVersionCompat != null) {
                            bleDeviceVersionCompat.closeQueryDownloadScopeDispose(false, true);
                        }
                        // Stopping a download closes the query, sends a pointer command with (0,
                        // 0) and leaves download mode, in that order.
                        BluetoothStewarder.excuteCommand(new DownloadedPointerCommand(0, 0));
                        BLEDownloadCompat.getInstance().endDownloadMode();
                        break;
                }
            }
        });
    }

    /*
    * 安全的关闭订阅
    * */
    private void dispose(Disposable disposable) {
        // Handles null and already disposed subscriptions, so callers can pass any field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /*
    * 安全的关闭所有订阅
    * */
    private void disposeAll() {
        // Run on every disconnect: it closes the download query, drops the version helper and
        // cancels storage, realtime and user-info subscriptions.
        if (bleDeviceVersionCompat != null) {
            bleDeviceVersionCompat.closeQueryDownloadScopeDispose(false, true);
        }
        bleDeviceVersionCompat = null;
        dispose(queryStorage);
        dispose(mRealtimeModeDisposable);
        dispose(userInfoObserver);
    }

    /*
    * 检测蓝牙是否可用
    * @return */
    private boolean isBleEnable() {
        // Fails when BLE is unsupported or the adapter is closed, and shows a toast only while the
        // app is in the foreground.
        if (!mBleInstanceClient.isBleSupported()) {
            Logger.w(TAG, "[蓝牙连接流程]isBleEnable(): 不支持低功耗蓝牙...");
            if (AppContext.mAppContext.isAppForeground()) {
                ToastUtils.makeText(this, StringUtils.getString(R.string.disSupport_ble), Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        if (!mBleInstanceClient.isBluetoothOpened()) {
            Logger.w(TAG, "[蓝牙连接流程]isBleEnable(): 蓝牙未打开...");
            if (AppContext.mAppContext.isAppForeground()) {
                ToastUtils.makeText(this, StringUtils.getString(R.string.ble_closed), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    //查询已下载指针并开始下载
    private void queryDownloadedPointer(boolean process, int totalCount) {
        // Starts or restarts the download by closing the current query and opening a new one with
        // the given progress flag and total count.
        Logger.d(TAG, "[ECG数据下载]queryDownloadedPointer()开始执行");
        //检测模式不下载
        if (AppMode.isMonitorMode()) {
            Logger.d(TAG, "[ECG数据下载]心电遥测模式不执行数据下载流程");
            return;
        }

        //生产模式不下载
        if (AppMode.dataUploadIsRefused(AppContext.mAppContext)) {
            Logger.d(TAG, "[ECG数据下载]医疗版生产模式不执行数据下载流程");
            return;
        }

        // Clearing the first-download flag lets later REALTIME_MODE replies on char2 close the
        // query again.
        if (mFirstQueryDownloadedPointer) {
            mFirstQueryDownloadedPointer = false;
        }
        // Before the version read has built the helper this does nothing.
        if (bleDeviceVersionCompat != null) {
            bleDeviceVersionCompat.closeQueryDownloadScopeDispose(false, true);
            bleDeviceVersionCompat.startQueryDownloadScopeDispose(process, totalCount);
        }
    }

    //心电仪确认连接完成
    private void realConnect() {
        // Runs on the device's REAL_CONNECT reply: it marks the link as really connected, starts
        // the battery watcher, sends the user id and storage query outside monitor mode, reads the
        // software version, and broadcasts connected with code 1.
        Logger.d(TAG, "[蓝牙连接流程]心电仪设备sn[" + deviceSn + "],mac[" + macAddress + "]连接完成...");
        isRealConnected = true;
        //初始化账号信息,下载时需要使用
        BLEDownloadCompat.getInstance().initLoginAccount();
        //电量监测上传
        WatcherFactory.getInstance().getBatteryLowWatcher().startWatching();
        // Each new real connection begins a new first-download window.
        mFirstQueryDownloadedPointer = true;
        dispose(queryStorage);
        if (!AppMode.isMonitorMode()) {
            BluetoothStewarder.writerUserId(false);
            queryStorage =BluetoothStewarder.queryDeviceStorage();
        }

        //获取设备硬件版本
        BluetoothStewarder.readCharSoftwareVerCharacter(mBleInstanceClient, macAddress, mBleReadResponseForSoftwareVer);

        //发送连接状态广播
        sendConnectState(true, 1);
    }

    /**
     * Asks the server which device this account is bound to and compares its serial with the
     * connected one; a 5 second timeout keeps a slow reply from being applied.
     */
    private void checkUserIdvalid() {
        Logger.d(TAG, "[蓝牙连接流程]checkUserIdvalid() called：请求服务器，检测绑定信息");
        userInfoObserver = new HttpResObserver<UserInfoEntity>() {
            @Override
            public void onRequestResult(UserInfoEntity entity) {
                // Each reply first cancels the timeout, so it cannot dispose the observer after
                // the result is handled.
                Logger.v(TAG, "[蓝牙连接流程]checkUserIdvalid() called result is: entity = [" + entity.toString() + "]");
                mWorkHandler.removeCallbacks(checkUserInfoTimeOut);
                List<UserMachs> userMachs = entity.getUserMachs();
                if (userMachs != null && userMachs.size() != 0) {
                    // Only the first bound device in the reply is compared.
                    UserMachs machs = userMachs.get(0);
                    String machSn = machs.getMachSn();

                    // A server serial that differs from the local one means the account now has
                    // another device: the old binding is removed, the MQTT channel closed, the new
                    // serial and MAC saved, and the service restarted after 3000 ms.
                    if (!TextUtils.isEmpty(machSn) && !TextUtils.isEmpty(deviceSn) && !machSn.equals(deviceSn)) {
                        Logger.w(TAG, "[蓝牙连接流程]用户已解绑当前心电仪:" + deviceSn + ",绑定新的心电仪:" + machSn);
                        ToastUtils.makeText(mContext, StringUtils.getString(R.string.user_bind_new_and_connect, deviceSn, machSn), Toast.LENGTH_SHORT).show();
                        //更新当前绑定心电仪为新绑定心电仪
                        BLEDownloadCompat.getInstance().unbindBleDevice();
                        MqttChannelCompat.closeMqttChannel(mContext, 5, null);
                        BleDevice bleDevice = new BleDevice();
                        bleDevice.setSn(machSn);
                        bleDevice.setMacAddress(machs.getMachMac());
                        XUser.setLocalDevice(mContext, bleDevice);
                        stopSelf();
                        ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 3000);
                        return;
                    }
                    // A matching or empty serial marks the check as done and stores the binding in
                    // the static userMachs.
                    needCheckDeviceUserId = false;
                    BluetoothForwardService.userMachs = machs;
                } else {
                    // An empty list means no device is bound to the account, so the local device
                    // is cleared and the service stops without a restart.
                    Logger.w(TAG, "[蓝牙连接流程]用户已解绑当前心电仪:" + deviceSn);//从接口拿userInfo返回的是空的说明设备已经没有被任何账号绑定
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.user_unbind_device) + deviceSn, Toast.LENGTH_SHORT).show();
                    BLEDownloadCompat.getInstance().unbindBleDevice();
                    MqttChannelCompat.closeMqttChannel(mContext, 5, null);
                    XUser.setLocalDevice(mContext, null);
                    stopSelf();
                }

            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // A failed request also cancels the timeout, and the base class decides how the
                // error is reported.
                Logger.e(TAG, "[蓝牙连接流程]检测绑定信息失败：", throwable);
                mWorkHandler.removeCallbacks(checkUserInfoTimeOut);
                return super.handlerError(throwable);
            }
        };

        //5秒超时
        mWorkHandler.removeCallbacks(checkUserInfoTimeOut);
        // Any earlier timeout is removed first, so only one is pending at a time.
        mWorkHandler.postDelayed(checkUserInfoTimeOut, 5 * 1000);
        RetrofitManger.userInfo(userInfoObserver);
    }

    /**
     * Single cleanup path for every disconnect, timeout, Bluetooth-off and destroy case; only
     * tryConnect true outside bind-connect mode schedules a new attempt.
     */
    private void onBLEDisconnected(boolean tryConnect, int disconnectCode) {
        Logger.d(TAG, "[蓝牙连接流程]onBLEDisconnected()called:连接断开，做善后处理,tryConnect = " + tryConnect + ",connectFailCount = " + connectFailCount + ",AppContext.isBindConnect = " + AppContext.isBindConnect + ",code = " + disconnectCode);
        // Removes every task on the work handler, including pending scans, connects and timeouts,
        // before the state is reset.
        mWorkHandler.removeCallbacksAndMessages(null);
        mFirstQueryDownloadedPointer = true;
        connectState = STATE_CONNECTIDEL;
        isConnected = false;
        isRealConnected = false;
        needCheckDeviceUserId = true;
        // Clears the library's queued requests and notify listeners for this MAC so the next
        // connection starts with none.
        mBleInstanceClient.clearRequest(macAddress, 15);
        mBleInstanceClient.clearNotifyListener(macAddress);
        BluetoothStewarder.clearNotifyResponseImpl();
        disposeAll();
        BLEDownloadCompat.getInstance().endDownloadMode();
        sendConnectState(false, disconnectCode);
        //电量监测停止
        WatcherFactory.getInstance().getBatteryLowWatcher().stopWatching();

        // Reconnection always goes through a scan, because the device may have changed address.
        if (tryConnect && !AppContext.isBindConnect) {
            if(AppMode.isMedical()){
                connectFailCount ++;
                // In medical mode the first three failures each scan again; the fourth restarts
                // Bluetooth, so failures 1, 2, 3 scan and failure 4 calls reStartBle.
                if (connectFailCount <= CONNECT_FAIL_COUNT_MAX) {
                    Logger.w(TAG, "[蓝牙连接流程]第" + connectFailCount + "次未连接到设备了，现在通过扫描来连接设备!!!");
                    scanDeviceIfNeed(0);
                }else {
                    // If the restart is accepted, the counter goes back to 0 and the scan is left
                    // to the Bluetooth-on listener; otherwise it falls back to scanning.
                    boolean canReStartBle = BluetoothStewarder.reStartBle();
                    Logger.w(TAG, "[蓝牙连接流程]第" + connectFailCount + "次未连接到设备了，现在通过先关蓝牙，然后3秒之后在开启蓝牙来尝试连接设备,canReStartBle = "+canReStartBle);
                    if(canReStartBle){
                        connectFailCount = 0;
                    }else {
                        scanDeviceIfNeed(0);
                    }
                }
            }else {
                Logger.w(TAG, "[蓝牙连接流程]个人手机未连接到设备了，现在通过扫描来连接设备!!!");
                scanDeviceIfNeed(0);
            }
        }
    }

    //蓝牙未打开,或用户关掉时处理
    private void bleDisabled() {
        // Cleans up like a disconnect but without reconnecting, since nothing can connect until
        // Bluetooth is switched back on.
        if (lastConnectStatus == Constants.STATUS_CONNECTED) {
            SpCacheManager.setBluetoothDisconnectedTime(AppContext.mAppContext, System.currentTimeMillis());
        }
        lastConnectStatus = Constants.STATUS_DISCONNECTED;
        //断开后默认这个状态
        sDeviceBootTime = -1;
        isDeviceTimeConrret = false;
        onBLEDisconnected(false, 0);
        // A running scan is stopped as well, because it cannot go on with the adapter off.
        synchronized (scaningLock) {
            if (isScaning) {
                mBleInstanceClient.stopSearch();
            }
        }
    }

    public static boolean isRealConnected() {
        // The adapter must still be open and REAL_CONNECT must have been received since the last
        // disconnect.
        return AppContext.mBleInstanceClient.isBluetoothOpened() && isRealConnected;
    }

    /**
     * 发送同步连接状态广播
     *
     * @param connect 当前蓝牙心电通信服务连接状态
     */
    private void sendConnectState(boolean connect, final int disconnectCode) {
        // Sends a short action-only broadcast and a detailed one with the connect flag, disconnect
        // code and whether the connection came from a scan.
        Logger.d(TAG, "[蓝牙连接流程]sendConnectState()called:connect = " + connect + ",code = " + disconnectCode + ",isConnectAfterScaned = " + isConnectAfterScaned);
        BluetoothStewarder.broadcastUpdate(new Intent(connect ? "com.sollatix.ACTION_PERIPHERAL_CONNECTED" : "com.sollatix.ACTION_GATT_DISCONNECTED"));


        Intent intent2 = new Intent("com.sollatix.device.connect_state.action");
        intent2.putExtra("isConnect", connect);
        intent2.putExtra("disconnect_code", disconnectCode);
        intent2.putExtra("isConnectAfterScaned", isConnectAfterScaned);
        BluetoothStewarder.broadcastUpdate(intent2);
        // Cleared after use, so only the first state broadcast after a scan-driven connect reports
        // true.
        isConnectAfterScaned = false;
    }

    /**
     * Enabling starts a timer that first fires after 100 ms and then every 30 seconds, resending
     * the realtime command; disabling sends the storage-mode command once and stops the timer.
     */
    public void setRealtimeMode(final boolean realtimeModeEable, boolean reset) {
        if (realtimeModeEable) {
            if (reset) {
                dispose(mRealtimeModeDisposable);
                mRealtimeModeDisposable = null;
            }
            // Without reset, a timer that is still alive is kept, so repeated enable calls do not
            // add more timers.
            if (mRealtimeModeDisposable == null || mRealtimeModeDisposable.isDisposed()) {
                int connectStatus = mBleInstanceClient.getConnectStatus(macAddress);
                Logger.d(TAG, "[实时模式]即将打开实时模式:设备[" + macAddress + "]的连接状态是[" + connectStatus + "],当前连接:" + mBleInstanceClient.getConnectedBLeDevices());
                // The timer is not started unless the library reports the device as connected.
                if(connectStatus != Constants.STATUS_DEVICE_CONNECTED){
                    return;
                }
                mRealtimeModeDisposable = Observable.interval(100, 30 * 1000, TimeUnit.MILLISECONDS)
                        .doOnDispose(new Action() {
                            @Override
                            public void run() throws Exception {
                                Logger.d(TAG, "[实时模式]取消发送实时模式命令");
                            }
                        }).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Each tick checks the real connection again, so ticks after a
                                // silent link loss send nothing.
                                if (isRealConnected()) {
                                    Logger.d(TAG, "[实时模式]正在发送实时模式命令");
                                    BluetoothStewarder.excuteCommand(new RealTimeModeCommand());
                                } else {
                                    Logger.d(TAG, "[实时模式]放弃发送实时模式命令,原因：isRealConnected=false");
                                }
                            }
                        });
            }
        } else {
            Logger.d(TAG, "[实时模式]正在关闭实时模式");
            BluetoothStewarder.excuteCommand(new StorageModeCommand());
            dispose(mRealtimeModeDisposable);
            mRealtimeModeDisposable = null;

        }
    }

    public void setRealtimeMode(boolean realtimeModeEable) {
        // The broadcast path changes the mode only while really connected, so no storage-mode
        // command is sent to a device that is not connected.
        if (isRealConnected()) {
            setRealtimeMode(realtimeModeEable, false);
        }
    }

    /**
     * Passes all four characteristic callbacks, and the model of the current device, to the
     * notification setup.
     */
    private void notifyWithStoragePermissionCheck() {
        BluetoothStewarder.notifyWithStoragePermissionCheck(mBleInstanceClient,
                macAddress, CardioguardDeviceUtils.getDeviceModel(currentDevice), char1NotityCallback, char2NotityCallback, char3NotityCallback, char4NotityCallback);
    }

}
