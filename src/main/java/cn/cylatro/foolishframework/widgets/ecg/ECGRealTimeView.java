/*
 * Draws a live ECG trace over a millimetre grid sized from the screen's physical density.
 * onMeasure turns the requested size into whole grid millimetres (mXMM, mYMM), always multiples of
 * 5. The first onDraw builds the grid bitmap and a sample buffer of ten points per horizontal
 * millimetre. While recording, each frame takes points from the caller's list set by putDataQueue,
 * removing them from that list, and writes them into the buffer by rolling or replacing. It then
 * draws the buffer as line segments and invalidates itself until stopDraw. startDraw and stopDraw
 * reset the shared list and both arrays.
 */
package cn.cylatro.foolishframework.widgets.ecg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.sollatix.demo.entity.ECGPointEntity;

import java.util.Arrays;
import java.util.List;

public class ECGRealTimeView extends View implements ECGView {

    private static final String TAG = "ECGRealTimeView";
    private Paint mLinePaint;

    /**
     * Screen pixels per physical millimetre, derived from xdpi in init.
     */
    private float mPixelPerRealMM;
    private int mXMM;
    private int mYMM;

    /**
     * Y pixel of the zero line, set only in drawBackground.
     */
    private int mBasePos;
    private Context mContext;

    private Bitmap mBgBitmap;




    private int proportionX=11;
    private int proportionY=9;
    private int gain=10;

    /**
     * mMode keeps MODE_ROLL here, because nothing in this class assigns it.
     */
    private static final int MODE_ROLL = 1;//滚动
    private static final int MODE_REPLACE = 2;//替换
    private int mMode = MODE_ROLL;//默认滚动

    /**
     * Roll mode: how many buffer slots have been filled so far, up to data.length.
     */
    private int mMode1Index = 0;
    /**
     * Replace mode: next write position in the buffer, wrapping to 0.
     */
    private int mMode2Index = 0;

    private int mLinePaintColor = Color.BLACK;

    private int pointPerAdd = 8;//1s = 250, 4ms = 1

    private  final int BUFFER_DATA_LENGTH = 10000;//实际length
    /**
     * Display buffer of mXMM * 10 samples, allocated on the first draw; null before then.
     */
    private ECGPointEntity[] data;
    private boolean mFirst = true;
    private boolean mDrawBg = true;
    private List<ECGPointEntity> mECGPoints;
    /**
     * Staging array that manageData fills from the head of the list before each putData call.
     */
    ECGPointEntity[] mData = new ECGPointEntity[BUFFER_DATA_LENGTH];

    private long mLastTime ;

    private boolean mRecording = false;

    private boolean mStopDraw = true;


