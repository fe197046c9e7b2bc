/*
 * Runs a timed PPG measurement screen. It registers itself as the callback of the shared PPG
 * instance and forwards onResume and onPause to it. The user picks a one- or five-minute duration,
 * and the start button passes that duration to PPG.start and switches the layout into measuring
 * mode. PPG then drives the screen through the callback methods, feeding waveform samples, the
 * current heart rate and progress. onInterrupt returns to the idle layout with a hint toast, and
 * onFinish returns to idle and opens PPGDetailActivity with the finished record to preview and
 * save.
 */
package com.sollatix.redesign.zxLab.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.zxLab.PPG;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.obdero.custom.widget.CircleProgressView;
import com.obdero.custom.widget.PpgWaveView;

public class PPGActivity extends BaseActivity implements PPG.Callback {

    public static final String TAG = PPGActivity.class.getSimpleName();
    /**
     * Durations are in milliseconds: 1 * 60 * 1000 = 60000 for one minute and 5 * 60 * 1000 =
     * 300000 for five.
     */
    public static final long MINUTES_1 = 1 * 60 * 1000L;
    public static final long MINUTES_5 = 5 * 60 * 1000L;

    private View mDashLine;

    private View mHeartRateLayout;

    /**
     * 波形 view
     */
    private PpgWaveView mWaveView;

    /**
     * 待命中..
     */
    private TextView mWaitBeginTv;

    /**
     * 检测中...
     */
    private TextView mDetectingTv;
    /**
     * 心率
     */
    private TextView mHeartRateTv;

    /**
     * 开始按钮
     */
    private Button mStartBtn;

    /**
     * 环形progress
     */
    private CircleProgressView mProgressView;

    private PPG mPPG;

    /**
     * 1分钟
     */
    private TextView mTimeTv1;
    /**
     * 5分钟
     */
    private TextView mTimeTv5;

    /**
     * This is the duration passed to PPG.start. It is one minute until a time option is tapped and
     * changes only through the time toggles.
     */
    private long mDuraion = MINUTES_1;

    @Override
    public int setLayoutId() {
        return R.layout.activity_ppg;
    }

    @Override
    public int setToolbarColor() {
        return Color.parseColor("#6A749A");
    }

