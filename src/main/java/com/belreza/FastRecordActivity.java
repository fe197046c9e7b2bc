/*
 * Shows one saved fast record as a scrollable, zoomable chart. findView wires the views, shows a
 * progress dialog, reads the record path from the launching intent and shows the time encoded in
 * the file name. startWork then parses the file on a single background thread with
 * FFFileReadRunnable and passes the points to show, which fills or refills the chart, after which
 * the dialog is dismissed. The seek bar and the chart's visible window keep each other in step,
 * each side reacting only to user-driven changes. The zoom buttons and the share action go through
 * onClick.
 */
package com.belreza;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.callback.FFDoubleCallback;

import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.luckychart.model.chartdata.ECGChartData;
import com.albetra.luckychart.model.container.ECGPointContainer;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.printer.ShareCompat;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.widget.AnimSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jessyan.autosize.internal.CancelAdapt;

public class FastRecordActivity extends BaseActivity implements View.OnClickListener, CancelAdapt {

    private static final String TAG = "FastRecordActivity";

    /**
     * Same pattern as the list dialog's rows, so the list and this header show the same time text.
     */
    private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private ECGChartView mChartView;
    private AnimSeekBar mSeekBar;
    private TextView tv_current_time;

    private String fileAbsPath;
    private ProgressDialog mProgressDialog;

    @Override
    public void findView() {

        setTopTitle(StringUtils.getString(R.string.fast_record_des), 18);

        // The dialog is created once and shown only if hidden, so a repeated findView does not
        // stack dialogs; the read callback dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        mChartView = (ECGChartView) findViewById(R.id.cardiogramChartView);
        mChartView.setTouchable(true);
        mSeekBar = (AnimSeekBar) findViewById(R.id.seekBar);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);

        findViewById(R.id.btn_zoom_out).setOnClickListener(this);
        findViewById(R.id.btn_zoom_in).setOnClickListener(this);

        // The path comes from the list dialog's extra; if it is empty or the file is gone, no time
        // is shown and no share overflow is added.
        fileAbsPath = getIntent().getStringExtra(FastRecordListDialog.ABSOLUTEPATH);
        if (!TextUtils.isEmpty(fileAbsPath)) {
            File recordFile = new File(fileAbsPath);
            if (recordFile.exists()) {
                // The file name is read as whole seconds since the epoch within int range; e.g. a
                // name of 1000 becomes 1,000,000 ms. A non-numeric name throws
                // NumberFormatException here.
                tv_current_time.setText(mShortDateFormat.format(new Date(Integer.parseInt(recordFile.getName()) * 1000L)));
                setOverflow(StringUtils.getString(R.string.share), -1, 14, this);
            }
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the chart, and not while the bar animates, so progress set
                // from code does not feed back into the chart.
                if (fromUser && !mSeekBar.isAnim()) {
                    // E.g. progress 250 of max 1000 gives 0.25.
                    float percent = progress * 1.0F / seekBar.getMax();
                    mChartView.setProgress(percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mChartView.setOnVisibleCoorPortChangedListener(new ECGChartView.OnVisibleCoorPortChangedListener() {

            @Override
            public void onChanged(Coordinateport portNew, Coordinateport portMax, boolean fromUser) {
                if (fromUser) {
                    // Left edge as a share of the scrollable range; e.g. left 300, full width 1300
                    // and visible width 300 give 0.3. When the visible width equals the full width
                    // the divisor is zero, and float division gives NaN or infinity.
                    float per = portNew.left / (portMax.width() - portNew.width());
                    mSeekBar.setProgress((int) (per * mSeekBar.getMax()));
                }
            }
        });
    }

    @Override
    public void startWork() {
        // Each call makes a new one-thread executor; calling shutdown right after execute still
        // lets the queued read finish, then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FFFileReadRunnable(fileAbsPath, new FFDoubleCallback() {
            @Override
            public void onCallBack(ECGPointValue[] datas) {
                show(datas);
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
            }
        }));
        executor.shutdown();
    }

    /**
     * Reuses the chart's existing container when there is one, swapping only its values so its
     * settings persist; the first load builds a container with R-peak and noise drawing turned
     * off.
     */
    void show(ECGPointValue[] ecgPoints) {

        Logger.v(TAG, "ecgPoints.len = " + ecgPoints.length);

        ECGChartData chartData = mChartView.getChartData();
        if (chartData == null) {
            ECGPointContainer container = ECGPointContainer.create(ecgPoints);
            container.setDrawRpeak(false);
            container.setDrawNoise(false);
            chartData = ECGChartData.create(container);
        } else {
            ECGPointContainer container = chartData.getDataContainer();
            container.setValues(ecgPoints);
        }
        // Data is set before applyRenderUpdate so the render uses the new points.
        mChartView.setChartData(chartData);

        mChartView.applyRenderUpdate();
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
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> list) {
        return null;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_fastrecord_layout;
    }

    /**
     * The chart is resumed and paused together with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mChartView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mChartView.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_zoom_out:
                mChartView.scaleDown();
                break;
            case R.id.btn_zoom_in:
                mChartView.scaleUp();
                break;
            case R.id.kboverflow_tv:
                // Shares the record file at fileAbsPath.
                ShareCompat.fastShare(this, fileAbsPath);
                break;
        }
    }
}