    public ECGRealTimeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ECGRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ECGRealTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // In edit mode the display metrics are not read, and a fixed 20 px per mm is used instead.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if(isInEditMode()){
            mPixelPerRealMM = 20;
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The window manager is taken from the context's window service, so any context works.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Dots per inch / 2.54 gives dots per cm, and /10 gives dots per mm; for example, xdpi 254
        // gives 10 px per mm.
        mPixelPerRealMM = (float) (displayMetrics.xdpi/2.54/10);
    }

    /**
     * mLastTime is set to 0 so that the next manageData call counts its first frame as a zero
     * interval. Existing entries are reset in place, and null slots get new entities.
     */
    public void reset(){
        pointPerAdd = 8;
        mLastTime = 0;
        mMode1Index = 0;
        mMode2Index = 0;
        if (mECGPoints != null) {
            mECGPoints.clear();
        }
        if (mData != null)
            for (int i = 0; i < mData.length; i++) {
                if (mData[i] != null) {
                    mData[i].reset();
                } else {
                    mData[i] = new ECGPointEntity();
                }
            }
        if (data != null)
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    data[i].reset();
                } else {
                    data[i] = new ECGPointEntity();
                }
            }
    }

    /**
     * 停止绘制
     */
    public void stopDraw(){
        Log.d(TAG, "stopDraw: ");
        // The redraw loop at the end of onDraw stops after the single invalidate below, so the
        // cleared buffer is drawn once more.
        mStopDraw = true;
        mRecording = false;

        if (mECGPoints != null) {
            mECGPoints.clear();
        }
        if (mData != null)
            for (int i = 0; i < mData.length; i++) {
                if (mData[i] != null) {
                    mData[i].reset();
                } else {
                    mData[i] = new ECGPointEntity();
                }
            }
        if (data != null)
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    data[i].reset();
                } else {
                    data[i] = new ECGPointEntity();
                }
            }
        invalidate();
    }

    /**
     * 开始绘制
     */
    public void startDraw(){
        // A second call while recording is ignored, so the buffer is not reset mid-trace.
        if (mRecording) return;
        reset();
        mStopDraw = false;
        mRecording = true;
        invalidate();
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setDrawBg(boolean drawBg) {
        mDrawBg = drawBg;
    }

    /**
     * The colour is read only when the paint is created on the first draw. Later calls do not
     * change the line.
     */
    public void setLineColor(int lineColor) {
        mLinePaintColor = lineColor;
    }

    /**
     * The list is kept by reference, not copied. Points are removed from its head as they are
     * drawn, and stopDraw or reset clear it.
     */
    public void putDataQueue(List<ECGPointEntity> ecgPoints) {
        mECGPoints = ecgPoints;
    }

    private void putData(ECGPointEntity[] dataIn) {
        if (data == null) return;

        // Capped at one screen of samples. Because of this cap, the size > data.length branches
        // below are never entered.
        int size = pointPerAdd > data.length ? data.length : pointPerAdd;//每次最多只绘制一次屏，data.len即为一屏
        int rest = 0;

        switch (mMode) {
            case MODE_ROLL://滚动
                //开始的时候添加，填充data，后来直接滚动
                if (mMode1Index < data.length) {
                    if (mMode1Index + size <= data.length) {
                        System.arraycopy(dataIn, 0, data, mMode1Index, size);
                        mMode1Index += size;
                    } else {
                        int size1 = data.length - mMode1Index;
                        System.arraycopy(dataIn, 0, data, mMode1Index, size1);
                        mMode1Index = data.length;
                        rest = size - size1;
                        //滚动
                        if (rest > data.length) {
                            System.arraycopy(dataIn, rest - data.length, data, 0, data.length);
                        } else {
                            System.arraycopy(data, rest, data, 0, data.length - rest);
                            System.arraycopy(dataIn, size1, data, data.length - rest, rest);
                        }
                    }
                } else {
                    // Once full, the buffer shifts left by size and the new samples are appended
                    // at the end, so the trace scrolls.
                    if (size > data.length) {
                        int offset = size - data.length;
                        System.arraycopy(dataIn, offset, data, 0, data.length);
                    } else {
                        System.arraycopy(data, size, data, 0, data.length - size);
                        System.arraycopy(dataIn, 0, data, data.length - size, size);
                    }
                }

                break;
            case MODE_REPLACE://替换
                if (size > data.length) {
                    int offset = size - data.length;
                    System.arraycopy(dataIn, offset, data, 0, data.length);
                } else {
                    // The write wraps past the end. For example, with length 550, index 546 and
                    // size 8, four samples go to 546–549, four go to 0–3, and the index becomes 4.
                    // Reaching exactly the end sets the index to 0.
                    if (mMode2Index + size >= data.length) {
                        System.arraycopy(dataIn, 0, data, mMode2Index, data.length - mMode2Index);
                        System.arraycopy(dataIn, data.length-mMode2Index, data, 0, size - (data.length - mMode2Index));
                        mMode2Index = size - (data.length - mMode2Index);
                    } else {
                        System.arraycopy(dataIn, 0, data, mMode2Index, size);
                        mMode2Index += size;
                    }
                }

                // The slot at the new write position is reset, or replaced by a new entity, ahead
                // of the sweep.
                if( mMode2Index < data.length -1)
                    if (data[mMode2Index] != null) {
                        data[mMode2Index].reset();
                    } else {
                        data[mMode2Index] = new ECGPointEntity();
                    }
                break;
        }
    }

    /**
     * Needs a measured size and mXMM/mYMM, so it runs from onDraw rather than during construction.
     */
    public void drawBackground() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ccc8ebfd"));

        mBgBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBgBitmap);
        // One vertical line per millimetre, thicker every fifth, with the thickest lines at both
        // edges.
        for (int i = 0; i < mXMM + 1; i++) {
            if (i == mXMM) {
                paint.setStrokeWidth(4f);
                canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight() - 1, paint);
            } else if (i == 0) {
                paint.setStrokeWidth(4f);
                canvas.drawLine(0, 0, 0, getMeasuredHeight() - 1, paint);
            } else if (i % 5 == 0) {
                paint.setStrokeWidth(2f);
                canvas.drawLine(getMeasuredWidth() * i / mXMM, 0, getMeasuredWidth() * i / mXMM, getMeasuredHeight() - 1, paint);
            } else {
                paint.setStrokeWidth(1f);
                canvas.drawLine(getMeasuredWidth() * i / mXMM, 0, getMeasuredWidth() * i / mXMM, getMeasuredHeight() - 1, paint);
            }
        }
        for (int i = 0; i < mYMM + 1; i++) {
            if (i == mYMM) {
                paint.setStrokeWidth(4f);
                canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth() - 1, getMeasuredHeight(), paint);
            } else if (i == 0) {
                paint.setStrokeWidth(4f);
                canvas.drawLine(0, 0, getMeasuredWidth() - 1, 0, paint);
            } else if (i % 5 == 0) {
                paint.setStrokeWidth(2f);
                canvas.drawLine(0, getMeasuredHeight() * i / mYMM, getMeasuredWidth() - 1, getMeasuredHeight() * i / mYMM, paint);
                // The baseline is the major line with i/5 == mYMM/10 + 1. For example, with mYMM
                // 60, this gives i = 35 and mBasePos = height * 35 / 60.
                if (i/5 == (mYMM / 10 + 1)) {
                    mBasePos = getMeasuredHeight() * i / mYMM;
                }
            } else {
                paint.setStrokeWidth(1f);
                canvas.drawLine(0, getMeasuredHeight() * i / mYMM, getMeasuredWidth() - 1, getMeasuredHeight() * i / mYMM, paint);
            }
        }

        // White fading to transparent over the top quarter.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight()/4, Color.parseColor("#ffffffff"), Color.parseColor("#00ffffff"), Shader.TileMode.REPEAT);
        paint.reset();
        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight()/4, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = 0;
        int h = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.EXACTLY) {//保证高度
            // Height is fixed and width follows the 11:9 ratio. For example, height 600 at 10
            // px/mm gives mYMM 60. round(60/5/9) = 1, so mXMM = 1*5*11 = 55 and w = 550.
            mYMM = Math.round(heightSpecSize/mPixelPerRealMM/5)*5;
            mXMM = (int) (Math.max(1L, Math.round(mYMM/5.0/proportionY))*5* proportionX);
            w = Math.round(mXMM*mPixelPerRealMM);
            h = heightSpecSize;
            setMeasuredDimension(w,h);
        }else if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {//设置默认值
            mYMM = Math.round(dip2px(200)/mPixelPerRealMM/5)*5;
            // Without Math.max as in the branch above, a small mYMM can round this to 0 grid
            // millimetres.
            mXMM = (int) (Math.round(mYMM/5.0/proportionY)*5* proportionX);
            w = Math.round(mXMM*mPixelPerRealMM);
            h = dip2px(200);
            setMeasuredDimension(w,h);
        }else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {//保证宽高
            mYMM = Math.round(heightSpecSize/mPixelPerRealMM/5)*5;
            mXMM = Math.round(widthSpecSize/mPixelPerRealMM/5)*5;
            w = widthSpecSize;
            h = heightSpecSize;
            setMeasuredDimension(w,h);
        }else {//保证宽
            mXMM = Math.round(widthSpecSize/mPixelPerRealMM/5)*5;
            // Width is fixed and height follows the 9:11 ratio from mXMM.
            mYMM = (int) (Math.round(mXMM/5.0/proportionX)*5 * proportionY);
            w = widthSpecSize;
            h = Math.round(mYMM*mPixelPerRealMM);
            setMeasuredDimension(w,h);
        }
    }

    @Override
    public void putData(short[] shorts) {

    }

    @Override
    public void putData(short[] shorts, long timeMills) {


    }

    /**
     * Each point stands for 4 ms, so 33 ms since the last frame gives 8 points. The first call
     * after reset sees a zero interval and adds nothing.
     */
    private void manageData(long timeMills){
        if (mLastTime == 0) {
            mLastTime = timeMills;
        }
        long interval = timeMills - mLastTime;
        mLastTime = timeMills;
        int points = (int)(interval/4);
        if (mECGPoints == null)return;
        if (mECGPoints.size() > 0) {
            pointPerAdd = points;
            if (pointPerAdd<0)pointPerAdd=0;
            // Limited by the elapsed points, the staging array and the list size. pointPerAdd is
            // overwritten with this length, so putData copies exactly these points.
            int length = Math.min(Math.min(pointPerAdd, mData.length), mECGPoints.size());
            pointPerAdd = length;
            // If the list holds fewer points, only the points taken are passed to putData.
            for (int i = 0; i < length; i++) {
                // The inner size check and the catch keep the loop going if the list gets shorter
                // while points are taken.
                if (mECGPoints.size() > 0) {
                    try {//防止报错
                        mData[i] = mECGPoints.remove(0);
                    } catch (IndexOutOfBoundsException error) {
                        mData[i] = new ECGPointEntity();
                    }
                }
            }
            putData(mData);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long timeMills = System.currentTimeMillis();
        if (mRecording) {
            manageData(timeMills);
        }

        // The background and buffer are created lazily on the first draw, because they depend on
        // measured sizes.
        if (mFirst) {
            drawBackground();
            data = new ECGPointEntity[mXMM * 10];
            // Every slot starts as the same single entity instance.
            Arrays.fill(data, new ECGPointEntity());

            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setAntiAlias(true);
            mLinePaint.setStrokeWidth(dip2px(1));
            mLinePaint.setColor(mLinePaintColor);
            mFirst = false;
        }
        if (mDrawBg) {
            canvas.drawBitmap(mBgBitmap, 0, 0, null);
        }
        for (int i = 0; i < data.length - 1; i++) {
            // A segment is skipped when its end is null or its start value is NaN.
            if (data[i + 1] == null || Double.isNaN(data[i].getData())) {
                Log.e(TAG, "onDraw: data[i + 1] == null || data[i].getData() == ECGFilter.KECG_FILTERDELAY_MARK");
                continue;
            }
            if (data[i] != null && i + 1 < data.length - 1 && data[i + 1] != null) {
                // Ten samples per grid millimetre. The first division is integer, so x snaps to
                // whole pixels before /10.
                float x1 = getMeasuredWidth() * i / mXMM / 10.0f;
                float x2 = getMeasuredWidth() * (i + 1) / mXMM / 10.0f;

                // The value is scaled by pixels per grid mm (height / mYMM) times the gain. For
                // example, 0.5 with height 600, mYMM 60 and gain 10 plots 50 px above mBasePos.
                canvas.drawLine(x1,
                        mBasePos - ((float) (data[i].getData()* getMeasuredHeight() /mYMM*gain)),
                        x2,
                        mBasePos - ((float) (data[i + 1].getData()* getMeasuredHeight() /mYMM*gain)),
                        mLinePaint);
            }
        }
        // Requests the next frame, so drawing repeats continuously until stopDraw sets mStopDraw.
        if (!mStopDraw)invalidate();
    }

    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 200 dp at density 2 gives 400.
        return (int) (dpValue * scale + 0.5f);
    }

}
