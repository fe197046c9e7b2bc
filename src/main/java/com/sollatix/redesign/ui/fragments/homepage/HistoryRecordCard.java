/*
 * Home-page card that shows two running totals fetched from the server: a heartbeat count and a
 * duration. convert caches the two text views, shows zeros at once, then starts loadSumEcgInfo.
 * refreshData starts the same request again. Each total is built as bold blue numbers followed by
 * unit text at 0.7 scale. The heartbeat count is split into 万/千/百 parts for a Chinese locale and
 * shown as one thousands-formatted number otherwise. After either text is set, adjustFontSize
 * gives both views the smaller of their two text sizes.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.SumEcgInfoEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.fragments.card.Card;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.ui.fragments.card.MultiTypeEntity;
import com.obdero.custom.utils.NumberUtils;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.network.SubDataEntity;

import io.reactivex.disposables.Disposable;

public class HistoryRecordCard extends Card<String> {
    /**
     * The card type id, returned by getCardType and also used to build the type entity.
     */
    public static final int CARD_TYPE_HISTORY_RECORD = 0x04;
    private TextView mHistoryTotalTimeTv;
    private TextView mTotalHeartTv;

    private Disposable mLoadSumEcgInfoTask;

    public HistoryRecordCard(Activity context, CardAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    public int getCardType() {
        return CARD_TYPE_HISTORY_RECORD;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_home_card_history_record;
    }

    @Override
    public MultiTypeEntity<String> initTypeEntity() {
        return new MultiTypeEntity<>(CARD_TYPE_HISTORY_RECORD, "历史数据统计卡片");
    }

    @Override
    public void onChildViewClick(View view) {
    }

    @Override
    public void onCardClick() {
    }

    @Override
    public void refreshData() {
        loadSumEcgInfo();
    }

    @Override
    public void convert(BaseViewHolder helper, MultiTypeEntity<String> item) {
        // The views are cached here, and refreshBeats and refreshTimes set no text until they are
        // non-null.
        mHistoryTotalTimeTv = (TextView) helper.getView(R.id.tv_history_total_time);
        mTotalHeartTv = (TextView) helper.getView(R.id.tv_total_heart);
        // The zero totals fill the card until the request below returns.
        refreshBeats(0);
        refreshTimes(0);
        loadSumEcgInfo();
    }

    public void loadSumEcgInfo() {
        RetrofitManger.loadSumEcgInfo(new HttpResObserver<SubDataEntity<SumEcgInfoEntity>>() {
            @Override
            public void onRequestResult(SubDataEntity<SumEcgInfoEntity> result) {
                // Both totals come from the first sub-data entry of the response and go through
                // the same formatting path as the zero placeholders.
                SumEcgInfoEntity info = result.getSubData1();
                long beats = info.getBeats();
                long times = info.getTimes();
                refreshBeats(beats);
                refreshTimes(times);
            }
        });
    }

    public void refreshBeats(long heartbeats) {
        SpanUtils heartBuilder = new SpanUtils(mActivity);
        if (AppUtils.isZh(mActivity)) {
            // NumberUtils splits the count into three parts, each appended as its number and then
            // its unit character.
            long wan = NumberUtils.getTenThousand(heartbeats);
            long qian = NumberUtils.getThousand(heartbeats);
            long bai = NumberUtils.getHundred(heartbeats);
            heartBuilder.append(wan + "").setForegroundColor(0xff4886ff).setBold().append("万 ").setFontProportion(0.7f);
            heartBuilder.append(qian + "").setForegroundColor(0xff4886ff).setBold().append("千 ").setFontProportion(0.7f);
            heartBuilder.append(bai + "").setForegroundColor(0xff4886ff).setBold().append("百 ").setFontProportion(0.7f);
        } else {
            // Other locales get one grouped number with no unit suffix.
            heartBuilder.append(NumberUtils.getThousandsFormat(heartbeats)).setForegroundColor(0xff4886ff).setBold();
        }
        // The span is built even when the view is unbound, but it is only shown after convert has
        // cached the view.
        if (mTotalHeartTv != null) {
            mTotalHeartTv.setText(heartBuilder.create());
            adjustFontSize();
        }
    }

    public void refreshTimes(long times) {
        // NumberUtils splits the duration into day, hour and minute parts, and the unit words come
        // from string resources so they follow the locale.
        long day = NumberUtils.getDay(times);
        int hour = NumberUtils.getHour(times);
        int minute = NumberUtils.getMinute(times);
        SpanUtils builder = new SpanUtils(mActivity);
        builder.append(day + "").setForegroundColor(0xff4886ff).setBold().append(StringUtils.getString(R.string.day)).setFontProportion(0.7f);
        builder.append(hour + "").setForegroundColor(0xff4886ff).setBold().append(StringUtils.getString(R.string.hour)).setFontProportion(0.7f);
        builder.append(minute + "").setForegroundColor(0xff4886ff).setBold().append(StringUtils.getString(R.string.minute)).setFontProportion(0.7f);
        if (mHistoryTotalTimeTv != null) {
            mHistoryTotalTimeTv.setText(builder.create());
            adjustFontSize();
        }
    }

    @Override
    public void onUIInVisible() {
        super.onUIInVisible();
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
    }

    /**
     * Text sizes only ever go down here. For example, a time view at 48px and a heart view at 40px
     * leave both at 40px, and neither view grows back later.
     */
    private void adjustFontSize() {
        if (mHistoryTotalTimeTv != null && mTotalHeartTv != null) {
            float timeTextSize = mHistoryTotalTimeTv.getTextSize();
            float heartTextSize = mTotalHeartTv.getTextSize();
            float fontSize = timeTextSize < heartTextSize ? timeTextSize : heartTextSize;
            if (timeTextSize != fontSize) {
                // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to avoid
                // it being scaled again as sp.
                mHistoryTotalTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
            if (heartTextSize != fontSize) {
                mTotalHeartTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        }
    }

}
