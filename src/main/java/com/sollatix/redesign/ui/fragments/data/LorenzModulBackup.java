/*
 * Plots integer pairs as a scatter chart inside a data card. firstInit builds the label and grid
 * paints, and findView binds the chart. The axes built on the first data take those paints, so
 * both must run before setData. setData converts rows into chart points in initChartData through
 * an RxJava chain, then posts the result to the chart view. setVisible forwards visibility and
 * pause or resume to the same chart.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.albetra.luckychart.charts.ScatterChartView;
import com.albetra.luckychart.model.ChartAxis;
import com.albetra.luckychart.model.CoorValue;
import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.model.PointValue;
import com.albetra.luckychart.model.chartdata.ScatterChartData;
import com.albetra.luckychart.model.container.PointContainer;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.common.TypedValueCompat;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class LorenzModulBackup extends DataModul {
    private static final String TAG = "LorenzModul";

    /**
     * Bound in findView; its current chart data is what initChartData reuses and updates on each
     * call.
     */
    private ScatterChartView lorenzRRView;


    /**
     * Shared by both axes: coorPaint draws tick labels and majorPaint draws the major grid lines.
     */
    private Paint coorPaint;
    private Paint majorPaint;

    public LorenzModulBackup(Context context) {
        super(context);
    }

    public LorenzModulBackup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LorenzModulBackup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LorenzModulBackup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analys_lorenz_layout;
    }

    @Override
    public void firstInit(Context context) {
        coorPaint = new Paint();
        coorPaint.setAntiAlias(true);
        // The size 8 and stroke 0.5 go through TypedValueCompat.applyDimension with the context
        // rather than being used as raw pixels.
        coorPaint.setTextSize(TypedValueCompat.applyDimension(8, getContext()));
        coorPaint.setColor(0xff999999);


        majorPaint = new Paint();
        majorPaint.setAntiAlias(true);
        majorPaint.setColor(0xffb1b1b1);
        majorPaint.setStrokeWidth(TypedValueCompat.applyDimension(0.5f, getContext()));
    }

    @Override
    public void findView() {
        lorenzRRView = (ScatterChartView) findViewById(R.id.lorenzRR);
        // Touch is turned off, so the chart only displays data.
        lorenzRRView.setTouchable(false);
    }

    /**
     * Resumes the chart when shown and pauses it when hidden; does nothing if findView has not
     * bound the chart yet.
     */
    public void setVisible(boolean visible) {
        if (lorenzRRView != null) {
            lorenzRRView.setVisible(visible);
            if (visible) {
                lorenzRRView.onResume();
            } else {
                lorenzRRView.onPause();
            }
        }
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(int[][] data) {
        // A null array becomes an empty one, so the chart is given zero points instead of the call
        // failing.
        if (data == null) {
            Logger.w(TAG, "setData()called error.");
            data = new int[0][0];
        }
        Logger.v(TAG, "setData() called with data.len = " + data.length);
        // initChartData runs inside map on whatever threads applySchedulers configures; the result
        // is posted to lorenzRRView so setChartData and applyRenderUpdate run on the view's
        // thread.
        Observable.just(data)
                .map(new Function<int[][], ScatterChartData>() {
                    @Override
                    public ScatterChartData apply(int[][] data) throws Exception {
                        return initChartData(data);
                    }
                }).compose(TransformerFactory.<ScatterChartData>applySchedulers())
                .subscribe(new io.reactivex.functions.Consumer<ScatterChartData>() {
                    @Override
                    public void accept(final ScatterChartData scatterChartData) throws Exception {
                        lorenzRRView.post(new Runnable() {
                            @Override
                            public void run() {
                                lorenzRRView.setChartData(scatterChartData);
                                lorenzRRView.applyRenderUpdate();
                            }
                        });
                    }
                });
    }

    /**
     * Each row is an (x, y) pair, and only datum[0] and datum[1] are read, so every row needs at
     * least two entries.
     */
    private ScatterChartData initChartData(int[][] data){
        ScatterChartData scatterChartData = lorenzRRView.getChartData();
        //初始化数据
        {
            // Axes, container and viewport are built only while the chart has no data; later calls
            // keep them and replace just the points.
            if (scatterChartData == null) {
                scatterChartData = ScatterChartData.create();
                ChartAxis leftAxis = new ChartAxis();
                leftAxis.setMaxCoorchars(4);
                leftAxis.setCoorPaint(coorPaint);
                leftAxis.setLineMajorPaint(majorPaint);
                // Five ticks in steps of 500: i from 0 to 4 gives 0, 500, 1000, 1500, 2000, each
                // labelled with its own number as text.
                CoorValue[] valueCoors = new CoorValue[5];
                for (int i = 0; i < valueCoors.length; i++) {
                    int value = 500 * i;
                    valueCoors[i] = new CoorValue(value, value + "");
                }
                leftAxis.setCoordinateValues(valueCoors);
                scatterChartData.setLeftAxis(leftAxis);

                ChartAxis bottomAxis = new ChartAxis();
                bottomAxis.setMaxCoorchars(4);
                bottomAxis.setAxisMargin(0f);
                bottomAxis.setCoorPaint(coorPaint);
                bottomAxis.setLineMajorPaint(majorPaint);
                valueCoors = new CoorValue[5];
                for (int i = 0; i < valueCoors.length; i++) {
                    int value = 500 * i;
                    valueCoors[i] = new CoorValue(value, value + "");
                }
                bottomAxis.setCoordinateValues(valueCoors);
                scatterChartData.setBottomAxis(bottomAxis);

                PointContainer dataContainer = PointContainer.create();
                dataContainer.setPointColor(0xffa8c7ff);
                scatterChartData.setDataContainer(dataContainer);

                // The visible range is fixed to 0 and 2000 on both axes, matching the tick values.
                lorenzRRView.setChartVisibleCoordinateport(new Coordinateport(0f, 2000f, 2000f, 0f));
            }
        }

        PointContainer dataContainer = scatterChartData.getDataContainer();
        int length = data.length;
        // The new array is sized to the new data, and existing point objects are copied in to be
        // reused.
        PointValue[] values = new PointValue[length];
        PointValue[] originValues = dataContainer.getValues();

        {
            // Copies only as many old points as fit: with 3 old points and 5 rows, slots 0–2 reuse
            // old objects and 3–4 stay null; with 5 old and 3 rows, only the first 3 are kept.
            if (originValues != null) {
                if (originValues.length >= length) {
                    System.arraycopy(originValues, 0, values, 0, length);
                } else {
                    System.arraycopy(originValues, 0, values, 0, originValues.length);
                }
            }

            for (int i = 0; i < length; i++) {
                int[] datum = data[i];
                // Reused points are updated in place through set, while empty slots get a new
                // PointValue.
                if (values[i] != null) {
                    values[i].set(datum[0], datum[1]);
                } else {
                    values[i] = new PointValue(datum[0], datum[1]);
                }
            }

            // The container then holds exactly data.length points, and any surplus old points are
            // dropped.
            dataContainer.setValues(values);
        }
        return scatterChartData;
    }
}
