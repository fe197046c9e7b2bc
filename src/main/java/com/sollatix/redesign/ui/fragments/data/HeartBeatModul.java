/*
 * Draws a heart rate trend card for a report. update fetches rows for the report id, plots them
 * and reports success or failure to dataObservable. drawChart groups rows into 72 slots by their
 * second column, plots per-slot maximum, minimum and average lines, and then sizes the vertical
 * range from the highest maximum. setData plots rows handed in directly, without fetching or
 * reporting.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.LineChartData;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.view.HeartRateTrendChartView;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HeartBeatModul extends DataModul{
    private static final String TAG = "HeartBeatModul";

    private HeartRateTrendChartView mTrendView;

    /**
     * Formats times as hours and minutes in the device locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HeartBeatModul(Context context) {
        super(context);
    }

    public HeartBeatModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartBeatModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeartBeatModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {
    }

    @Override
    public void findView() {
        mTrendView = findViewById(R.id.lineChartView);
        // The chart only displays data; user interaction is switched off.
        mTrendView.setInteractive(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_heartbeat_layout;
    }

    @Override
    public void update(Date date, ReportEntity report) {
        Logger.v(TAG,date.toString()+",reportId = "+report.getRepId());
        // Each row needs at least five values for drawChart. The first column of the first and
        // last rows is read as a millisecond time for drawStartStopTime.
        RetrofitManger.loadHrData(report.getRepId(),new HttpResObserver<long[][]>() {
            @Override
            public void onRequestResult(long[][] result) {
                Logger.d(TAG,"len = "+result.length);
                // Any exception while plotting, such as reading result[0] of an empty array, is
                // shown as a toast and reported as a failed load.
                try {
                    drawChart(result);
                    drawStartStopTime(result[0][0],result[result.length-1][0]);
                    dataObservable.feedback(HeartBeatModul.this,true,"");
                }catch (Exception e){
                    ToastUtils.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    Logger.e(TAG, e);
                    dataObservable.feedback(HeartBeatModul.this,false,"");
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable){
                Logger.e(TAG,throwable);
                ToastUtils.makeText(getContext(),throwable.message,Toast.LENGTH_SHORT).show();
                dataObservable.feedback(HeartBeatModul.this,false,"");
                return true;
            }
        });
    }

    /**
     * Null or empty input becomes an empty array, which gives a chart with every point at 0 and
     * the 100 top range.
     */
    public void setData(long[][] result){
        if (result == null || result.length == 0) {
            Logger.w(TAG,"setData()called with null result.");
            result = new long[0][0];
        }
        drawChart(result);
    }

    private void drawStartStopTime(long start,long end){
        new SpanUtils(getContext())
                .append(format.format(new Date(start)))
                .append(" ~ ")
                .append(format.format(new Date(end)));
    }

    private void drawChart(long[][] result){
        if (result == null) {
          return;
        }
        LineChartData data = new LineChartData();
        CoordinateAxis leftAxis = new CoordinateAxis();
        leftAxis.setMaxLabelChars(3);
        leftAxis.setHasLines(true);
        leftAxis.setHasSeparationLine(false);
        leftAxis.setLineColor(Color.LTGRAY);
        leftAxis.setTextColor(Color.parseColor("#FF999999"));
        leftAxis.setTextSize(8);
        CoordinateAxis bottomAxis = new CoordinateAxis();
        bottomAxis.setMaxLabelChars(2);
        bottomAxis.setTextColor(Color.parseColor("#FF999999"));
        bottomAxis.setTextSize(8);
        bottomAxis.setModule(6);
        // One point per slot, each starting at 0, so slots without rows plot as 0.
        PointValue[] maxPointValues = new PointValue[72],minPointValues = new PointValue[72],avgPointValues = new PointValue[72];
        // The 73 axis values 0..72 mark slot edges. Labels are i/3, so three slots share a label;
        // for example, slots 3, 4 and 5 all show 1.
        for (int i = 0; i <= 72; i++) {//添加底部坐标轴的值.
            CoordinateValue bottomAxisValue = new CoordinateValue();
            bottomAxisValue.setLable(i / 3 + "");
            bottomAxisValue.setValue(i);
            bottomAxis.addValue(bottomAxisValue);
            if(i != 72){//创建默认的点集合
                maxPointValues[i] = new PointValue(i, 0f);
                minPointValues[i] = new PointValue(i, 0f);
                avgPointValues[i] = new PointValue(i, 0f);
            }
        }
        // sumhr, minhr, maxhr and cnt collect the current run of rows in slot lasthod, and maxhr2
        // tracks the highest per-slot maximum for the axis range.
        int hod,sumhr = 0,minhr = Integer.MAX_VALUE,maxhr = Integer.MIN_VALUE,lasthod = -1,cnt = 0,sumcnt = 0,minhr2 = Integer.MAX_VALUE,maxhr2 = 0;
        //maxhr2 and minhr2 comes from maxhr and minhr.
        for (long[] re : result) {
            // The cast binds before the division, so column 1 divided by 20 gives the slot; for
            // example, 65 goes to slot 3. Column 2 is averaged, column 3 gives the minimum and
            // column 4 the maximum.
            hod = (int) re[1] / 20;
            if(lasthod == -1) lasthod = hod;
            if (lasthod == hod) {
                sumhr += (int)re[2];
                minhr = (int)Math.min(re[3], minhr);
                maxhr = (int)Math.max(maxhr,re[4]);
                cnt++;
            }else {
                if (cnt > 0) {
                    // Integer division: rows of 70 and 81 in one slot give an average of 75.
                    avgPointValues[lasthod].setCoorY(sumhr / cnt);
                    minPointValues[lasthod].setCoorY(minhr);
                    maxPointValues[lasthod].setCoorY(maxhr);
                    maxhr2 = Math.max(maxhr2, maxhr);
                    minhr2 = Math.min(minhr2, minhr);
                }
                sumhr = (int)re[2];
                minhr = (int)re[3];
                maxhr = (int)re[4];
                lasthod = hod;
                cnt = 1;
            }
            sumcnt++;
        }
        // The last run is never closed inside the loop, so it is written out here.
        if (sumcnt > 0 && cnt > 0) {
            avgPointValues[lasthod].setCoorY(sumhr / cnt);
            minPointValues[lasthod].setCoorY(minhr);
            maxPointValues[lasthod].setCoorY(maxhr);
            maxhr2 = Math.max(maxhr2, maxhr);
            minhr2 = Math.min(minhr2, minhr);
        }
        Line maxLine = new Line(maxPointValues);
        maxLine.setStrokeWidth(1);
        maxLine.setFilled(false);
        maxLine.setFilledBelow(false);
        maxLine.setGradientColor(new int[]{Color.WHITE,Color.WHITE});
        maxLine.setStrokeColor(ContextCompat.getColor(getContext(),R.color.color_maxhr));
        Line minLine = new Line(minPointValues);
        minLine.setStrokeWidth(1);
        minLine.setFilled(false);
        minLine.setFilledBelow(true);
        minLine.setGradientColor(new int[]{Color.WHITE,Color.WHITE});
        minLine.setStrokeColor(ContextCompat.getColor(getContext(),R.color.color_minhr));
        Line avgLine = new Line(avgPointValues);
        avgLine.setStrokeWidth(1);
        avgLine.setFilled(false);
        data.addValueContainers(new Line[]{maxLine,minLine,avgLine});
        avgLine.setStrokeColor(ContextCompat.getColor(getContext(),R.color.color_avghr));
        data.setLeftAxis(leftAxis);
        data.setBottomAxis(bottomAxis);
        mTrendView.setChartData(data);
        // Rounds the highest maximum up past the next ten, then to a fixed range with a matching
        // coordinate count. For example, 128 becomes 130 and then 150 with 4; exactly 100 becomes
        // 110 and then 150; no data leaves maxhr2 at 0, giving 10 and then 100.
        int coorportMax = (maxhr2 / 10 + 1) * 10;
        if (coorportMax <= 100) {
            coorportMax = 100;
            leftAxis.setCoorCount(6);
        }else if(coorportMax <= 150){
            coorportMax = 150;
            leftAxis.setCoorCount(4);
        }else if(coorportMax <= 200){
            coorportMax = 200;
            leftAxis.setCoorCount(5);
        }else if(coorportMax <= 250){
            coorportMax = 250;
            leftAxis.setCoorCount(6);
        }else if(coorportMax <= 300){
            coorportMax = 300;
            leftAxis.setCoorCount(7);
        }else {
            coorportMax = 350;
            leftAxis.setCoorCount(8);
        }
        // Viewport built from 0, the rounded maximum and the 72 slots.
        mTrendView.setCurrentCoorport(new Coordinateport(0,coorportMax,72,0));
    }

}
