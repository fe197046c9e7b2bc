/*
 * Fills an AnalyseResultView with an hourly result table and shows an overall level header above
 * it. findView wires up the views and registers this card as the grid's BottomSubIconShow
 * listener, so it must run before update or setAnalyseResult. update fetches the table by the
 * entity's report id and reports success or failure through dataObservable. setAnalyseResult takes
 * a result that is already loaded and also sets the header's colour, title and description. Clicks
 * on the legend entries and on the description open a shared explanation popup.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.AnalyseHourResult;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.JDAskActivity;
import com.obdero.extern.network.RequestExceptionHandler;

import java.lang.reflect.Array;
import java.util.Date;

public class AnalysedResultModul extends DataModul implements View.OnClickListener,
        AnalyseResultView.BottomSubIconShow {
    private static final String TAG = "AnalysedResultModul";
    private AnalyseResultView analyseResultView;
    private TextView level;
    private TextView levelDes;
    private LinearLayout analyse_result_title;
    private AbnormalPopup popup;
    private View design_datacard_analyse_result_icon2;

    public AnalysedResultModul(Context context) {
        super(context);
    }

    public AnalysedResultModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalysedResultModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnalysedResultModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analysed_result_layout;
    }

    @Override
    public void findView() {
        analyseResultView = (AnalyseResultView) findViewById(R.id.analyseResultView);
        level = (TextView) findViewById(R.id.analyse_result_level);
        levelDes = (TextView) findViewById(R.id.analyse_result_level_des);
        analyse_result_title = (LinearLayout) findViewById(R.id.analyse_result_title);
        // The three rhythm legend views share one explanation text; see onClick.
        findViewById(R.id.serious_fast).setOnClickListener(this);
        findViewById(R.id.abnormal_fast).setOnClickListener(this);
        findViewById(R.id.abnormal_slow).setOnClickListener(this);
        findViewById(R.id.go_jd_ask).setOnClickListener(this);
        design_datacard_analyse_result_icon2 = findViewById(R.id.design_datacard_analyse_result_icon2);
        analyseResultView.setBottomSubIconShow(this);
    }

    @Override
    public void update(final Date date, ReportEntity entity) {
        // The report id selects the table; the level header is left as it was, since only
        // setAnalyseResult sets it.
        long repId = entity.getRepId();
        // 加载数据
        RetrofitManger.loadScreenHour(repId, new HttpResObserver<AnalyseHourResult>() {
            @Override
            public void onRequestResult(AnalyseHourResult result) {
                Logger.v(TAG, "loadScreenHour()called:" + result);
                Object[][] data = result.getResult();
                // Runs in the request callback; the captured date is what the grid later shows in
                // its tap tips.
                setData(data, date);
                if (dataObservable != null) {
                    dataObservable.feedback(AnalysedResultModul.this, true, "");
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "loadScreenHour() error:", throwable);
                if (dataObservable != null) {
                    // A failure leaves the previously drawn table in place and reports false with
                    // an empty message.
                    dataObservable.feedback(AnalysedResultModul.this, false, "");
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serious_fast:
            case R.id.abnormal_fast:
            case R.id.abnormal_slow:
                // The popup is anchored to the tapped legend view.
                showPopup(StringUtils.getString(R.string.heartbeat_abr_explain), v);
                break;
            case R.id.go_jd_ask:
                // Launched from this card's context.
                getContext().startActivity(new Intent(getContext(), JDAskActivity.class));
                break;
        }
    }

    public void setAnalyseResult(AnalyseResult result, Date date) {
        Object[][] data = result.getResult();
        int level = result.getLevel();
        String updateTime = result.getUpdateTime();

        setData(data, date);
        setLevel(level);
        setUpdateTime(updateTime);
    }

    /**
     * A null table becomes an empty 0-by-0 array, so the grid still draws its lines and tells the
     * listener that no level 4–6 icons are shown; invalidate is needed because the view's setData
     * does not redraw.
     */
    private void setData(Object[][] data, Date date) {
        if (data == null) {
            Logger.w(TAG, "setData()called with null data.");
            //noinspection SuspiciousArrayCast
            data = (Object[][]) Array.newInstance(Object.class, 0, 0);
        }
        analyseResultView.setData(data, date);
        analyseResultView.invalidate();
    }

    /**
     * Level 2 maps to the yellow header with the level_7 texts, 3 to red with level_8, and
     * anything else to green with level_1 and no explanation (-1).
     */
    private void setLevel(int level) {
        if (level == 2) {
            setAnalyseResult(2, R.string.level_7, R.string.level_7_reason, R.string.level_7_des);
        } else if (level == 3) {
            setAnalyseResult(3, R.string.level_8, R.string.level_8_reason, R.string.level_8_des);
        } else {
            // default: 1
            setAnalyseResult(1, R.string.level_1, R.string.level_1_des, -1);
        }
    }

    /**
     * tile and des are string ids for the header title and description; an explainResId of -1
     * makes a tap on the description do nothing.
     */
    private void setAnalyseResult(final int level, final int tile, final int des, final int explainResId) {
        if (level == 1) {
            analyse_result_title.setBackgroundResource(R.drawable.shape_top_round_green_sold);
        } else if (level == 2) {
            analyse_result_title.setBackgroundResource(R.drawable.shape_top_round_yellow_sold);
        } else if (level == 3) {
            analyse_result_title.setBackgroundResource(R.drawable.shape_top_round_red_sold);
        }
        this.level.setText(tile);
        levelDes.setText(des);
        // Replaces the previous listener on each call, so the description always explains the
        // latest level.
        levelDes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (explainResId != -1) {
                    showPopup(StringUtils.getString(explainResId), v);
                }
            }
        });
    }

    private void setUpdateTime(String updateTime) {

    }

    private void showPopup(String message, View view) {
        // Created once and shared by legend and description taps; each show replaces the text.
        if (popup == null) {
            popup = new AbnormalPopup(getContext());
        }
        popup.setText(message);
        popup.show(view);
    }

    @Override
    public void onShow(boolean l4_show, boolean l5_show, boolean l6_show) {
    }
}
