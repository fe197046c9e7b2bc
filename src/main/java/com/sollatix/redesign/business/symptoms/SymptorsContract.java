/*
 * Defines the add-symptom screen. The presenter supplies occurrence states with icons, a symptom
 * list and a date-time picker, submits the event's parameters, and turns heart-rate values into
 * chart data. Each result goes to the view through the matching callback.
 */
package com.sollatix.redesign.business.symptoms;

import android.app.Activity;
import android.content.res.Resources;

import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.redesign.base.BasePresenter;
import com.sollatix.redesign.base.BaseView;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.EcgChartData;

import java.util.List;
import java.util.Map;

/**
 * @Desection Describe: 添加症状
 */

public interface SymptorsContract {

    interface View extends BaseView{

        /**
         * `stateLabels` and `stateResId` are parallel arrays of equal length. The implementation
         * throws instead of calling this when the lengths differ.
         */
        void onLoadResourceArray(String[] stateLabels, int[] stateResId, String[] sympotmLabels);

        void onOccurStates(List<TypeEntity> states);

        void OnOccurSymptoms(List<TypeEntity> symptoms);

        void onSubmitResult(String message);

        /**
         * In the implementation, `sampling` is the heartbeat computor's current index read after
         * the new value has been added.
         */
        void onAssemHeartaBeat(EcgChartData<HeartRateLine> heart, int sampling);
    }

    abstract class Presenter extends BasePresenter<SymptorsContract.View>{

        public abstract void loadResourceArray(Resources resources);

        public abstract void getOccurStates(Resources resources);

        public abstract void getOccurSymptoms();

        public abstract void submitSymptomEvent(Map<String, String> params);

        /**
         * Returns a picker that is already shown.
         */
        public abstract FixDateTimePicker showDatePicker(Activity activity);

        /**
         * Each call feeds one value into chart data that builds up across calls.
         */
        public abstract void assemHeartaBeat(int heartRate);
    }
}
