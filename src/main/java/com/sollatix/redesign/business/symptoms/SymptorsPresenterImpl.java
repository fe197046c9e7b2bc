/*
 * Presenter for the add-symptom screen. State icons come from the resource array chosen by
 * `sceneRes`, with -1 meaning the default `currentStateIconResId`. That array must have exactly as
 * many entries as the state labels, whether they come from resources or the server. Server lists
 * are fetched by type code and sent on only while a view is attached. The presenter also builds a
 * bottom-anchored date-time picker and keeps one heartbeat computor, so successive beats build on
 * each other.
 */
package com.sollatix.redesign.business.symptoms;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.common.TypedValueCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;
import com.obdero.custom.chart.deprecated.RealTimeHeartbeatComputor;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * @Desection Describe: 添加症状
 */

public class SymptorsPresenterImpl extends SymptorsContract.Presenter {

    private static final String TAG = "SymptorsPresenterImpl";

    /**
     * -1 is the sentinel for the default icon array. `setSceneRes` replaces it, and that affects
     * later loads.
     */
    private int sceneRes = -1;




    private SymptorsPresenterImpl(){
    }

    public static SymptorsPresenterImpl newInstance(){
        return new SymptorsPresenterImpl();
    }

    /**
     * Android 原本提供TypedArray 的必要性：
     * 在android中有一些自定义样式（style），
     * 继承了某个base的进行稍加修改后就可以比如说textview.style，button.style，
     * 那么这些style一般的属性可以通过attrs获得，但是有一些直接在android中独立的一些属性，
     * 通过attrs是获得不到的，这时候TypedArray就发挥作用了，就可以直接通过resource的id来获得这些属性。
     *
     * 资源数组获取类型数组，步骤如下：
     * 1、调用Resources的`obtainTypedArray(id)`获得指定数组的TypedArray
     * 2、使用TypedArray获得数组长度， `length()`
     * 3、使用TypedArray获得特定索引的值， `getResourceId(index, default)`/`getDrawable(index)`...
     * 4、使用完毕后调用 `recycle()` 回收使用内存
     */
    @Deprecated
    @Override
    public void loadResourceArray(Resources resources) {

        String[] stateLabels = resources.getStringArray(R.array.currentState);

        int res = sceneRes;
        if (res == -1)
            res = R.array.currentStateIconResId;
        TypedArray typedArray = resources.obtainTypedArray(res);
        int len = typedArray.length();
        // For example, five labels and four icons throw here. The array is recycled first so the
        // exception does not leak it.
        if (stateLabels.length != len){
            typedArray.recycle();
            throw new IllegalStateException(StringUtils.getString(R.string.res_len_unValid));
        }

        int[] stateResId;
        try{
            stateResId = new int[len];
            for (int i = 0; i < len; i++) {
                // An entry that is not a resource reference yields 0.
                stateResId[i] = typedArray.getResourceId(i, 0);
            }
        } finally {
            // Recycled in `finally`, so the array is released even if reading an entry throws.
            typedArray.recycle();
        }

        String[] symptoms = resources.getStringArray(R.array.unwellSymptors);

        // Resources are read even without a view, but the result is then discarded.
        if (!checkViewNull())
            mView.onLoadResourceArray(stateLabels, stateResId, symptoms);
    }

    /**
     * 获取发生状况
     */
    @Override
    public void getOccurStates(final Resources resources) {

        // `CD212` is the type code for occurrence states, and the observer gets code 6.
        RetrofitManger.getTypeNameByTypeNo("CD212", new HttpResObserver<List<TypeEntity>>(mView, 6) {

            @Override
            public void onRequestResult(List<TypeEntity> typeEntities) {
                // Checked before `obtainTypedArray`, so a detached view costs no resource work.
                if (checkViewNull())
                    return;

                int resId = sceneRes;
                if (resId == -1)
                    resId = R.array.currentStateIconResId;
                TypedArray typedArray = resources.obtainTypedArray(resId);
                int len = typedArray.length();

                // The server's entry count must equal the icon count. A mismatch recycles the
                // array and then throws inside the callback.
                if (typeEntities.size() != len){
                    typedArray.recycle();
                    throw new IllegalStateException(StringUtils.getString(R.string.res_len_unValid));
                }

                try {

                    for (int i = 0; i < len; i++) {

                        TypeEntity entity = typeEntities.get(i);
                        // Icons are matched to entities by position in server order, and the list
                        // is changed in place before being handed to the view.
                        entity.setIconResId(typedArray.getResourceId(i, 0));
                    }
                } finally {
                    typedArray.recycle();
                }

                mView.onOccurStates(typeEntities);
            }
        });
    }

