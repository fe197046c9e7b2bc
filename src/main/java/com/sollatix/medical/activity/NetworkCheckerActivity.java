/*
 * Runs a network diagnostic with three groups of ten probes each: a public ping, a workstation
 * request and a remote MQTT request. The current connection type is shown and refreshed on resume
 * and on each connectivity broadcast, and a change of type clears old results. Tapping the check
 * button blanks the three result cells and runs the three groups in parallel. Each group's failure
 * count becomes a level, which sets that cell's text, colour and icon. The broadcast receiver is
 * registered in onResume and removed in onPause.
 */
package com.sollatix.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.widget.CellEachView;
import com.obdero.custom.widget.SelectorButton;
import com.obdero.extern.network.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashSet;
import java.util.Set;

public class NetworkCheckerActivity extends BaseActivity{
    private static final String TAG = "NetworkCheckerActivity";

    private TextView netType;
    private TextView mobileDataTipTv;
    private SelectorButton checkButton;

    private CellEachView publicCell;
    private CellEachView workStationCell;
    private CellEachView remoteMqttCell;

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_network_checker_layout;
    }


    @Override
    public void findView() {
        // Views must be bound before setNetType and initLevelInfo run, because both write into
        // them; each cell starts blank.
        setTopTitle("网络检测");

        checkButton = findViewById(R.id.check);

        netType = findViewById(R.id.netType);

        mobileDataTipTv = findViewById(R.id.mobileDataTipTv);

        publicCell = findViewById(R.id.publicCell);

        workStationCell = findViewById(R.id.workStationCell);

        remoteMqttCell = findViewById(R.id.remoteMqttCell);


        setNetType();

        initLevelInfo();

        // Each tap first blanks all three cells, so old results never sit beside a run that is
        // still in progress, and then starts a new check.
        checkButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                initLevelInfo();
                check();
            }
        });
    }

    /**
     * The three groups run independently, and each cell updates only when its own ten probes have
     * all answered, so the cells can fill in at different times.
     */
    private void check() {
        _check(observableSet(1),publicCell);
        _check(observableSet(2),workStationCell);
        _check(observableSet(3),remoteMqttCell);

    }


    private void _check(Set<Observable<?>> observableSet,final CellEachView view) {
        // 统计失败次数
        Observable.zip(observableSet, new Function<Object[], Integer>() {
            @Override
            public Integer apply(Object[] objects) throws Exception {
                int result = 0;
                for (Object object : objects) {
                    Boolean b = (Boolean) object;
                    if (!b) {
                        result++;
                    }
                }
                return result;
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(final Integer result) throws Exception {
                // zip delivers its value on the thread of whichever probe answered last, so the
                // view update is posted through safeHandler() instead of running directly here.
                safeHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 3 failures out of 10 give level 3, shown as yellow 不稳定.
                        int level = getLevel(result);
                        Logger.d(TAG,"[网络检测] result = "+result +",level = "+level);
                        setLevelInfo(view, level);
                    }
                });
            }
        });
    }

    private void setLevelInfo(CellEachView view, int level) {
        view.setSubText(getLevelText(level));
        view.setSubTextColor(getLevelColor(level));
        view.setArrowImageDrawable(getLevelDrawable(level));
    }

    /**
     * A blank text with no icon marks a cell as not yet checked; this runs before each check and
     * whenever the connection type is refreshed.
     */
    private void initLevelInfo() {
        publicCell.setSubText("");
        publicCell.setArrowImageDrawable(null);

        workStationCell.setSubText("");
        workStationCell.setArrowImageDrawable(null);

        remoteMqttCell.setSubText("");
        remoteMqttCell.setArrowImageDrawable(null);
    }

    /**
     * Level 1 means all probes passed and level 2 means all failed; level 3, or any other value,
     * falls through to the yellow icon.
     */
    private Drawable getLevelDrawable(int level) {
        if (level == 1) {
            return ContextCompat.getDrawable(this,R.drawable.ic_baseline_check_24_green);
        }
        if (level == 2) {
            return ContextCompat.getDrawable(this,R.drawable.ic_baseline_error_outline_24_red);
        }
        return ContextCompat.getDrawable(this,R.drawable.ic_baseline_check_24_yellow);
    }

    /**
     * Uses the same level mapping as getLevelDrawable: green, red, and orange for everything else.
     */
    private int getLevelColor(int level) {
        if (level == 1) {
            return  Color.parseColor("#0AC157");
        }
        if (level == 2) {
            return Color.parseColor("#EF4220");
        }
        return Color.parseColor("#FB9F28");
    }

    /**
     * Called from findView, onResume and the connectivity receiver, so the label follows the live
     * connection. Every branch clears the cells because results from the previous connection no
     * longer apply. Wi-Fi is tested first, so if both checks would pass the Wi-Fi branch wins.
     */
    private void setNetType() {
        if (NetworkUtil.isWifiConnect(this)) {
            netType.setText("当前网络连接：Wi-Fi");
            mobileDataTipTv.setText("请关闭Wi-Fi，重新进行流量卡连接检测");
            initLevelInfo();
            // The tip is clickable only on Wi-Fi; the other branches remove the listener so that a
            // tap cannot open the dialog there.
            mobileDataTipTv.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    new PromptDialog.Builder()
                            .setContext(NetworkCheckerActivity.this)
                            .setTitleStr("提示")
                            .setPromptInfoText("是否关闭Wi-Fi,进行流量卡连接检测?")
                            .setPositiveText("是")
                            .setNegativeText("否")
                            .setOnPositiveClickListener(new PromptDialog.OnPositiveClickListener() {
                                @Override
                                public void onPositiveClick(View view) {
                                    // Switching Wi-Fi off alters connectivity, and any resulting
                                    // broadcast reaches networkStateListener, which refreshes the
                                    // label.
                                    WifiManager manager =  (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                    manager.setWifiEnabled(false);
                                }
                            }).setOnNegativeClickListener(new PromptDialog.OnNegativeClickListener() {
                        @Override
                        public void onNegativeClick(View view) {
                        }
                    }).create().show();
                }
            });
        } else if (NetworkUtil.isMobileNetConnect(this)) {
            netType.setText("当前网络连接：流量卡");
            mobileDataTipTv.setText("");
            mobileDataTipTv.setOnClickListener(null);
            initLevelInfo();
        } else {
            netType.setText("当前暂无可用网络");
            mobileDataTipTv.setText("");
            mobileDataTipTv.setOnClickListener(null);
            initLevelInfo();
        }
    }

    /**
     * 获取 10 个 Observable
     */
    private Set<Observable<?>> observableSet(int type) {
        // Each call to a probe factory builds a new Observable, so the set holds ten separate
        // probes of one kind. Type 3, or any value other than 1 or 2, selects the remote MQTT
        // probe.
        Set<Observable<?>> set = new HashSet<>();
        if (type == 1) {
             for (int i = 0;i < 10;i++) {
                 set.add(publicPing());
             }
        } else if (type == 2){
            for (int i = 0;i < 10;i++) {
                set.add(workStation());
            }
        }else {
            for (int i = 0;i < 10;i++) {
                set.add(remoteMqtt());
            }
        }
        return set;
    }

    private Observable<Boolean> publicPing() {
          // Nothing runs until zip subscribes. The host is read from the network.publicPingHost
          // system property, with a fixed default, and the callback emits one result and then
          // completes so that zip can pair it.
          return  Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                    NetworkUtil.ping(System.getProperty("network.publicPingHost", "114.114.114.114"), new NetworkUtil.PingCallback() {
                        @Override
                        public void onPingCallback(boolean result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    });
                }
            });
    }

    private Observable<Boolean> workStation() {
        // Follows the same pattern as publicPing: one request, one Boolean, then completion.
        return  Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                RetrofitManger.workStationTest(new RetrofitManger.RetrofitRequestCallback() {
                    @Override
                    public void callback(boolean result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private Observable<Boolean> remoteMqtt() {
        return  Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                RetrofitManger.remoteMqttTest(new RetrofitManger.RetrofitRequestCallback() {
                    @Override
                    public void callback(boolean result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public void startWork() {

    }

    /**
     * Receives connectivity changes only while the activity is resumed.
     */
    private final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private final BroadcastReceiver networkStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到网络切换广播
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                setNetType();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        setNetType();

        // Registered here and removed in onPause, so each unregister matches a registration;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(networkStateListener,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(networkStateListener);
    }

    /**
     * Maps the failure count from _check: 0 gives 1 (normal), exactly 10 gives 2 (abnormal), and 1
     * to 9 give 3 (unstable). The 10 must equal the probe count used in observableSet.
     */
    private int getLevel(int result) {
        if (result == 0) {
            return 1;
        }
        if (result == 10) {
            return 2;
        }
        return 3;
    }

    private String getLevelText(int level) {
        if (level == 1) {
            return "正常";
        }
        if (level == 2) {
            return "异常";
        }
        return "不稳定";
    }
}
