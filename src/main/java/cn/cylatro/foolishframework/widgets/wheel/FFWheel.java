/*
 * Draws a horizontal ruler of tick marks that the user drags or flings to pick a number between a
 * start and stop value, with the tick under the fixed centre highlight giving the current value.
 * Every position is held in one pixel offset, mDeltaX, which touch moves change directly and which
 * a Scroller drives during flings and snaps through computeScroll. onMeasure settles the height
 * and rebuilds the tick, highlight and edge-fade bitmaps that onDraw then stamps, so measuring
 * must come before drawing. Each draw also derives the centred number and passes it to the
 * callback, and every release of the finger ends in a snap to the nearest tick.
 */
package cn.cylatro.foolishframework.widgets.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.cylatro.foolishframework.R;

import java.util.Locale;

public class FFWheel extends View {

    /**
     * Invoked from onDraw on every frame, so the same value arrives repeatedly while the wheel
     * moves within one tick and again on any redraw.
     */
    public interface CurrentNumCallback {
        void currentNum(float currentNum);
    }

    private static final String TAG = "FFWheel";
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    /**
     * Pixel distance from the first to the last tick, (mTotalNum - 1) × mScaleInterval; it bounds
     * how far mDeltaX may go below zero.
     */
    private int mTotalWidth;

    /**
     * Finger x from the previous touch event, so each move applies only the step since the last
     * one.
     */
    private float mLastMotionX;

    /**
     * Scroll offset in pixels, kept between -mTotalWidth and 0: 0 puts the start number under the
     * centre and -mTotalWidth puts the stop number there. The Scroller works on its negation,
     * which is positive.
     */
    private int mDeltaX;

    private int mHighlightScaleColor;
    private float mHighlightScaleLength;
    private float mHighlightScaleWidth;

    private int mOrdinaryScaleColor;
    private float mOrdinaryScaleWidth;
    private float mOrdinaryScaleLength;

    private float mMiddleScaleLength;
    private float mMaxScaleLength;


    /**
     * Tick i gets the longest mark when i is a multiple of mMaxScaleFrequency, otherwise the
     * middle mark when it is a multiple of mMiddleScaleFrequency; both must be nonzero, as onDraw
     * takes i modulo them.
     */
    private int mMaxScaleFrequency;
    private int mMiddleScaleFrequency;


    private float mScaleInterval;
    private float mNumInterval;
    /**
     * A label is drawn on every tick whose index is a multiple of this count.
     */
    private int mNumVisibleInterval;
    private float mStartNum;
    private float mStopNum;
    private float mDefNum;
    private float mCurrentNum;
    private int mDecimalNum;

    private float mNumSize;
    private int mNumColor;

    private float mCornerRadius;
    private float mHighlightCornerRadius;

    private float mGradientLength;

    /**
     * Height used for the fade overlays and the label baseline; an exact height given to onMeasure
     * replaces the attribute value.
     */
    private float mHeight;

    /**
     * Number of ticks, start and stop included.
     */
    private int mTotalNum;

    private Paint mTextPaint = new Paint();
    private Paint mScalePaint = new Paint();

    private Bitmap mBmpHighlightScale;
    private Bitmap mBmpMaxScale;
    private Bitmap mBmpMiddleScale;
    private Bitmap mBmpMinScale;

    private Bitmap mBmpLeftGradient;
    private Bitmap mBmpRightGradient;

    /**
     * Set by fling so computeScroll knows to snap to a tick once the fling ends; cleared on touch
     * down and after that snap.
     */
    private boolean mStartFling = false;

    private CurrentNumCallback mCurrentNumCallback;

    /**
     * This constructor reads no attributes, so every size, range and frequency field takes its default.
     */
    public FFWheel(Context context) {
        this(context, null);
        Log.d(TAG, "FFWheel: 1");
    }


    public FFWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FFWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute falls back to the default beside it, and the dimension defaults are
        // converted from dp with the current screen density.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FFWheel, defStyleAttr, 0);
        mHighlightScaleColor = a.getColor(R.styleable.FFWheel_highlight_scale_color, Color.BLUE);
        mHighlightScaleLength = a.getDimension(R.styleable.FFWheel_highlight_scale_length, dp2px(40));
        mHighlightScaleWidth = a.getDimension(R.styleable.FFWheel_highlight_scale_width, dp2px(4));