    @Override
    public void findView() {


        setTopTitleColor(Color.WHITE);
        setTopTitle(StringUtils.getString(R.string.ppg_test));

        // The callback is registered here, before the start button is wired up.
        mPPG = PPG.getInstance();
        mPPG.setCallback(this);

        mDashLine = findViewById(R.id.dash_line);
        mHeartRateLayout = findViewById(R.id.layout_heart_rate);
        mWaveView = (PpgWaveView) findViewById(R.id.ppgWaveView);
        mWaitBeginTv = (TextView) findViewById(R.id.tv_wait_begin);
        mDetectingTv = (TextView) findViewById(R.id.tv_running);
        mHeartRateTv = (TextView) findViewById(R.id.tv_heart_rate);
        mStartBtn = (Button) findViewById(R.id.btn_start);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The duration is read at click time, so the last toggle tapped before starting is
                // the one that applies.
                mPPG.start(mDuraion);
                setUIState(true);

            }
        });

        mProgressView = (CircleProgressView) findViewById(R.id.circleProgressView);

        // 右上角的历史记录按钮
        TextView historyBtn = (TextView) findViewById(R.id.kboverflow_tv);
        // The toolbar's overflow text view is reused as an icon button: its text is cleared, the
        // history icon is set as its background, and it is made visible.
        historyBtn.setText("");
        historyBtn.setBackgroundResource(R.mipmap.ic_ppg_history);
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PPGActivity.this, PPGHistoryActivity.class);
                startActivity(intent);
            }
        });
        historyBtn.setVisibility(View.VISIBLE);
        mTimeTv1 = (TextView) findViewById(R.id.time_tv_1);
        mTimeTv5 = (TextView) findViewById(R.id.time_tv_5);
        // Both toggles share this listener. The tapped option turns white, the other turns
        // translucent white, and mDuraion is set to the matching constant; any other view id
        // changes nothing.
        View.OnClickListener timeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.time_tv_1) {
                    mTimeTv1.setTextColor(Color.WHITE);
                    mTimeTv5.setTextColor(Color.parseColor("#66ffffff"));
                    mDuraion = MINUTES_1;
                } else if (v.getId() == R.id.time_tv_5) {
                    mTimeTv5.setTextColor(Color.WHITE);
                    mTimeTv1.setTextColor(Color.parseColor("#66ffffff"));
                    mDuraion = MINUTES_5;
                }
            }
        };
        mTimeTv1.setOnClickListener(timeClickListener);
        mTimeTv5.setOnClickListener(timeClickListener);
    }

    @Override
    public void startWork() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle is forwarded to the shared PPG instance after the activity's own handling.
        mPPG.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPPG.onPause();
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public void onInterrupt() {
        Logger.v(TAG, "[PPG]---onInterrupt");
        // Resets the layout to idle, which shows the start button again for a retry.
        setUIState(false);
        showToast(StringUtils.getString(R.string.right_put_your_hand));
    }

    @Override
    public void onFinish(PPGRecordEntity entity) {
        Logger.v(TAG, "[PPG]---onFinish");
        setUIState(false);

        Intent intent = new Intent(this, PPGDetailActivity.class);
        intent.putExtra("mode", PPGDetailActivity.MODE_PREVIEW_TO_SAVE);
        // The explicit cast makes putExtra use its Parcelable overload, so the record travels
        // through writeToParcel and is rebuilt by CREATOR. The "mode" extra tells the detail
        // screen to show the record as a preview for saving.
        intent.putExtra("record", (Parcelable) entity);
        startActivity(intent);
    }

    @Override
    public void newData(double v) {
        // Each sample is appended to the waveform view as it arrives.
        mWaveView.addPoint(v);
    }

    @Override
    public void onCurrentHeartRate(int heartRate) {
        Logger.v(TAG, "[PPG]---onCurrentHeartRate=" + heartRate);
        // Appending "" turns the number into a String, because TextView.setText(int) would treat
        // the int as a string resource id.
        mHeartRateTv.setText(heartRate + "");
    }

    @Override
    public void onProgress(float p) {

        // The value from PPG is passed to the ring view unchanged.
        mProgressView.setProgress(p);

    }

    /**
     * Both branches zero the progress ring, clear the waveform and reset the heart-rate text to
     * "0". The flag only chooses visibility: measuring shows the waveform, the detecting text, the
     * heart-rate layout and the dash line, and hides the waiting text and the start button; idle
     * does the reverse. Because the start button is hidden while measuring, a second start cannot
     * be triggered from this screen.
     */
    public void setUIState(boolean measuring) {
        if (measuring) {

            mProgressView.setProgress(0);
            mWaveView.reset();
            mWaveView.setVisibility(View.VISIBLE);
            mDetectingTv.setVisibility(View.VISIBLE);
            mWaitBeginTv.setVisibility(View.GONE);
            mHeartRateLayout.setVisibility(View.VISIBLE);
            mHeartRateTv.setText("0");
            mStartBtn.setVisibility(View.GONE);
            mDashLine.setVisibility(View.VISIBLE);
        } else {

            mProgressView.setProgress(0);
            mWaveView.reset();
            mWaveView.setVisibility(View.GONE);
            mDetectingTv.setVisibility(View.GONE);
            mWaitBeginTv.setVisibility(View.VISIBLE);
            mHeartRateLayout.setVisibility(View.GONE);
            mHeartRateTv.setText("0");
            mStartBtn.setVisibility(View.VISIBLE);
            mDashLine.setVisibility(View.GONE);
        }
    }
}
