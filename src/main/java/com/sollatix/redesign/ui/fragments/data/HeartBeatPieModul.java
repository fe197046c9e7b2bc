/*
 * Shows how rows of heart rate data spread over six rate bands as a 3D pie chart, counting each
 * row by its third column.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.util.AttributeSet;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.widget.Pie3dChart;

public class HeartBeatPieModul extends DataModul {

    private static final String TAG = "BeatTypeModul";
    private Pie3dChart pie3dChart;

    public HeartBeatPieModul(Context context) {
        super(context);
    }

    public HeartBeatPieModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartBeatPieModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeartBeatPieModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {

    }

    @Override
    public void findView() {
        pie3dChart = findViewById(R.id.beatPie3dChart);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analysed_beatpie_layout;
    }

    public void setData(long[][] hrs){
        // Null input is treated as no rows, so every band gets a count of zero.
        if (hrs == null) {
            Logger.w(TAG,"setData()called error.");
            hrs = new long[0][0];
        }
        final int LEN = hrs.length;
        int low40Count = 0,between40and60Count = 0,between60and100Count = 0,between100and160Count = 0,between160and200Count = 0,high200Count = 0;
        for(int i = 0;i < LEN; i++){
            long[] row = hrs[i];
            // Bands are half-open: below 40, 40–59, 60–99, 100–159, 160–199, and 200 or more. Rows
            // with 0 or a negative value are skipped; for example, values 35, 72, 0 and 210 give
            // [1, 0, 1, 0, 0, 1].
            if (row[2] > 0) {
                if (row[2] < 40) {
                    low40Count++;
                }else if(row[2] < 60) {
                    between40and60Count++;
                }else if(row[2] < 100){
                    between60and100Count++;
                }else if(row[2] < 160){
                    between100and160Count++;
                }else if(row[2] < 200){
                    between160and200Count++;
                }else {
                    high200Count++;
                }
            }
        }
        Logger.v(TAG,"low40Count = "+low40Count+",between40and60Count = "+between40and60Count+",between60and100Count = "+between60and100Count
                        + ",between60and100Count = "+between60and100Count+",between100and160Count = "+between100and160Count+",between160and200Count = "+between160and200Count
                        +",high200Count = "+high200Count);
        // Passes raw counts, not percentages, in band order from lowest to highest.
        pie3dChart.setPercent(new int[]{low40Count,between40and60Count,between60and100Count,between100and160Count,between160and200Count,high200Count});
    }

}
