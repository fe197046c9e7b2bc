/*
 * Draws a scrollable, zoomable ECG trace over a millimetre grid sized from the screen's real pixel
 * density. Callers pass raw short samples, which are paired with a FilterThread built from the raw
 * buffer, a float buffer and the conversion callback, or they pass ready float samples; either way
 * the trace is read from dataIn. The public setters only raise flags (mTranslateData,
 * mRefreshData, mSizeChange) and invalidate, so the real work happens in the next onDraw. onDraw
 * starts a pending thread, recomputes heart rates for an attached heart-rate view, copies a
 * screen-wide window of dataIn starting at mIndex into data, and draws it over a cached grid
 * bitmap. Horizontal drags move mIndex through the gesture detector's onScroll.
 */
package cn.cylatro.foolishframework.widgets.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

public class ECGHistoryDataAsyncView extends View implements GestureDetector.OnGestureListener, ECGView {

    private static final String TAG = "ECGHistoryDataView";
    private Bitmap mBgBitmap;
    /**
     * proportionX:proportionY fixes the grid's width-to-height ratio in millimetres at 4:2, and
     * both onMeasure and the zoom methods use it to keep the grid about twice as wide as it is
     * tall.
     */
    private int proportionX = 4;
    private int proportionY = 2;
    private float mPixelPerRealMM;//真实每毫米像素数
    private float mPixelPerViewMM;//波形中每毫米像素数
    /**
     * Grid size in millimetres, set by onMeasure and the zoom methods. The visible window holds
     * mXMM * 10 samples, and the pixel scales divide by these values, so both must be positive
     * before anything is drawn.
     */
    private int mXMM;
    private int mYMM;
    /**
     * Vertical pixel of the zero line, set once to half the height on the first draw.
     */
    private int mBasePos;
    private Paint mLinePaint;
    /**
     * Samples currently on screen, copied from dataIn starting at mIndex.
     */
    private float[] data;
    private float mLastXIntercept;
    private float mLastYIntercept;
    private GestureDetectorCompat mDetector;
    /**
     * The full float series. After putData(short[], long, int), any entry still equal to
     * Float.MAX_VALUE has not been written yet.
     */
    private float[] dataIn;
    /**
     * Raw samples, handed to the FilterThread and to the heart-rate callback.
     */
    private short[] originDataIn;

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    private OnPositionChangedListener listener;
    private int[] heartRateArray;

    public void setHeartRateCountAlgorithmCallback(HeartRateCountAlgorithmCallback heartRateCountAlgorithmCallback) {
        this.heartRateCountAlgorithmCallback = heartRateCountAlgorithmCallback;
    }

    public void setCurrentTimeCallback(CurrentTimeCallback currentTimeCallback) {
        this.currentTimeCallback = currentTimeCallback;
    }

    private CurrentTimeCallback currentTimeCallback;
    private HeartRateCountAlgorithmCallback heartRateCountAlgorithmCallback;
    private OriginData2VoltageAlgorithmCallback originData2VoltageAlgorithmCallback;

    public void setOriginData2VoltageAlgorithmCallback(OriginData2VoltageAlgorithmCallback originData2VoltageAlgorithmCallback) {
        this.originData2VoltageAlgorithmCallback = originData2VoltageAlgorithmCallback;
    }

    public interface IntArr2HeartRateCallback {
        int[] countHeartRate(int[] data);
    }

    /**
     * Receives the raw short samples while a translate is pending; its result goes to the
     * heart-rate view's setHeartRate.
     */
    public interface HeartRateCountAlgorithmCallback {
        int[] countHeartRate(short[] data);
    }


    public ECGHistoryDataAsyncView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ECGHistoryDataAsyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ECGHistoryDataAsyncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private Context mContext;