        mOrdinaryScaleColor = a.getColor(R.styleable.FFWheel_ordinary_scale_color, Color.GRAY);
        mOrdinaryScaleWidth = a.getDimension(R.styleable.FFWheel_ordinary_scale_width, dp2px(2));
        mOrdinaryScaleLength = a.getDimension(R.styleable.FFWheel_ordinary_scale_length, dp2px(20));

        mMiddleScaleLength = a.getDimension(R.styleable.FFWheel_middle_scale_length, dp2px(30));
        mMaxScaleLength = a.getDimension(R.styleable.FFWheel_max_scale_length, dp2px(40));

        mMaxScaleFrequency = a.getInt(R.styleable.FFWheel_max_scale_frequency, 10);
        mMiddleScaleFrequency = a.getInt(R.styleable.FFWheel_middle_scale_frequency, 5);


        mScaleInterval = a.getDimension(R.styleable.FFWheel_scale_interval, dp2px(20));
        mNumInterval = a.getFloat(R.styleable.FFWheel_num_interval, 1);
        mNumVisibleInterval = a.getInt(R.styleable.FFWheel_num_visible_interval, 5);
        mStartNum = a.getFloat(R.styleable.FFWheel_start_num, 0);
        mStopNum = a.getFloat(R.styleable.FFWheel_stop_num, 50);
        mDefNum = a.getFloat(R.styleable.FFWheel_def_num, 25);
        mDecimalNum = a.getInt(R.styleable.FFWheel_decimal_num, 0);

        mNumSize = a.getDimension(R.styleable.FFWheel_num_size, dp2px(18));
        mNumColor = a.getColor(R.styleable.FFWheel_num_color, Color.BLACK);
        mCornerRadius = a.getDimension(R.styleable.FFWheel_corner_radius, dp2px(1));
        mHighlightCornerRadius = a.getDimension(R.styleable.FFWheel_highlight_corner_radius, dp2px(1));

        mGradientLength = a.getDimension(R.styleable.FFWheel_gradient_length, dp2px(30));
        // The height default depends on the highlight length read above, so this line must stay
        // after that one.
        mHeight = a.getDimension(R.styleable.FFWheel_height, (float) (1.5 * mHighlightScaleLength));

