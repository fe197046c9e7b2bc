/*
 * Shows one PPG heart-rate recording passed in the launching intent, together with the local
 * user's profile, average heart rate, a 12-point trend chart, an ectopic-beat percentage and a
 * graded result with advice. The "mode" extra chooses between two flows. In preview mode, scene
 * and symptom pickers are loaded through the symptoms presenter and a Save action writes the
 * record to the local database. In history mode, the stored scene and symptoms are shown
 * read-only. findView drives the screen, the presenter callbacks fill the pickers, and saveRecord
 * reads the choices those pickers hold.
 */
package com.sollatix.redesign.zxLab.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.business.symptoms.SymptorsContract;
import com.sollatix.redesign.business.symptoms.SymptorsPresenterImpl;
import com.sollatix.redesign.ui.adapter.symptors.StateAdapter;
import com.sollatix.redesign.ui.adapter.symptors.SymptorsAdapter;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.sollatix.redesign.zxLab.model.PPGRecordSQLManager;
import com.sollatix.redesign.zxLab.utils.Utils;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.widget.HeartRateBarView;
import com.obdero.custom.widget.MesuredGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PPGDetailActivity extends BaseActivity implements SymptorsContract.View {

    public static final String TAG = PPGDetailActivity.class.getSimpleName();

    public TextView         mUsernameTv;
    public TextView         mAgeTv;
    public RoundedImageView mAvatarIv;
    public TextView         mAvgBPMTv;
    public TextView         mDateTv;
    public TextView         mTimeTv;
    public LineChart        mHeartRateTrendChart;
    public HeartRateBarView mHeartRateBar;
    public TextView         mAbnormalPercentTv;
    public TextView         mAbnormalSegmentTv;
    public TextView         mResultTv;
    public TextView         mSuggestTv;
    public ImageView        mGenderIv;

    public ViewStub mSelectSceneSymtomLayout;
    public ViewStub mShowSceneSymtomLayout;
    private LayoutInflater mInflater;

    /**
     * Record received through the "record" parcelable extra; it stays null if the extra is absent,
     * in which case the header, chart and result views are left unfilled and saveRecord does
     * nothing.
     */
    private PPGRecordEntity        mRecord;
    private SymptorsPresenterImpl  mPresenter;
    /**
     * Scene and symptom lists arrive through the presenter callbacks and remain null until then;
     * the picker views below them stay null until the select stub is inflated.
     */
    private List<TypeEntity>       mScene;
    private List<TypeEntity>       mSymptom;
    public MesuredGridView         mSceneLayout;
    public TagFlowLayout           mSymptomLayout;
    private StateAdapter           mSceneAdapter;
    private SymptorsAdapter        mSymptomAdapter;
    public TextView                mShowSceneTv;
    public TagFlowLayout           mShowSymptomLayout;
    public TextView                mNoSymptomTv;

    /**
     * Starts as preview-to-save and is overwritten from the intent in findView; any value other
     * than the two constants skips both the history display and the save action.
     */
    private int                    mMode = MODE_PREVIEW_TO_SAVE;
    public static final  int       MODE_PREVIEW_TO_SAVE = 1;
    public static final  int       MODE_SHOW_HISTORY_DETAIL = 2;
    /**
     * -1 means no scene has been picked yet; saveRecord refuses to save while it holds this value,
     * and it is only changed by a click in the scene grid.
     */
    private int currentSceneSelectedIndex = -1;


    @Override
    public int setToolbarColor() {
        return Color.parseColor("#6A749A");
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    /**
     * Left empty, as are the other presenter callbacks below that this screen does not use; only
     * onOccurStates and OnOccurSymptoms carry data here.
     */
    @Override
    public void onAssemHeartaBeat(EcgChartData<HeartRateLine> chartData, int pos) {}

    @Override
    public int setLayoutId() {
        return R.layout.activity_ppg_detail;
    }

    @Override
    public void findView() {
        setTopTitleColor(Color.WHITE);
        setTopTitle(StringUtils.getString(R.string.ppg_test_result));
        mInflater = LayoutInflater.from(mContext);

        // Mode is read before the record is used because the history layout is inflated inside the
        // record block further down.
        mMode = getIntent().getIntExtra("mode",MODE_PREVIEW_TO_SAVE);
        mRecord = getIntent().getParcelableExtra("record");
        mSelectSceneSymtomLayout = (ViewStub) findViewById(R.id.layout_scene_symtom_to_select);
        mShowSceneSymtomLayout = (ViewStub) findViewById(R.id.layout_scene_symtom_to_show);
        mUsernameTv = (TextView) findViewById(R.id.tv_username);
        mAgeTv = (TextView) findViewById(R.id.tv_age);
        mAvatarIv = (RoundedImageView) findViewById(R.id.riv_avatar);
        mAvgBPMTv = (TextView) findViewById(R.id.tv_avg_hr);
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mHeartRateTrendChart = (LineChart) findViewById(R.id.chart_heart_rate_trend);
        mHeartRateBar = (HeartRateBarView) findViewById(R.id.heart_rate_bar);
        mAbnormalPercentTv = (TextView) findViewById(R.id.tv_abnormal_percent);
        mAbnormalSegmentTv = (TextView) findViewById(R.id.tv_abnormal_segment);
        mResultTv = (TextView) findViewById(R.id.tv_result);
        mSuggestTv = (TextView) findViewById(R.id.tv_suggest);
        mGenderIv = (ImageView) findViewById(R.id.iv_gender);

        User user = XUser.getLocalUser(this);
        if (user != null) {
            mUsernameTv.setText(user.getUserName());
            String birthday = user.getBirthDate();
            int age = Utils.getAgeFromBirthday(birthday);
            mAgeTv.setText(StringUtils.getString(R.string.sui,age));
            // A gender value of 1 selects the male icon; every other value, including unset ones,
            // falls through to the female icon.
            mGenderIv.setImageResource(user.getUserGender() == 1 ? R.mipmap.ic_result_male : R.mipmap.ic_result_female);
            Glide.with(this).load(XUser.getLocalUser(this).getUserAvatar()).apply(GlideRequestOptions.AVATAR_OPTIONS).into(mAvatarIv);
        }

        if (mRecord != null) {
            Logger.v(TAG,"[PPG]PPG Record=" + mRecord);

            int avgHR = Utils.computeAvgHeartRate(mRecord);
            mAvgBPMTv.setText("" + avgHR);
            long startTime = mRecord.getStartTime();
            long endTime = mRecord.getEndTime();

            // The date label comes from the end time only, so a recording that crosses midnight is
            // labelled with the day it finished.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            Date date = new Date(endTime);
            String formatDate = sdf.format(date);

            sdf = new SimpleDateFormat("HH:mm");
            // Both times are formatted as 24-hour clock values and joined with "~", for example
            // 09:15~09:16.
            String startTimeStr = sdf.format(startTime);
            String endTimeStr = sdf.format(endTime);

            mDateTv.setText(formatDate);
            mTimeTv.setText(startTimeStr + "~" + endTimeStr);

            // The read-only scene and symptom section needs mRecord, so it is only built inside
            // this non-null block.
            if (mMode == MODE_SHOW_HISTORY_DETAIL) {
                inflatShowLayout();
            }

            List<Integer> HRList = mRecord.getHeartRate();
            // The chart code indexes the list directly and would fail on an empty list, so the
            // chart is drawn only when heart-rate data exists.
            if (HRList != null && !HRList.isEmpty()) {
                initHeartRateTrendChar(HRList);
            }

            mHeartRateBar.setHeartRate(avgHR);

            // abnormal count packs segments (x10000) and abnormal beats (remainder)
            int allAbnormalCount = mRecord.getAbnormalCount();
            // Example: a stored count of 20345 yields 2 abnormal segments and 345 abnormal beats.
            int abnormalSegment = allAbnormalCount / 10000;
            int abnormalBeat = allAbnormalCount % 10000;
            // Integer percentage of beats that were abnormal, truncated; 345 abnormal out of 1000
            // beats gives 34. A zero beat count short-circuits to 0 instead of dividing by zero.
            int abnormalPercent = mRecord.getHeartBeatCount() == 0 ? 0 : abnormalBeat * 100 / mRecord.getHeartBeatCount();

            mAbnormalPercentTv.setText(StringUtils.getString(R.string.ectopic_beat) + abnormalPercent + "%");
            setResultAndSuggest(abnormalPercent,avgHR,abnormalSegment);
        }

        // Only a record that has not been saved yet gets the pickers and the Save action in the
        // toolbar.
        if (mMode == MODE_PREVIEW_TO_SAVE) {

            getSceneAndSymptomData();

            setOverflow(StringUtils.getString(R.string.save), Color.WHITE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRecord();
                }
            });

        }

    }

    /**
     * Chooses one of four result tiers; the checks run from most to least severe and the first
     * matching branch wins, so a record meeting several conditions gets the most severe tier.
     */
    private void setResultAndSuggest(int abnormalPercent, int avgHR,int abnormalSegCount) {
        // Example: avgHR 130 with 0% and no segments fails this test but matches the next one, so
        // it gets level 2; avgHR 45 passes both and reaches level 3; any abnormal segment forces
        // level 1 whatever the heart rate.
        if (avgHR > 150 || avgHR < 35 || abnormalPercent > 10 || abnormalSegCount > 0) {
            mSuggestTv.setText(StringUtils.getString(R.string.abnormal_level1_info));
            mResultTv.setText(StringUtils.getString(R.string.abnormal_level1));
            mAbnormalSegmentTv.setText(StringUtils.getString(R.string.abnormal_level1_symptom));
        }else if (avgHR > 120 || avgHR < 40 || abnormalPercent > 3) {
            mSuggestTv.setText(StringUtils.getString(R.string.abnormal_level2_info));
            mResultTv.setText(StringUtils.getString(R.string.abnormal_level2));
            mAbnormalSegmentTv.setText(StringUtils.getString(R.string.abnormal_level2_symptom));
        }else if (avgHR >100 || avgHR < 50 || abnormalPercent >= 1) {
            mSuggestTv.setText(StringUtils.getString(R.string.abnormal_level3_info));
            mResultTv.setText(StringUtils.getString(R.string.abnormal_level3));
            mAbnormalSegmentTv.setText(StringUtils.getString(R.string.abnormal_level2_symptom));

        }else {
            mSuggestTv.setText(StringUtils.getString(R.string.suggest_no));
            mResultTv.setText(StringUtils.getString(R.string.normal));
            mAbnormalSegmentTv.setText(StringUtils.getString(R.string.abnormal_level2_symptom));
        }
    }

    /**
     * Fills in symptom, scene and user id on the record and inserts it; the screen closes only
     * after a successful insert, and otherwise stays open so the user can retry.
     */
    public void saveRecord(){

        if (mRecord == null)
            return;

        // A scene is mandatory, while symptoms are optional.
        if (currentSceneSelectedIndex == -1) {
            showToast(StringUtils.getString(R.string.select_current_state));
            return;
        }

        // mSymptomLayout is still null if the pickers were never inflated, and an empty selection
        // is stored as an empty string, which inflatShowLayout later treats as "no symptoms".
        if (mSymptomLayout == null || mSymptomLayout.getSelectedList() == null || mSymptomLayout.getSelectedList().size() == 0) {
            mRecord.setSymptom("");
        }else {
            //map the symptom
            mRecord.setSymptom(Utils.symptomList2String(mSymptomLayout.getSelectedList(), mSymptom));
        }
        // The index is safe to use here because it can only be set by a click in the grid, which
        // exists only after mScene was loaded with at least one entry.
        mRecord.setScene(mScene.get(currentSceneSelectedIndex).getCodeId());
        long userID = XUser.getUserId(this);
        mRecord.setUserId(userID);
        // A return value of -1 is taken as a failed insert; any other value counts as success.
        long result = PPGRecordSQLManager.getInstance().insert(mRecord, true);

        if (result != -1) {
            showToast(StringUtils.getString(R.string.save_success));
            finish();
        }else {
            showToast(StringUtils.getString(R.string.save_fail));
        }
    }

    @Override
    public void startWork() {

    }

    @Override
    public void onLoadResourceArray(String[] statesArr, int[] ids, String[] symptomsArr) {

    }

    /**
     * The presenter is created once and reused; its results come back through onOccurStates and
     * OnOccurSymptoms, which this activity receives because it is assigned as the presenter's
     * view.
     */
    private void getSceneAndSymptomData() {

        if (mPresenter == null) {
            mPresenter = SymptorsPresenterImpl.newInstance();
            mPresenter.setSceneRes(R.array.currentSceneIconResId);
            mPresenter.mView = this;
        }

        mPresenter.getOccurStates(getResources());
        mPresenter.getOccurSymptoms();
    }

    @Override
    public void onOccurStates(List<TypeEntity> statesList) {
        // Each callback stores its list and then tries to build the pickers; whichever callback
        // runs second, with both lists present, is the one that actually inflates them.
        this.mScene = statesList;
        inflatSelectLayout();
    }

    @Override
    public void OnOccurSymptoms(List<TypeEntity> symptomsList) {
        this.mSymptom = symptomsList;
        inflatSelectLayout();
    }

    @Override
    public void doStart(int funCode) {

    }

    @Override
    public void doComplete(int funCode) {

    }

    @Override
    public void doError(int funCode, CharSequence errorMsg) {

    }

    @Override
    public void onSubmitResult(String htmlString) {

    }

    /**
     * Inflates the picker stub and binds the scene grid and symptom tag layout; it returns early
     * until both lists are non-empty, since each picker needs its data.
     */
    private void inflatSelectLayout() {
        if (mSymptom == null || mSymptom.isEmpty() || mScene == null || mScene.isEmpty()) {
            return;
        }

        mSelectSceneSymtomLayout.inflate();
        mSceneLayout = (MesuredGridView) findViewById(R.id.scene_layout);
        mSymptomLayout = (TagFlowLayout) findViewById(R.id.symptom_layout);

        mSceneAdapter = new StateAdapter(mInflater, mScene);
        mSceneAdapter.setItemLayout(R.layout.design_scene_item_layout);
        mSceneLayout.setAdapter(mSceneAdapter);

        mSceneLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected scene is ignored, so a chosen scene cannot be
                // cleared, only replaced by another one.
                if (position == currentSceneSelectedIndex) {
                    return;
                }

                currentSceneSelectedIndex = position;
                mSceneAdapter.setSelectedIndex(position);
                mSceneAdapter.notifyDataSetChanged();
            }
        });

        mSymptomAdapter = new SymptorsAdapter(mInflater,mSymptom);
        mSymptomAdapter.setItemLayout(R.layout.design_symptom_item_layout);

        mSymptomLayout.setAdapter(mSymptomAdapter);

    }

    /**
     * Called only in history mode with a non-null record; it inflates the read-only stub and shows
     * the stored scene name and symptom tags.
     */
    private void inflatShowLayout(){
        mShowSceneSymtomLayout.inflate();
        mShowSceneTv = (TextView) findViewById(R.id.tv_show_scene);
        mShowSymptomLayout = (TagFlowLayout) findViewById(R.id.show_symptom_layout);
        mNoSymptomTv = (TextView) findViewById(R.id.tv_no_symptom);

        int sceneId = mRecord.getScene();
        // Scene ids of 0 or below are shown as "nothing" instead of being looked up.
        if (sceneId > 0) {
            mShowSceneTv.setText(Utils.getSceneNameById(sceneId));
        }else {
            mShowSceneTv.setText(StringUtils.getString(R.string.nothing));
        }

        String symptomIds = mRecord.getSymptom();

        // An empty symptom string hides the tag layout and shows the no-symptom text; otherwise
        // the stored string is turned back into ids for the display adapter.
        if (TextUtils.isEmpty(symptomIds)) {
            findViewById(R.id.tv_no_symptom).setVisibility(View.VISIBLE);
            mShowSymptomLayout.setVisibility(View.GONE);
            mNoSymptomTv.setVisibility(View.VISIBLE);
        }else {

            List<Integer> symptomIdList = Utils.symptomString2List(symptomIds);
            SymptomShowAdapter adapter = new SymptomShowAdapter(mInflater,symptomIdList);
            mShowSymptomLayout.setAdapter(adapter);
            mNoSymptomTv.setVisibility(View.GONE);
        }
    }

    /**
     * Plots exactly 12 points spread evenly across the recording, using one heart-rate value per
     * point; touch, zoom, the legend and the right axis are turned off, so the chart is display
     * only.
     */
    private void initHeartRateTrendChar(List<Integer> HRList) {

        mHeartRateTrendChart.getDescription().setEnabled(false);
        mHeartRateTrendChart.setPinchZoom(false);
        mHeartRateTrendChart.setTouchEnabled(false);
        mHeartRateTrendChart.setDrawGridBackground(false);
        mHeartRateTrendChart.setDrawGridBackground(false);
        mHeartRateTrendChart.setScaleEnabled(false);

        YAxis axisRight = mHeartRateTrendChart.getAxisRight();
        axisRight.setEnabled(false);
        Legend legend = mHeartRateTrendChart.getLegend();
        legend.setEnabled(false);

        YAxis axisLeft = mHeartRateTrendChart.getAxisLeft();
        // Fixed range 0 to 160 with 9 forced labels gives ticks every 20 bpm.
        axisLeft.setAxisMinimum(0f);
        axisLeft.setAxisMaximum(160f);
        axisLeft.setLabelCount(9,true);
        axisLeft.setDrawGridLines(false);
        axisLeft.setAxisLineColor(Color.WHITE);
        axisLeft.setTextColor(Color.WHITE);
        axisLeft.setGridLineWidth(1f);

        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int)value;
            }
        });

        XAxis xAxis = mHeartRateTrendChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10);
        xAxis.setCenterAxisLabels(false);
        xAxis.setLabelCount(12,true);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(Color.WHITE);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int)value + "s";
            }
        });

        long startTime = mRecord.getStartTime();
        long endTime = mRecord.getEndTime();
        // Seconds between points: a 60000 ms recording gives 60000/12/1000 = 5, so points sit at x
        // = 5, 10, ... 60. A recording shorter than 12 seconds gives 0, which places every point
        // at x = 0.
        int duration  = (int) (endTime - startTime) / 12 / 1000;//每几秒展示一个点

        ArrayList<Entry> values = new ArrayList<>();
        int listSize = HRList.size();
        for (int i = 0; i < 12; i++) {
            // Uses the first 12 samples only; a shorter list repeats its last value, so a 5-sample
            // list fills points 6 to 12 with the fifth sample.
            int hr = HRList.get(Math.min(i,listSize - 1));
            values.add(new Entry((i + 1) * duration, hr));
        }

        LineDataSet lineDataSet = new LineDataSet(values, StringUtils.getString(R.string.available_duration));
        initLineDataSet(lineDataSet,LineDataSet.Mode.LINEAR);

        LineData data = new LineData(lineDataSet);
        mHeartRateTrendChart.setData(data);
        mHeartRateTrendChart.invalidate();

        mHeartRateTrendChart.setVisibility(View.VISIBLE);

    }

    /**
     * Styles the data set with a light line and small solid circles and suppresses the value
     * labels; a null mode falls back to cubic Bézier, while the trend chart passes LINEAR.
     */
    private void initLineDataSet(LineDataSet lineDataSet, LineDataSet.Mode mode) {

        lineDataSet.setColor(Color.parseColor("#D2DBED"));
        lineDataSet.setCircleColor(Color.parseColor("#D2DBED"));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setDrawCircleHole(false);
        // Both overloads return empty text so no numbers are drawn above the points; the chart's
        // own labels come from the axis formatters instead.
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, int valsIndex, ViewPortHandler viewPortHandler) {
                return "";
            }

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        }else {
            lineDataSet.setMode(mode);
        }
    }
}
