/*
 * Runs the home screen. It shows Bluetooth and network status icons, a notification bar of one or
 * two lines, a BLE download progress line, tips for algorithm progress and for data not yet
 * uploaded, and a RecyclerView of cards. A broadcast receiver registered in onCreate turns device,
 * connectivity, upload and speed broadcasts into Notificationer refreshes. Notificationer holds
 * this fragment as its callback, so its results land in onNotificationCallback, which sets the
 * icons, texts and action button. Upload and BLE download progress arrive through the implemented
 * callback interfaces, and download updates are posted to the UI thread. Download progress,
 * algorithm progress and the not-uploaded count share one area, and that order sets which of them
 * wins.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.widgets.progressbar.ShowProgressDialog;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.RtcMqttCompat;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.bluetooth.char4.Compater;
import com.sollatix.redesign.bluetooth.char4.download.BLEDownloadProgressCallback;
import com.sollatix.redesign.bluetooth.char4.download.DownloadCacheHelper;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.watch.UnUploadHelper;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.LinkStateView;
import com.obdero.extern.network.callback.UploadProgressCallback;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HomePagerFragment extends AbsFragment implements View.OnClickListener, UploadProgressCallback, BLEDownloadProgressCallback, Notificationer.NotificationCallback {

    public static final String TAG = "HomePagerFragment";

    /**
     * Holds the cards in the order onbind adds them, and receives the fragment's resume, pause,
     * visibility and destroy events.
     */
    private CardAdapter mAdapter;

    //首页所有card监听的广播都在card中
    private RealTimeECGCard mRealTimeECGCard;
    private RealTimeHeartBeatCard mRealTimeHeartBeatCard;
    private RecordCard mRecordCard;
    private HistoryRecordCard mHistoryRecordCard;
    private KinCard mKinCard;
    /**
     * Animated link indicators. They start while a BLE download or an upload is running, and stop
     * when it ends, fails, or the link is lost.
     */
    private LinkStateView mBluetoothLinkStateView, mNetLinkStateView;

    /**
     * The two notification lines and the action button. The button is shown only for the
     * Bluetooth-off and not-bound notification types.
     */
    private TextView mNotificationTv, mNotificationTv2, mNotificationBtn;
    private ImageView mBluetoothStateView, mNetStateView, notificationIcon, notificationIcon2;

    /**
     * Injected through setRtcMqttCompat. onbind passes it to the real-time ECG card, so it must be
     * set before onbind for that card to receive it. The receiver and connectDeviceIfNeed also
     * dereference it without a null check.
     */
    private RtcMqttCompat rtcMqttCompat;

    private View homeContainer;
    private ProgressBar downloadProgressBar;
    private TextView downloadTime;
    private ImageView downloadIcon;
    private ViewGroup algContainer, unUploadContainer;
    private TextView unuploadCount;
    private TextView algTime;

    private RecyclerView mRecyclerView;
    /**
     * The last first-visible card position the scroll listener saw. The ECG card's onShow/onHide
     * fire only when this changes.
     */
    private int preFirstVisibleItemPosition = 0;
    private LinearLayoutManager layoutManager;
    /**
     * True only when both notification slots are -1, meaning no pending problem. It gates the
     * download progress line.
     */
    private boolean isCurrentNotificationOk = true;
    private LastDayEventWatcher lastDayEventWatcher;

    private int mBattery = 0;

    public void setRtcMqttCompat(RtcMqttCompat rtcMqttCompat) {
        this.rtcMqttCompat = rtcMqttCompat;
    }

    /**
     * Dispatches on the action of each broadcast registered in onCreate, compared
     * case-insensitively. The int passed to refreshNotificationData only labels the caller in the
     * log.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.v(TAG, "onReceive action=" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        ToastUtils.makeText(mActivity, StringUtils.getString(R.string.ble_closed_go_open), Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        ToastUtils.makeText(mActivity, StringUtils.getString(R.string.ble_opened), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs for any adapter state change, including turning-on and turning-off states
                // that show no toast.
                refreshNotificationData(true, 0);
            } else if (action.equalsIgnoreCase("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE")) {

            } else if (action.equalsIgnoreCase("com.sollatix.ACTION_PERIPHERAL_CONNECTED")) {
                // The connection flag goes to rtcMqttCompat before the icons and notifications are
                // refreshed.
                rtcMqttCompat.setDeviceConnected(true);
                refreshPeripheralConnectState();
                refreshNotificationData(true, 1);
            } else if (action.equalsIgnoreCase("com.sollatix.ACTION_GATT_DISCONNECTED")) {
                rtcMqttCompat.setDeviceConnected(false);
                refreshPeripheralConnectState();
                refreshNotificationData(true, 2);
            } else if (action.equalsIgnoreCase("com.sollatix.server.connect")) {
                refreshNotificationData(false, 3);//服务器连接通知不检测网络
            } else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                refreshNotificationData(true, 4);
            } else if (action.equalsIgnoreCase("com.sollatix.ECGPARTDATA_UPLOAD_SUCCESS_ACTION")) {
                if (mHistoryRecordCard != null) {
                    mHistoryRecordCard.refreshData();
                }
            } else if (action.equalsIgnoreCase("com.sollatix.CHAR4_SPEED")) {
                // Both extras default to 0 when missing. A zero duration returns early and keeps
                // the previous speed, because dividing by it would give Infinity or NaN.
                int bytes = intent.getIntExtra("bytes", 0);
                float duration = intent.getFloatExtra("duration", 0f);
                if (duration == 0) {
                    return;
                }
                // The shared static formatter is locked because onDownload also uses it, and
                // onDownload hands its work off to the UI thread. Example: 5000 bytes over 2.0
                // gives 2500.0. 1234 over 0.1 gives 12340.0.
                synchronized (mDecimalFormat) {
                    char4Speed = Float.parseFloat(mDecimalFormat.format(bytes / duration));
                }
            } else if (action.equalsIgnoreCase("com.sollatix.phone.space.not.enough")) {
                refreshNotificationData(true, 5);
            } else if (action.equalsIgnoreCase("com.sollatix.ECGDATA_UPLOAD_RESULT")) {
                // The network check is skipped only when the result extra is true. A failed or
                // missing result asks Notificationer to check the network.
                refreshNotificationData(!intent.getBooleanExtra("com.sollatix.ECGDATA_UPLOAD_RESULT", false), 10);
                setUnUploadVisibility();
            } else if (action.equalsIgnoreCase("com.sollatix.alg.process")) {
                // The tip is shown only when both extras are present and algMinutes is non-zero.
                // For example, 5 minutes with a real timestamp shows it. A minutes value of 0 or
                // -1 hides it.
                int algMinutes = intent.getIntExtra("algMinutes", -1);
                long timestamp = intent.getIntExtra("algTimestamp", -1);
                setAlgProcessShow(algMinutes, timestamp, timestamp != -1 && algMinutes != -1 && algMinutes != 0);
            }
        }
    };

    /**
     * Locale.US forces '.' as the decimal separator, so Float.parseFloat can read the output back.
     * The pattern keeps one fraction digit and at least one integer digit, so 12.34 becomes
     * "12.3".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The last computed transfer rate. A value of 0 means unknown, and DownloadTask then shows
     * "--" for both speed and remaining time.
     */
    private float char4Speed;

    /**
     * An empty string means no upload is being tracked. The first progress callback to arrive
     * claims the slot, and finish, failure or reaching the total frees it.
     */
    private String mCurrentUploadTaskId = "";

    /**
     * The link animation is stopped only on disconnect. While connected it is left to the download
     * callbacks. Keep-screen-on is re-evaluated because it depends on the connection.
     */
    private void refreshPeripheralConnectState() {
        if (BluetoothForwardService.isRealConnected()) {
            mBluetoothStateView.setImageResource(R.mipmap.ic_bluetooth);
        } else {
            mBluetoothStateView.setImageResource(R.mipmap.design_no_device_connected);
            mBluetoothLinkStateView.stop();
        }
        setHomeKeepScreenOn();
    }

    private void refreshNotificationData(boolean checkNet, int from) {
        Logger.d(TAG, "refreshNotificationData()called: needCheckNet = " + checkNet + ",from = " + from);
        Notificationer.getInstance().refreshNotificationData(checkNet);
    }

    @Override
    public void onNotificationCallback(String[] mNotification, int[] notificationId) {
        Logger.d(TAG, "onNotificationCallback(): notificationId = " + Arrays.toString(notificationId) + ",mNotification = " + Arrays.toString(mNotification));
        // The second line appears only when both slots are set.
        boolean showSecondNotification = notificationId[0] != -1 && notificationId[1] != -1;
        mNotificationTv2.setVisibility(showSecondNotification ? View.VISIBLE : View.GONE);
        notificationIcon2.setVisibility(showSecondNotification ? View.VISIBLE : View.GONE);

        if (notificationId[0] == -1) {
            if (notificationId[1] == -1) {
                notificationIcon.setBackgroundResource(R.mipmap.ic_info_normal);
                mNotificationTv.setText(mNotification[mNotification.length - 1]);
            } else {
                notificationIcon.setBackgroundResource(R.mipmap.ic_err);
                mNotificationTv.setText(mNotification[notificationId[1]]);
            }
        } else {
            notificationIcon.setBackgroundResource(R.mipmap.ic_err);
            mNotificationTv.setText(mNotification[notificationId[0]]);
            if (notificationId[1] != -1) {
                notificationIcon2.setBackgroundResource(R.mipmap.ic_err);
                mNotificationTv2.setText(mNotification[notificationId[1]]);
            }
        }

        // The network icon and animation follow slot 1 only, whatever slot 0 holds.
        if (notificationId[1] == -1) {
            mNetStateView.setImageResource(R.mipmap.ic_wifi);
        } else {
            mNetStateView.setImageResource(R.mipmap.design_no_network);
            mNetLinkStateView.stop();
            if (mHistoryRecordCard != null) {
                //当网络错误的时候手动刷新历史数据卡片
                mHistoryRecordCard.refreshData();
            }
        }

        // The download line needs both conditions. Any notification, even with a large download
        // under way, falls back to the notification line.
        isCurrentNotificationOk = notificationId[0] == -1 && notificationId[1] == -1;
        //更新下载提示信息的显示
        setDownloadWeightVisible(sizeEnoughToShowDownloadView && isCurrentNotificationOk);

        // The button's text, listener and visibility follow slot 0 alone. The listener is replaced
        // on every callback.
        switch (notificationId[0]) {
            case Notificationer.NOTIFICATION_TYPE_BlUETOOTH_NOT_OPEN:
                mNotificationBtn.setText(StringUtils.getString(R.string.click_start));
                mNotificationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBluetooth();
                    }
                });
                mNotificationBtn.setVisibility(View.VISIBLE);
                break;
            case Notificationer.NOTIFICATION_TYPE_NOT_BIND_DEVICE:
                mNotificationBtn.setText(StringUtils.getString(R.string.start_bind));
                mNotificationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBindInfo();
                    }
                });
                mNotificationBtn.setVisibility(View.VISIBLE);
                break;
            default:
                mNotificationBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the server for user info and looks for the first bound machine whose userId matches the
     * local user. If one is found, its serial number, MAC address and userId are saved as the
     * local device, and notifications are refreshed before the peripheral connection starts. If
     * none matches, or the request fails, the device selection screen opens instead. A missing
     * local user stops here with a re-login toast.
     */
    private void checkBindInfo() {
        RetrofitManger.userInfo(new HttpObserver<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity userInfoEntity) {
                List<UserMachs> userMaches = userInfoEntity.getUserMachs();
                boolean isDeviceBinded = false;
                User localUser = XUser.getLocalUser(getContext());
                if (localUser == null) {
                    showToast(StringUtils.getString(R.string.account_expired_reLogin));
                    return;
                }
                long userId = localUser.getUserId();
                if (userMaches != null) {
                    for (UserMachs userMach : userMaches) {
                        if (userMach.getUserId() == userId) {
                            isDeviceBinded = true;
                            //同步设备信息到本地
                            BleDevice localBleDevice = new BleDevice();
                            localBleDevice.setSn(userMach.getMachSn());
                            localBleDevice.setMacAddress(userMach.getMachMac());
                            localBleDevice.setUserId(userMach.getUserId());
                            XUser.setLocalDevice(getContext(), localBleDevice);
                            ToastUtils.makeText(getContext(), StringUtils.getString(R.string.sync_to_latest_bind_device) + localBleDevice.getSn(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                if (isDeviceBinded) {
                    refreshNotificationData(true, 6);
                    ServiceUtils.startConnectPeripheral(AppContext.mAppContext, 0);
                    ToastUtils.makeText(mActivity, StringUtils.getString(R.string.account_binded_connect), Toast.LENGTH_SHORT).show();
                } else {
                    toBluetoothDeviceSelectActivity();
                }
            }

            @Override
            public boolean onException(Throwable tr) {
                toBluetoothDeviceSelectActivity();
                return true;
            }
        });

    }

    private void toBluetoothDeviceSelectActivity() {
        UIHelper.startBluetoothSelectionActivity(getContext());
    }

    /**
     * Observable.timer emits once on RxJava's computation scheduler by default, so openBluetooth
     * runs off the calling thread.
     */
    private void openBluetooth() {
        Observable.timer(0, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                AppContext.mBleInstanceClient.openBluetooth();
            }
        });
    }

    /**
     * Sets this fragment as the Notificationer callback and registers the receiver for the eleven
     * actions it handles. The receiver is registered only when mActivity exists, matching the null
     * check in onDestroy. The upload and BLE download progress listeners are registered here too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Notificationer.getInstance().setCallback(this);
        IntentFilter filter = new IntentFilter("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_PERIPHERAL_CONNECTED");
        filter.addAction("com.sollatix.ACTION_GATT_DISCONNECTED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.sollatix.ECGPARTDATA_UPLOAD_SUCCESS_ACTION");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.sollatix.CHAR4_SPEED");
        filter.addAction("com.sollatix.server.connect");
        filter.addAction("com.sollatix.phone.space.not.enough");
        filter.addAction("com.sollatix.ECGDATA_UPLOAD_RESULT");
        filter.addAction("com.sollatix.alg.process");
        if (mActivity != null) {
            mActivity.registerReceiver(mReceiver, filter);
        }
        RetrofitManger.getInstance().registerUploadECGListener(this);
        DownloadCacheHelper.getInstance().registerBLEDownloadProgressListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    @Override
    public void onLoad() {

    }

    /**
     * The screen stays on only when the stored preference (default true) is on, the fragment is
     * visible, and the device is really connected. Otherwise it is cleared.
     */
    private void setHomeKeepScreenOn() {
        if (SpCacheManager.isHomeKeepScreenOn(mActivity, true) && isVisible) {
            homeContainer.setKeepScreenOn(BluetoothForwardService.isRealConnected());
        } else {
            homeContainer.setKeepScreenOn(false);
        }
    }

    private ShowProgressDialog mECGUploadProgressDialog;

    /**
     * Looks up every status view, then builds the cards. Card order is list order, and the scroll
     * listener relies on the real-time ECG card sitting at position 0. For non-Chinese locales the
     * first notification line is shrunk to 12sp.
     */
    @Override
    public void onbind(View v) {
        homeContainer = v.findViewById(R.id.homeContainer);
        v.findViewById(R.id.imageView32).setOnClickListener(this);
        mECGUploadProgressDialog = new ShowProgressDialog(mActivity, StringUtils.getString(R.string.upload_to_server));
        mBluetoothLinkStateView = (LinkStateView) v.findViewById(R.id.linkview_bluetooth);
        mBluetoothStateView = (ImageView) v.findViewById(R.id.iv_bluetooth_state);

        mNetStateView = (ImageView) v.findViewById(R.id.iv_net_state);
        mNetLinkStateView = (LinkStateView) v.findViewById(R.id.linkview_net);
        mNetLinkStateView.setOnClickListener(this);
        mNotificationTv = (TextView) v.findViewById(R.id.tv_notification);
        mNotificationTv2 = (TextView) v.findViewById(R.id.tv_notification2);
        mNotificationBtn = (TextView) v.findViewById(R.id.btn_notification);
        notificationIcon = (ImageView) v.findViewById(R.id.notification_icon);
        notificationIcon2 = (ImageView) v.findViewById(R.id.notification_icon2);
        downloadProgressBar = (ProgressBar) v.findViewById(R.id.download_progressbar);
        downloadTime = (TextView) v.findViewById(R.id.download_time);
        downloadIcon = (ImageView) v.findViewById(R.id.download_icon);

        algContainer = (ViewGroup) v.findViewById(R.id.algContainer);
        unUploadContainer = (ViewGroup) v.findViewById(R.id.unUploadContainer);

        unuploadCount = (TextView) v.findViewById(R.id.unupload_count);
        algTime = (TextView) v.findViewById(R.id.alg_time);
        if (!AppUtils.isZh(mActivity)) {
            mNotificationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_homepage);
        layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.bg_gray_divider));
        mRecyclerView.addItemDecoration(itemDecoration);


        mAdapter = new CardAdapter();

        mRealTimeECGCard = new RealTimeECGCard(mActivity, mAdapter);
        mRealTimeECGCard.setRtcMqttCompat(rtcMqttCompat);
        mAdapter.addCard(mRealTimeECGCard);

        // The heartbeat card is shared. The ECG card and the record card both receive the same
        // instance.
        mRealTimeHeartBeatCard = new RealTimeHeartBeatCard(mActivity, mAdapter);
        mAdapter.addCard(mRealTimeHeartBeatCard);

        mRealTimeECGCard.setRealTimeHeartBeatCard(mRealTimeHeartBeatCard);

        mRecordCard = new RecordCard(mActivity, this, mAdapter);
        mRecordCard.setRealTimeHeartBeatCard(mRealTimeHeartBeatCard);
        mAdapter.addCard(mRecordCard);

        mHistoryRecordCard = new HistoryRecordCard(mActivity, mAdapter);
        mAdapter.addCard(mHistoryRecordCard);

        mKinCard = new KinCard(mActivity, mAdapter);
        mAdapter.addCard(mKinCard);

        // Acts only when the first visible position changes. Scrolling from 0 to 1 calls onHide
        // once. Further scrolling that keeps item 1 on top does nothing, and returning to 0 calls
        // onShow.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (preFirstVisibleItemPosition == firstVisibleItemPosition) {
                    return;
                } else {
                    preFirstVisibleItemPosition = firstVisibleItemPosition;
                }
                if (firstVisibleItemPosition == 0) {
                    mRealTimeECGCard.onShow();
                } else {
                    mRealTimeECGCard.onHide();
                }
            }
        });

        // Bound after every card is added and the listener is attached.
        mAdapter.bindToRecyclerView(mRecyclerView);

        refreshCardData();

        lastDayEventWatcher = (LastDayEventWatcher) v.findViewById(R.id.lastDayEventWatcher);

    }

    private void refreshCardData() {
    }

    /**
     * Forwards resume to the cards, then refreshes the connection icon and notifications and
     * pushes lastEventDateLocation into the watcher. lastDayEventWatcher is used without a null
     * check, so onbind must have run. The connect-error dialog is shown while the stored tip count
     * is above zero.
     */
    @Override
    public void onResume() {
        Logger.v(TAG, "HomePagerFragmentonResume() called");
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume();
        }

        refreshPeripheralConnectState();
        refreshNotificationData(true, 7);
        lastDayEventWatcher.setLastEventDateLocation(lastEventDateLocation);
        lastDayEventWatcher.refresh();

        if (SpCacheManager.getShowDeviceConnectErrTipCount(AppContext.mAppContext) > 0) {
            AppContext.mAppContext.showDialogForConnectErr(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    /**
     * Requests a channel only when the local user has a bound device whose cached hospital record
     * is completed and marked as a C client, and the stored preference allows it. The result code
     * and message are only logged.
     */
    private void requestMqttChannel() {
        User localUser = XUser.getLocalUser(mActivity);
        if (localUser.getBleDevice() != null) {
            HospitalDevice localHospitalDevice = SpCacheManager.getHospitalDevice(mActivity, localUser.getBleDevice().getSn());
            Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannel()called: localHospitalDevice = " + localHospitalDevice);
            if (localHospitalDevice != null && localHospitalDevice.isCompleted() && localHospitalDevice.isCClient() && SpCacheManager.getPersonMqttCanOpen(mActivity)) {
                MqttChannelCompat.requestMqttChannel(mActivity, localUser, localHospitalDevice, (code, message) -> {
                    Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannel()called: code = " + code + ",message = " + message);
                });
            }
        }
    }

    /**
     * Reconciles the cached MqttChannel with the bound device by serial number. If they match, the
     * MQTT server starts with it. If they differ, the channel is closed with code 4, the server is
     * stopped, the cache is cleared, and a new channel is requested. With no cache, the server is
     * stopped and a channel is requested. Nothing happens without a bound device.
     */
    private void connectDeviceIfNeed() {
        BleDevice bindDevice = XUser.getLocalDevice(mActivity);
        if (bindDevice != null) {
            MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(mActivity, MqttChannel.class);
            Logger.d(TAG, "[医疗版_心电遥测]connectDeviceIfNeed()called: mqttChannel = " + mqttChannel + ",deviceSn = " + bindDevice.getSn());
            if (mqttChannel != null) {
                if (mqttChannel.getDeviceSn().equals(bindDevice.getSn())) {
                    rtcMqttCompat.startMqttServer(mqttChannel);
                } else {
                    Logger.e(TAG, "[医疗版_心电遥测]bindSn = " + bindDevice.getSn() + ",mqttSn = " + mqttChannel.getDeviceSn() + ",关闭通道，删除缓存信息，停止服务");
                    MqttChannelCompat.closeMqttChannel(mActivity, 4, null);
                    rtcMqttCompat.stopMqttServer(true);
                    SpCacheManager.clearBeanCacheInSharedPreferences(mActivity, MqttChannel.class);
                    requestMqttChannel();
                }
            } else {
                rtcMqttCompat.stopMqttServer(true);
                requestMqttChannel();
            }
        }
    }

    /**
     * Does the same refresh as onResume, then reconciles the MQTT channel, re-evaluates
     * keep-screen-on, and updates the not-uploaded tip.
     */
    @Override
    public void onUIVisible() {
        super.onUIVisible();
        Logger.d(TAG, "HomePagerFragment onUIVisible() called");
        if (mAdapter != null) {
            mAdapter.onUIVisible();
        }

        refreshPeripheralConnectState();
        refreshNotificationData(true, 8);
        lastDayEventWatcher.setLastEventDateLocation(lastEventDateLocation);
        lastDayEventWatcher.refresh();
        connectDeviceIfNeed();
        setHomeKeepScreenOn();

        setUnUploadVisibility();

    }

    /**
     * Re-evaluates keep-screen-on, which reads isVisible from AbsFragment.
     */
    @Override
    public void onUIInVisivle() {
        super.onUIInVisivle();
        Logger.d(TAG, "HomePagerFragment onUIInVisivle() called");
        if (mAdapter != null) {
            mAdapter.onUIInVisible();
        }
        setHomeKeepScreenOn();
    }

    /**
     * Undoes the upload listener and receiver registrations made in onCreate, then tells the cards
     * to tear down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RetrofitManger.getInstance().unregisterUploadECGListener(this);
        if (mActivity != null) {
            mActivity.unregisterReceiver(mReceiver);
        }

        if (mAdapter != null) {
            mAdapter.onDestory();
        }
    }

    /**
     * Asks the ECG, heartbeat and record cards to unregister their own broadcasts when the view is
     * unbound.
     */
    @Override
    public void unbind() {
        Logger.w(TAG, "unbind:isVisible = " + isVisible);
        if (mRealTimeECGCard != null) {
            mRealTimeECGCard.unregisterBroadcast();
        }
        if (mRealTimeHeartBeatCard != null) {
            mRealTimeHeartBeatCard.unregisterBroadcast();
        }
        if (mRecordCard != null) {
            mRecordCard.unregisterBroadcast();
        }
    }

    /**
     * Tapping the network indicator opens the upload progress dialog only while an upload
     * animation is running. The imageView32 tap opens a dialog with the end time of the last
     * locally stored ECG segment, plus 60, and the uploaded-up-to time. Any exception while
     * building it, such as a missing user or device, shows a failure toast instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_battery:
                ToastUtils.makeText(mActivity, StringUtils.getString(R.string.cardGuard_battery) + mBattery + "%", Toast.LENGTH_SHORT).show();
                break;
            case R.id.linkview_net:
                if (mNetLinkStateView.isRunning()) {
                    mECGUploadProgressDialog.show();
                }
                break;
            case R.id.imageView32:
                if (XUser.getLocalDevice(mActivity) != null) {
                    try {
                        User user = XUser.getLocalUser(mActivity);
                        BleDevice bleDevice = user.getBleDevice();
                        ECGSegmentData ecgSegmentData = LocalECGSegmentDataSQLManger.getInstance().queryLast(user.getUserId(), bleDevice.getSn());
                        StringBuilder contentBuilder = new StringBuilder();
                        contentBuilder.append("数据下载到:");
                        if (ecgSegmentData != null) {
                            contentBuilder.append(FFDateUtils.time_(ecgSegmentData.getStopTimestamp() + 60));
                            contentBuilder.append("\n");
                        } else {
                            contentBuilder.append("未查到相关数据\n");
                        }
                        contentBuilder.append("数据上传到:").append(Compater.getUploadedDataTimeStampStr(mActivity));
                        new PromptDialog.Builder().setContext(mActivity).setTitleStr("进度提示").setPromptInfoText(contentBuilder.toString()).setNegativeText("关闭").setPositiveBtnEnable(false).create().show();
                    } catch (Exception e) {
                        ToastUtils.makeText(mActivity, "获取数据失败");
                    }
                }
                break;
        }
    }

    @Override
    public void onUploadCallback(long total, long current, File file, long fileStartTimestamp) {
        String taskId = buildTaskId(file, fileStartTimestamp);
        if (TextUtils.isEmpty(mCurrentUploadTaskId)) {
            mCurrentUploadTaskId = taskId;
        }
        if (taskId.equalsIgnoreCase(mCurrentUploadTaskId)) {
            updateProgress(total, current, file.getName());
        }
    }

    @Override
    public void onException(Exception exception, File file, long fileStartTimestamp) {
        String taskId = buildTaskId(file, fileStartTimestamp);
        Logger.e(TAG, "upload onException taskId=" + taskId + ",ex:" + exception);
        if (mCurrentUploadTaskId.equalsIgnoreCase(taskId)) {
            mCurrentUploadTaskId = "";
            if (mNetLinkStateView != null) {
                mNetLinkStateView.stop();
            }
            if (mECGUploadProgressDialog != null) {
                mECGUploadProgressDialog.dismiss();
                mECGUploadProgressDialog.resetProgress();
            }
        }
    }

    @Override
    public void onFinish(File file, long fileStartTimestamp) {
        String taskId = buildTaskId(file, fileStartTimestamp);
        Logger.v(TAG, "upload onFinish taskId=" + taskId);
        if (mCurrentUploadTaskId.equalsIgnoreCase(taskId)) {
            mCurrentUploadTaskId = "";
            if (mNetLinkStateView != null) {
                mNetLinkStateView.stop();
            }
            if (mECGUploadProgressDialog != null) {
                mECGUploadProgressDialog.dismiss();
                mECGUploadProgressDialog.resetProgress();
            }
        }
    }

    private String buildTaskId(File file, long fileStartTimestamp) {
        return fileStartTimestamp + ":" + file.getAbsolutePath();
    }

    /**
     * current == total counts as completion, and does the same reset as onFinish. Otherwise the
     * dialog gets the progress as int values, and the network animation starts if it is not
     * already running.
     */
    private void updateProgress(long total, long current, String path) {
        if (total == current) {
            mNetLinkStateView.stop();
            mECGUploadProgressDialog.dismiss();
            mECGUploadProgressDialog.resetProgress();
            mCurrentUploadTaskId = "";
        } else {
            mECGUploadProgressDialog.setProgress((int) current, (int) total);
            if (!mNetLinkStateView.isRunning()) {
                mNetLinkStateView.start();
            }
        }
    }

    /**
     * Recomputed on each download progress callback and cleared in onDownloadEnd. It decides
     * whether the transfer is large enough to show progress for.
     */
    private boolean sizeEnoughToShowDownloadView = false;

    /**
     * Integer division by 1024 and the "> 100" test need a total of at least 101*1024 = 103424.
     * For example, 204800 gives 200 and the line shows. 102400 gives exactly 100 and it stays
     * hidden.
     */
    private void showTransmissionDetailTv(final int startAddress, final int stopAddress) {
        int total_size_cal = caculateTotalSize(startAddress, stopAddress);
        int cache_size = total_size_cal / 1024;
        Logger.d(TAG, "cache_size = " + cache_size + ",isCurrentNotificationOk = " + isCurrentNotificationOk);
        sizeEnoughToShowDownloadView = cache_size > 100;
    }

    /**
     * Posts to the UI thread because the LinkStateView and the notification refresh touch views.
     */
    @Override
    public void onDownloadStart() {
        mActivity.runOnUiThread(() -> {
            if (!mBluetoothLinkStateView.isRunning()) {
                mBluetoothLinkStateView.start();
            }
            refreshNotificationData(true, 9);
        });
    }

    /**
     * Also clears the size flag, so the download line stays hidden until new progress proves it is
     * large enough.
     */
    @Override
    public void onDownloadEnd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBluetoothLinkStateView.stop();
                sizeEnoughToShowDownloadView = false;
                setDownloadWeightVisible(false);
            }
        });
    }

    @Override
    public void onDownload(final int startAddress, final int stopAddress, int currentAddress, int currentTimeStamp) {
        showTransmissionDetailTv(startAddress, stopAddress);

        int total_size_cal = caculateTotalSize(startAddress, stopAddress);
        int completed_size = caculateCompletedSize(startAddress, currentAddress);
        float progress;
        synchronized (mDecimalFormat) {
            progress = Float.parseFloat(mDecimalFormat.format(completed_size * 100f / total_size_cal));
        }

        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
        }
        mDownloadTask.currentTimeStamp = currentTimeStamp;
        mDownloadTask.totalSize = total_size_cal;
        mDownloadTask.completedSize = completed_size;
        mDownloadTask.progress = progress;
        mActivity.runOnUiThread(mDownloadTask);
    }

    /**
     * Runs on the UI thread. It shows the bar and fills it only when the size flag is set and no
     * notification is pending. Integer.MIN_VALUE as the timestamp means the text line is left
     * unchanged.
     */
    private class DownloadTask implements Runnable {

        int totalSize;
        int completedSize;
        float progress;
        int currentTimeStamp;

        @Override
        public void run() {
            setDownloadWeightVisible(sizeEnoughToShowDownloadView && isCurrentNotificationOk);
            if (sizeEnoughToShowDownloadView && isCurrentNotificationOk) {
                downloadProgressBar.setMax(totalSize);
                downloadProgressBar.setProgress(completedSize);
                if (currentTimeStamp != Integer.MIN_VALUE) {
                    // Remaining time is ((total - completed) / 1000) / speed. Example: total
                    // 4000000, completed 1000000 and speed 100 give 3000 / 100 = 30, which is
                    // passed to secToTime3. With no speed known, both fields show "--".
                    String speed = "--", leftTime = "--";
                    if (char4Speed != 0) {
                        speed = String.valueOf(char4Speed);
                        leftTime = DurationUtils.secToTime3((int) (((totalSize - completedSize) / 1000F) / char4Speed));
                    }
                    downloadTime.setText(StringUtils.getString(R.string.download_time, FFDateUtils.time_(currentTimeStamp), leftTime, speed));
                }
            }
        }
    }

    private DownloadTask mDownloadTask;

    /**
     * Treats flash as a ring up to maxFlashAddress. When stop is below start, the span wraps
     * around. Example: max 1000, start 900, stop 100 give 1000 - 900 + 100 = 200. Equal addresses
     * give 0.
     */
    private int caculateTotalSize(int startAddress, int stopAddress) {
        int total_size_cal;
        if (stopAddress >= startAddress) {
            total_size_cal = stopAddress - startAddress;
        } else {
            total_size_cal = BluetoothForwardService.maxFlashAddress - startAddress + stopAddress;
        }
        return total_size_cal;
    }

    /**
     * Uses the same wrap rule as caculateTotalSize, measured to the current address. Example: max
     * 1000, start 900, current 50 give 150.
     */
    private int caculateCompletedSize(int startAddress, int currentAddress) {
        int completed_size_cal;
        if (currentAddress >= startAddress) {
            completed_size_cal = currentAddress - startAddress;
        } else {
            completed_size_cal = BluetoothForwardService.maxFlashAddress - startAddress + currentAddress;
        }
        return completed_size_cal;
    }

    /**
     * Acts only on a result carrying "setted" = true while the device is really connected.
     * Otherwise it returns, showing a toast only when the device is not connected. Missing
     * thresholds default to 0. They are applied to the heartbeat card first, and then recording
     * starts with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        boolean isSetRecord = data.getBooleanExtra("setted", false);
        if (!isSetRecord) {
            return;
        }
        if (!BluetoothForwardService.isRealConnected()) {
            ToastUtils.makeText(mActivity, StringUtils.getString(R.string.cardGuard_no_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        int thrMin = data.getIntExtra("thrMin", 0);
        int thrMax = data.getIntExtra("thrMax", 0);
        mRealTimeHeartBeatCard.setTHRrate(thrMin, thrMax, true);
        mRecordCard.startRecord(thrMin, thrMax);
    }

    /**
     * Supplied from outside and handed to the watcher on every resume and on becoming visible.
     */
    private LastDayEventWatcher.LastEventDateLocation lastEventDateLocation;

    public void setLastEventDateLocation(LastDayEventWatcher.LastEventDateLocation lastEventDateLocation) {
        this.lastEventDateLocation = lastEventDateLocation;
    }

    /**
     * Showing the download line hides the first notification line, its icon, and the algorithm and
     * not-uploaded containers. Hiding it restores only the notification line. The other two stay
     * hidden until setAlgProcessShow or setUnUploadVisibility runs again. The second notification
     * line is never touched here.
     */
    private void setDownloadWeightVisible(boolean isDownloadingData) {
        Logger.v(TAG, "setDownloadWeightVisible()called:visible = " + isDownloadingData);
        if (isDownloadingData) {
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadTime.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);

            mNotificationTv.setVisibility(View.GONE);
            notificationIcon.setVisibility(View.GONE);

            algContainer.setVisibility(View.GONE);
            unUploadContainer.setVisibility(View.GONE);
        } else {
            downloadProgressBar.setVisibility(View.GONE);
            downloadTime.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);

            mNotificationTv.setVisibility(View.VISIBLE);
            notificationIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The algorithm tip shows only when it is requested and the download bar is not visible.
     * Otherwise it is hidden.
     */
    private void setAlgProcessShow(int algMinutes, long timestamp, boolean visible) {
        Logger.v(TAG, "setAlgProcessShow()called:algMinutes = " + algMinutes + ",timestamp = " + FFDateUtils.time_(timestamp));
        if (visible && downloadProgressBar.getVisibility() != View.VISIBLE) {
            algContainer.setVisibility(View.VISIBLE);
            algTime.setText(getString(R.string.alg_time, FFDateUtils.time_(timestamp), String.valueOf(algMinutes)));
        } else {
            algContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the count only when it is positive and neither the algorithm tip nor the download bar
     * is visible. The area's priority is therefore download, then algorithm, then not-uploaded.
     */
    private void setUnUploadVisibility() {
        int count = UnUploadHelper.getCount();
        Logger.v(TAG, "setUnUploadVisibility()called:count = " + count);
        if (count > 0 && algContainer.getVisibility() != View.VISIBLE && downloadProgressBar.getVisibility() != View.VISIBLE) {
            unUploadContainer.setVisibility(View.VISIBLE);
            unuploadCount.setText(StringUtils.getString(R.string.data_no_upload_tip,count));
        } else {
            unUploadContainer.setVisibility(View.GONE);
        }
    }
}