        a.recycle();
        // Derives tick count, track width and starting offset from the values just read; the
        // bitmaps wait for onMeasure because the height may still change.
        init();
    }


    private void init() {
        initParam();
        Log.d(TAG, "initCallback: 3");
    }

    /**
     * Renders each distinct mark once into its own bitmap so onDraw only stamps them. Sizes are
     * cast to int, so a width or length under one pixel makes Bitmap.createBitmap throw.
     */
    private void initScaleDrawable() {
        mBmpHighlightScale = Bitmap.createBitmap((int) mHighlightScaleWidth, (int) mHighlightScaleLength, Bitmap.Config
                .ARGB_8888); //高亮刻度
        mBmpMaxScale = Bitmap.createBitmap((int) mOrdinaryScaleWidth, (int) mMaxScaleLength, Bitmap.Config
                .ARGB_8888); //最大刻度
        mBmpMiddleScale = Bitmap.createBitmap((int) mOrdinaryScaleWidth, (int) mMiddleScaleLength, Bitmap.Config
                .ARGB_8888); //中间刻度
        mBmpMinScale = Bitmap.createBitmap((int) mOrdinaryScaleWidth, (int) mOrdinaryScaleLength, Bitmap.Config
                .ARGB_8888); //最小刻度

        // The fades are one pixel taller than mHeight, matching the height onMeasure sets in
        // AT_MOST mode.
        mBmpLeftGradient = Bitmap.createBitmap((int) mGradientLength, (int) mHeight + 1, Bitmap.Config.ARGB_8888); //渐变
        mBmpRightGradient = Bitmap.createBitmap((int) mGradientLength, (int) mHeight + 1, Bitmap.Config
                .ARGB_8888);//渐变


        Paint miniPaint = new Paint();
        miniPaint.setAntiAlias(true);
        miniPaint.setColor(mHighlightScaleColor);
        Canvas canvasMini = new Canvas(mBmpHighlightScale);
        canvasMini.drawRoundRect(0, 0, mHighlightScaleWidth, mHighlightScaleLength, mHighlightCornerRadius,
                mHighlightCornerRadius, miniPaint);

        miniPaint.setColor(mOrdinaryScaleColor);

        Canvas canvasMax = new Canvas(mBmpMaxScale);
        canvasMax.drawRoundRect(0, 0, mOrdinaryScaleWidth, mMaxScaleLength, mCornerRadius, mCornerRadius, miniPaint);

        Canvas canvasMiddle = new Canvas(mBmpMiddleScale);
        canvasMiddle.drawRoundRect(0, 0, mOrdinaryScaleWidth, mMiddleScaleLength, mCornerRadius, mCornerRadius,
                miniPaint);

        Canvas canvasMin = new Canvas(mBmpMinScale);
        canvasMin.drawRoundRect(0, 0, mOrdinaryScaleWidth, mOrdinaryScaleLength, mCornerRadius, mCornerRadius,
                miniPaint);

        // The left fade runs from translucent white at x = 0 to transparent at mGradientLength and
        // the right one runs the other way, so both are strongest at the view's outer edges.
        LinearGradient shaderLeft = new LinearGradient(0, 0, mGradientLength, 0, Color.parseColor("#ccffffff"), Color
                .parseColor("#00ffffff"), Shader.TileMode.REPEAT);

        LinearGradient shaderRight = new LinearGradient(mGradientLength, 0, 0, 0, Color.parseColor("#ccffffff"), Color
                .parseColor("#00ffffff"), Shader.TileMode.REPEAT);

        Paint paintLeft = new Paint();
        Paint paintRight = new Paint();

        paintLeft.setShader(shaderLeft);
        paintRight.setShader(shaderRight);

        Canvas canvasGradientLeft = new Canvas(mBmpLeftGradient);
        canvasGradientLeft.drawRect(0, 0, mGradientLength, mHeight + 1, paintLeft);

        Canvas canvasGradientRight = new Canvas(mBmpRightGradient);
        canvasGradientRight.drawRect(0, 0, mGradientLength, mHeight + 1, paintRight);

    }

    private void initParam() {
        mScroller = new Scroller(getContext());

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        mMinimumVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        // With the defaults 0 to 50 in steps of 1 this gives 51 ticks and, at a 20 px interval, a
        // 1000 px track.
        mTotalNum = (int) ((mStopNum - mStartNum) / mNumInterval + 1);

        mTotalWidth = (int) ((mTotalNum - 1) * mScaleInterval);

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mNumSize);
        mTextPaint.setColor(mNumColor);

        // Places the default number under the centre: default 25, start 0, step 1 and a 20 px
        // interval give mDeltaX = -500.
        mDeltaX = -(int) (Math.abs(mDefNum - mStartNum) / mNumInterval * mScaleInterval);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With AT_MOST the view takes the whole offered width and mHeight + 1 in height; with
        // EXACTLY the given height replaces mHeight; otherwise the size from super stands.
        if (modeHeight == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, (int) (mHeight + 1));
        } else if (modeHeight == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        }

        // Runs on every measure pass so the bitmaps match the latest mHeight; onDraw relies on
        // them being built.
        initScaleDrawable();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        for (int i = 0; i < mTotalNum; i++) {
            // Tick i sits at i × interval + mDeltaX from the centre, so with the defaults, a width
            // of 1080 and mDeltaX -500, tick 25 lands at 540, right under the highlight.
            float halfWidth = getMeasuredWidth() / 2;
            float scaleX = i * mScaleInterval - mOrdinaryScaleWidth / 2 + mDeltaX + halfWidth; //初始位置 - 刻度偏移 +
            // 偏移量 + viewWidth一半
            float textX = i * mScaleInterval + mDeltaX + halfWidth;

            // Ticks whose centre lies outside the view are skipped, so the drawing cost depends on
            // the width, not on the range.
            if (textX < 0 || textX > halfWidth * 2) {
                continue;
            }
            if (i % mMaxScaleFrequency == 0) {
                canvas.drawBitmap(mBmpMaxScale, scaleX, 0, mScalePaint);
            } else if (i % mMiddleScaleFrequency == 0) {
                canvas.drawBitmap(mBmpMiddleScale, scaleX, 0, mScalePaint);
            } else {
                canvas.drawBitmap(mBmpMinScale, scaleX, 0, mScalePaint);
            }

            if (i % mNumVisibleInterval == 0) {
                // The label shows the tick's number, start + i × step, with mDecimalNum decimals,
                // and sits 2 dp above the bottom edge.
                canvas.drawText(String.format(Locale.CHINA, "%." + mDecimalNum + "f", i * mNumInterval + mStartNum),
                        textX, mHeight - dp2px(2), mTextPaint);
            }
        }

        // Drawn after the ticks so the highlight and the edge fades cover them.
        canvas.drawBitmap(mBmpHighlightScale, (getMeasuredWidth() - mHighlightScaleWidth) / 2, 0, null);

        canvas.drawBitmap(mBmpLeftGradient, 0, 0, null);
        canvas.drawBitmap(mBmpRightGradient, getMeasuredWidth() - mGradientLength, 0, null);


        // Rounds the offset to the nearest tick the same way adsorb picks its target, with an
        // exact half rounding down, so after a snap the reported number is the tick under the
        // centre.
        float currNum;
        // Example: -mDeltaX 130 with a 20 px interval has remainder 10, so it takes the else branch.
        // (int)(6.5) = 6, so currNum = 6 × mNumInterval + mStartNum.
        if (-mDeltaX % mScaleInterval > mScaleInterval / 2) {
            currNum = (int) (-mDeltaX / mScaleInterval + 1) * mNumInterval + mStartNum;
        } else {
            currNum = (int) (-mDeltaX / mScaleInterval) * mNumInterval + mStartNum;
        }


        if (mCurrentNumCallback != null) {
            mCurrentNumCallback.currentNum(currNum);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the velocity tracker before it is handled, so the velocity read on
        // ACTION_UP covers the whole drag.
        obtainVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling or snap at once and cancels the snap that
                // would follow a fling.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mStartFling = false;

                mLastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                // Moving the finger left gives a positive deltaX, which lowers mDeltaX and brings
                // higher numbers to the centre: a move from x 300 to 280 takes mDeltaX from -500
                // to -520, one 20 px tick. The result is then clamped to the track.
                int deltaX = Math.round(mLastMotionX - moveX);
                mLastMotionX = moveX;

                mDeltaX -= deltaX;
                if (-mDeltaX > mTotalWidth) {
                    mDeltaX = -mTotalWidth;
                } else if (-mDeltaX < 0) {
                    mDeltaX = 0;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                adsorb();
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the system maximum; a release below the
                // system minimum just snaps.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    // Negated because the Scroller counts position as -mDeltaX, which grows as the
                    // finger moves left.
                    fling(-initialVelocity);
                } else {
                    adsorb();
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }


    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void fling(int volocityX) {
        Log.d(TAG, "fling: volocityX = " + volocityX);
        // Starts from the current position -mDeltaX and is limited to 0..mTotalWidth, so a fling
        // cannot leave the track.
        mScroller.fling(-mDeltaX, 0, volocityX, 0, 0, mTotalWidth, 0, 0);
        Log.d(TAG, "fling: (int) (mTotalNum * mScaleInterval) = " + (int) (mTotalNum * mScaleInterval));
        Log.d(TAG, "fling: mScroller.getDuration = " + mScroller.getDuration());
        mStartFling = true;
        invalidate();
    }

    // 滚动到最近的刻度
    private void adsorb() {

        int moveX;
        // With r = -mDeltaX % interval, a position past half a tick moves forward interval - r,
        // otherwise back r. At a 20 px interval, 135 gives r = 15 and a move of +5 to 140; 130
        // gives r = 10 and a move of -10 to 120.
        if (-mDeltaX % mScaleInterval > mScaleInterval / 2) {
            moveX = (int) (mScaleInterval - -mDeltaX % mScaleInterval);
        } else {
            moveX = (int) -(-mDeltaX % mScaleInterval);
        }
        // The Scroller runs with its default duration, and computeScroll copies its position into
        // mDeltaX while it runs.
        mScroller.startScroll(-mDeltaX, 0, moveX, 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called by the framework while drawing; each invalidate here asks for another frame until
        // the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            Log.d(TAG, "onDraw: current location = " + mScroller.getCurrX() + " mDeltaX " + mDeltaX);
            mDeltaX = -mScroller.getCurrX();
            invalidate();
        } else if (mStartFling) {
            adsorb();
            mStartFling = false;
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void setCurrentNumCallback(CurrentNumCallback callback) {
        mCurrentNumCallback = callback;
    }


    /**
     * Rounds to the nearest pixel: at density 1.5, 1 dp gives 1.5 + 0.5 = 2 px.
     */
    private int dp2px(int dpVal) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    private int px2dp(int pxVal) {
        return (int) (pxVal / getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the configured default, not the current value, which reaches callers only through
     * CurrentNumCallback.
     */
    public float getDefNum() {
        return mDefNum;
    }
}
