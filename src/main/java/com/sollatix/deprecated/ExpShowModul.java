/*
 * Data card that lists abnormal-event descriptions, one item per time slot. findView looks up the
 * container, and setData clears it, inflates a row through addAbrItem for each qualifying entry of
 * an Object[][] and hides the container when no entry qualifies; findView must have run before
 * setData.
 */
package com.sollatix.deprecated;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.ui.fragments.data.DataModul;

@Deprecated
public class ExpShowModul extends DataModul {
    public ExpShowModul(Context context) {
        super(context);
    }

    public ExpShowModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpShowModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpShowModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {

    }

    private LinearLayout abrDesContainer;

    @Override
    public void findView() {
        abrDesContainer = (LinearLayout) findViewById(R.id.abr_container);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_exception_layout;
    }

    /**
     * Each entry must hold Double values at 0, 2 and 3 and a String at 1, as the casts unbox them.
     * An entry is listed only when data[2] exceeds data[3], its type is neither 0 nor 1 and its
     * description is not empty.
     */
    public void setData(Object[][] datas) {
        abrDesContainer.removeAllViews();
        String point = StringUtils.getString(R.string.point);
        boolean hasRangerData = false;
        for (int i = 0, length = datas.length; i < length; i++) {
            Object[] data = datas[i];
            if ((double)data[2] - (double)data[3] <= 0) continue;
            int eventType = (int) (double) data[0];
            if (eventType == 0 || eventType == 1) continue;
            String abrDes = (String) data[1];
            if (TextUtils.isEmpty(abrDes)) continue;
            hasRangerData = true;
            // The label comes from the entry index: entry 3 gives "3" + point + "-4" + point.
            String subDes = i + point + "-" + (i + 1) + point;

            // StringUtils.replaceRangerString receives the description together with ",", "(" and
            // ")".
            abrDesContainer.addView(addAbrItem(subDes, StringUtils.replaceRangerString(abrDes, ",", "(", ")")));
        }
        abrDesContainer.setVisibility(hasRangerData ? VISIBLE : GONE);

    }

    private View addAbrItem(String timeRanger, String des) {
        // Inflated against this view without attaching, so its layout params fit here; setData
        // adds the row to the container.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.design_datacard_analysed_abrdes_item_layout, this, false);
        TextView time = (TextView) root.findViewById(R.id.occurTime);
        TextView eventDes = (TextView) root.findViewById(R.id.abrDes);
        time.setText(timeRanger);
        eventDes.setText(des);
        return root;
    }
}
