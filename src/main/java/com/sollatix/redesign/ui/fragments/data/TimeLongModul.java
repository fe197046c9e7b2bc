/*
 * Draws monitoring time as a stacked column chart, with each column split into a valid part and an
 * invalid part measured in minutes. findView fetches the chart and turns off its interaction.
 * setData builds one column from each pair of rows and labels the bottom axis in steps of two. The
 * deprecated update path starts two report requests through RetrofitManger: the first feeds
 * drawColumn and the second only logs when the summary is missing.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.chart.model.CoordinateAxis;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.column.Column;
import com.obdero.custom.chart.model.column.ColumnChartData;
import com.obdero.custom.chart.model.column.ColumnValue;
import com.obdero.custom.chart.view.ColumnChartView;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLongModul extends DataModul {
    private static final String TAG = "TimeLongModul";
    /**
     * Null until findView runs, and both drawing methods depend on it.
     */
    private ColumnChartView columnChartView;

    public TimeLongModul(Context context) {
        super(context);
    }

    public TimeLongModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLongModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeLongModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_timelong_layout;
    }

    @Override
    public void findView() {
        columnChartView = (ColumnChartView) findViewById(R.id.columnChartView);
        // Interaction is turned off, so the card only displays the chart.
        columnChartView.setInteractive(false);
    }

    @Override
    @Deprecated
    public void update(Date date, ReportEntity report) {
        // date and report must be non-null here.
        Logger.v(TAG, date.toString() + ",reportId = " + report.getRepId());
        // The chart is drawn only when this request succeeds; on error it is just logged and the
        // chart is left as it was.
        RetrofitManger.loadEcgDataInfo(report.getRepId(), new HttpResObserver<int[][]>() {
            @Override
            public void onRequestResult(int[][] datas) {
                drawColumn(datas);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, e);
                return true;
            }
        });
        RetrofitManger.loadReportData(report.getRepId(), new HttpResObserver<ReportDataEntity>() {
            @Override
            public void onRequestResult(ReportDataEntity reportDataEntity) {
                // Nothing from this result is drawn; a missing summary is only logged.
                if (reportDataEntity.getReportSummary() == null) {
                    Logger.v(TAG, "summaryEntity == null");
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, e);
                return true;
            }
        });
    }

    @Deprecated
    private void drawColumn(int[][] data) {
        ColumnChartData columnData = new ColumnChartData();
        List<Column> columns = new ArrayList<>();
        int count = data.length;
        for (int[] ints : data) {
            ColumnValue invalid = new ColumnValue(ints[1] / 60, ContextCompat.getColor(getContext(), R.color.color_invalid_duration));
            invalid.setFilled(true);
            invalid.setHasGradientToTransparent(false);
            ColumnValue valid = new ColumnValue(ints[0] / 60 - ints[1] / 60, ContextCompat.getColor(getContext(), R.color.color_valid_duration));
            valid.setFilled(true);
            valid.setHasGradientToTransparent(false);
            Column column = new Column(valid, invalid);
            column.setSubColumnSpace(0);
            column.setStrokeWidth(0);
            columns.add(column);
        }
        columnData.setColums(columns);
        columnData.setAlpha(false);
        columnData.setCount(count);
        columnData.setFillRatio(0.618f);
        CoordinateAxis bottomAxis = new CoordinateAxis();
        bottomAxis.setTextSize(8);
        bottomAxis.setModule(1);
        bottomAxis.setMaxLabelChars(2);
        bottomAxis.setTextColor(Color.parseColor("#FF999999"));
        // The loop runs to count inclusive, so count columns get count + 1 labels, 0 through
        // count.
        for(int i = 0; i <= count; i++) {
            CoordinateValue coordinateValue = new CoordinateValue();
            coordinateValue.setValue(i);
            coordinateValue.setLable(i + "");
            bottomAxis.addValue(coordinateValue);
        }
        CoordinateAxis leftAxis = new CoordinateAxis();
        leftAxis.setHasSeparationLine(false);
        leftAxis.setTextColor(Color.parseColor("#FF999999"));
        leftAxis.setCoorCount(7);
        leftAxis.setTextSize(8);
        leftAxis.setMaxLabelChars(3);
        leftAxis.setHasLines(true);
        leftAxis.setDashLine(true);

        columnData.setBottomAxis(bottomAxis);
        columnData.setLeftAxis(leftAxis);
        columnChartView.setChartData(columnData);
        // Unlike setData, this viewport uses 60 and the raw row count.
        columnChartView.setCurrentCoorport(new Coordinateport(0,60,count,0));
    }

    /**
     * Rows are read in pairs, data[i] and data[i + 1], so the array needs an even length. Indexes
     * 2 and 3 of each row must hold Doubles for the casts. Example: pair totals 3000 + 1200 with
     * invalid 600 + 300 give invalid 900 s = 15 min and valid 4200 - 900 = 3300 s = 55 min.
     */
    public void setData(Object[][] data) {
        if (data == null) {
            Logger.w(TAG, "setData()called with null datas.");
            // Null is treated as an empty array, which gives no columns, a count of 0 and a single
            // axis label.
            data = new Object[0][0];
        }
        int length = data.length;

        ColumnChartData columnData = new ColumnChartData();
        List<Column> columns = new ArrayList<>();

        for (int i = 0; i < length; i+=2) {
            Object[] real = data[i];
            Object[] raw = data[i + 1];
            double invalidSecondSum = (double) real[3] + (double) raw[3];
            // Index 2 includes invalid time, so the invalid sum is subtracted to leave only the
            // valid part.
            double validSecondSum = (double) real[2] + (double) raw[2] - invalidSecondSum;
            ColumnValue invalid = new ColumnValue((float) (invalidSecondSum / 60), ContextCompat.getColor(getContext(), R.color.color_invalid_duration));
            invalid.setFilled(true);
            invalid.setHasGradientToTransparent(false);
            ColumnValue valid = new ColumnValue((float) (validSecondSum / 60), ContextCompat.getColor(getContext(), R.color.color_valid_duration));
            valid.setFilled(true);
            valid.setHasGradientToTransparent(false);
            Column column = new Column(valid, invalid);
            column.setSubColumnSpace(0);
            column.setStrokeWidth(0);
            columns.add(column);
        }
        columnData.setColums(columns);
        columnData.setAlpha(false);
        // One column for each pair, e.g. 48 rows give 24 columns.
        columnData.setCount(length / 2);
        columnData.setFillRatio(0.618f);
        CoordinateAxis bottomAxis = new CoordinateAxis();
        bottomAxis.setTextSize(8);
        bottomAxis.setModule(1);
        bottomAxis.setTextColor(Color.parseColor("#FF999999"));
        // Label i reads i * 2 because each column covers two rows, so 24 columns are labelled 0,
        // 2, ... 48.
        for(int i = 0; i <= length / 2; i++) {
            CoordinateValue coordinateValue = new CoordinateValue();
            coordinateValue.setValue(i);
            coordinateValue.setLable(i * 2 + "");
            bottomAxis.addValue(coordinateValue);
        }
        CoordinateAxis leftAxis = new CoordinateAxis();
        leftAxis.setHasSeparationLine(false);
        leftAxis.setTextColor(Color.parseColor("#FF999999"));
        leftAxis.setCoorCount(5);
        leftAxis.setTextSize(8);
        leftAxis.setHasLines(false);
        leftAxis.setDashLine(false);

        columnData.setBottomAxis(bottomAxis);
        columnData.setLeftAxis(leftAxis);
        columnChartView.setChartData(columnData);
        // The viewport is built from 120 and the column count, where drawColumn uses 60 and the
        // row count.
        columnChartView.setCurrentCoorport(new Coordinateport(0,120, length / 2, 0));
    }
}
