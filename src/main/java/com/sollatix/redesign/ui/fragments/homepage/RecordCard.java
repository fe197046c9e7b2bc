/*
 * A home-page card with two actions: opening the symptoms screen, and a one-hour exercise
 * recording that tracks how many heartbeats fall inside a target range. Tapping the sport button
 * while idle needs a live Bluetooth connection and opens THRActivity for a result through the host
 * fragment. startRecord stores the limits, resets the counters, shows the sport panel, and starts
 * both a random bar animation and a countdown. While recording, onHeartBeat updates the in-range
 * percentage. stopRecord runs after a confirmed tap, on disconnect or when the countdown finishes;
 * it ends the animation and timer and clears the THR range on the linked RealTimeHeartBeatCard.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.ui.activity.SymptomsActivity;
import com.sollatix.redesign.ui.activity.THRActivity;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.ui.fragments.card.MultiTypeEntity;
import com.obdero.custom.chart.model.column.Column;
import com.obdero.custom.chart.model.column.ColumnChartData;
import com.obdero.custom.chart.model.column.ColumnValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.ColumnChartView;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.AdvancedCountdownTimer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordCard extends BroadCastHeartbeatCard {

    public static final int CARD_TYPE_RECORD = 3;
    /**
     * 3,600,000 ms, which is one hour; it is also used to turn the remaining time into elapsed
     * time.
     */
    private static final int TOTAL_DURATION = 1000*60*60;
    private HomePagerFragment hostFragment;
    private AdvancedCountdownTimer countdownTimer;
    private RealTimeHeartBeatCard realTimeHeartBeatCard;
    private RelativeLayout sport_layout;
    private ImageView sport_record;
    private TextView thrTV;
    private TextView durationTv;
    /**
     * Gives two decimals, for example 66.666… is shown as "66.67".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private ColumnChartView columnChartView;


    private int thrLimitMIn;
    private int thrLimitMax;
    /**
     * Serves as the "recording in progress" flag; onHeartBeat ignores input while it is false.
     */
    private boolean thrSetted=false;
    /**
     * Counts valid beats since startRecord, while thrCount counts those inside the limits; both
     * are reset by startRecord.
     */
    private int heartbeatCount=0;
    private int thrCount=0;
    private Disposable disposable;

    /**
     * Number of bars drawn in each animation frame.
     */
    private static final int numColumns = 12;

    public RecordCard(Activity activity,HomePagerFragment homePagerFragment, CardAdapter adapter) {
        super(activity, adapter);
        hostFragment = homePagerFragment;
    }

    /**
     * Lets stopRecord clear the THR range on the realtime chart; if this is never set, that step
     * is skipped.
     */
    public void setRealTimeHeartBeatCard(RealTimeHeartBeatCard realTimeHeartBeatCard) {
        this.realTimeHeartBeatCard = realTimeHeartBeatCard;
    }

    @Override
    public MultiTypeEntity<String> initTypeEntity() {
        return new MultiTypeEntity<>(CARD_TYPE_RECORD, "症状添加和运动健康卡片");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_home_card_record;
    }

    @Override
    public void onCardClick() {

    }

    @Override
    public void onChildViewClick(View view) {

    }

    @Override
    public int getCardType() {
        return CARD_TYPE_RECORD;
    }

    @Override
    public void convert(BaseViewHolder helper, MultiTypeEntity<String> item) {
        /*症状添加*/
        helper.getView(R.id.add_symptoms).setOnClickListener(view-> {
            mActivity.startActivity(new Intent(mActivity, SymptomsActivity.class));
        });

        /*运动健康*/
        helper.getView(R.id.sport_record).setOnClickListener(view->{
            // While recording, a tap asks for confirmation first, and only the positive button
            // stops the recording.
            if(thrSetted){
                new PromptDialog.Builder().setContext(mActivity).setPromptInfoText(StringUtils.getString(R.string.if_stop_record)).setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        stopRecord();
                    }
                }).create().show();
            }else{
                // When idle without a real connection, a toast is shown and THRActivity is not
                // opened.
                if(!BluetoothForwardService.isRealConnected()){
                    ToastUtils.makeText(mActivity,StringUtils.getString(R.string.cardGuard_no_connect),Toast.LENGTH_SHORT).show();
                    return;
                }
                hostFragment.startActivityForResult(new Intent(mActivity,THRActivity.class),0);
            }
        });

        // These views are kept for startRecord, stopRecord and onHeartBeat. startRecord uses them
        // without null checks, so it must run after this bind.
        sport_layout=helper.getView(R.id.sport_layout);
        thrTV=helper.getView(R.id.thr_tv);
        durationTv=helper.getView(R.id.sport_duration);
        columnChartView=helper.getView(R.id.columnChartView);

        sport_record = helper.getView(R.id.sport_record);
    }


    @Override
    public void onHeartBeat(int heartBeat) {
        if (!thrSetted){
            return;
        }
        // Sentinel values are ignored and do not count toward the total.
        if (heartBeat == -2 || heartBeat == -1 || heartBeat == -12) {
            return;
        }
        heartbeatCount++;
        // Both limits are inclusive.
        if (heartBeat >= thrLimitMIn && heartBeat <= thrLimitMax){
            thrCount++;
        }
        SpanUtils spanUtils = new SpanUtils(mActivity);
        // heartbeatCount is at least 1 here, so there is no division by zero; for example, 3 in
        // range out of 4 gives 75.0, shown as "75.00%".
        spanUtils.append(df.format((1.0f * thrCount / heartbeatCount) * 100)).append("%").setFontSize(6,true);
        thrTV.setText(spanUtils.create());
    }

    @Override
    public void onDisconnect() {
        // Losing the connection ends the recording; stopRecord's null checks let this run even
        // before the card has been bound.
        stopRecord();
    }

    public void startRecord(int thrLimitMIn, int thrLimitMax) {
        this.thrLimitMIn = thrLimitMIn;
        this.thrLimitMax = thrLimitMax;
        this.thrSetted = true;
        this.heartbeatCount = 0;
        this.thrCount=0;
        // Clears readouts left over from a previous session.
        durationTv.setText("");
        thrTV.setText("");
        sport_record.setBackgroundResource(R.mipmap.design_pic_home_sport_active);
        sport_layout.setVisibility(View.VISIBLE);
        startColumnAnim();
        startCountDown();
    }

    public void stopRecord() {
        // The flag is cleared first, so onHeartBeat stops counting at once.
        thrSetted=false;
        if (sport_record != null) {
            sport_record.setBackgroundResource(R.mipmap.design_pic_home_sport_normal);
        }
        if (sport_layout!=null){
            sport_layout.setVisibility(View.GONE);
        }
        if (disposable!=null){
            disposable.dispose();
        }
        if (countdownTimer!=null){
            countdownTimer.cancel();
        }
        if (realTimeHeartBeatCard!=null){
            realTimeHeartBeatCard.setTHRrate(0, 0,false);
        }
    }



    private void startColumnAnim(){
        ColumnChartData data=new ColumnChartData();
        // Every 150 ms a new set of 12 filled bars is built with random heights and colors. The
        // list is delivered on the Android main thread so the chart view can be updated, and the
        // same data object is reused for each frame.
        disposable = Observable.interval(150, TimeUnit.MILLISECONDS).map(new Function<Long, List<Column>>() {
            @Override
            public List<Column> apply(Long aLong) throws Exception {
                List<Column> columns = new ArrayList<>();
                for (int i = 0; i < numColumns; ++i) {
                    // Math.random() is in [0,1), so the heights lie in [5,15).
                    ColumnValue value = new ColumnValue((float) Math.random() *10 + 5, ChartUtils.pickColor());
                    value.setFilled(true);

                    Column column = new Column(value);
                    column.setStrokeWidth(1.5f);
                    columns.add(column);
                }
                return columns;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Column>>() {
            @Override
            public void accept(List<Column> columns) throws Exception {
                data.setColums(columns);
                data.setAlpha(false);
                data.setCount(numColumns);
                data.setFillRatio(0.2f);
                columnChartView.setChartData(data);
            }
        });
    }


    private void startCountDown() {
        // Ticks once every 1000 ms over TOTAL_DURATION. Each tick shows elapsed time, computed as
        // TOTAL_DURATION minus the remaining millis: 3,599,000 ms remaining gives 1000 elapsed,
        // shown as "00:00:01".
        countdownTimer=new AdvancedCountdownTimer.Builder().setCountDownInterval(1000).setMillisInFuture(TOTAL_DURATION).setCoundDownback(new AdvancedCountdownTimer.CountDownCallback() {
            @Override
            public void onTick(long millisUntilFinished, float percent) {
                durationTv.setText(caculeTimeToText(TOTAL_DURATION-millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the full hour has run out, the recording stops by itself.
                stopRecord();
            }
        }).build();
        countdownTimer.start();
    }

    /**
     * Builds HH:MM:SS, padding each part to two digits, while hours of 10 or more are printed as
     * they are. Sub-second remainders are truncated; for example, 3,725,000 ms is 3725 s, which
     * gives hours 1, minutes (3725−3600)/60 = 2 and seconds 3725 % 60 = 5, so "01:02:05".
     */
    private String caculeTimeToText(long millis){
        StringBuilder tvText = new StringBuilder();
        long sumSecond = millis / 1000;
        long hours = sumSecond / (60 * 60);
        if (hours >= 10) {
            tvText.append(hours);
        } else {
            tvText.append("0");
            tvText.append(hours);
        }
        tvText.append(":");
        long minutes = (sumSecond - hours * (60 * 60)) / 60;
        if (minutes >= 10) {
            tvText.append(minutes);
        } else {
            tvText.append("0");
            tvText.append(minutes);
        }
        tvText.append(":");
        long second = sumSecond % 60;
        if (second >= 10) {
            tvText.append(second);
        } else {
            tvText.append("0");
            tvText.append(second);
        }
        return tvText.toString();
    }
}
