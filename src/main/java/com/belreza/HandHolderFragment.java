/*
 * Shows a live ECG trace and device status (heart rate, battery, signal, flash storage, elapsed
 * time since device boot) for a Bluetooth-connected device, and runs 30-second fast recordings.
 * Broadcasts from the Bluetooth layer reach mReceiver, which hands each intent to mainHnadler;
 * handleMessage then updates the views, saves fast-record samples through the presenter and tracks
 * electrode contact. Lifecycle, visibility and dialog callbacks switch between activingState and
 * idelState, which start or stop chart drawing, the elapsed-time clock and the visibility
 * broadcast. Drawing depends on three shared flags: drawState (the user's pause toggle),
 * currentStatus (realtime or fast record) and electrodeStatusNoraml. onCreate must run before any
 * message arrives, because it creates the handler and the holder that postState uses.
 */
package com.belreza;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetra.luckychart.charts.AbstractSurfaceChartView;
import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.bluetooth.delegate.command.MainVisibleHolder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.AdvancedCountdownTimer;
import com.obdero.custom.widget.HumpTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Implementing Handler.Callback lets mainHnadler, created in onCreate with this as callback,
 * deliver every queued message to handleMessage.
 */
public class HandHolderFragment extends AbsFragment implements View.OnClickListener, Handler.Callback, CancelAdapt {

    private static final String TAG = "HandHolderFragment";
    /**
     * Message codes for mainHnadler: ELECTRODE is the delayed electrode-restored check, BROADCAST
     * carries a forwarded intent, and FASTDELETE is the delayed second delete of an abandoned fast
     * record. NOISE_SHOW shares the same code space, so all four values must stay distinct.
     */
    private final static int ELECTRODE = 1;
    private final static int BROADCAST = 0;
    private final static int FASTDELETE = 2;


    private TextView heartRate, mRssi, mFps, mCacheSize, connectingStatus;
    private TextView peripheralStatus;
    private ImageView battery;
    private ImageView rssiSignal, fastRecordIcon;
    private ImageView storage;
    private ImageView heart;
    private TextView fastRecordTv;
    /**
     * Last heart rate shown, kept as text; "--" means no valid reading yet.
     */
    private String mHeartRate = "--";
    private int mBattery = 0;
    private Handler mainHnadler;
    private static final int DRAWSTATE_START = 0;
    private static final int DRAWSTATE_PAUSE = 1;
    /**
     * Pause state set by the user through the peripheral-status button. It survives disconnects,
     * so a paused chart stays paused when the device connects again.
     */
    private int drawState = DRAWSTATE_START;
    private Animation heartbeatAnim;
    private String[] rssiLevels;
    private MainVisibleHolder holder = null;
    private ECGChartView mECGView;
    private ViewGroup electrodeOffTip;
    /**
     * Set to false only by checkElectrodeStatus after repeated detached readings, and back to true
     * by the ELECTRODE message. While false, drawing, the clock and new fast records are blocked.
     */
    private boolean electrodeStatusNoraml=true;

    private final static int STATUS_REALTIME = 0;
    private final static int STATUS_FASTRECORD = 1;
    /**
     * Switched to STATUS_FASTRECORD only by startFastRecord and back only by endFastRecord. While
     * in fast record, opening the list, pausing and clearing records are refused.
     */
    private int currentStatus = STATUS_REALTIME;

    private Disposable recordDisposable;
    private HumpTextView timingDuration;
    private String mRssiLevel;
    private boolean isPreStateConnected = false;
    private FastRecordListDialog fastRecordListDialog;
    private AdvancedCountdownTimer countdownTimer;
    /**
     * Set to true only when the countdown completes, so endFastRecord keeps that file. It stays
     * true until the next startFastRecord, so later endFastRecord calls from idelState or
     * stopInvalidate do not delete a finished recording.
     */
    private boolean isFastRecordFinish = false;
    private static final int NOISE_SHOW = 100;
    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;


