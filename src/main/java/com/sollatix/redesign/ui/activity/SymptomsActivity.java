/*
 * Records a symptom event: the user picks one current state, one or more symptom tags, an
 * occurrence time and an optional remark, then submits. The activity is the view half of a
 * presenter contract. startWork asks the presenter for states and symptoms, and the presenter's
 * callbacks build the grid and tag adapters. Submit packs the choices into request parameters for
 * the presenter, whose result callback shows a toast and closes the screen. Real-time heart-rate
 * broadcasts are also forwarded to the presenter.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.redesign.base.BaseContractActivity;
import com.sollatix.redesign.business.symptoms.SymptorsContract;
import com.sollatix.redesign.business.symptoms.SymptorsPresenterImpl;
import com.sollatix.redesign.ui.adapter.symptors.StateAdapter;
import com.sollatix.redesign.ui.adapter.symptors.SymptorsAdapter;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.widget.CellEachView;
import com.obdero.custom.widget.MesuredGridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 症状管理
 */
public class SymptomsActivity extends BaseContractActivity<SymptorsContract.Presenter, SymptorsContract.View> implements SymptorsContract.View, FixDateTimePicker.OnYearMonthDayTimePickListener {
    private static final String TAG = "SymptomsActivity";
    private MesuredGridView currentStateGridView;
    private StateAdapter stateAdapter;
    /**
     * Index of the chosen state in the state grid; -1 means none is chosen yet, and that blocks
     * submission.
     */
    private int currentStateSelectedIndex = -1;

    private TagFlowLayout abnormalTypeTfl;
    private CellEachView symptorsDate;
    private LayoutInflater mInflater;
    private List<TypeEntity> symptoms;
    /**
     * Scratch set for the tag listener. It is non-empty only while the tag marked normal is
     * selected, and then it holds just that tag's index.
     */
    private Set<Integer> selects = new HashSet<>();
    private EditText abnormalMark_et;

