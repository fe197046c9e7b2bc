/*
 * Fills a ColumnChartView with random sample data for a test screen. onCreate builds twelve
 * columns, each holding one filled value between 5 and 15 with a color from ChartUtils.pickColor,
 * and passes them to the chart with a count of 12. The activity implements CancelAdapt, so
 * AndroidAutoSize leaves its sizes unscaled.
 */
package com.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sollatix.demo.R;
import com.obdero.custom.chart.model.column.Column;
import com.obdero.custom.chart.model.column.ColumnChartData;
import com.obdero.custom.chart.model.column.ColumnValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.ColumnChartView;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class TestActivity extends AppCompatActivity implements CancelAdapt {

    private final static String TAG = "seeker-bluetooth";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_layout);

        ColumnChartView chartView = findViewById(R.id.columnChartView);

        List<Column> columns = new ArrayList<>();
        for(int i=0;i<12;i++){
            List<ColumnValue> values = new ArrayList<>();
            // Runs once, so each column holds exactly one value.
            for(int k=0;k<1;k++){
                // Math.random gives a value in [0, 1), so this gives a value in [5, 15): for
                // example 0.3 becomes 8.
                float value = (float)(Math.random()*10+5);
                ColumnValue columnValue = new ColumnValue(value, ChartUtils.pickColor());
                columnValue.setFilled(true);
                values.add(columnValue);
            }

            Column column = new Column(values);

            column.setStrokeWidth(1.5f);
            columns.add(column);

        }

        ColumnChartData columnChartData = new ColumnChartData(columns);
        columnChartData.setAlpha(false);
        // Matches the twelve columns built above; changing the loop bound without this leaves the
        // two out of step.
        columnChartData.setCount(12);

        chartView.setChartData(columnChartData);


    }
}