    private HandModelPresenterImpl mHandModelPresenterImpl;
    private TextView noiseShowTv;
    /**
     * Kept so onDestroy can remove the pending post-recording dialog if the fragment is destroyed
     * within the one-second delay.
     */
    private Runnable nextStepRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.temp_fragment_handholder_layout;
    }

    @Override
    public void onbind(View rootView) {
        battery = (ImageView) rootView.findViewById(R.id.iv_battery);
        rssiSignal = (ImageView) rootView.findViewById(R.id.iv_signal);
        storage = (ImageView) rootView.findViewById(R.id.iv_storage);
        heart = (ImageView) rootView.findViewById(R.id.iv_heart);
        heartRate = (TextView) rootView.findViewById(R.id.tv_heart_rate);
        peripheralStatus = (TextView) rootView.findViewById(R.id.tv_peripheral_status);
        timingDuration = (HumpTextView) rootView.findViewById(R.id.timing_duration);
        mECGView = (ECGChartView) rootView.findViewById(R.id.ecg_realtime_view);
        mRssi = (TextView) rootView.findViewById(R.id.rssi);
        mFps = (TextView) rootView.findViewById(R.id.fps);
        mCacheSize = (TextView) rootView.findViewById(R.id.cacheSize);
        connectingStatus = (TextView) rootView.findViewById(R.id.connecting_status);
        electrodeOffTip = (ViewGroup) rootView.findViewById(R.id.electrodeOffTip);
        fastRecordTv = (TextView) rootView.findViewById(R.id.fastRecordTv);
        fastRecordIcon = (ImageView) rootView.findViewById(R.id.fastRecordIcon);
        View fastRecordView = rootView.findViewById(R.id.fastRecordContainer);
        fastRecordView.setOnClickListener(this);
        rootView.findViewById(R.id.fastRecordListContainer).setOnClickListener(this);



        noiseShowTv = (TextView) rootView.findViewById(R.id.noiseShow);

        battery.setOnClickListener(this);
        rssiSignal.setOnClickListener(this);
        storage.setOnClickListener(this);
        peripheralStatus.setOnClickListener(this);

        initECGChartView();
    }

    /**
     * Makes mECGView the RealTimeManager's realtime target. On every frame it pulls the queued
     * points into the chart and checks the cache backlog. Noise events are routed through the
     * handler.
     */
    private void initECGChartView() {
        RealTimeManager.getInstance().setRealtime(mECGView);
        mECGView.initDefaultChartData(false, false);
        mECGView.setFrameRenderCallback(new AbstractSurfaceChartView.FrameRenderCallback() {
                @Override
                public void onPrepareNextFrame(long s) {
                    // Each frame takes the next batch of points out of the manager's cache, so the
                    // cache only shrinks while frames are being rendered.
                    ECGPointValue[] datas = RealTimeManager.getInstance().shiftPointToPlot();
                    mECGView.updatePointsToRender(datas);
                    startPrintCache();
                }
            });

        RealTimeManager.getInstance().setNoiseListener(new RealTimeHelper.OnNoiseListener() {
            @Override
            public void onNoise(long duration, float noiseRate, boolean isNoise) {
                    // The noise state goes through the handler as a NOISE_SHOW message, so the
                    // view visibility changes on the handler's looper rather than on the thread
                    // that reported the noise.
                    mainHnadler.sendMessage(mainHnadler.obtainMessage(NOISE_SHOW, isNoise));
            }
        });

    }

    @Override
    public void onLoad() {
        rssiLevels = getResources().getStringArray(R.array.rssiLevel);
        // Uses parentContext, which onAttach has set before this point, so the animation can load
        // without calling getContext.
        heartbeatAnim = AnimationUtils.loadAnimation(parentContext, R.anim.heartbeat_anim);
    }

    private Context parentContext;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so getThisContext can prefer the attached context. onCreate and onDestroy
        // register and unregister the receiver on this same context.
        this.parentContext = context;
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        Logger.d(TAG, "onUIVisible() called");
        // Fragment became visible: it resumes drawing and announces visibility, then asks the
        // device to check its clock.
        activingState();

        checktDeviceTime();

    }

    /**
     * Asks for a device time check only while the link is really connected. Otherwise the request
     * is skipped.
     */
    public void checktDeviceTime() {
        if (BluetoothForwardService.isRealConnected()) {
            BluetoothStewarder.checkDeviceTime();
        }
    }

    @Override
    public void onUIInVisivle() {
        super.onUIInVisivle();
        Logger.d(TAG, "onUIInVisivle() called");
        idelState();
    }

    @Override
    public void unbind() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fast-record list dialog is open, its onShow has already put the fragment idle,
        // and its cancel listener reactivates it. Activating here would restart drawing behind the
        // dialog.
        if (fastRecordListDialog != null && fastRecordListDialog.isShowing()) {
            Logger.d(TAG, "onResume: 快录列表正在展示....");
        } else {
            activingState();
        }

        checktDeviceTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        idelState();
    }

    /**
     * Publishes visibility in three places: the global AppContext flag, the shared holder, and a
     * broadcast that carries the holder as its extra. holder is created in onCreate, so calling
     * this earlier would fail on a null holder.
     */
    private void postState(boolean state) {
        AppContext.isMainAtFront = state;
        holder.setVisible(state);
        Intent intent = new Intent("com.sollatix.demo.MAIN_STATE_ACTION");
        intent.putExtra("com.sollatix.demo.MAIN_STATE_ACTION", holder);
        getThisContext().sendBroadcast(intent);
    }


    private Context getThisContext() {
        // Falls back to getContext only when onAttach(Context) has not stored a context yet.
        return parentContext == null ? getContext() : parentContext;
    }

    /**
     * Enters the active state. It refreshes the status texts, applies the cached sweep or
     * translation mode, and enables caching. Drawing restarts only when the link is connected and
     * the user has not paused; otherwise the views return to their disconnected defaults.
     */
    private void activingState() {
        postState(true);
        peripheralStatus();
        boolean realtimeModeTranslation = SpCacheManager.getRealtimeModeTranslation(getThisContext());
        mECGView.setMode(realtimeModeTranslation ? ECGChartView.MODE_TRANSLATION : ECGChartView.MODE_SWEEP);
        mECGView.setDrawRPeak(false);
        mECGView.setDrawNoise(false);

        RealTimeManager.getInstance().setCanCached(true);
        if (BluetoothForwardService.isRealConnected() && drawState == DRAWSTATE_START) {
            startInvalidate();
        } else {
            stopInvalidate();
            initState();
        }

        if (BluetoothForwardService.isRealConnected()) {
            // The battery level comes from the cached value in SpCacheManager, so the icon shows
            // something before the next CHAR1 broadcast arrives.
            mBattery = SpCacheManager.findBatteryStatus(getThisContext());
            battery.setImageLevel(CardioguardDeviceUtils.transformBatteryLevel(mBattery));
        }

        mFps.setVisibility(View.GONE);
        mRssi.setVisibility(SpCacheManager.isBleRssiShow(getThisContext()) ? View.VISIBLE : View.GONE);
        mCacheSize.setVisibility(SpCacheManager.isCacheCountShow(getThisContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the active state. It first ends any unfinished fast record, which deletes its file,
     * then applies the pause state and broadcasts invisibility. stopInvalidate runs last, so
     * drawing is stopped whatever changeDrawState chose.
     */
    private void idelState() {
        endFastRecord();
        changeDrawState();
        postState(false);
        stopInvalidate();
    }

    /**
     * The dialog is created once and reused. Showing it puts the fragment idle; cancelling it
     * drops the instance and reactivates. The record list is reloaded from the presenter on every
     * call, even when the dialog is already showing.
     */
    private void showFastRecordListDialog() {
        if (fastRecordListDialog == null) {
            fastRecordListDialog = new FastRecordListDialog(getThisContext());
            fastRecordListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fastRecordListDialog = null;
                    activingState();
                }
            });
            fastRecordListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    idelState();
                }
            });
        }
        fastRecordListDialog.setRecordDatas(mHandModelPresenterImpl.getFastRecordFiles());
        if (!fastRecordListDialog.isShowing()) {
            fastRecordListDialog.show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mHandModelPresenterImpl == null) {
            mHandModelPresenterImpl = new HandModelPresenterImpl(activity);
        }
    }

    @Override
    public void onClick(View v) {

        // The record-list button is handled first and works while disconnected. It is only blocked
        // during a fast record.
        if (v.getId() == R.id.fastRecordListContainer) {
            if (currentStatus == STATUS_FASTRECORD) {
                //如果是快录状态中，不能打开快录列表
                ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cancel_fast_record_open_list), Toast.LENGTH_SHORT).show();
            } else {
                showFastRecordListDialog();
            }

            return;
        }


        // Every other button needs a real connection. Without one, a toast is shown and nothing
        // changes.
        if (!BluetoothForwardService.isRealConnected()) {//未连接状态下不能点击 除了查看快录列表
            ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cardGuard_no_connect), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (v.getId()) {
            case R.id.iv_battery:
                ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cardGuard_battery) + mBattery + "%", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_signal:
                ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cardGuard_rssi) + mRssiLevel, Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_storage:
                ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cardGuard_storage) + mCurrentFlashStoragePercent + "%", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_peripheral_status:
                if (currentStatus == STATUS_FASTRECORD) {
                    ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cancel_fast_record_pause), Toast.LENGTH_SHORT).show();
                } else {
                    // Toggles between start and pause, then applies the new state to the chart,
                    // the animation and the clock through changeDrawState.
                    drawState = drawState == DRAWSTATE_START ? DRAWSTATE_PAUSE : DRAWSTATE_START;
                    changeDrawState();
                }
                break;
            case R.id.fastRecordContainer://快录操作
                if (drawState == DRAWSTATE_PAUSE) {
                    //如果是暂停图像状态 不能记录数据
                    ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.pause_opened_draw), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A click while already recording, or while the electrodes are detached, is
                // ignored without a message.
                if (currentStatus == STATUS_REALTIME && electrodeStatusNoraml) {
                    startFastRecord();
                }
                break;
        }
    }

    /**
     * Refuses to clear while a fast record runs. Otherwise it asks for confirmation, and the
     * presenter clears the records only on the positive button. As with the list dialog, showing
     * it idles the fragment and cancelling it reactivates.
     */
    public void clearFastRecords() {
        if (currentStatus == STATUS_FASTRECORD) {
            ToastUtils.makeText(getThisContext(), StringUtils.getString(R.string.cancel_fast_record), Toast.LENGTH_SHORT).show();
        } else {
            PromptDialog.Builder builder = new PromptDialog.Builder();
            Dialog promptDialog = builder.setContext(getActivity()).setPromptInfoText("是否要清除历史记录？")
                    .setOnPositiveClickListener(new com.obdero.custom.dialog.DialogInterface.OnPositiveButtonListener() {
                        @Override
                        public void onClickListener(View view) {
                            mHandModelPresenterImpl.clear();
                        }
                    }).setOnNegativeClickListener(new com.obdero.custom.dialog.DialogInterface.OnNegativeButtonListener() {
                        @Override
                        public void onClickListener(View view) {

                        }
                    }).create();
            promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activingState();
                }
            });
            promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    idelState();
                }
            });
            promptDialog.show();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // This message arrives only if 2 s pass with no new detached electrode reading. It
        // restores the electrode state and restarts drawing unless the user has paused.
        if (msg.what == ELECTRODE) {
            mainHnadler.removeMessages(ELECTRODE);
            electrodeStatusNoraml = true;
            electrodeOffTip.setVisibility(View.GONE);
            positiveStatus();

        } else {
            if (msg.what == BROADCAST) {
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "com.sollatix.ACTION_PERIPHERAL_CONNECTED":
                            connectSuccess();
                            break;
                        case "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE":
                            // -2 is the default when the extra is missing, and then the heart rate
                            // is left unchanged. The values -1 and -12 are shown as "--", and any
                            // other value is shown as a number.
                            int heart = intent.getIntExtra("realTime_heartRate", -2);
                            if (heart != -2) {
                                mHeartRate = heart == -1 || heart == -12 ? "--" : String.valueOf(heart);
                                heartRate.setText(mHeartRate);
                            }

                            if (currentStatus == STATUS_FASTRECORD) {
                                // Fast-record samples travel in the same CHAR3 broadcast and are
                                // saved only while currentStatus is STATUS_FASTRECORD.
                                short[] fastData = intent.getShortArrayExtra("fastRecordData");
                                mHandModelPresenterImpl.save(fastData);
                            }
                            break;
                        case "com.sollatix.ACTION_CHAR1_DATA_AVAILABLE":
                            mBattery = intent.getIntExtra("com.sollatix.BATTERY",0);
                            battery.setImageLevel(CardioguardDeviceUtils.transformBatteryLevel(mBattery));
                            // A missing electrode extra defaults to 0, which checkElectrodeStatus
                            // treats as attached.
                            checkElectrodeStatus(intent.getIntExtra("com.sollatix.ELECTRODE",0));
                            break;
                        case "com.sollatix.ACTION_GATT_DISCONNECTED":
                            disConnect();
                            break;
                        case "com.sollatix.ACTION_RSSI_RECEIVED":
                            // A missing value defaults to -100, which caculateRssiLevel maps to
                            // level 1. rssiLevels must hold at least six entries, because the
                            // index can be 0 to 5.
                            int rssi = intent.getIntExtra("com.sollatix.ACTION_RSSI_RECEIVED", -100);
                            mRssi.setText("Rssi:" + rssi);
                            int index = caculateRssiLevel(rssi);
                            rssiSignal.setImageLevel(index);
                            mRssiLevel = rssiLevels[index];
                            break;
                        case "com.sollatix.ACTION_FLASH_STORAGE_PERCENT":
                            // A missing extra defaults to -1, which maps to storage level 0.
                            mCurrentFlashStoragePercent = intent.getIntExtra("com.sollatix.ACTION_FLASH_STORAGE_PERCENT", -1);
                            storage.setImageLevel(caculateFlashStorageLevel(mCurrentFlashStoragePercent));
                            break;
                    }
                }
            }else if(msg.what==FASTDELETE){
                // Runs the delayed second delete that endFastRecord scheduled 5 s after an
                // abandoned recording.
                mainHnadler.removeMessages(FASTDELETE);
                if(mHandModelPresenterImpl!=null){
                    mHandModelPresenterImpl.delete();
                }
            }else if (msg.what == NOISE_SHOW) {
                    boolean isNoise = (boolean) msg.obj;
                    noiseShowTv.setVisibility(isNoise ?View.VISIBLE :View.GONE);
            }
        }
        return true;
    }

    private void showToast(String msg) {
        // Only shows the toast when the inherited isVisible flag is set, so connect and disconnect
        // messages are silent while the fragment is hidden.
        if (isVisible) {
            ToastUtils.makeText(getThisContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts a 30 s recording with 1 s ticks, and the label starts at 30 remaining seconds. A
     * pending delayed delete is run right away, before the new file name is set. The name is the
     * current epoch time in seconds, and RealTimeManager then receives the presenter's save path.
     */
    private void startFastRecord() {
        currentStatus = STATUS_FASTRECORD;
        isFastRecordFinish = false;
        fastRecordTv.setText(StringUtils.getString(R.string.remain_time_long, 30));
        fastRecordIcon.setVisibility(View.GONE);
        countdownTimer = new AdvancedCountdownTimer.Builder()
                .setMillisInFuture(30000L)
                .setCountDownInterval(1 * 1000)
                .setCoundDownback(countDownCallback)
                .build();
        if (mHandModelPresenterImpl == null) {
            mHandModelPresenterImpl = new HandModelPresenterImpl(getActivity());
        }
        // If a previous recording was abandoned less than 5 s ago, its delayed delete still sits
        // in the queue. It is cancelled and run right away so it cannot fire after the new file
        // name is set.
        if (mainHnadler.hasMessages(FASTDELETE)) {
            mainHnadler.removeMessages(FASTDELETE);
            mHandModelPresenterImpl.delete();
        }

        mHandModelPresenterImpl.setFastFileName(String.valueOf(System.currentTimeMillis() / 1000));
        RealTimeManager.getInstance().setFastRecord(true, mHandModelPresenterImpl.getBdacSavedPath());
        countdownTimer.start();
    }

    private final AdvancedCountdownTimer.CountDownCallback countDownCallback = new AdvancedCountdownTimer.CountDownCallback() {
        @Override
        public void onTick(long millisUntilFinished, float percent) {
            // Updates the label with the whole seconds left. For example, 12,400 ms left shows 12.
            fastRecordTv.setText(StringUtils.getString(R.string.remain_time_long, millisUntilFinished / 1000));
            isFastRecordFinish = false;
        }

        @Override
        public void onFinish() {
            // The flag is set before endFastRecord so the completed file is kept rather than
            // deleted. The next-step dialog is then posted 1000 ms later with the path of the
            // current file.
            isFastRecordFinish = true;
            endFastRecord();
            nextStepRunnable = new Runnable() {
                @Override
                public void run() {
                    RecordFinishNextStepDialog finishNextStepDialog;
                    finishNextStepDialog = new RecordFinishNextStepDialog(getThisContext(), mHandModelPresenterImpl.getCurrentFileAbsPath());
                    finishNextStepDialog.show();
                }
            };
            mainHnadler.postDelayed(nextStepRunnable,1000);

        }
    };

    /**
     * Returns to realtime, cancels the countdown and restores the button. If the recording did not
     * finish, the file is deleted now and again 5 s later through FASTDELETE. Recording in
     * RealTimeManager is always switched off.
     */
    private void endFastRecord() {
        currentStatus = STATUS_REALTIME;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        fastRecordTv.setText(StringUtils.getString(R.string.fast_record));
        fastRecordIcon.setVisibility(View.VISIBLE);
        if (mHandModelPresenterImpl != null && !isFastRecordFinish) {
            mHandModelPresenterImpl.delete();
            mainHnadler.sendEmptyMessageDelayed(FASTDELETE,5000);
        }
        RealTimeManager.getInstance().setFastRecord(false, null);
    }

    /**
     * Called from the frame callback. When more than 500 points are waiting, the chart and cache
     * are reset on the UI thread through mActivity, so the trace restarts rather than lagging
     * further behind.
     */
    private void startPrintCache() {

        // 缓存堆积过多时清空重画
        if (RealTimeManager.getInstance().getCacheSize() > 500) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mECGView != null) {
                        mECGView.reset();
                        RealTimeManager.getInstance().clear();
                    }
                }
            });
        }
    }



    /**
     * Debounces detached readings. The first nonzero value only schedules ELECTRODE for 2 s later.
     * A second nonzero value while that message is pending marks the electrodes detached, ends any
     * fast record and stops drawing. Each nonzero reading reschedules the 2 s check, so the
     * detached state lasts until the readings stop for 2 s.
     */
    private void checkElectrodeStatus(int electrode) {
        if(electrode!=0){//不为0说明电极脱落
            if (mainHnadler.hasMessages(ELECTRODE)) {
                mainHnadler.removeMessages(ELECTRODE);
                electrodeStatusNoraml = false;
                electrodeOffTip.setVisibility(View.VISIBLE);
                if (currentStatus == STATUS_FASTRECORD) {
                    endFastRecord();
                }
                negativeStatus();
            }
            mainHnadler.sendEmptyMessageDelayed(ELECTRODE,2000);
        }
    }

    /**
     * Resumes drawing only if the user has not paused. startInvalidate itself also checks the
     * connection.
     */
    private void positiveStatus() {
        if (drawState == DRAWSTATE_START) {
            startInvalidate();
        }
    }

    /**
     * Blanks the heart rate and cache text, then stops everything through stopInvalidate, which
     * also ends any fast record.
     */
    private void negativeStatus() {
        heartRate.setText("--");
        mCacheSize.setText("cache:- -");
        stopInvalidate();
    }

    private void startAnim() {
        heart.startAnimation(heartbeatAnim);
    }

    private void stopAnim() {
        heart.clearAnimation();
    }

    /**
     * Clears stale points before resuming the chart, the heart animation and the elapsed-time
     * clock. When disconnected, only the heart rate text is reset.
     */
    private void startInvalidate() {
        heartRate.setText("--");
        if (BluetoothForwardService.isRealConnected()) {
            RealTimeManager.getInstance().clear();
            RealTimeManager.getInstance().setCanCached(true);
            if (mECGView != null) mECGView.onResume();

            startAnim();
            startRecord();
        }
    }

    /**
     * Clears and disables the point cache, then pauses and resets the chart and stops the
     * animation and clock. Any unfinished fast record is discarded.
     */
    private void stopInvalidate() {
        RealTimeManager.getInstance().clear();
        RealTimeManager.getInstance().setCanCached(false);
        if (mECGView != null) {
            mECGView.onPause();
            mECGView.reset();
        }

        stopAnim();
        stopRecord();
        endFastRecord();
    }


    /**
     * Applies drawState together with the electrode flag. Drawing resumes only when both allow it;
     * otherwise the cache, chart, animation and clock are stopped. Either way, the cache is
     * cleared first and the button text is refreshed.
     */
    private void changeDrawState() {
        RealTimeManager.getInstance().clear();
        if (drawState == DRAWSTATE_START && electrodeStatusNoraml==true) {
            RealTimeManager.getInstance().setCanCached(true);
            if (mECGView != null) mECGView.onResume();

            startAnim();
            startRecord();
        } else {
            RealTimeManager.getInstance().setCanCached(false);
            if (mECGView != null) {
                mECGView.onPause();
                mECGView.reset();
            }

            stopAnim();
            stopRecord();
        }
        peripheralStatus();
    }

    /**
     * Marks that a connection existed, so a later disconnect shows its toast. It refreshes the
     * status, announces visibility and resumes drawing unless paused.
     */
    private void connectSuccess() {
        isPreStateConnected = true;
        peripheralStatus();
        postState(true);
        positiveStatus();
        showToast(StringUtils.getString(R.string.cardGuard_connect_normal));

    }

    private void disConnect() {
        // The disconnect toast appears only after a real connection, so repeated disconnect
        // broadcasts do not repeat it.
        if (isPreStateConnected) {
            showToast(StringUtils.getString(R.string.cardGuard_disconnect));
        }
        isPreStateConnected = false;
        initState();
    }

    /**
     * Resets every indicator to its disconnected default, including the icon levels, battery
     * value, texts and electrode tip.
     */
    private void initState() {
        peripheralStatus();
        negativeStatus();
        battery.setImageLevel(0);
        rssiSignal.setImageLevel(0);
        storage.setImageLevel(0);
        mBattery=0;
        heartRate.setText("- -");
        mRssi.setText("Rssi:- -");
        mCacheSize.setText("cache:- -");
        electrodeOffTip.setVisibility(View.GONE);
    }

    private void peripheralStatus() {
        Logger.d(TAG, "peripheralStatus() called: BluetoothForwardService.isRealConnected() = " + BluetoothForwardService.isRealConnected());
        connectingStatus.setText(StringUtils.getString(BluetoothForwardService.isRealConnected() ? R.string.cardGuard_connect_success : R.string.cardGuard_connecting));
        // When connected, the button reads pause while drawing and start while paused. When
        // disconnected, it reads disconnect whatever drawState holds.
        peripheralStatus.setText(StringUtils.getString(BluetoothForwardService.isRealConnected() ? drawState == DRAWSTATE_START ? R.string.pause : R.string.start : R.string.disconnect));
        peripheralStatus.setTextColor(ContextCompat.getColor(getThisContext(), BluetoothForwardService.isRealConnected() ? R.color.colorPrimary : R.color.gray));

        // The battery value is reloaded from cache while connected and forced to 0 otherwise, so
        // the battery click toast shows 0 % after a disconnect.
        mBattery = BluetoothForwardService.isRealConnected() ? SpCacheManager.findBatteryStatus(getThisContext()) : 0;
        battery.setImageLevel(CardioguardDeviceUtils.transformBatteryLevel(mBattery));
    }

    /**
     * Ends the clock subscription. The duration view is reset only if a subscription existed.
     */
    private void stopRecord() {

        if (recordDisposable != null) {
            recordDisposable.dispose();
            recordDisposable = null;
            timingDuration.reset();
        }
    }

    /**
     * Restarts the clock from scratch, but not while the electrodes are detached. The interval
     * emits immediately and then every second, and updates are observed on the main thread.
     */
    private void startRecord() {

        stopRecord();

        if (!electrodeStatusNoraml) {

            return;
        }

        if (recordDisposable == null || recordDisposable.isDisposed()) {
            recordDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {

                            if (BluetoothForwardService.sDeviceBootTime > 0 && BluetoothForwardService.isDeviceTimeConrret) {

                                // Elapsed seconds are the current epoch seconds minus the device
                                // boot time. For example, 1,000,500 − 1,000,000 gives 500 s for
                                // the hour, minute and second split. Without a positive boot time
                                // and a correct device time, the view is reset instead.
                                long time = (System.currentTimeMillis() / 1000) - BluetoothForwardService.sDeviceBootTime;

                                timingDuration.setNumbers(DurationUtils.toHour(time), DurationUtils.toMinute(time), DurationUtils.toSecond(time));

                            } else {

                                timingDuration.reset();

                            }


                        }
                    });

        }
    }



    private int mCurrentFlashStoragePercent;

    /**
     * Maps a storage percent to icon levels 0 to 5 in 20-point bands. For example, 65 gives 4, 20
     * gives 2, 5 gives 1, and 0 or -1 gives 0.
     */
    private int caculateFlashStorageLevel(int percent) {

        if (percent >= 80) {
            return 5;
        } else if (percent >= 60) {
            return 4;
        } else if (percent >= 40) {
            return 3;
        } else if (percent >= 20) {
            return 2;
        } else if (percent > 0) {

            return 1;

        } else {

            return 0;

        }

    }

    /**
     * Maps RSSI in dBm to levels 0 to 5 using strict thresholds. For example, -87 is not above -85
     * but is above -90, so it gives 3. Exactly -80 gives 4, and anything at or below -150 gives 0.
     */
    private int caculateRssiLevel(int db) {

        if (db > -80) {
            //信号最好的情况
            return 5;
        } else if (db > -85) {
            //信号较好的情况
            return 4;
        } else if (db > -90) {
            //信号一般的情况
            return 3;
        } else if (db > -95) {
            //信号较差的情况
            return 2;
        } else if (db > -150) {
            //差的情况
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Does no work on receipt. It wraps the intent in a BROADCAST message so all handling is
     * serialized through handleMessage.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = mainHnadler.obtainMessage(BROADCAST);
            msg.obj = intent;
            msg.sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holder = new MainVisibleHolder();
        // The handler is bound to the looper of the thread running onCreate, so every message and
        // delayed check runs there.
        mainHnadler = new Handler(Looper.myLooper(), this);
        // Locks in the context used for both registering and unregistering the receiver, so the
        // two calls stay paired.
        parentContext = getThisContext();


        IntentFilter filter = new IntentFilter("com.sollatix.ACTION_PERIPHERAL_CONNECTED");
        filter.addAction("com.sollatix.ACTION_CHAR3_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE");
        filter.addAction("com.sollatix.ACTION_RSSI_RECEIVED");
        filter.addAction("com.sollatix.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.sollatix.ACTION_FLASH_STORAGE_PERCENT");
        // From API 33 onward, the receiver is registered with the not-exported flag from the
        // constant above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parentContext.registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            parentContext.registerReceiver(mReceiver, filter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops any pending next-step dialog. It then detaches the
        // noise listener and chart from the RealTimeManager singleton so the singleton no longer
        // holds this fragment's callbacks or view.
        parentContext.unregisterReceiver(mReceiver);
        if (nextStepRunnable != null) {
            mainHnadler.removeCallbacks(nextStepRunnable);
            nextStepRunnable = null;
        }
        RealTimeManager.getInstance().setNoiseListener((RealTimeHelper.OnNoiseListener) null);
        RealTimeManager.getInstance().setRealtime((ECGChartView) null);
    }
}