    /**
     * 获取发生症状
     */
    @Override
    public void getOccurSymptoms() {

        RetrofitManger.getTypeNameByTypeNo("CD203", new HttpResObserver<List<TypeEntity>>(mView,6) {

            @Override
            public void onRequestResult(List<TypeEntity> typeEntities) {
                if (checkViewNull())
                    return;

                mView.OnOccurSymptoms(typeEntities);

            }
        });
    }

    /**
     * 提交症状生成的事件
     * @param params
     */
    @Override
    public void submitSymptomEvent(Map<String, String> params) {

        // The response body is ignored; only success matters, and the observer gets code 20.
        RetrofitManger.submitEvent(params, new HttpResObserver<Object>(mView,20) {

            @Override
            public void onRequestResult(Object o) {
                if (checkViewNull())
                    return;

                // The view gets a fixed success string from resources, not server text.
                mView.onSubmitResult(StringUtils.getString(R.string.submit_success));
            }
        });
    }

    /**
     * 显示时间选择适配器
     * @param activity
     */
    @Override
    public FixDateTimePicker showDatePicker(Activity activity) {

        // The zone is fixed at UTC+8, so the range and the preselected time follow that offset,
        // not the device's. `Calendar.MONTH` is zero-based, hence the `+ 1` when preselecting.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = calendar.get(Calendar.YEAR);

        FixDateTimePicker dateTimePicker = new FixDateTimePicker(activity, 3);
        // With current year Y, the range runs from Y-5, January 1, to Y+5, December 31.
        dateTimePicker.setDateRangeStart(year - 5, 1, 1);
        dateTimePicker.setDateRangeEnd(year + 5, 12, 31);
        dateTimePicker.setTimeRangeStart(0,0);
        dateTimePicker.setTimeRangeEnd(23, 59);
        dateTimePicker.setWeightEnable(true);
        dateTimePicker.setWheelModeEnable(true);

        dateTimePicker.setAnimationStyle(R.style.pickerStyle);


        // Set Item
        dateTimePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        // 设置弹窗的宽
        Window window = dateTimePicker.getWindow();
        // Padding is cleared on the decor view so that the width set below can fill the screen
        // edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        // The picker is anchored at the bottom and sized to `AutoSizeConfig`'s screen width, with
        // height wrapping its content.
        lp.width = AutoSizeConfig.getInstance().getScreenWidth();
        window.setAttributes(lp);

        // The `int` cast drops any fractional part of the converted size.
        final int textSize = (int) TypedValueCompat.applyDimension(7.0F, activity);
        dateTimePicker.setTextSize(textSize);
        dateTimePicker.show();

        return dateTimePicker;
    }

    /**
     * This is one instance per presenter, so state carries over between `assemHeartaBeat` calls.
     */
    private RealTimeHeartbeatComputor heartbeatComputor = RealTimeHeartbeatComputor.newInstance();
    @Override
    public void assemHeartaBeat(int heartbeat) {

        if (!checkViewNull()){
            // Java evaluates arguments left to right, so `assem` runs before `getCurrentIndex` and
            // the index includes this beat.
            mView.onAssemHeartaBeat(heartbeatComputor.assem(heartbeat), heartbeatComputor.getCurrentIndex());
        }
    }

    /**
     * Takes effect on the next `loadResourceArray` or `getOccurStates` result, and passing -1
     * restores the default icon array.
     */
    public void setSceneRes(int resId) {
        sceneRes = resId;
    }
}
