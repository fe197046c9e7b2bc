/*
 * Scans for nearby Bluetooth LE devices, lists them, and walks the user through binding the one
 * they tap. A tap can lead to a server ownership check (checkUserMach) and a confirmation dialog,
 * or to a direct connect. Connecting runs through the peripheral service, and its outcome arrives
 * as broadcasts that move the flow to a battery read and then the bind request. Several flags
 * shared across these callbacks keep late results from acting on a cancelled attempt: isBinding,
 * isSearching, cancelBind and hasConnected. Every prompt reuses one PromptDialog posted on
 * safeHandler. Because cancelDialog and failBind clear all pending handler work, each must repost
 * anything that should keep running, such as the pruning runnable.
 */
package com.sollatix.demo.ui.activity.bluetoothselection;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.albetra.bluetooth.library.connect.listener.BluetoothStateListener;
import com.albetra.bluetooth.library.search.SearchFilter;
import com.albetra.bluetooth.library.search.SearchRequest;
import com.albetra.bluetooth.library.search.SearchResult;
import com.albetra.bluetooth.library.search.response.SearchResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.notity.Char1ReadResponse;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.contract.account.DevicePresenterImpl;
import com.sollatix.demo.contract.account.IDeviceContract;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BindPreInfo;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BatteryUploader;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.GPSManager;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.char4.download.BLEDownloadProcessManager;
import com.sollatix.deprecated.char4.download.BLEProcessMemoryCache;
import com.sollatix.medical.MqttWithCheckOrderInterceptor;
import com.sollatix.medical.model.AppMode;
import com.sollatix.medical.model.Department;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.model.Patienter;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.UserGuideActivity2;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.AdvancedCountdownTimer;
import com.obdero.extern.network.ApiException;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BluetoothScanedActivity extends FFBaseActivity implements IDeviceContract.IDeviceView, SearchResponse {
    private static final String TAG = "BluetoothScanedActivity";

    /**
     * Used in milliseconds as the length of each scan request and of the connect countdown, and
     * divided by 1000 for the dialog text, so 30000 is shown as 30 seconds.
     */
    private static final int BINDCONNECT_TIMEOUT = 30000;

    /**
     * The same instance is handed to the adapter, so the rows on screen are whatever this list
     * holds once notifyDataSetChanged runs. It is deduplicated by MAC address in
     * onParseSearchResult and pruned by mRunnable.
     */
    private ArrayList<BleDevice> mBleDeviceList = new ArrayList<>();

    private DevicePresenterImpl mPresenter;
    //扫描环
    private ImageView mRadarBg;
    //顺时针动画，如果需要自转需要使用这个
    private Animation mCircleAnimClockwise;

    private TranslateAnimation mShowAnim;
    private TranslateAnimation mHiddenAmin;

    // 可用设备列表
    private View mDeviceList;
    // 无可用设备
    private View mDeviceNone;
    private BluetoothSelectionListAdapter mBluetoothSelectionListAdapter;

    // 选定的device
    private BleDevice mSelectedBleDevice;

    /**
     * Created lazily on first use and then reused for every prompt, so showing a new prompt
     * replaces the text and buttons of the current one.
     */
    PromptDialog commonInfoDialog;

    /**
     * Set and cleared only from the search library's start, stop and cancel callbacks;
     * scanLeDevice will not start a new search while it is true.
     */
    private Boolean isSearching = false;
    /**
     * Set when a device is chosen and cleared only in failBind, so scans requested from onStart,
     * the Bluetooth listener or a finished search are refused during a bind.
     */
    private Boolean isBinding = false;
    private Disposable disposable;
    /**
     * Filled from BindPreInfo only for remote devices that carry a department id. When it is
     * non-null after a successful bind, the hospital data is stored and the medical prompt is
     * offered.
     */
    private HospitalDevice hospitalDevice;
    private Department department;
    private Patienter patienter;
    /**
     * Becomes true in failBind and false again in startBindProcess; while true, late checkUserMach
     * results and connect-state broadcasts are ignored.
     */
    private boolean cancelBind = false;
    private AdvancedCountdownTimer countdownTimer;
    /**
     * Incremented on every connect failure that reaches showBindHelp and never reset in this
     * class, so the help dialog appears on the third failure and on each one after it.
     */
    private int connectErrCount = 0;
    private TextView mLoading;

    /**
     * Becomes true when the connect-and-write finish broadcast arrives. It switches the countdown
     * text to the battery message and makes disconnect broadcasts stop failing the bind.
     */
    private boolean hasConnected = false;
    /**
     * -1 means no reading yet; it is filled by the CHAR1 broadcast or, as a fallback, by the
     * cached battery value in startBindDelegate.
     */
    private int bindDeviceBattery = -1;

    /**
     * Number of one-second retries already spent waiting for a battery reading; startBindDelegate
     * gives up after 3.
     */
    private int readDeviceBatteryCount = 0;
    /**
     * Intent extra key; when true, the success dialog's negative button unbinds the device instead
     * of just leaving the screen.
     */
    public static final String DEVICE_REPLACE = "isDeviceReplace";

    @Override
    public int setLayoutId() {
        return R.layout.pause_activity_bluetooth_selection;
    }


    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return Color.parseColor("#4c84fc");
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    /**
     * Scanning is not started here but in onStart, so init only builds views, starts the pruning
     * timer, registers the Bluetooth state listener and reads the extras.
     */
    @Override
    public void init() {
        //是否是修改设备 为true的时候代表是 进入到修改设备页面 退出逻辑需要修改
        isDeviceReplace = getIntent().getBooleanExtra(DEVICE_REPLACE, false);

        mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);

        mShowAnim.setDuration(480);

        mHiddenAmin = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);

        mHiddenAmin.setDuration(480);

        // The presenter reports back through this activity's view callbacks, such as
        // onCheckUserMach, onBindSuccess, onParseSearchResult and onError.
        mPresenter = new DevicePresenterImpl(this);
        // 雷达图标
        mRadarBg = (ImageView) findViewById(R.id.iv_radar);

        mCircleAnimClockwise = AnimationUtils.loadAnimation(mContext, R.anim.round_rotate_clockwise);
        LinearInterpolator interpolator = new LinearInterpolator();
        // A linear interpolator keeps the radar rotation at constant speed instead of easing at
        // the start and end of each turn.
        mCircleAnimClockwise.setInterpolator(interpolator);

        // 可用设备列表
        mDeviceList = findViewById(R.id.ll_device_list);
        // 无可用设备
        mDeviceNone = findViewById(R.id.ll_no_device);
        // 列表
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bluetooth_device_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBluetoothSelectionListAdapter = new BluetoothSelectionListAdapter(mBleDeviceList);
        // Battery state is reset on every tap so a reading from an earlier attempt is not shown
        // for the newly chosen device.
        mBluetoothSelectionListAdapter.setOnItemClickListener((v, bleDevice, position) -> {
            mSelectedBleDevice = bleDevice;
            bindDeviceBattery = -1;
            readDeviceBatteryCount = 0;
            Logger.d(TAG, "[设备绑定]开始绑定设备:\n" + mSelectedBleDevice.toString());

            // Devices in update mode skip binding entirely; only a local broadcast is sent and
            // this screen stays on the list.
            if (bleDevice.isUpdateMode()) {
                startUpgrade();
            } else {
                // Cleared so hospital details from an earlier attempt cannot appear in this
                // attempt's dialogs.
                hospitalDevice = null;
                chooseBluetoothDevice();
            }
        });
        recyclerView.setAdapter(mBluetoothSelectionListAdapter);


        mLoading = (TextView) findViewById(R.id.tv_loading);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the loading text; it does not cancel any scan or bind in progress.
                mLoading.setVisibility(View.GONE);
            }
        });

        // The first pruning pass runs 10 s after init, and mRunnable reposts itself after each
        // pass.
        safeHandler().postDelayed(mRunnable, 10 * 1000);


        // The listener restarts scanning when Bluetooth is switched on and stops it when switched
        // off; it is unregistered in onDestroy.
        AppContext.mBleInstanceClient.registerBluetoothStateListener(mBluetoothStateListener);

        // Department and patient are used only on the monitor-mode path; without the bundle both
        // stay null.
        Bundle bundle = getIntent().getBundleExtra("extra_data");
        if (bundle != null) {
            department = bundle.getParcelable("department");
            patienter = bundle.getParcelable("patienter");
        }

        findViewById(R.id.tv_use_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BluetoothScanedActivity.this, UserGuideActivity2.class));
            }
        });

    }

    /**
     * Removes devices not seen for more than 30 s, then refreshes the list. For example, a device
     * last seen at 100000 ms is removed at a check at 131000 ms (gap 31000) but kept at 130000 ms
     * (gap exactly 30000).
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // The loop walks backwards so remove(i) never shifts an index it has yet to visit.
            for (int i = mBleDeviceList.size() - 1; i >= 0; i--) {
                if (currentTime - mBleDeviceList.get(i).getLastScannedTime() > 30 * 1000) {
                    mBleDeviceList.remove(i);
                }
            }
            //刷新
            if (mBluetoothSelectionListAdapter != null)
                mBluetoothSelectionListAdapter.notifyDataSetChanged();
            refreshUI();

            //定时器10s刷新
            safeHandler().postDelayed(mRunnable, 10 * 1000);
        }
    };

    /**
     * Switches between the device list and the empty view. The 15-second scan timer reads the
     * empty view's visibility to decide whether to prompt about GPS.
     */
    @Override
    public void refreshUI() {
        //如果设备为空
        if (mBleDeviceList != null) {
            if (mBleDeviceList.size() == 0) {
                mDeviceNone.setVisibility(View.VISIBLE);
                mDeviceList.setVisibility(View.GONE);
            } else {
                mDeviceList.setVisibility(View.VISIBLE);
                mDeviceNone.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDeviceReplace = false;

    /**
     * Sends a local broadcast, which stays inside the app process, carrying the MAC and two
     * upgrade flags; nothing else here changes state.
     */
    private void startUpgrade() {
        Intent intent = new Intent("com.sollatix.ACTION_OAD_SERVICE_FOUND");
        intent.putExtra("macAddress", mSelectedBleDevice.getMacAddress());
        intent.putExtra("upgrade", true);
        intent.putExtra("direct_upgrade", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The scan is stopped and isBinding set before anything else, so no new scan can start and
     * compete with the connection being made.
     */
    private void chooseBluetoothDevice() {
        stopScan();
        isBinding = true;
        if (mSelectedBleDevice != null && mSelectedBleDevice.getMacAddress() != null) {
            if (mSelectedBleDevice.isUpdateMode()) {
                showToast(StringUtils.getString(R.string.goto_upgrade));
                startUpgrade();
            } else {
                // In medical mode with a cached ECG model other than 0, the server ownership check
                // is skipped and the device is connected directly. Model 0 and all non-medical
                // modes go through startBindProcess first.
                if (AppMode.isMedical()) {
                    int curModel = SpCacheManager.getMedicalECGModel(this);
                    if (curModel == 0) {
                        startBindProcess();
                    } else {
                        AppContext.isBindConnect = true;
                        connect();
                    }
                } else {
                    startBindProcess();
                }
            }
        } else {
            showToast(StringUtils.getString(R.string.ble_object_error));
        }
    }

    /**
     * Clearing cancelBind lets the coming checkUserMach result be accepted. The query dialog
     * appears after 500 ms, and the answer arrives in onCheckUserMach or onCheckUserMachError.
     */
    private void startBindProcess() {
        cancelBind = false;
        showQueryInfoDialog();
        mSelectedBleDevice.setConnecting(true);
        mPresenter.checkUserMach(mSelectedBleDevice.getSn());
    }

    /**
     * Built once and reused by every scan; it restricts results with two name filters, and its
     * duration is the shared 30000 ms timeout.
     */
    private final SearchRequest searchRequest = new SearchRequest.Builder()
            .searchBluetoothLeDevice(BINDCONNECT_TIMEOUT, 1)
            .addSearchFilter(new SearchFilter().setName("CardioLink"))
            .addSearchFilter(new SearchFilter().setName("CardioLink2"))
            .build();


    /**
     * Central reset for any failed or cancelled bind. It undoes the row state, timer, flags,
     * presenter requests, dialog and local device record, disconnects the peripheral, and resumes
     * scanning; a null error shows no toast.
     */
    private void failBind(String error) {
        Logger.w(TAG, "[设备绑定]failBind()called:" + error);
        hospitalDevice = null;
        if (mSelectedBleDevice != null) {
            mSelectedBleDevice.setConnecting(false);
            mBluetoothSelectionListAdapter.notifyDataSetChanged();
        }
        if (countdownTimer != null)
            countdownTimer.cancel();
        cancelBind = true;
        isBinding = false;
        hasConnected = false;
        mPresenter.dispose();
        cancelDialog(commonInfoDialog);
        XUser.unBindLocalDevice(mContext);
        AppContext.isMainAtFront = false;
        AppContext.isBindConnect = false;
        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
        // Clearing every pending callback also removes the pruning runnable, any dialog still
        // waiting to appear and any battery retry, which is why mRunnable is posted again right
        // after.
        safeHandler().removeCallbacksAndMessages(null);
        safeHandler().postDelayed(mRunnable, 10 * 1000);
        // Works only because isBinding was cleared above; called before that, scanLeDevice would
        // refuse to start.
        scanLeDeviceWithCheckPermission();
        if (error != null) {
            showToast(error);
        }
    }

    /**
     * Records the chosen device, clears the force-upgrade flag (onDestroy sets it back) and starts
     * the peripheral connection with no delay. Success comes back as the finish broadcast; failure
     * comes as a connect-state broadcast or the countdown timing out.
     */
    private void connect() {
        XUser.setLocalDevice(mContext, mSelectedBleDevice);
        AppContext.isMainAtFront = false;
        AppContext.needForceUpgradeDevice = false;
        ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 0L);
        showConnectDialog();
    }

    /**
     * Reached after the connection is made and the battery wait ends. The binding dialog it shows
     * also cancels the countdown, so the timeout cannot fire while the bind request is pending;
     * the reply arrives in onBindSuccess.
     */
    private void startBind() {
        Logger.d(TAG, "[设备绑定]startBind() called:\n" + mSelectedBleDevice);
        if (mSelectedBleDevice == null) {
            failBind(StringUtils.getString(R.string.bind_fail));
            return;
        }
        showBindDialog();
        mPresenter.bind(mSelectedBleDevice, IDeviceContract.BIND);
    }

    /**
     * Monitor-mode reply to submitCurrentConnectInfo. A channel copies its ids and the device MAC
     * into the patient record, which is saved before leaving; a null channel ends the attempt
     * through failBind with the given message.
     */
    @Override
    public void onSubmitCurrentConnectInfo(MqttChannel channel, String message) {
        Logger.v(TAG, "onSubmitCurrentConnectInfo()called:channel = " + channel + ",message = " + message);
        safeHandler().removeCallbacksAndMessages(null);
        if (countdownTimer != null)
            countdownTimer.cancel();
        cancelDialog(commonInfoDialog);
        if (channel != null) {
            patienter.setChannelId(channel.getChannelId());
            patienter.setRecId(channel.getRecId());
            patienter.setDeviceMac(mSelectedBleDevice.getMacAddress());
            SpCacheManager.updateBeanCacheInSharedPreferences(this, patienter);
            startMain();
        } else {
            failBind(message);
        }
    }

    /**
     * The three entries are returned to the base activity, which runs each task when an intent
     * with the matching action arrives.
     */
    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_BINDCONNECT_COMMAND_FINISH", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                Logger.d(TAG, "[设备绑定]setBroadcastAction()called:心电仪连接成，标识写入完成...");
                // Set first so countdown ticks switch to the battery text and the connect-state
                // handler below stops failing the bind.
                hasConnected = true;
                if (AppMode.isMonitorMode()) {
                    // The dialog call clears pending handler work before the submit is posted 1 s
                    // later, so the submit is not wiped out by it.
                    showCheckDeviceSnDialog();
                    patienter.setDeviceSn(mSelectedBleDevice.getSn());
                    safeHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.submitCurrentConnectInfo(department, patienter);
                        }
                    }, 1000);
                } else {
                    // The read result comes back through the CHAR1 broadcast below, which
                    // startBindDelegate then polls for.
                    BluetoothStewarder.readCharacter1(AppContext.mBleInstanceClient, mSelectedBleDevice.getMacAddress(),
                            new Char1ReadResponse("绑定连接成功之后主动读取"));
                    startBindDelegate();
                }
            }
        }));

        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                // A missing extra gives -1, which startBindDelegate treats as no reading.
                bindDeviceBattery = intent.getIntExtra("com.sollatix.BATTERY", -1);
                Logger.d(TAG, "[设备绑定]bindDeviceBattery = " + bindDeviceBattery);
            }
        }));

        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.device.connect_state.action", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                // Only a disconnect reported before the connection finished, while the attempt is
                // still live, fails the bind. Disconnects with a code other than 0 (including -1
                // when the extra is missing) are left for the countdown timeout to handle.
                if (!cancelBind && !hasConnected) {
                    if (!intent.getBooleanExtra("isConnect", false)) {
                        int disconnectCode = intent.getIntExtra("disconnect_code", -1);
                        if (disconnectCode != 0) {
                            return;
                        }
                        failBind(StringUtils.getString(R.string.connect_fail));
                        showBindHelp();
                    }
                }
            }
        }));

        return broadcastEntityList;
    }

    // 绑定步骤中 连接成功之后读取电池电量，最多重试3次后开始绑定
    private void startBindDelegate() {
        // Polls once per second, falling back to the cached battery value when the service reports
        // a real connection. If nothing arrives, the counter goes 0→1→2→3 on the first three
        // passes and the fourth pass calls startBind with -1, about 4 s after the first post.
        safeHandler().postDelayed(() -> {
            if (bindDeviceBattery == -1) {
                bindDeviceBattery = BluetoothForwardService.isRealConnected()?SpCacheManager.findBatteryStatus(AppContext.mAppContext):-1;
            }
            Logger.d(TAG, "[设备绑定]startBindDelegate()called: bindDeviceBattery = "
                    + bindDeviceBattery + ",readDeviceBatteryCount = "
                    + readDeviceBatteryCount);

            if (bindDeviceBattery == -1 && readDeviceBatteryCount < 3) {
                readDeviceBatteryCount++;
                startBindDelegate();
                return;
            } else {
                startBind();
            }
        }, 1000);
    }

    /**
     * Clears pending work and cancels the countdown so the connect timeout cannot fail the attempt
     * during the server check. With no listeners passed, both dialog buttons are disabled.
     */
    private void showCheckDeviceSnDialog() {
        safeHandler().removeCallbacksAndMessages(null);//remove之前的
        if (countdownTimer != null)
            countdownTimer.cancel();
        showCommonDialogDelegate(
                StringUtils.getString(R.string.prompt),
                "正在检查当前设备是否可用",
                StringUtils.getString(R.string.makeSure), StringUtils.getString(R.string.caceled),
                Gravity.CENTER, null, null, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "[设备绑定]onActivityResult()called:"
                + "requestCode = [" + requestCode + "],"
                + "resultCode = [" + resultCode + "]");
        // Result code 99 from any launched activity leaves this screen at once, before the request
        // code is looked at.
        if (resultCode == 99) {
            startMain();
            return;
        }
        // On return for request 1025, scanning resumes only if the location permission group is
        // now granted; otherwise the screen reports the denial and closes.
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, Permission.Group.LOCATION)) {
                scanLeDeviceWithCheckAvailable();
            } else {
                isDenied();
            }
        }
    }

    /**
     * Scanning is requested each time the screen becomes visible, paired with stopScan in onPause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scanLeDeviceWithCheckPermission();
    }

    /**
     * Once true, the permission dialog is no longer requested again, so the screen does not keep
     * prompting while it closes.
     */
    private boolean isDenied = false;

    private void isDenied() {
        isDenied = true;
        ToastUtils.makeText(this, StringUtils.getString(R.string.location_permission_denied));
        // Leaves the screen one second after the toast so the message can be seen.
        safeHandler().postDelayed(this::finish, 1 * 1000);
    }

    private void scanLeDeviceWithCheckPermission() {
        // The 100 ms delay lets the check run after the current callback finishes. Scanning starts
        // only when all requested permissions are granted. A refusal opens the settings prompt,
        // whose negative button calls isDenied.
        safeHandler().postDelayed(() -> {
            // 检查是否已经拥有了则开启扫描
            if (XXPermissions.isGranted(this, ZXPermission.LOCATION_FOREGROUND)) {
                scanLeDeviceWithCheckAvailable();
            } else if (isDenied == false) {
                ZXPermission.requestWithTipDialog(this,
                        StringUtils.getString(R.string.location_permission),
                        ZXPermission.LOCATION_FOREGROUND,
                        new ZXPermission.OnPermissionCallback() {
                            @Override
                            public void onGranted(boolean all) {
                                if (all)
                                    scanLeDeviceWithCheckAvailable();
                            }

                            @Override
                            public void onDenied(boolean never) {
                                ZXPermission.openPermissionSetting(BluetoothScanedActivity.this,
                                        ZXPermission.LOCATION_FOREGROUND,
                                        v -> {
                                        },
                                        v -> isDenied());
                            }
                        });
            }
        }, 100);
    }

    /**
     * Without BLE support the screen closes. With Bluetooth off, enabling is attempted; if
     * openBluetooth returns true, nothing is started here and the state listener begins the scan
     * once Bluetooth reports on.
     */
    private void scanLeDeviceWithCheckAvailable() {
        Logger.d(TAG, "[设备绑定]scanLeDeviceWithCheckAvailable()called...");
        if (!AppContext.mBleInstanceClient.isBleSupported()) {
            showToast(StringUtils.getString(R.string.disSupport_ble));
            startMain();
        } else {
            if (!AppContext.mBleInstanceClient.isBluetoothOpened()) {
                //若打开失败，弹出系统设置蓝牙页面
                if (!AppContext.mBleInstanceClient.openBluetooth()) {
                    showCommonDialogDelegate(
                            "", StringUtils.getString(R.string.app_forbid_open_ble),
                            StringUtils.getString(R.string.makeSure), StringUtils.getString(R.string.caceled),
                            Gravity.CENTER, view -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)),
                            view -> startMain(), 0);
                }
            } else {
                scanLeDevice(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    /**
     * Restores the force-upgrade flag that connect() cleared, and unregisters the Bluetooth
     * listener that was registered in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog(commonInfoDialog);
        if (countdownTimer != null)
            countdownTimer.cancel();
        AppContext.needForceUpgradeDevice = true;
        AppContext.mBleInstanceClient.unregisterBluetoothStateListener(mBluetoothStateListener);

    }

    private void scanLeDevice(final boolean enable) {
        Logger.d(TAG, "[设备绑定]scanLeDevice()called:enable = " + enable + ",isBinding = " + isBinding + ",isSearching = " + isSearching);
        // All three conditions must hold; any other call, including enable=true during a bind or a
        // running search, falls through to stopScan.
        if (enable && !isBinding && !isSearching) {
            startAnim();
            AppContext.mBleInstanceClient.search(searchRequest, this);
            // The old timer is disposed first so at most one 15-second check is pending.
            disposable();
            disposable = Observable.timer(15, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // After 15 s with still no device listed, a device that has GPS with
                            // GPS switched off gets a settings prompt; any other device gets a
                            // scan tip toast.
                            if (mDeviceNone.getVisibility() == View.VISIBLE) {
                                if (GPSManager.hasGPSDevice(mContext) && !GPSManager.isOpen(mContext)) {
                                    new PromptDialog.Builder()
                                            .setContext(mContext)
                                            .setPromptInfoText("蓝牙扫描需要开启定位服务(GPS)，请前往设置。")
                                            .setNegativeBtnEnable(false)
                                            .setPositiveText("去设置")
                                            .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                                                @Override
                                                public void onClickListener(View view) {
                                                    GPSManager.startOpenGps(mContext);
                                                }
                                            })
                                            .create()
                                            .show();
                                } else {
                                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.ble_scan_tip), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

        } else {
            stopScan();
        }
    }

    /**
     * Stops the library search, the radar animation and the pending 15-second check together;
     * onPause, onSearchStopped scans and chooseBluetoothDevice all rely on this.
     */
    private void stopScan() {
        AppContext.mBleInstanceClient.stopSearch();
        stopAnim();
        disposable();
    }

    private void disposable() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onComplete() {
    }

    /**
     * A repeat MAC only refreshes its timestamp and signal strength, which keeps it from being
     * pruned, without redrawing the list. Only a new MAC is appended, followed by an immediate
     * refresh.
     */
    @Override
    public void onParseSearchResult(final BleDevice bleDevice) {
        if (bleDevice == null)
            return;
        boolean macAddressAlreadyExist = false;
        for (BleDevice knownBleDevice : mBleDeviceList) {
            if (knownBleDevice.getMacAddress().equals(bleDevice.getMacAddress())) {
                knownBleDevice.setLastScannedTime(System.currentTimeMillis());
                knownBleDevice.setLastSignalStrength(bleDevice.getLastSignalStrength());
                macAddressAlreadyExist = true;
                break;
            }
        }

        if (!macAddressAlreadyExist) {
            mBleDeviceList.add(bleDevice);
            mBluetoothSelectionListAdapter.notifyDataSetChanged();
            refreshUI();
        }

    }

    /**
     * Shown after 500 ms with both buttons disabled; it stays until a later dialog replaces it or
     * cancelDialog closes it.
     */
    private void showQueryInfoDialog() {
        showCommonDialogDelegate(
                null, StringUtils.getString(R.string.inquiry_cardGuard_info),
                StringUtils.getString(R.string.makeSure), StringUtils.getString(R.string.caceled),
                Gravity.CENTER, null, null, 500);
    }

    @Deprecated
    @Override
    public void onQueryBindInfo(BleDevice bleDevice, BindCurInfo bindCurInfo) {
        //只是为兼容 目前没使用的方法
    }

    /**
     * A result arriving after cancelBind is ignored. A null result does nothing, leaving the query
     * dialog open. Otherwise clearPeripheralData is set to the opposite of isSameMach before the
     * confirmation dialog.
     */
    @Override
    public void onCheckUserMach(BindPreInfo bindPreInfo) {
        Logger.d(TAG, "[设备绑定]onCheckUserMach: " + bindPreInfo);
        if (cancelBind) {
            return;
        }
        if (bindPreInfo != null) {
            fillHospitalDevice(bindPreInfo);
            AppContext.clearPeripheralData = !bindPreInfo.isSameMach();
            AppContext.isBindConnect = true;
            showDeviceBindDialog();
        }
    }

    /**
     * Only remote results with a non-empty department id create a HospitalDevice; in every other
     * case the field keeps its value, which a row tap has already set to null.
     */
    private void fillHospitalDevice(BindPreInfo bindPreInfo) {
        if (bindPreInfo.isRemote() && !TextUtils.isEmpty(bindPreInfo.getDeptId())) {
            hospitalDevice = new HospitalDevice();
            hospitalDevice.fill(bindPreInfo);
            if (AppMode.isNoMedicalMode()) {
                // Outside medical mode the bed number is fixed to "000".
                hospitalDevice.setBedNumber("000");
            }
        }
    }

    /**
     * An ApiException may carry a BindPreInfo under the "checkUserMach" key. Its isPub value
     * decides whether the user is offered to take over the binding; other throwables show only
     * their message.
     */
    @Override
    public void onCheckUserMachError(Throwable throwable) {
        boolean isDeviceBindedByOtherUser = false;
        String info = throwable.getMessage();
        if (throwable instanceof ApiException) {
            BindPreInfo bindPreInfo = (BindPreInfo) ((ApiException) throwable).get("checkUserMach");
            Logger.w(TAG, "[设备绑定]onCheckUserMachError()called:bindPreInfo = " + bindPreInfo);
            if (bindPreInfo != null) {
                isDeviceBindedByOtherUser = bindPreInfo.isPub();
                fillHospitalDevice(bindPreInfo);
            }
        }

        info = appendHospitalInfo(info);
        if (isDeviceBindedByOtherUser) {
            info = info + "," + StringUtils.getString(R.string.confirm_bind_cur_account);
        }

        showDeviceBindedDialog(StringUtils.getString(R.string.cardGuard_bind), info, isDeviceBindedByOtherUser);
    }

    /**
     * Adds hospital lines only in medical mode. For example, company "A", department "B" and info
     * "X" give "医院:  A\n科室:  B\n\nX". With no hospital data the info comes back unchanged.
     */
    private String appendHospitalInfo(String info) {
        StringBuilder sb = new StringBuilder();
        if (AppMode.isMedical()) {
            if (hospitalDevice != null) {
                String companyName = hospitalDevice.getCompanyName();
                String deptName = hospitalDevice.getDeptName();
                if (!TextUtils.isEmpty(companyName))
                    sb.append("医院" + ":  ").append(companyName + "\n");
                if (!TextUtils.isEmpty(deptName))
                    sb.append("科室" + ":  ").append(deptName + "\n\n");
            }
            info = sb.toString() + info;
        }
        return info;
    }

    @Override
    public void onSearchStarted() {
        Logger.d(TAG, "[设备绑定]onSearchStarted() called");
        synchronized (isSearching) {
            isSearching = true;
        }
    }

    @Override
    public void onDeviceFounded(SearchResult searchResult) {
        mPresenter.parseSearchResult(searchResult);
    }

    /**
     * Each finished 30 s search starts the permission check and a new scan, so scanning repeats
     * for as long as the screen is in front and no bind is running.
     */
    @Override
    public void onSearchStopped() {
        Logger.d(TAG, "[设备绑定]onSearchStopped() called");
        synchronized (isSearching) {
            isSearching = false;
        }

        // 搜索结束后重新检查权限并继续扫描
        scanLeDeviceWithCheckPermission();
    }

    /**
     * Unlike onSearchStopped, a cancelled search does not restart scanning.
     */
    @Override
    public void onSearchCanceled() {
        Logger.d(TAG, "[设备绑定]onSearchCanceled() called");
        synchronized (isSearching) {
            isSearching = false;
        }
    }

    /**
     * Any presenter error ends the current bind attempt and resumes scanning.
     */
    @Override
    public void onError(String result) {
        failBind(result);
    }

    private void startAnim() {
        // The rotation starts 500 ms later; stopAnim removes this pending start, so a scan stopped
        // within that delay never spins the radar.
        mRadarBg.postDelayed(mStartAnimRunnable, 500);
    }

    private final Runnable mStartAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRadarBg.startAnimation(mCircleAnimClockwise);
        }
    };

    private void stopAnim() {
        mRadarBg.removeCallbacks(mStartAnimRunnable);
        mRadarBg.clearAnimation();
    }

    final void showCommonDialogDelegate(
            String title, CharSequence content,
            String positiveStr, String negativeStr,
            int promptInfoGravity,
            DialogInterface.OnPositiveButtonListener positiveButtonListener,
            DialogInterface.OnNegativeButtonListener negativeButtonListener, long delayMillis) {
        // Posting through safeHandler lets a later cancelDialog or removeCallbacksAndMessages drop
        // a dialog that has not appeared yet.
        safeHandler().postDelayed(
                () -> showCommonDialog(title, content, positiveStr, negativeStr,
                        promptInfoGravity,
                        positiveButtonListener,
                        negativeButtonListener), delayMillis);
    }

    /**
     * The dialog is shown only while the activity is running, but its text and buttons are always
     * updated, so repeated calls such as countdown ticks just rewrite the open dialog. A button is
     * enabled only when it has a listener.
     */
    private void showCommonDialog(
            String title, CharSequence content,
            String positiveStr, String negativeStr, int promptInfoGravity,
            DialogInterface.OnPositiveButtonListener positiveButtonListener,
            DialogInterface.OnNegativeButtonListener negativeButtonListener) {
        if (commonInfoDialog == null) {
            commonInfoDialog = new PromptDialog.Builder()
                    .setContext(mContext)
                    .create();
        }

        if (isRunning && !commonInfoDialog.isShowing()) {
            commonInfoDialog.show();
        }
        commonInfoDialog.setTitleStr(title);
        commonInfoDialog.setPromptInfoGravity(promptInfoGravity);
        commonInfoDialog.setPositivityBtnText(positiveStr);
        commonInfoDialog.setNegativeText(negativeStr);
        commonInfoDialog.setPromptInfoText(content);
        commonInfoDialog.setOnPositiveClickListener(positiveButtonListener);
        commonInfoDialog.setOnNegativeClickListener(negativeButtonListener);
        commonInfoDialog.setPositiveBtnEnable(positiveButtonListener != null);
        commonInfoDialog.setNegativeBtnEnable((negativeButtonListener != null));

    }

    /**
     * Clears every pending handler post as well, not only dialog ones, which is why failBind
     * reposts the pruning runnable afterwards.
     */
    final void cancelDialog(Dialog dialog) {
        safeHandler().removeCallbacksAndMessages(null);//remove之前的
        if (dialog == null) {
            return;
        }
        if (isRunning && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * When the device belongs to another user, the positive button takes it over with cleared
     * peripheral data and connects, and the negative button cancels. Otherwise only the positive
     * button is enabled, and it ends the attempt with the same message.
     */
    private void showDeviceBindedDialog(String title, String message, boolean isBindedOtherUser) {
        showCommonDialogDelegate(title, message, StringUtils.getString(R.string.makeSure),
                StringUtils.getString(R.string.caceled),
                Gravity.CENTER, view -> {
                    if (isBindedOtherUser) {
                        AppContext.clearPeripheralData = true;
                        AppContext.isBindConnect = true;
                        connect();
                    } else {
                        failBind(message);
                    }
                }, isBindedOtherUser ? view -> failBind(StringUtils.getString(R.string.cancel_bind)) : null, 500);
    }

    /**
     * Positive connects using the flags set in onCheckUserMach; negative cancels through failBind.
     */
    private void showDeviceBindDialog() {
        showCommonDialogDelegate(
                StringUtils.getString(R.string.cardGuard_bind),
                appendHospitalInfo(StringUtils.getString(R.string.cardGuard_bind_other, mSelectedBleDevice.getSn())),
                StringUtils.getString(R.string.makeSure), StringUtils.getString(R.string.caceled),
                Gravity.CENTER, new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        connect();
                    }
                }, view -> failBind(StringUtils.getString(R.string.cancel_bind)), 500);
    }

    private void showConnectDialog() {
        // The dialog first shows the full 30 seconds, and the countdown then rewrites it once per
        // second.
        safeHandler().postDelayed(() -> {
            showCommonDialog(null,
                    StringUtils.getString(R.string.cardGuard_binding_connect, BINDCONNECT_TIMEOUT / 1000),
                    StringUtils.getString(R.string.makeSure), StringUtils.getString(R.string.caceled), Gravity.CENTER,
                    null, null);
            startCutdownTime();
        }, 100);
    }

    /**
     * Counts down 30 s in 1 s steps; a tick with 29000 ms left shows 29. At zero the bind fails as
     * a timeout, unless showBindDialog or another cancel has stopped the timer first.
     */
    private void startCutdownTime() {
        countdownTimer = new AdvancedCountdownTimer.Builder()
                .setMillisInFuture(BINDCONNECT_TIMEOUT)
                .setCountDownInterval(1000)
                .setCoundDownback(new AdvancedCountdownTimer.CountDownCallback() {
                    @Override
                    public void onTick(long millisUntilFinished, float percent) {
                        if (hasConnected) {
                            showCommonDialog(null,
                                    StringUtils.getString(R.string.cardGuard_binding_read_battery,
                                            millisUntilFinished / 1000),
                                    StringUtils.getString(R.string.makeSure),
                                    StringUtils.getString(R.string.caceled),
                                    Gravity.CENTER, null, null);
                        } else {
                            showCommonDialog(null,
                                    StringUtils.getString(R.string.cardGuard_binding_connect,
                                            millisUntilFinished / 1000),
                                    StringUtils.getString(R.string.makeSure),
                                    StringUtils.getString(R.string.caceled),
                                    Gravity.CENTER, null, null);
                        }
                    }

                    @Override
                    public void onFinish() {
                        failBind(StringUtils.getString(R.string.cardGuard_connect_timeout));
                        showBindHelp();
                    }
                })
                .build();
        countdownTimer.start();
    }

    private void showBindHelp() {
        connectErrCount++;
        Logger.w(TAG, "[设备绑定]showBindHelp()called:connectErrCount = " + connectErrCount);
        // Failures 1 and 2 only bump the counter; from the third on, the help dialog offers a
        // Bluetooth restart or the settings page.
        if (connectErrCount < 3) {
            return;
        }
        showCommonDialogDelegate(StringUtils.getString(R.string.connect_error_dialog_title),
                StringUtils.getString(R.string.connect_error_solute_method),
                StringUtils.getString(R.string.i_see),
                null,
                Gravity.START, view -> {
                    openOrCloseBle();
                }, null,
                100);
    }

    private void showGetBatteryDialog() {
        safeHandler().removeCallbacksAndMessages(null);//remove之前的
        if (countdownTimer != null)
            countdownTimer.cancel();
        showCommonDialogDelegate(
                null,
                StringUtils.getString(R.string.cardGuard_binding_read_battery),
                StringUtils.getString(R.string.makeSure),
                null,
                Gravity.CENTER, null, null, 100);
    }

    /**
     * Cancelling the countdown here keeps the 30 s timeout from failing a bind request that is
     * already sent.
     */
    private void showBindDialog() {
        safeHandler().removeCallbacksAndMessages(null);//remove之前的
        if (countdownTimer != null)
            countdownTimer.cancel();
        showCommonDialogDelegate(
                null,
                StringUtils.getString(R.string.cardGuard_binding_bind),
                StringUtils.getString(R.string.makeSure), null,
                Gravity.CENTER, null, null, 100);
    }

    private void openOrCloseBle() {
        // Only medical mode tries restarting Bluetooth from the app; if the restart is refused, or
        // in any other mode, the system Bluetooth settings open instead.
        if (AppMode.isMedical()) {
            boolean canReStartBle = BluetoothStewarder.reStartBle();
            Logger.d(TAG, "[设备绑定]openOrCloseBle() called,先关闭蓝牙，3秒之后再重启,canReStartBle = " + canReStartBle);
            if (canReStartBle) {
                showCommonDialogDelegate(
                        StringUtils.getString(R.string.prompt), "正在重启蓝牙，请稍后",
                        StringUtils.getString(R.string.makeSure), null,
                        Gravity.CENTER, null, null, 100);
            } else {
                UIHelper.openBleSetting(AppContext.mAppContext);
            }
        } else {
            UIHelper.openBleSetting(AppContext.mAppContext);
        }
    }

    /**
     * Clears the local binding along with caches keyed by the SN and by the user key, and resets
     * the battery uploader.
     */
    private void unBindSuccess(String sn, String userkey) {
        Logger.d(TAG, "[设备绑定]" + sn + " 解绑成功");
        showToast(StringUtils.getString(R.string.cardGuard_unbind_success, sn));
        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
        BLEDownloadCompat.getInstance().unbindBleDevice();
        XUser.unBindLocalDevice(mContext);
        SpCacheManager.setShowDeviceConnectErrTipCount(AppContext.mAppContext, 0);
        SpCacheManager.removeKey(mContext,"medical_" +sn);
        // 清除用户的上传选择
        if (userkey != null) {
            SpCacheManager.removeKey(mContext, userkey + "_downloadScope");
        }

        BatteryUploader.getInstance().init();
    }

    private void unbindDevice() {
        showCommonDialogDelegate("", "正在解绑设备",
                null, null, Gravity.CENTER, null, null, 100);
        // Sent with operation value 2. On success the local data is cleared and failBind resets
        // the screen and resumes scanning. On error the user may retry or leave, and returning
        // true marks the error as handled here.
        RetrofitManger.bindDevice(mSelectedBleDevice, 2, new HttpResObserver<Object>() {
            @Override
            public void onRequestResult(Object bean) {
                String sn = mSelectedBleDevice.getSn();
                String userKey = XUser.getUserKey();

                unBindSuccess(sn, userKey);
                failBind("设备解绑成功");
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable t) {
                Logger.e(TAG, "[设备绑定]bindDevice()called error:", t);
                showCommonDialogDelegate("", "设备解绑失败:" + t.message,
                        "继续解绑",
                        "取消",
                        Gravity.CENTER,
                        view -> unbindDevice(), view -> {
                            cancelDialog(commonInfoDialog);
                            // 报错之后直接退出
                            startMain();
                        }, 100);
                return true;
            }
        });
    }

    @Override
    public void onBindSuccess(boolean isSuccess) {
        Logger.d(TAG, "[设备绑定]onBindSuccess() called with:"
                + " result = [" + isSuccess + "],"
                + "hospitalDevice = " + hospitalDevice
                + ",isMedical = " + AppMode.isMedical());
        // Failure path: writerUserId(true) is called, and the attempt is failed one second later.
        if (isSuccess) {
            BLEProcessMemoryCache.getInstance().setUserAutoUnbind(false);
            XUser.setLocalDevice(mContext, mSelectedBleDevice);
            // Auto login is turned on only when the bind did not clear peripheral data.
            AppContext.isAutoLogin = !AppContext.clearPeripheralData;
            //绑定成功后初始化下载进度
            BLEDownloadProcessManager.getInstance().reset();
            BluetoothStewarder.continueExcuteCommandAfterBindSuccess();
            // Hospital data is saved under the device SN. In medical mode a battery-and-start
            // prompt follows; other modes leave the screen at once.
            if (hospitalDevice != null) {
                hospitalDevice.setMachSn(mSelectedBleDevice.getSn());
                SpCacheManager.setHospitalDevice(this, mSelectedBleDevice.getSn(), hospitalDevice);
                if (AppMode.isMedical()) {
                    SpanUtils spanUtils = new SpanUtils(this);
                    // Colour thresholds apply to the converted percentage: 30 or less is red, up
                    // to 60 is orange, above is green; for example 45 shows orange.
                    if (bindDeviceBattery != -1) {
                        bindDeviceBattery = CardioguardDeviceUtils.transformBatteryProgress(bindDeviceBattery);
                        spanUtils.append("心电仪电量：").setBold()
                                .append(bindDeviceBattery + "%")
                                .setForegroundColor(bindDeviceBattery <= 30 ? Color.RED
                                        : (bindDeviceBattery <= 60 ? Color.parseColor("#ff8c00") : Color.GREEN))
                                .appendLine();
                    }
                        spanUtils.append("是否立即开启远程心电遥测监护？");
                    String coloseStr = StringUtils.getString(R.string.caceled);
                    DialogInterface.OnNegativeButtonListener listener = value -> {
                        startMain();
                    };
                    // When replacing a device, the negative button unbinds it instead of simply
                    // leaving.
                    if (isDeviceReplace) {
                        coloseStr = StringUtils.getString(R.string.unbind);
                        listener = view -> {
                            unbindDevice();
                        };
                    }
                    showCommonDialogDelegate(
                            "绑定成功",
                            spanUtils.create(),
                            "开启",
                            coloseStr, Gravity.CENTER, new DialogInterface.OnPositiveButtonListener() {
                                @Override
                                public void onClickListener(View view) {
                                    // Shows a querying message, then after 500 ms starts the
                                    // remote session check. A null message closes the dialog, any
                                    // other message replaces it, and confirming leaves the screen.
                                    showCommonDialogDelegate(
                                            "", "正在查询遥测检查单信息",
                                            null, null,
                                            Gravity.CENTER, null, null, 100);
                                    safeHandler().postDelayed(() ->
                                            MqttWithCheckOrderInterceptor.startRemoteMqttWithOrderCheck(
                                                    BluetoothScanedActivity.this, "1",
                                                    mSelectedBleDevice.getSn(),
                                                    new MqttWithCheckOrderInterceptor.OnMqttRemoteActionListener() {
                                                        @Override
                                                        public void onMessage(String msg) {
                                                            if (msg == null) {
                                                                cancelDialog(commonInfoDialog);
                                                            } else {
                                                                showCommonDialogDelegate(
                                                                        "", msg,
                                                                        null, null,
                                                                        Gravity.CENTER,
                                                                        null, null, 100);
                                                            }
                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            startMain();
                                                        }
                                                    }), 500);
                                }
                            }, listener, 500);
                } else {
                    startMain();
                }
            } else {
                // 清除sp缓存的 医院设备信息
                SpCacheManager.removeKey(BluetoothScanedActivity.this, "medical_" + mSelectedBleDevice.getSn());
                startMain();
            }
        } else {
            BluetoothStewarder.writerUserId(true);
            safeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    failBind(StringUtils.getString(R.string.bind_fail));
                }
            }, 1000);
        }
    }

    /**
     * Every exit path sets the finish result code before closing, so the caller can act on it.
     */
    final void startMain() {
        setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        startMain();
    }

    /**
     * Turning Bluetooth on closes any open prompt and clears pending posts before scanning
     * resumes; turning it off only stops the scan.
     */
    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean enable) {
            Logger.d(TAG, "[设备绑定][BluetoothStateListener]onBluetoothStateChanged: openOrClosed = " + enable);
            if (enable) {
                cancelDialog(commonInfoDialog);
                scanLeDeviceWithCheckPermission();//打开了
            } else
                stopScan();
        }
    };
}