    /**
     * Outside the layout editor the display metrics are read through the context's window service,
     * so any context works. In the editor it uses 20 pixels per millimetre and creates no gesture
     * detector.
     */
    private void init() {
        if (isInEditMode()) {
            mPixelPerRealMM = 20;
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // xdpi is pixels per inch, so dividing by 2.54 gives pixels per centimetre and dividing by
        // 10 gives pixels per millimetre; for example, 254 dpi gives 10.
        mPixelPerRealMM = (float) (dm.xdpi / 2.54 / 10);
        mDetector = new GestureDetectorCompat(this.mContext, this);
    }

    private ECGHistoryHeartRateViewInterf heartRateView;

    public void setHeartRateView(ECGHistoryHeartRateViewInterf heartRateView) {
        this.heartRateView = heartRateView;
    }

    //setFloatData
    public void putData(float[] data) {
        // The caller's array itself becomes dataIn. Any running FilterThread is stopped and a new
        // one is built from the current raw samples. Only a refresh is requested, though, so
        // onDraw starts that thread only if a translate is already pending.
        this.dataIn = data;
        if (mFilterThread != null) {
            mFilterThread.stopThread();
        }
        if (data == null) return;
        mFilterThread = new FilterThread(originDataIn, dataIn, originData2VoltageAlgorithmCallback);
        refreshData();
    }

    //setShortData
    @Override
    public void putData(short[] data) {
        // Only the raw samples are replaced; dataIn and the FilterThread stay as they are. The
        // pending translate then lets onDraw rerun the heart-rate callback and reset mIndex.
        this.originDataIn = data;
        translateData();
    }

    private long startTime;

    @Override
    public void putData(short[] data, long startTime) {
        putData(data, startTime, simpleRate);
    }

    private int simpleRate = 250; // Hz

    public void putData(short[] data, long startTime, int simpleRate) {
        this.simpleRate = simpleRate;
        this.originDataIn = data;
        this.startTime = startTime;
        Log.d(TAG, "putData: startTime = " + startTime);
        // The old thread is stopped before its buffers are replaced. Null data returns at this
        // point and no new thread is created.
        if (mFilterThread != null) {
            mFilterThread.stopThread();
        }
        if (data == null) return;
        dataIn = new float[data.length];
        // Float.MAX_VALUE marks entries that have not been written; onDraw keeps requesting
        // refreshes while the last entry still holds it.
        Arrays.fill(dataIn, Float.MAX_VALUE);
        // The thread is created here but started only in onDraw, and only while its state is still
        // NEW and a conversion callback is set.
        mFilterThread = new FilterThread(originDataIn, dataIn, originData2VoltageAlgorithmCallback);
        translateData();
    }

    public void putData(float[] data, long startTime) {
        putData(data, startTime, simpleRate);
    }

    public void putData(float[] data, long startTime, int simpleRate) {
        if (data == null) return;
        this.simpleRate = simpleRate;
        this.startTime = startTime;
        // The samples are copied, so later changes to the caller's array do not alter the trace.
        // The filter thread is left untouched.
        dataIn = new float[data.length];
        System.arraycopy(data, 0, dataIn, 0, data.length);
        translateData();
    }

    public long getStartTime() {
        return startTime;
    }

    public void zoomIn() {
        // mYMM never drops below 10: 20 becomes 10, but 10 stays 10.
        if (mYMM - 10 >= 10) {
            mYMM -= 10;
        }
        // The integer division runs before Math.round, so mYMM 30 gives 15 * 4 = 60 and an odd 45
        // gives 22 * 4 = 88. mSizeChange then makes onDraw rebuild the grid and the sample window.
        mXMM = Math.round(mYMM / proportionY) * proportionX;
        mSizeChange = true;
        refreshData();

    }

    public void zoomOut() {
        // There is no upper bound. A larger mYMM packs more millimetres into the same pixels, so
        // the trace shrinks and more samples fit across the screen.
        mYMM += 10;
        mXMM = Math.round(mYMM / proportionY) * proportionX;
        mSizeChange = true;
        refreshData();
    }

    private final int gain = 10;
    private float[] bufferedData = new float[100];
    private int mIndex = 0;
    private float mDistance = 0;

    /**
     * mFirst, mRefreshData, mTranslateData and mSizeChange are requests raised by the public
     * methods and cleared by onDraw, which does the actual work.
     */
    private boolean mFirst = true;
    private boolean mRefreshData = false;
    private boolean mTranslateData = false;
    private boolean mSizeChange = false;
    private boolean mHideSmoothing = false;
    private FilterThread mFilterThread;


    /**
     * Ignored until dataIn exists. Out-of-range progress values are clamped later, in onDraw.
     */
    public void setIndex(int progress) {
        if (dataIn != null) {
            this.mIndex = progress;
            refreshData();
        }
    }

    public void refreshData() {
        mRefreshData = true;
        invalidate();
    }

    public void translateData() {
        mTranslateData = true;
        invalidate();
    }

    public void hideSmoothing(boolean hide) {
        if (hide != mHideSmoothing) {
            mHideSmoothing = hide;
        }
    }

    /**
     * Renders the grid once into mBgBitmap at the measured size, so onDraw only has to blit it.
     * Vertical lines sit at width * i / mXMM in integer pixels. The borders use stroke 4, every
     * fifth millimetre uses 2 and the rest use 1; for example, mXMM 80 draws 81 lines, with the
     * 2-pixel ones at i = 5, 10 and so on up to 75.
     */
    private void drawBackground() {
        Paint solidLine = new Paint();
        solidLine.setColor(Color.parseColor("#ccc8ebfd"));
        mBgBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBgBitmap);

        for (int i = 0; i < mXMM + 1; i++) {
            if (i == mXMM) {
                solidLine.setStrokeWidth(1 * 4);
                mCanvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight() - 1, solidLine);
            } else if (i == 0) {
                solidLine.setStrokeWidth(1 * 4);
                mCanvas.drawLine(0, 0, 0, getMeasuredHeight() - 1, solidLine);
            } else if (i % 5 == 0) {
                solidLine.setStrokeWidth(1 * 2);
                mCanvas.drawLine(getMeasuredWidth() * i / mXMM, 0, getMeasuredWidth() * i / mXMM, getMeasuredHeight() - 1, solidLine);
            } else {
                solidLine.setStrokeWidth(1);
                mCanvas.drawLine(getMeasuredWidth() * i / mXMM, 0, getMeasuredWidth() * i / mXMM, getMeasuredHeight() - 1, solidLine);
            }
        }
        // Horizontal lines follow the same scheme over mYMM rows.
        for (int i = 0; i < mYMM + 1; i++) {
            if (i == mYMM) {
                solidLine.setStrokeWidth(1 * 4);
                mCanvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth() - 1, getMeasuredHeight(), solidLine);
            } else if (i == 0) {
                solidLine.setStrokeWidth(1 * 4);
                mCanvas.drawLine(0, 0, getMeasuredWidth() - 1, 0, solidLine);
            } else if (i % 5 == 0) {
                solidLine.setStrokeWidth(1 * 2);
                mCanvas.drawLine(0, getMeasuredHeight() * i / mYMM, getMeasuredWidth() - 1, getMeasuredHeight() * i / mYMM, solidLine);
            } else {
                solidLine.setStrokeWidth(1);
                mCanvas.drawLine(0, getMeasuredHeight() * i / mYMM, getMeasuredWidth() - 1, getMeasuredHeight() * i / mYMM, solidLine);
            }
        }
    }


    /**
     * Snaps the grid to whole 5 mm blocks and sizes the view to match, so the measured size can
     * differ from the size in the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int xMM, yMM;
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure: mPixelPerRealMM = " + mPixelPerRealMM);
        Log.d(TAG, "onMeasure: widthSpecSize = " + wSpecSize);
        Log.d(TAG, "onMeasure: heightSpecSize = " + hSpecSize);

        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.EXACTLY) {
            //AT_MOST EXACTLY: height decides the grid
            yMM = Math.round(hSpecSize / mPixelPerRealMM / 5) * 5;
            // For example, height 400 at 10 px/mm gives yMM = round(8) * 5 = 40, then xMM =
            // round(40 / 5.0 / 2) * 5 * 4 = 80, for a width of 800 px. In this branch xMM is
            // always a multiple of 20.
            xMM = (int) (Math.round(yMM / 5.0 / proportionY) * 5 * proportionX);
            setMeasuredDimension(Math.round(xMM * mPixelPerRealMM), hSpecSize);
        } else if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            //AT_MOST AT_MOST: default height of 200dp
            yMM = Math.round(dip2px(200) / mPixelPerRealMM / 5) * 5;
            // 200 dp is converted to pixels and then snapped exactly as a given height would be.
            xMM = (int) (Math.round(yMM / 5.0 / proportionY) * 5 * proportionX);
            setMeasuredDimension(Math.round(xMM * mPixelPerRealMM), dip2px(200));
        } else if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
            //EXACTLY EXACTLY: height decides the grid
            yMM = Math.round(hSpecSize / mPixelPerRealMM / 5) * 5;
            xMM = (int) (Math.round(yMM / 5.0 / proportionY) * 5 * proportionX);
            setMeasuredDimension(Math.round(xMM * mPixelPerRealMM), hSpecSize);
        } else {
            //otherwise width decides the grid
            xMM = Math.round(wSpecSize / mPixelPerRealMM / 5) * 5;
            // For example, width 1000 at 10 px/mm gives xMM 100, then yMM = round(100 / 5.0 / 4) *
            // 5 * 2 = 50, for a height of 500 px.
            yMM = (int) (Math.round(xMM / 5.0 / proportionX) * 5 * proportionY);
            setMeasuredDimension(wSpecSize, Math.round(yMM * mPixelPerRealMM));
        }
        Log.d(TAG, "onMeasure: mXMM = " + mXMM);
        Log.d(TAG, "onMeasure: mYMM = " + mYMM);
        // The logs above print the previous values; the new grid is stored only here.
        mXMM = xMM;
        mYMM = yMM;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The translate step clears mTranslateData only when raw samples and a conversion callback
        // both exist, and it also resets the window to the start of the series.
        if (mTranslateData) {
            if (originDataIn != null) {
                if (originData2VoltageAlgorithmCallback != null) {
                    if (mFilterThread != null && mFilterThread.getState() == Thread.State.NEW) {
                        mFilterThread.start();
                    }
                    mIndex = 0;
                    mRefreshData = true;
                    mTranslateData = false;
                }
                // Heart rates are recomputed from the raw samples on each draw where the translate
                // is still pending and a heart-rate view is attached.
                if (heartRateCountAlgorithmCallback != null) {
                    if (heartRateView != null && originDataIn != null) {
                        heartRateArray = heartRateCountAlgorithmCallback.countHeartRate(originDataIn);
                        heartRateView.setHeartRate(heartRateArray);
                    }
                }
            }
        }
        // The first draw comes after measuring, so the background and the sample window use the
        // final size; mXMM 80 gives 800 samples, ten per millimetre.
        if (mFirst) {
            drawBackground();
            data = new float[mXMM * 10];
            mLinePaint = new Paint();
            mLinePaint.setStrokeWidth(1 * 4);
            mBasePos = getMeasuredHeight() / 2;
            mFirst = false;
        }

        // After a zoom the grid is redrawn and the window resized, but mBasePos is kept.
        if (mSizeChange) {
            drawBackground();
            data = new float[mXMM * 10];
            mSizeChange = false;
        }
        if (mRefreshData) {
            if (dataIn != null && data != null) {
                // Clamps mIndex to the range 0 to dataIn.length - data.length; for example, 5000
                // samples with an 800-sample window allow 0 to 4200. With fewer samples than the
                // window, the limit goes negative and mIndex ends at 0.
                if (mIndex >= dataIn.length - data.length) {
                    mIndex = dataIn.length - data.length;
                }
                if (mIndex < 0) {
                    mIndex = 0;
                }
                // A short series leaves the window's tail zeroed. For example, 500 samples fill
                // slots 0 to 499, and slots 500 to 799 become 0, which is drawn on the zero line.
                int copyLength = Math.min(data.length, dataIn.length);
                System.arraycopy(dataIn, mIndex, data, 0, copyLength);
                Arrays.fill(data, copyLength, data.length, 0f);
                if (listener != null) {
                    listener.onPositionChanged(mIndex, data.length, dataIn.length);
                }
                mRefreshData = false;
            }
        }
        canvas.drawBitmap(mBgBitmap, 0, 0, null);
        if (data != null && mXMM > 0 && mYMM > 0) {
            if (currentTimeCallback != null) {
                // Each sample index adds one sample period at simpleRate to startTime, if startTime
                // is in milliseconds.
                currentTimeCallback.currentTime(startTime + mIndex * 1000L / simpleRate, 0, 0);
            }
            // Sample j is drawn at x = (width * j / mXMM) / 10, with the integer division done
            // first, giving one sample per tenth of a millimetre. y rises 10 grid millimetres per
            // unit of sample value; for example, 1.0 with height 400 and mYMM 40 sits 100 px above
            // mBasePos.
            for (int j = 0; j < data.length - 1; j++) {
                canvas.drawLine(
                        (getMeasuredWidth() * j / mXMM) / 10f,
                        mBasePos - ((data[j]) * getMeasuredHeight() / mYMM) * 10,
                        (getMeasuredWidth() * (j + 1) / mXMM) / 10f,
                        mBasePos - ((data[j + 1]) * getMeasuredHeight() / mYMM) * 10,
                        mLinePaint);
            }
        }
        // keep redrawing until the filter thread has filled the last sample
        if (dataIn != null && dataIn[dataIn.length - 1] == Float.MAX_VALUE)
            refreshData();
    }


    /**
     * Returns true for every event, so this view receives the whole gesture. Each event is passed
     * on to the gesture detector, which drives onScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float thisX = event.getX();
        float thisY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                float disX = thisX - mLastXIntercept;
                float disY = thisY - mLastYIntercept;
                // A mostly horizontal move asks the parent to stop intercepting, so a vertically
                // scrolling container does not take over a sideways drag.
                if (Math.abs(disX) > Math.abs(disY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Stored truncated to whole pixels, for comparison on the next move.
        mLastXIntercept = (int) thisX;
        mLastYIntercept = (int) thisY;
        mDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Called on each draw with the first visible sample's time; this class always passes 0 for the
     * other two arguments.
     */
    public interface CurrentTimeCallback {
        void currentTime(long s, long max, long min);
    }

    /**
     * index is the window start, lengthOnPage the window length and lengthAll the full series
     * length, reported after each clamped refresh.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(int index, int lengthOnPage, int lengthAll);
    }


    public int dip2px(float dpValue) {
        // Rounds to the nearest value by adding 0.5 before truncating; for example, 200 dp at
        // density 2.0 gives 400 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (dataIn == null) return true;
        // distanceX is the previous x minus the current x, so dragging left gives a positive value
        // and moves the window forward. Values between 0 and 1 are raised to 1 so slow leftward
        // drags still advance. The int cast truncates, so 12.7 moves 12 samples and -0.4 moves
        // none.
        if (distanceX < 1 && distanceX > 0) {
            distanceX = 1.0f;
        }
        mIndex += (int) distanceX;
        // The same clamp as in onDraw, applied at once so the stored index stays in range.
        if (mIndex >= dataIn.length - data.length) {
            mIndex = dataIn.length - data.length;
        } else if (mIndex < 0) {
            mIndex = 0;
        }
        mRefreshData = true;
        invalidate();
        return true;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress: ");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

}