    /**
     * Reads the heart rate from each matching broadcast, passing -1 when the extra is missing, and
     * hands it to the presenter; this screen's onAssemHeartaBeat callback does nothing with the
     * result.
     */
    private final FFIntentTask heartBeatIntentTask = (Intent intent) -> {
        mPresenter.assemHeartaBeat(intent.getIntExtra("realTime_heartRate", -1));
    };

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_symptoms_layout;
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(SymptomsActivity.this, R.color.white);
    }

    @Override
    public void findView() {
        currentStateGridView = findViewById(R.id.currentState_grid);
        abnormalTypeTfl = findViewById(R.id.unwellSymptors_tfl);
        symptorsDate = findViewById(R.id.symptors_date);

        setTopTitle(getString(R.string.add_symptoms));
        setOverflowShow(getString(R.string.history_sympyoms));
        setTopTitleColor(ContextCompat.getColor(SymptomsActivity.this, R.color.one_level_color));
        setOverflowShowColor(ContextCompat.getColor(SymptomsActivity.this, R.color.btn_normal_color));
        findViewById(R.id.kboverflow_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toHistorySymptomsActivity(mContext);
            }
        });

        abnormalMark_et = findViewById(R.id.abnormalMark_et);
        abnormalTypeTfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                TypeEntity entity = symptoms.get(position);
                // Choosing the normal tag toggles its flag. When the flag becomes checked, the
                // layout selection is reset to that tag alone, so normal excludes every other
                // symptom.
                if (entity.isNormal()) {
                    entity.setChecked(!entity.isChecked());
                    selects.clear();
                    if (entity.isChecked()) {
                        selects.add(position);
                        abnormalTypeTfl.getAdapter().setSelectedList(selects);
                    }
                } else {
                    // Choosing any other tag while normal is the remembered choice unchecks normal
                    // and makes the clicked tag the only selection. The set is then emptied, so
                    // later clicks on other tags skip this branch.
                    if (selects.size() == 1) {
                        TypeEntity normalSY = symptoms.get(selects.iterator().next());
                        normalSY.setChecked(false);
                        selects.clear();
                        selects.add(position);
                        abnormalTypeTfl.getAdapter().setSelectedList(selects);
                        selects.clear();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void startWork() {
        mInflater = LayoutInflater.from(mContext);
        // The time cell starts at today's date and time, so a submit works without opening the
        // picker.
        symptorsDate.setSubText(FFDateUtils.getTodayDateTime());
        // Both requests answer through onOccurStates and OnOccurSymptoms, which create the
        // adapters that the listeners and packageParams read. The symptoms field stays null until
        // the second callback arrives.
        mPresenter.getOccurStates(getResources());
        mPresenter.getOccurSymptoms();
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // Adds the real-time heart-rate action, bound to heartBeatIntentTask, to whatever entries
        // the base class passed in.
        broadcastEntityList.add(new FFBaseBroadcastEntity("com.zenihealth.sollatix.REALTIME_HEARTBEAT", heartBeatIntentTask));
        return broadcastEntityList;
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.symptors_date:
                mPresenter.showDatePicker(SymptomsActivity.this).setOnDateTimePickListener(this);
                break;
            case R.id.submit:
                // Checks run in this order: a state, at least one symptom tag, a non-empty time,
                // and then a remark when an other-type symptom is chosen. The first failed check
                // shows its toast and nothing is sent.
                if (currentStateSelectedIndex == -1) {
                    showToast(StringUtils.getString(R.string.click_select_state));
                    return;
                }
                if (abnormalTypeTfl.getSelectedList() == null || abnormalTypeTfl.getSelectedList().size() == 0) {
                    showToast(StringUtils.getString(R.string.click_select_symptom));
                    return;
                }
                if (TextUtils.isEmpty(symptorsDate.getCellSubText())) {
                    showToast(StringUtils.getString(R.string.input_occur_time));
                    return;
                }
                Set<Integer> selected = abnormalTypeTfl.getSelectedList();
                if (!checkOther(selected)) {
                    showToast(StringUtils.getString(R.string.abnormal_added));
                } else {
                    Map<String, String> params = packageParams(selected);
                    mPresenter.submitSymptomEvent(params);
                }
                break;
        }
    }

    /**
     * Returns false only when a selected symptom is of the other type and the remark box is empty.
     * The loop stops at the first other-type symptom it meets, and a selection with none of them
     * passes.
     */
    private boolean checkOther(Set<Integer> selected) {
        for (Integer index : selected) {
            if (symptoms.get(index).isOther()) {
                if (TextUtils.isEmpty(abnormalMark_et.getText().toString())) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    private Map<String, String> packageParams(Set<Integer> selected) {
        Map<String, String> params = new HashMap<>();
        params.put("en.eventTime", symptorsDate.getCellSubText());
        params.put("en.eventDesc", abnormalMark_et.getText().toString());
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            // Indices outside the loaded symptom list are skipped rather than failing.
            if (i < symptoms.size() && i >= 0) {
                sb.append(symptoms.get(i).getCodeId()).append(",");
            }
        }
        // Drops the trailing comma: code ids 5 and 9 build "5,9," and become "5,9". Their order
        // follows HashSet iteration, not tag order. From here on, the local String named symptoms
        // hides the field.
        String symptoms = sb.substring(0, sb.lastIndexOf(","));
        params.put("symIds", symptoms);
        // currentStateSelectedIndex is not -1 here, because submit checked it before calling this
        // method.
        TypeEntity state = stateAdapter.getItem(currentStateSelectedIndex);
        params.put("en.poseId", String.valueOf(state.getCodeId()));
        return params;
    }

    @Override
    public void onOccurStates(List<TypeEntity> states) {
        // A new adapter replaces any earlier one. The selection index changes only when a
        // different cell is tapped, so tapping the chosen state again causes no redraw.
        stateAdapter = new StateAdapter(mInflater, states);
        currentStateGridView.setAdapter(stateAdapter);
        currentStateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != currentStateSelectedIndex) {
                    currentStateSelectedIndex = position;
                    stateAdapter.setSelectedIndex(position);
                    stateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void OnOccurSymptoms(List<TypeEntity> symptoms) {
        // The list is stored because the tag listener, checkOther and packageParams look symptoms
        // up in it by tag position.
        this.symptoms = symptoms;
        SymptorsAdapter adapter = new SymptorsAdapter(mInflater, symptoms);
        abnormalTypeTfl.setAdapter(adapter);
    }

    @Override
    public void onSubmitResult(String result) {
        showToast(result);
        finish();
    }

    @Override
    public void doStart(int funCode) {

    }

    @Override
    public void doComplete(int funCode) {

    }

    @Override
    public void doError(int funCode, CharSequence errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
        // Builds the time text as year-month-day hour:minute from the picker's strings as given;
        // packageParams sends this text as en.eventTime.
        symptorsDate.setSubText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
    }

    @Override
    public void onAssemHeartaBeat(EcgChartData<HeartRateLine> data, int pos) {

    }

    @Override
    public void onLoadResourceArray(String[] states, int[] res, String[] symptoms) {

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public SymptorsContract.Presenter newPInstance() {
        // Supplies the presenter that the contract base class pairs with the view returned by
        // newVInstance, which is this activity.
        return SymptorsPresenterImpl.newInstance();
    }

    @Override
    public SymptorsContract.View newVInstance() {
        return this;
    }

}
