/*
 * Scrollable ECG chart that sizes itself in whole millimetre grid squares. It first derives pixels
 * per millimetre from the screen's horizontal dpi, then stretches that so the width holds an exact
 * multiple of 5-square big grids. The grid counts and scale go into an ECGAxesValue shared with
 * the computator and renderers, and zooming later rewrites them from the current view size. After
 * each draw, an optional listener receives the visible window position. A touchScroll flag marks
 * moves made by touch or zoom so that one following external setProgress call is ignored.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obdero.custom.chart.computator.ECGDataComputator;
import com.obdero.custom.chart.gesture.ChartTouchHandlerr;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.ecg.ECGAxesValue;
import com.obdero.custom.chart.model.ecg.ECGLine;
import com.obdero.custom.chart.renderer.ECGAxesRenderer;
import com.obdero.custom.chart.renderer.ECGDataRenderer;
import com.obdero.custom.chart.view.inters.IECGChart;

public class ECGChartView extends SAbstractChartView<EcgChartData<ECGLine>, ECGDataComputator> implements IECGChart {
    private static final String TAG = "ECGChartView";
    private static final int BIGGER_CONTAINS = 5;// 5 small grid contains 1 big grid
    private static final float PROPORTION = 0.618f;// default measured proportion
    /**
     * This is the axis state shared with the computator and renderers. It holds the grid counts,
     * pixels per mm, zoom, points per mm and mm per mV.
     */
    protected ECGAxesValue axesValue;
    /**
     * This starts at true physical pixels per mm and is enlarged in onMeasure so that the grid
     * fits the width exactly.
     */
    private float mPixelPerRealMM;
    private OnPositionChangedListener mListener;
    private int widthPixels;
    /**
     * Set by touch, zoom and setCurrentverticalCount, and consumed by the next setProgress, which
     * it turns into a no-op.
     */
    private boolean touchScroll = false;
    /**
     * Becomes true once the posted runnable runs, after which onMeasure only sets the dimensions
     * and no longer rewrites axesValue.
     */
    private boolean hasMeasured = false;

    public ECGChartView(Context context) {
        this(context, null);
    }

    public ECGChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        axesValue = new ECGAxesValue();
        axesValue.setBiggerContains(BIGGER_CONTAINS);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // There are 25.4 mm to an inch, so an xdpi of 254 gives 10 px per mm.
        mPixelPerRealMM = metrics.xdpi / 25.4F;
        widthPixels = metrics.widthPixels;
        axesValue.setPointCountPerMM(10);
        // 10 points per mm of width, and a gain of 10 mm per mV.
        axesValue.setRealMMCountPermv(10);
        axesValue.setCurrentZoom(1F);
        // The base class's computator is wrapped, and the ECG computator is then installed as
        // dataComputator.
        setDataComputator(new ECGDataComputator(computator));
        setChartDataRenderer(new ECGDataRenderer(context, this));
        setChartAxesRenderer(new ECGAxesRenderer(context, this));
        touchHandler = new ChartTouchHandlerr(context, this, ChartTouchHandlerr.TOUCH_MODE_SCROLL);
        // Because this runs on a later main-thread loop pass, measure passes that happen before it
        // still push grid values into axesValue.
        post(new Runnable() {
            @Override
            public void run() {
                hasMeasured = true;
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // This is the usable width in whole millimetres. For example, 1080 px at 10 px/mm gives
        // 108.
        int xGridCount = (int) (Math.min(widthMeasureSize, widthPixels) / mPixelPerRealMM);// mm
        {// set grid -> x axes value calculate
            // The leftover millimetres are dropped to reach a multiple of 5, and their pixels are
            // spread over the remaining squares. For example, 108 leaves 3, so the count becomes
            // 105 and the scale grows by 3*10/105 ≈ 0.286 to about 10.286 px/mm, and 105 squares
            // still fill 1080 px.
            float minus = xGridCount % BIGGER_CONTAINS;
            xGridCount -= minus;
            float plus = minus * mPixelPerRealMM / (float)xGridCount;
            mPixelPerRealMM += plus;// re set measure mPixelPerRealMM
        }
        int yGridCount;
        // With an exact height, the vertical count is that height in mm, floored to a multiple of
        // 5. Otherwise it comes from the width and the 0.618 proportion: 105/5 = 21 (integer),
        // 21*0.618*5 ≈ 64.9, giving 64.
        if (mode == View.MeasureSpec.EXACTLY) {
            yGridCount = (int) (heightMeasureSize / mPixelPerRealMM);// mm
            {
                float v = yGridCount % BIGGER_CONTAINS;
                yGridCount -= v;
            }
        } else {
            // 5 small grid contains 1 big grid
            yGridCount = (int) (xGridCount / BIGGER_CONTAINS * PROPORTION * BIGGER_CONTAINS);
        }

        {   // set grid -> y axes value calculate
            // default,it should be an even number；
            int v = yGridCount / BIGGER_CONTAINS; /*value = large grid count*/
            // The big-grid count is rounded up to an even number so the baseline can sit on a
            // big-grid line. For example, 35 squares is 7 big grids, which becomes (3+1)*2*5 = 40.
            if (v % 2 != 0) {
                yGridCount = (v / 2 + 1) * 2 * BIGGER_CONTAINS;
            }
        }

        // The measured size is the grid count times the stretched scale, so it can differ from the
        // size offered. For example, 105*10.286 ≈ 1080 and 40*10.286 ≈ 411.
        int measureW = Math.round(xGridCount * mPixelPerRealMM);// first dimen pixels
        int measureH = Math.round(yGridCount * mPixelPerRealMM);// second dimen pixels

        setMeasuredDimension(measureW, measureH);
        // The axes are written only until hasMeasured is set. Later measures keep the grid that
        // was chosen first.
        if (!hasMeasured) {
            axesValue.setAxesXGridCount(xGridCount);
            axesValue.setAxesYGridCount(yGridCount);
            axesValue.setPixelPerRealMM(mPixelPerRealMM);
            computator.setEcgAxesValue(axesValue);
        }
    }

    @Override
    protected void draw() {
        super.draw();
        if (mListener != null) {
            Coordinateport currentCoor = dataComputator.getVisibleCoorport();
            Coordinateport maxCoor = dataComputator.getMaxCoorport();
            // progress is startIndex relative to how far the window can scroll, which is the full
            // count minus the visible count. The centre passed below is the window's midpoint cast
            // to int, so 100 and 301 give 200.
            float progress = currentCoor.startIndex / (maxCoor.count() - currentCoor.count());
            mListener.onChanged(progress, touchScroll);
            mListener.onDataport(currentCoor, maxCoor, touchScroll);
            mListener.onCenter((int) ((currentCoor.startIndex + currentCoor.endIndex) / 2F), touchScroll);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs first, and its return value is ignored.
        super.onTouchEvent(event);
        if (isInteractive()) {
            if (touchHandler.handleTouchEvent(event, getParent())) {
                ViewCompat.postInvalidateOnAnimation(this);
                touchScroll = true;
            }
            return true;
        }
        // A non-interactive view does not consume the event and clears the user-scroll flag.
        touchScroll = false;
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (isInteractive()) {
            if (touchHandler.computeScroll()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public boolean isRealMode() {
        return false;
    }

    @Override
    public void setProgress(float p) {
        // When the latest move came from touch or zoom, one incoming progress value is dropped and
        // the flag cleared. This stops a listener that echoes progress back from fighting the
        // user's scroll.
        if (touchScroll) {
            touchScroll = false;
            return;
        }
        dataComputator.setProgress(p);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    @Deprecated
    public void setCurrentverticalCount(float verticalCount) {
        // The argument is treated as pixels per mm, and both grid counts are recomputed by
        // rounding the current view size by it.
        axesValue.setPixelPerRealMM(verticalCount);
        int pointerNumber = Math.round((getWidth() / axesValue.getPixelPerRealMM()));
        axesValue.setAxesXGridCount(pointerNumber);
        int pointerNumber2 = Math.round(getHeight() / axesValue.getPixelPerRealMM());
        axesValue.setAxesYGridCount(pointerNumber2);

        getChartAxesRenderer().reRender(true);
        dataComputator.setZoomDataport();
        touchScroll = true;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public boolean zoomOut() {
        // Growing the vertical count by 10 squares, which is 2 big grids, keeps the big-grid count
        // even. The call returns false without changes when axesValue refuses the zoom step.
        if (axesValue.zoomIn()) {
            axesValue.setAxesYGridCount(axesValue.getAxesYGridCount() + BIGGER_CONTAINS * 2);
            zoom();
            return true;
        }
        return false;
    }

    public boolean zoomIn() {
        if (axesValue.zoomOut()) {
            // This removes 2 big grids vertically, which enlarges each square once zoom()
            // rescales.
            axesValue.setAxesYGridCount(axesValue.getAxesYGridCount() - BIGGER_CONTAINS * 2);
            zoom();
            return true;
        }
        return false;
    }

    private void zoom() {
        // The scale is recomputed from the current height. For example, 640 px over 74 squares is
        // about 8.65 px/mm, and 1080 px of width then rounds to 125 squares.
        axesValue.setPixelPerRealMM(getHeight() * 1F / axesValue.getAxesYGridCount());
        int pointerNumber = Math.round(getWidth() / axesValue.getPixelPerRealMM());
        axesValue.setAxesXGridCount(pointerNumber);
        getChartAxesRenderer().reRender(true);
        dataComputator.setZoomDataport();
        // Marks the change as user-driven so the next external setProgress does not move the
        // window back.
        touchScroll = true;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setRealMMCountPermv(int mSensitivity) {
        axesValue.setRealMMCountPermv(mSensitivity);
    }

    public int getRealMMCountPermv() {
        return axesValue.getRealMMCountPermv();
    }

    public void setChartDataAutoScroll(EcgChartData<ECGLine> data) {
        setChartData(data);
        // Data is set first, then the touch handler is asked to auto-scroll, and a frame is posted
        // only if it reports movement.
        if (touchHandler.autoScroll()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener l) {
        mListener = l;
    }

    public interface OnPositionChangedListener {
        void onChanged(float progress, boolean fromUser);

        void onCenter(int pos, boolean fromUser);

        void onDataport(Coordinateport currentPort, Coordinateport maxPort, boolean fromUser);
    }
}
