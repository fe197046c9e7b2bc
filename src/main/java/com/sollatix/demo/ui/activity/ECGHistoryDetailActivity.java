/*
 * Shows one stored ECG recording. The recording comes from the intent, either as a local segment
 * or as a network segment that must be downloaded first. The presenter reports back through the
 * view callbacks in a fixed chain: onObtainLocalECGData, then onQueryEcgSectionFileDatas, then
 * loadSectionRangeEcgData, then onLoadSectionData. That last step fills the waveform chart, the
 * heart-rate strip and the seek bar. Section files are named by their start time in epoch seconds
 * and are loaded in windows of mMinuteStep files. Navigation buttons, a start-time list and taps
 * on the optional trend chart all move this window. The isLoading flag and the progress dialogs,
 * driven by onProcessState and onComplete, block a second load while one is running.
 */
package com.sollatix.demo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.utils.DialogUtils;
import cn.cylatro.foolishframework.widgets.chart.FFChartData;
import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.StackedValueFormatter;
import com.albetra.luckychart.charts.ECGChartView;
import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.luckychart.model.chartdata.ECGChartData;
import com.albetra.luckychart.model.container.ECGPointContainer;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.historyECG.ECGDetailPresenterImpl2;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract;
import com.sollatix.demo.db.local.common.DBColums;
import com.sollatix.demo.entity.AbnormalCountContainer;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.LineChartData;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.view.HeartRateChartView;
import com.obdero.custom.chart.view.HeartRateTrendChartView;
import com.obdero.custom.chart.view.LineChartView;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.AnimSeekBar;
import com.obdero.custom.widget.SeekBarIndicator;
import com.obdero.custom.widget.UICheckedTableView;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * The activity is its own click listener, presenter view, zoom-tab listener, download-progress
 * callback and abnormal-toggle listener, so every callback lands in the methods of this one class.
 */
public class ECGHistoryDetailActivity extends FFBaseActivity implements View.OnClickListener,
        IHistoryECGContract.IHisportAnalyView, UICheckedTableView.OnTabCheckedListener, DownloadProgressCallback, CompoundButton.OnCheckedChangeListener,CancelAdapt  {

    private static final String TAG = "HistoryDetailActivity";
    /**
     * Intent key for a boolean extra; init turns it into 1 or 0 for the presenter.
     */
    public static final String ANNO_INDEX_BASED = "annoIndexBased";
    /**
     * Intent key for the Serializable ECGData record; without it, init shows an error and closes
     * the screen.
     */
    public static final String EXTRA_DATA = "dbData";
    /**
     * Intent key for a string extra; it is used only when it is all digits, otherwise waveFilter
     * stays 0.
     */
    public static final String WAVE_FILTER = "waveFilter";


    private ECGChartView mCardiogramChartView;
    /**
     * Set only in onObtainLocalECGData for a local segment, and passed to every section load.
     */
    private ECGSegmentData segmentData;
    private UICheckedTableView zoomCheckedtableView;
    private TextView mTvCurrentTime,mVCurrentSegment,segmentTypeDescription;
    private HeartRateTrendChartView mTrendChartView;
    private AnimSeekBar mSeekBar;
    private TextView durationTv,unitTv;
    private HeartRateChartView mHeartRateChartView;
    /**
     * Index in mSectionFiles of the first file in the loaded window; the previous and next buttons
     * step it by mMinuteStep.
     */
    private int mCurrentLoadStartIndex = 0;
    /**
     * Window size in files for each load, for the next and previous step, and for the entries in
     * the start-time list.
     */
    private int mMinuteStep = 10;
    private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * All section files of the recording, in the order the presenter returns them. Each file name
     * is parsed with Long.parseLong as epoch seconds, so a name that is not a number throws.
     */
    private List<File> mSectionFiles = new ArrayList<>();
    /**
     * Abnormal types switched off with the toggle buttons; their stacked bar values are drawn as
     * zero.
     */
    private List<Integer> mHideAbnormalType = new ArrayList<>();
    /**
     * Seven colors, given to the bar data set in order, one per stacked value of each
     * abnormal-count bar.
     */
    private int[] mAbnormalTypeColors = {0xff800080, 0xffff0000, 0xff528b8b, 0xffff9900, 0xffffc0cb, 0xffcdc9a5, 0xffffcbb3};

    private ViewStub heartRateTrendViewStub,mAbnoramlChartViewStub;
    private ToggleButton mAPCBtn, mPVCBtn, mMASBtn, mVeBtn, mSeBtn, mJeBtn;
    /**
     * Minutes per bar in the abnormal chart; getTime uses it to map a bar position back to a file
     * index.
     */
    int mColumnMinute = 10; // 一根柱子10分钟
    private BarChart mAbnormalChart;
    private ProgressDialog mProgressDialog;
    private PercentProgressDialog mDownloadProgressDialog;
    private ECGDetailPresenterImpl2 mHisportPresenterImpl;
    /**
     * Last state given to onProcessState; onComplete reads it to choose between delayed and
     * immediate cleanup.
     */
    private int currentState;
    private boolean afterDownload = false;
    /**
     * Set before a window load goes to the presenter, and cleared either by an early return or by
     * onComplete.
     */
    private boolean isLoading = false;
    /**
     * Sub-list of mSectionFiles for the window now loading; onLoadSectionData ignores results
     * while it is null.
     */
    private List<File> mCurrentLoadedSectionFiles;
    /**
     * Point count of the loaded window, used as the seek bar maximum so that progress counts
     * points.
     */
    private int mCurrentECGPointLength = 0;
    private boolean showTrend = false;
    /**
     * Fraction of the loaded window to jump to after the next show call. It is set by the
     * two-argument load and reset to 0 once it is used.
     */
    private float loadedPointsOffsetPercent = 0;
    private int waveFilter, annoIndexBased;
    /**
     * Time of the last forwarded download progress update, used to throttle UI updates to one per
     * 100 ms.
     */
    private long lastCallback = 0L;

    @Override
    public void init() {
        segmentTypeDescription=findViewById(R.id.segmentTypeDescription);
        heartRateTrendViewStub = findViewById(R.id.heartRateTrendViewStub);
        mAbnoramlChartViewStub = findViewById(R.id.vs_abnormal_chart);

        mCardiogramChartView = findViewById(R.id.cardiogramChartView);
        mCardiogramChartView.setTouchable(true);
        unitTv = findViewById(R.id.unitTv);
        mHeartRateChartView = findViewById(R.id.heartRateChartView);
        mHisportPresenterImpl = new ECGDetailPresenterImpl2(this);
        mTvCurrentTime = findViewById(R.id.tv_current_time);
        mVCurrentSegment = findViewById(R.id.v_current_segment);
        mVCurrentSegment.setOnClickListener(this);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the chart. The chart's scroll listener in show sets the
                // progress itself, and that call arrives with fromUser false, so the two do not
                // feed back into each other.
                if (fromUser) {
                    // The fraction of the way through the loaded points, e.g. progress 500 of max
                    // 2000 gives 0.25.
                    float p = (progress * 1.0f / seekBar.getMax());
                    mCardiogramChartView.setProgress(p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBar.setIndicatorValueFormatter(new SeekBarIndicator.IndicatorValueFormatter() {
            @Override
            public String getShowContent(SeekBar seekBar) {
                // Without a loaded window the indicator shows an empty string instead of reading
                // past the list.
                if (mCurrentLoadStartIndex < mSectionFiles.size()) {
                    long startTimeSecond = Long.parseLong(mSectionFiles.get(mCurrentLoadStartIndex).getName());
                    // Every full 250 units of progress count as one second; integer division drops
                    // the rest. For example, progress 1300 gives 5 and so 5000 ms after the
                    // window's first file time.
                    int currentMs = (seekBar.getProgress() / 250) * 1000;
                    long currentTimeMs = startTimeSecond * 1000 + currentMs;
                    return mShortDateFormat.format(new Date(currentTimeMs));
                } else {
                    return "";
                }
            }
        });
        mSeekBar.setIndicatorEnable(true);
        findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        findViewById(R.id.btn_zoom_out).setOnClickListener(this);

        TextView preTimeTv = findViewById(R.id.preTime_tv);
        TextView nextTimeTv = findViewById(R.id.nextTime_tv);
        // Non-Chinese locales get a smaller 12.5 sp text on the three navigation labels.
        if(!AppUtils.isZh(this)){
            preTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12.5f);
            nextTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12.5f);
            mVCurrentSegment.setTextSize(TypedValue.COMPLEX_UNIT_SP,12.5f);
        }
        nextTimeTv.setOnClickListener(this);
        preTimeTv.setOnClickListener(this);

        durationTv = findViewById(R.id.duration_tv);

        Intent intent = getIntent();
        ECGData dbData = (ECGData) intent.getSerializableExtra(EXTRA_DATA);
        if(dbData==null){
            showToast(StringUtils.getString(R.string.param_error));
            finish();
            return;
        }
        setDuration(dbData);
        String waveFilterStr = intent.getStringExtra(WAVE_FILTER);
        // The digit check guards Integer.parseInt against a number-format exception on bad input.
        if(!TextUtils.isEmpty(waveFilterStr) && StringUtils.isDigit(waveFilterStr)){
            waveFilter = Integer.parseInt(waveFilterStr);
        }
        annoIndexBased = intent.getBooleanExtra(ANNO_INDEX_BASED, false)?1:0;
        // Passes the whole intent on; the answer comes back in onObtainLocalECGData, or in onError
        // or onComplete.
        mHisportPresenterImpl.getLocalECGData(getIntent());
    }
    /**
     * Fills the duration text and decides whether the hourly trend chart is needed.
     */
    private void setDuration(ECGData dbData){
        if(dbData==null){
            return;
        }
        int duration = 0;
        if(dbData instanceof ECGSegmentData){
            // A local segment gets 60 seconds added to its stored duration; a network segment uses
            // its duration as it is.
            duration = (int) dbData.getDuration()+ 60;
        } else{
            if(dbData instanceof NetECGSegmentData){
                duration = (int) dbData.getDuration();
            }
        }
        // A zero duration, for example from any other ECGData type, shows the "less than one
        // minute" text.
        if(duration>0){
            durationTv.setText(FFDateUtils.secToTime(this, duration));
        } else {
            durationTv.setText(StringUtils.getString(R.string.less_one_minute));
        }

        // The trend is shown for 3600 s or more. For example, a local segment stored as 3550 s
        // becomes 3610 s and shows the trend, while 3500 s becomes 3560 s and does not.
        if((duration/3600)>=1){
            showTrend = true;
        } else{
            showTrend = false;
        }
        segmentTypeDescription.setText(StringUtils.getString(R.string.burst_reason)+ BLEProcessHelper.getSegmentCompletedDescription(dbData.getCompletedCause()));
    }
    /**
     * Applies the trend flag to a local segment and, while it is still downloading, overrides the
     * completion-cause text set by setDuration.
     */
    private void setFixSegment(ECGSegmentData dbData) {
        if(dbData==null){
            return;
        }
        setFFChartViewVisibility(showTrend?View.VISIBLE:View.GONE, dbData);
        // 片段仍在下载中
        if (dbData.getSegmentStatus() == DBColums.LocalECGDataColum.SEGMENT_STATUS_DOWNLOADING) {
            segmentTypeDescription.setText(StringUtils.getString(R.string.burst_downloading));
        }
    }

    /**
     * Only the visible case does anything. It inflates the trend stub and asks the presenter for
     * the trend points, which arrive in onObtainFFChartData.
     */
    private void setFFChartViewVisibility(int visibility, ECGSegmentData segmentData) {
        if (visibility == View.VISIBLE) {
            showTrend();
            mHisportPresenterImpl.getDBSegmentFFCharData(segmentData);
        }
    }

    /**
     * Loads the window starting at startIndex and then opens it currentLoadedIndex files in,
     * rather than at its start.
     */
    private void loadSectionRangeEcgData(int startIndex, int currentLoadedIndex) {
        if (isLoading) {
            showToast(StringUtils.getString(R.string.loading_noClick));
            return;
        }
        isLoading = true;
        // A negative start is clamped to 0. A start past the end clears isLoading and returns, so
        // nothing stays locked.
        mCurrentLoadStartIndex = Math.max(0, startIndex);
        if (mSectionFiles == null || mCurrentLoadStartIndex >= mSectionFiles.size()) {
            isLoading = false;
            return;
        }
        long startTimeMillseconds = Long.parseLong(mSectionFiles.get(mCurrentLoadStartIndex).getName()) * 1000;
        String format = mShortDateFormat.format(new Date(startTimeMillseconds));
        // The top time label only ever shows the recording's first file time. It is set when the
        // window at index 0 is loaded.
        if (mCurrentLoadStartIndex == 0) {
            mTvCurrentTime.setText(format);
        }
        mVCurrentSegment.setText(format);
        // The last window may be shorter, e.g. with 25 files and start 20 it spans files 20 to 24.
        int endLoadIndex = Math.min(mCurrentLoadStartIndex + mMinuteStep, mSectionFiles.size());
        // Stores the sub-list and computes the jump fraction as offset divided by window size,
        // e.g. offset 3 in a 10-file window gives 0.3.
        loadedPointsOffsetPercent = (1.0f / ((mCurrentLoadedSectionFiles = mSectionFiles.subList(mCurrentLoadStartIndex, endLoadIndex)).size()) * currentLoadedIndex);
        mHisportPresenterImpl.loadEcgSectionData(mCurrentLoadedSectionFiles, mCurrentLoadStartIndex, segmentData, waveFilter, annoIndexBased);
    }

    /**
     * Loads the window starting at startIndex and opens it at its beginning; otherwise the same as
     * the two-argument form.
     */
    private void loadSectionRangeEcgData(int startIndex) {
        if (isLoading) {
            showToast(StringUtils.getString(R.string.loading_noClick));
            return;
        }
        isLoading = true;
        mCurrentLoadStartIndex = Math.max(0, startIndex);
        if (mSectionFiles == null || mCurrentLoadStartIndex >= mSectionFiles.size()) {
            isLoading = false;
            return;
        }
        long startTimeMillseconds = Long.parseLong(mSectionFiles.get(mCurrentLoadStartIndex).getName()) * 1000;
        String format = mShortDateFormat.format(new Date(startTimeMillseconds));
        if (mCurrentLoadStartIndex == 0) {
            mTvCurrentTime.setText(format);
        }
        mVCurrentSegment.setText(format);
        int endLoadIndex = Math.min(mCurrentLoadStartIndex + mMinuteStep, mSectionFiles.size());
        // subList is a view backed by mSectionFiles, not a copy.
        mCurrentLoadedSectionFiles = mSectionFiles.subList(mCurrentLoadStartIndex, endLoadIndex);
        mHisportPresenterImpl.loadEcgSectionData(mCurrentLoadedSectionFiles, mCurrentLoadStartIndex, segmentData, waveFilter, annoIndexBased);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_in:
                mCardiogramChartView.scaleUp();
                break;
            case R.id.btn_zoom_out:
                mCardiogramChartView.scaleDown();
                break;
            case R.id.preTime_tv:
                // At index 0 there is nothing earlier, so only a toast appears.
                if (mCurrentLoadStartIndex <= 0) {
                    showToast(StringUtils.getString(R.string.no_Earlier_data));
                } else {
                    // A back step that would reach or pass 0 goes to 0, e.g. start 7 loads window
                    // 0, while start 20 loads window 10.
                    if (mCurrentLoadStartIndex - mMinuteStep <= 0) {
                        loadSectionRangeEcgData(0);
                    } else {
                        loadSectionRangeEcgData(mCurrentLoadStartIndex - mMinuteStep);
                    }
                }
                break;
            case R.id.nextTime_tv:
                // Moves forward while the next window's start is still a file, e.g. with 21 files
                // and start 10, 20 < 21, so the window at 20 (the last file alone) loads.
                if (mSectionFiles.size() <= (mCurrentLoadStartIndex + mMinuteStep)) {
                    showToast(StringUtils.getString(R.string.no_later_data));
                } else {
                    loadSectionRangeEcgData(mCurrentLoadStartIndex + mMinuteStep);
                }
                break;
            case R.id.v_current_segment:
                // Before the file list arrives there is nothing to list, so the click is ignored.
                if (mSectionFiles == null || mSectionFiles.size() == 0) {
                    return;
                }
                // Rounds up to whole windows, e.g. 25 files with step 10 give 3 entries, taken
                // from files 0, 10 and 20.
                int count = mSectionFiles.size() % mMinuteStep == 0 ? (mSectionFiles.size() / mMinuteStep) : (mSectionFiles.size() / mMinuteStep + 1);
                String[] segmentArray = new String[count];
                for (int i = 0; i < count; i++) {
                    segmentArray[i] = mShortDateFormat.format(new Date(Long.parseLong(mSectionFiles.get(i * mMinuteStep).getName()) * 1000));
                }
                DialogUtils.selectListDialog(mContext, (StringUtils.getString(R.string.select_start_time)), segmentArray, new DialogUtils.OnListChooseListener() {
                    @Override
                    public void onListChoose(int selectPosition) {
                        // The chosen list position maps back to its window start, e.g. position 2
                        // loads from file 20.
                        loadSectionRangeEcgData(selectPosition * mMinuteStep);
                    }
                });
                break;
        }
    }


    /**
     * 加载/下载/解析ECG数据前的处理
     */
    @Override
    public void onBegin() {
        // Shows the spinner before any load, download or parse that the presenter starts.
        showProgressDialog();
    }

    @Override
    public void onProcessState(int state) {
        Logger.d(TAG, "onProcessState() called with: state = [" + state + "]");
        currentState = state;
        switch (state) {
            // During a download the percent dialog replaces the spinner.
            case DOWNLOADING: // 下载中
                showPercentDialog();
                disProgressDialog();
                break;
            // Parsing swaps the percent dialog back to the spinner with the parsing text.
            case UNZIPFILE: // 解析中
                dismissPercentDialog();
                showProgressDialog();
                mProgressDialog.setContentText(StringUtils.getString(R.string.parsing));
                break;
            case LOADING: // 加载中
                showProgressDialog();
                mProgressDialog.setContentText(StringUtils.getString(R.string.loading));
                break;
        }
    }

    /**
     * Creates the spinner lazily, then shows it only if it is hidden and the base activity's
     * isRunning flag is set.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, true);
        }
        if (!mProgressDialog.isShowing() && isRunning) {
            mProgressDialog.show();
        }
    }

    /**
     * Cancels the spinner only if it exists, is showing, and isRunning is set.
     */
    private void disProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && isRunning) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Creates the percent dialog once; its button cancels the download through the presenter and
     * closes the screen.
     */
    private void showPercentDialog() {
        if (mDownloadProgressDialog == null) {
            mDownloadProgressDialog = new PercentProgressDialog(this);
            mDownloadProgressDialog.setBtnClickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHisportPresenterImpl.cancelDownloadObserver();
                    ToastUtils.makeText(ECGHistoryDetailActivity.this, getResources().getString(R.string.canceled), Toast.LENGTH_SHORT).show();
                    dismissPercentDialog();
                    finish();
                }
            });
            mDownloadProgressDialog.setBtnText(getResources().getText(R.string.cancel_download).toString());
        }
        if (!mDownloadProgressDialog.isShowing() && isRunning) {
            mDownloadProgressDialog.show();
        }
    }

    /**
     * Resets progress to 0 even when the dialog is not showing, so a later download starts from
     * empty.
     */
    private void dismissPercentDialog() {
        if (mDownloadProgressDialog == null) {
            return;
        }
        if (mDownloadProgressDialog.isShowing() && isRunning) {
            mDownloadProgressDialog.cancel();
        }
        mDownloadProgressDialog.setProgress(0);
    }

    @Override
    public void onDownloadCallback(final long contentLength, final long bytesReaded) {
        final int progress = (int) ((bytesReaded * 100f) / contentLength);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastCallback > 100) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                        mDownloadProgressDialog.setProgress(progress);
                    }
                }
            });
            lastCallback = currentTimeMillis;
        }
    }

    @Override
    public void onComplete() {
        // Once a load has started, isLoading is cleared only on this path, so another one is
        // accepted only once completion arrives while the state is 2 (loading).
        if (currentState == LOADING) {
            // The 100 ms post delays hiding the spinner and unlocking navigation until after the
            // chart has received the new points.
            mCardiogramChartView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disProgressDialog();
                    isLoading = false;
                }
            }, 100);
        } else {
            disProgressDialog();
        }
        // The percent dialog is closed on every completion path.
        dismissPercentDialog();
    }

    /**
     * Built once on the first error and reused on later errors.
     */
    private Dialog errorDialog;

    @Override
    public void onError(String error) {
        Logger.e(TAG, "onError()called:" + error);
        onComplete();
        if (errorDialog == null) {
            errorDialog = new PromptDialog.Builder()
                    .setContext(this)
                    .setPromptInfoText(StringUtils.getString(R.string.data_load_error))
                    .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                        @Override
                        public void onClickListener(View v) {
                            // A retry deletes the failed data through the presenter and then asks
                            // for it again, which restarts the chain at onObtainLocalECGData.
                            mHisportPresenterImpl.deleteWhenError(getIntent());
                            mHisportPresenterImpl.getLocalECGData(getIntent());
                        }
                    })
                    .setOnNegativeClickListener(new DialogInterface.OnNegativeButtonListener() {
                        @Override
                        public void onClickListener(View v) {
                            finish();
                        }
                    })
                    .create();
        }
        if (!errorDialog.isShowing() && isRunning) {
            errorDialog.show();
        }
    }


    @Override
    public void onObtainLocalECGData(ECGData ecgData) {
        if (ecgData != null) {
            if (ecgData instanceof ECGSegmentData) {
                // setFixSegment receives the record directly, so it does not rely on the
                // segmentData field that is set on the next line.
                setFixSegment((ECGSegmentData) ecgData);
                segmentData = (ECGSegmentData) ecgData;
                mHisportPresenterImpl.queryEcgSectionFileDatas(segmentData);
            } else if (ecgData instanceof NetECGSegmentData) {
                afterDownload = true;
                mHisportPresenterImpl.downloadECGData((NetECGSegmentData) ecgData, ecgData.getStartTimestamp(), this);
            } else {
                onError(StringUtils.getString(R.string.unKonw_type));
            }
        } else {
            Logger.d(TAG, "onObtainLocalECGData: ecgData == null,some error arose.");
            // A null record only closes the dialogs; no error prompt is shown.
            onComplete();
        }
    }

    @Override
    public void onQueryEcgSectionFileDatas(ECGSegmentData ecgSegmentData, List<File> sectionFiles) {
        if (sectionFiles != null) {
            // Clearing and refilling keeps the same list object, which the seek bar indicator and
            // getTime keep reading.
            mSectionFiles.clear();
            mSectionFiles.addAll(sectionFiles);
            loadSectionRangeEcgData(0);
        }
    }

    @Override
    public void onObtainFFChartData(FFChartData[] ffChartDatas) {
        if (ffChartDatas != null) {
            showTrend(ffChartDatas);
        }
    }

    @Override
    public void onLoadSectionData(HeartRateValue[] heartRateArray, ECGPointValue[] ecgPoints) {
        if (heartRateArray != null && ecgPoints != null && mCurrentLoadedSectionFiles != null) {
            mCurrentECGPointLength = ecgPoints.length;
            // Sets the seek bar maximum to the point count so that progress maps one to one onto
            // waveform points.
            mSeekBar.setMax(mCurrentECGPointLength);
            showRate(heartRateArray);
            show(ecgPoints);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the waveform chart view.
        mCardiogramChartView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCardiogramChartView.onPause();
    }

    @Override
    protected void onDestroy() {
        mSectionFiles.clear();
        dismissPercentDialog();
        disProgressDialog();
        mHisportPresenterImpl.cancelSegmentObserver();
        mHisportPresenterImpl.recycle();
        mCardiogramChartView.destroy();
        super.onDestroy();
    }

    /**
     * A ViewStub loses its parent once inflated, so the parent check makes a second call a no-op
     * instead of inflating again.
     */
    void showTrend() {
        ViewParent parent = heartRateTrendViewStub.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            heartRateTrendViewStub.inflate();
            mTrendChartView = findViewById(R.id.lineChartView);
            zoomCheckedtableView = findViewById(R.id.zoomCheckedTable);
            zoomCheckedtableView.setOnTabCheckedListener(this);
        }
    }

    /**
     * On the first window this builds a container that draws R-peaks and noise marks. Later
     * windows reuse the same container and only swap its values, so those settings carry over.
     */
    void show(ECGPointValue[] values) {
        ECGChartData chartData = mCardiogramChartView.getChartData();
        if (chartData == null) {
            ECGPointContainer container = ECGPointContainer.create(values);
            container.setDrawRpeak(true);
            container.setDrawNoise(true);
            chartData = ECGChartData.create(container);
        } else{
            ECGPointContainer container = chartData.getDataContainer();
            container.setValues(values);
        }
        mCardiogramChartView.setChartData(chartData);
        // Applies the jump fraction from a trend-chart tap, then resets it, so the next plain load
        // starts at 0.
        mCardiogramChartView.setProgress(loadedPointsOffsetPercent,true);
        loadedPointsOffsetPercent = 0;
        mCardiogramChartView.setOnVisibleCoorPortChangedListener(new ECGChartView.OnVisibleCoorPortChangedListener() {
            @Override
            public void onChanged(Coordinateport visiblePort, Coordinateport currentPort, boolean flag) {
                // 用户滑动时同步进度条
                if (flag) {
                    // Converts the scroll position into a fraction of the scrollable range, e.g.
                    // left 500 with total width 2500 and visible width 500 gives 500 / 2000 =
                    // 0.25.
                    float left = visiblePort.left / (currentPort.width() - visiblePort.width());
                    mSeekBar.setProgress((int) (left * mSeekBar.getMax()));
                }
                // Keeps the heart-rate strip's marker at the centre of the visible waveform.
                mHeartRateChartView.setCurrentProgressPos((int) visiblePort.centerX());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the current vertical scale in mm per mV next to a fixed 25 mm/s
                        // label.
                        unitTv.setText(mCardiogramChartView.getECGRenderStrategy().getYCellCountsPerMv() + "mm/mv 25mm/s");
                    }
                });

            }
        });
    }

    /**
     * Replaces the heart-rate strip's data with one line built from the given values.
     */
    void showRate(HeartRateValue[] rateValues) {
        EcgChartData chartData = new EcgChartData();
        HeartRateLine line = new HeartRateLine(rateValues);
        line.setStrokeWidth(0.35f);
        chartData.setValueContainer(line);
        mHeartRateChartView.setChartData(chartData);
    }

    /**
     * Plots one trend point per entry, with x equal to its index and y equal to its y coordinate.
     * The x labels come from each entry's description.
     */
    void showTrend(FFChartData[] ffChartDatas) {
        Logger.d(TAG, "showTrend() called with: ffChartDatas.length = [" + ffChartDatas.length + "]");
        LineChartData cData = new LineChartData();
        CoordinateAxis leftAxis = new CoordinateAxis();
        leftAxis.setMaxLabelChars(3);
        leftAxis.setHasLines(true);
        leftAxis.setLineColor(0xFFCCCCCC);
        leftAxis.setTextSize(12);
        int count = ffChartDatas.length;
        CoordinateAxis bottomAxis = new CoordinateAxis();
        bottomAxis.setMaxLabelChars(5);
        bottomAxis.setTextSize(12);
        bottomAxis.setModule(count - 1);
        PointValue[] value = new PointValue[count];
        for (int i = 0; i < count; i++) {
            FFChartData ffChartData = ffChartDatas[i];
            CoordinateValue coordinateValue = new CoordinateValue();
            coordinateValue.setLable(ffChartData.getxDescribe());
            coordinateValue.setValue(i);
            bottomAxis.addValue(coordinateValue);
            value[i] = new PointValue(i, ffChartData.getyCoordinate());
        }
        Line line = new Line(value);
        line.setStrokeWidth(0.5f);
        line.setCanTouchSelected(true);
        line.setStrokeColor(0xFF76A5E3);
        cData.setLeftAxis(leftAxis);
        cData.setBottomAxis(bottomAxis);
        cData.setValueContainer(line);
        mTrendChartView.setChartData(cData);
        // Starts with a visible range from 0 to count - 1 across and from 200 down to 0
        // vertically; the argument order is left, top, right, bottom.
        com.obdero.custom.chart.model.Coordinateport currentCoorport = new com.obdero.custom.chart.model.Coordinateport(0, 200, count - 1, 0);
        mTrendChartView.setCurrentCoorport(currentCoorport);
        mTrendChartView.setOnValueSelectedCallback(new LineChartView.OnValueSelectedCallback() {
            @Override
            public void callback(SelectedValue selectedValue, Line selectedLine, PointValue selectedPoint) {
                // Treats the tapped point's index as a file index. It loads the window that
                // contains the point and opens it at the point's offset, e.g. index 23 with step
                // 10 loads window 20 at offset 3.
                int selectedLoadIndex = (selectedValue.getValueIndex() / mMinuteStep) * mMinuteStep;
                loadSectionRangeEcgData(selectedLoadIndex, selectedValue.getValueIndex() % mMinuteStep);
            }
        });
    }

    @Override
    public void onChecked(CheckedTextView itemView, int i) {
        switch (i) {
            case 0:
                changeCurrentport(200, 0);
                break;
            case 1:
                changeCurrentport(150, 0);
                break;
            case 2:
                changeCurrentport(140, 40);
                break;
            case 3:
                changeCurrentport(100, 50);
                break;
        }
    }

    /**
     * Keeps the current horizontal range and animates only the top and bottom of the trend chart
     * over 300 ms.
     */
    private void changeCurrentport(int aTop, int aBottom) {
        com.obdero.custom.chart.model.Coordinateport currentCoorport = mTrendChartView.getDataComputator().getVisibleCoorport();
        com.obdero.custom.chart.model.Coordinateport destCoorport = new com.obdero.custom.chart.model.Coordinateport(currentCoorport.left, aTop, currentCoorport.right, aBottom);
        mTrendChartView.setCurrentViewportWithAnimation(destCoorport, 300);
    }

    /**
     * Inflates the abnormal-count chart once, using the same ViewStub parent check as showTrend,
     * and then sets up its toggles and axes.
     */
    private void initAbnormalCoutChart() {
        ViewParent parent = mAbnoramlChartViewStub.getParent();
        if ((parent == null) || !(parent instanceof ViewGroup)) {
            return;
        }
        mAbnoramlChartViewStub.inflate();

        mAPCBtn = findViewById(R.id.switch_apc);
        mPVCBtn = findViewById(R.id.switch_pvc);
        mMASBtn = findViewById(R.id.switch_mas);
        mVeBtn = findViewById(R.id.switch_VE);
        mSeBtn = findViewById(R.id.switch_SE);
        mJeBtn = findViewById(R.id.switch_JE);

        mAPCBtn.setOnCheckedChangeListener(this);
        mPVCBtn.setOnCheckedChangeListener(this);
        mMASBtn.setOnCheckedChangeListener(this);
        mVeBtn.setOnCheckedChangeListener(this);
        mSeBtn.setOnCheckedChangeListener(this);
        mJeBtn.setOnCheckedChangeListener(this);
        // Each toggle's tint comes from getBackgroudByType with the type code it controls, the
        // same code onCheckedChanged passes on.
        ViewCompat.setBackgroundTintList(mAPCBtn, getBackgroudByType(8));
        ViewCompat.setBackgroundTintList(mPVCBtn, getBackgroudByType(5));
        ViewCompat.setBackgroundTintList(mMASBtn, getBackgroudByType(140));
        ViewCompat.setBackgroundTintList(mVeBtn, getBackgroudByType(10));
        ViewCompat.setBackgroundTintList(mSeBtn, getBackgroudByType(34));
        ViewCompat.setBackgroundTintList(mJeBtn, getBackgroudByType(11));
        mAbnormalChart = findViewById(R.id.abnormal_count_chart);
        mAbnormalChart.getDescription().setEnabled(false);
        mAbnormalChart.setPinchZoom(false);
        mAbnormalChart.setDrawGridBackground(false);
        mAbnormalChart.setDrawBarShadow(false);
        mAbnormalChart.setDrawValueAboveBar(true);
        mAbnormalChart.setDrawGridBackground(false);
        mAbnormalChart.setScaleEnabled(false);
        mAbnormalChart.setHighlightFullBarEnabled(false);

        // Only the chart's left axis is shown; it starts at 0 and labels its top entry.
        YAxis rightAxis = mAbnormalChart.getAxisLeft();
        rightAxis.setAxisMinimum(0);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawTopYLabelEntry(true);

        YAxis leftAxis = mAbnormalChart.getAxisRight();
        leftAxis.setEnabled(false);

        XAxis tAxis = mAbnormalChart.getXAxis();
        tAxis.setDrawGridLines(false);
        tAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        tAxis.setTextSize(8);
        tAxis.setCenterAxisLabels(false);
        // Twelve labels match the twelve bars that refreshAbnormalData builds.
        tAxis.setLabelCount(12);

        tAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return getTime(value);
            }
        });

        Legend thisLegend = mAbnormalChart.getLegend();
        thisLegend.setEnabled(false);
    }

    /**
     * Maps a bar position to the time of the file where that bar starts, e.g. value 3 with 20
     * minutes per bar reads file 60. Positions past the list show "--".
     */
    private String getTime(float value) {
        int index = (int) (value * mColumnMinute);
        if (index >= mSectionFiles.size()) {
            return "--";
        }
        long startTimeMillseconds = Long.parseLong(mSectionFiles.get(index).getName()) * 1000;
        Date date = new Date(startTimeMillseconds);
        return FFDateUtils.dateToString(date,"HH:mm");
    }

    /**
     * Builds twelve stacked bars of abnormal counts, each covering mColumnMinute minutes. The
     * chart is created on the first call that has data; after that, only calls with refresh set to
     * true redraw it.
     */
    private void refreshAbnormalData(boolean refresh) {
        if (mHisportPresenterImpl == null) {
            return;
        }
        AbnormalCountContainer abnormalCount = mHisportPresenterImpl.getAbnormalCount();
        if (abnormalCount == null) { //没有数据
            return;
        }
        if (mAbnormalChart == null) {
            // An empty count container does not create the chart.
            if (abnormalCount.isEmpty()) { //没有数据
                return;
            }
            initAbnormalCoutChart();
        } else if (!refresh) {
            return;
        }
        // The file count is passed on as the total number of minutes when sizing the bars.
        int minute = mSectionFiles.size();
        mColumnMinute = getColumnMinute(minute);
        int columnCount = 12;
        List<Integer> typeList = AbnormalCountContainer.getAllAbnormalTypes();
        Logger.d(TAG, "minute=" + minute + " ,mColumnMinute=" + mColumnMinute + " ,columnCount=" + columnCount);
        ArrayList<BarEntry> barEntryList = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            float[] vals = new float[typeList.size()];
            for (int j = 0; j < typeList.size(); j++) {
                Integer type = typeList.get(j);
                if (mHideAbnormalType.contains(type)) {
                    // A hidden type keeps its slot as a zero value, so the colors stay matched to
                    // the same types.
                    vals[j] = 0;
                } else {
                    // Counts each type over the bar's range, e.g. bar 2 with 10 minutes per bar
                    // counts from minute 20 for 10 minutes.
                    vals[j] = abnormalCount.getRangeCountByType(type, i * mColumnMinute, mColumnMinute);
                }
            }
            barEntryList.add(new BarEntry(i, vals));
        }
        BarDataSet dataSet = new BarDataSet(barEntryList, StringUtils.getString(R.string.abnormal_count));
        dataSet.setColors(mAbnormalTypeColors);
        BarData data = new BarData(dataSet);
        data.setValueFormatter(new StackedValueFormatter(false, StringUtils.getString(R.string.ge), 0));
        data.setValueTextColor(Color.BLACK);
        mAbnormalChart.setData(data);
        mAbnormalChart.notifyDataSetChanged();
        mAbnormalChart.invalidate();
    }

    /**
     * Rounds the minutes per bar up to a multiple of 10, so that 12 bars cover the total, e.g. 120
     * gives 10, 121 gives 20, and 250 gives 30.
     */
    private int getColumnMinute(int totleMinute) {
        return (totleMinute / 120) * 10 + ((totleMinute % 120 > 0) ? 10 : 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_apc:
                showAbnormalType(8, isChecked);
                break;
            case R.id.switch_mas:
                showAbnormalType(140, isChecked);
                break;
            case R.id.switch_pvc:
                showAbnormalType(5, isChecked);
                break;
            case R.id.switch_VE:
                showAbnormalType(10, isChecked);
                break;
            case R.id.switch_SE:
                showAbnormalType(34, isChecked);
                break;
            case R.id.switch_JE:
                showAbnormalType(11, isChecked);
                break;
        }
    }

    private void showAbnormalType(int abnormalType, boolean isChecked) {
        if (isChecked) {
            if (mHideAbnormalType.contains(abnormalType)) {
                // The Integer cast selects List.remove(Object) instead of remove(int index), so
                // the value is removed and not an element at that position.
                mHideAbnormalType.remove((Integer) abnormalType);
            }
        } else {
            if (!mHideAbnormalType.contains(abnormalType)) {
                mHideAbnormalType.add((Integer) (abnormalType));
            }
        }
        // Always redraws, because a visibility change must update an already built chart.
        refreshAbnormalData(true);
    }

    /**
     * Checked toggles take the type's color from AbnormalCountContainer, and unchecked toggles are
     * grey.
     */
    private ColorStateList getBackgroudByType(int abnormalType) {
        int[] colors = new int[]{AbnormalCountContainer.getColorByType(abnormalType), 0xffcccccc};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{-android.R.attr.state_checked};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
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
    public void refreshUI() {

    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // Returns null, so no broadcast actions are registered for this screen.
        return null;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_history_detial;
    }

    @Override
    public int setToolbarColor() {
        // Returns 0 as the toolbar color value for the base activity.
        return 0;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }
}
