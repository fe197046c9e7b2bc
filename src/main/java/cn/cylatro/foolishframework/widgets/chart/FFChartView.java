/*
 * Draws a smoothed line chart of FFChartData values inside the view's padding: an X axis, a Y axis
 * with optional dashed YBgLine reference lines and labels, a cubic curve through the points, a
 * gradient-filled area under it, and a highlight box for one selected point. Callers set ranges
 * and slot counts, then setData stores the array and invalidates. Before each pass, onDraw
 * refreshes the padding and content sizes and then runs the drawing steps in a fixed order,
 * because drawRegion reuses the curve path that drawSmoothData builds. Touch input maps the
 * finger's X to the nearest data index and highlights it. On release it reports that index to an
 * OnChosenListener and clears the highlight 1.5 seconds later.
 */
package cn.cylatro.foolishframework.widgets.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.cylatro.foolishframework.R;

public class FFChartView extends View {
    /**
     * This is the fraction of the neighbouring points' spread used to place each cubic control
     * point; 0 gives straight segments and larger values give wider bends.
     */
    private static final float LINE_SMOOTHNESS = 0.16f;
    private static final float CIRCLE_RADIUS = 5f;
    private static final String TAG = "FFChartView";

    private String mExampleString;

    private int mAxisColor = Color.BLACK;
    private float mAxisWidth = 2f;
    private int mLineColor = Color.BLUE;
    private int mLineType = 0;
    private float mLineWidth = 1f;
    private int mXDotType = 0;
    /**
     * A value of 0 makes drawSmoothData choose length / 6 on the first draw, and that choice then
     * stays.
     */
    private int mXDescribeInterval = 0;
    /**
     * This value is in dp and converted with dp2px at use. It also sets how far below the plot's
     * top edge the selection line stops.
     */
    private int mXDescribeTextSize = 15;
    private int mTouchSlop;
    /**
     * This value is in dp: the gap between the Y axis and the right end of each right-aligned
     * YBgLine label.
     */
    private int mYTextMarginRight = 6;
    private int mYTextMarginLeft = 6;
    private int mXTextMarginTop = 6;

    /**
     * mZeroXPos and mZeroYPos are pixel offsets from the left and bottom content edges to the
     * chart origin, and mXEndSpace and mYEndSpace are gaps kept after the last X slot and above
     * the top Y value. init replaces these defaults from attributes.
     */
    private float mZeroXPos = 100;
    private float mZeroYPos = 100;
    private float mXEndSpace = 100;
    private float mYEndSpace = 100;
    private float mStartX = 0;
    private float mStopX = 24;
    /**
     * The value drawn on the X axis and the value drawn at the top of the plot. They must differ,
     * since y() divides by their difference.
     */
    private float mStartY = 0;
    private float mStopY = 170;
    /**
     * The number of X slots spread across the axis width, where -1 means unset and lets setData
     * take the data length. x() divides by this minus one, so it needs at least 2.
     */
    private int mXPointNum = -1;
    /**
     * The slot of the first data point, so data can start part way along the axis. Drawing adds it
     * and touch mapping subtracts it.
     */
    private int mXStartNum = 0;


    private OnChosenListener mOnChosenListener;
    /**
     * The position of the last ACTION_DOWN; each move is measured from there, not from the
     * previous move.
     */
    private float mLastXIntercept;
    private float mLastYIntercept;
    /**
     * The index into mDatas of the highlighted point, or -1 for none.
     */
    private int mCurrentTouchedX = -1;
    private int mTouchEffect = 0;

    private LinearGradient mUnderLineBg;

    private boolean mFirstTime = false;
    private boolean mDataSetChange = false;
    private Paint mDashLinePaint;

    private Paint mAxisPaint = new Paint();
    private Paint mYBgLinePaint = new Paint();
    private Paint mXDescribePaint = new Paint();
    private Path mPath = new Path();
    private Path mRegionPath = new Path();
    private Paint mPathPaint = new Paint();
    private Paint mRegionPaint = new Paint();
    private Paint mPointPaint = new Paint();
    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;

    private YBgLine[] mYBgLines;
    private FFChartData[] mDatas;

    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private int mContentWidth;
    private int mContentHeight;


    public FFChartView(Context context) {
        super(context);
        init(null, 0);
    }

    public FFChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FFChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FFChartView, defStyle, 0);
        // About 2 dp of mostly horizontal movement must pass before a move counts as a scrub.
        mTouchSlop = dp2px(2);
        mExampleString = a.getString(R.styleable.FFChartView_exampleString);
        mAxisColor = a.getColor(R.styleable.FFChartView_axisColor, mAxisColor);
        // Dimension attributes come back in pixels, and the defaults are converted too, e.g. 30 dp
        // is 90 px at density 3.
        mZeroXPos = a.getDimension(R.styleable.FFChartView_zeroXPos, dp2px(30));
        mZeroYPos = a.getDimension(R.styleable.FFChartView_zeroYPos, dp2px(30));
        mXEndSpace = a.getDimension(R.styleable.FFChartView_xEndSpace, dp2px(30));
        mYEndSpace = a.getDimension(R.styleable.FFChartView_yEndSpace, 0);
        mAxisWidth = a.getDimension(R.styleable.FFChartView_axisWidth, mAxisWidth);
        // Attributes are all read before this, since the TypedArray must not be used after
        // recycling.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mDashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The dash and the gap are each 20 dp, e.g. 40 px dashes with 40 px gaps at density 2.
        float[] dash = new float[]{dp2px(20), dp2px(20)};
        DashPathEffect dashPathEffect = new DashPathEffect(dash, 0);
        mDashLinePaint.setPathEffect(dashPathEffect);

        // The paint copies these field values once here, so later changes to mLineColor or
        // mLineWidth would not reach it.
        mPathPaint.setColor(mLineColor);
        mPathPaint.setStrokeWidth(mLineWidth);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);

        mPointPaint.setAntiAlias(true);
        // The text size for the selection box label is 10 dp converted to pixels.
        mPointPaint.setTextSize(dp2px(10));

    }

    /**
     * 设置Y轴方向的背景线
     */
    public void setYBgLines(YBgLine[] infos) {
        // This stores the array reference without redrawing; the lines appear on the next
        // invalidate.
        mYBgLines = infos;
    }

    /**
     * This takes effect on the next draw only, since nothing is invalidated here.
     */
    public void setYRange(float start, float stop) {
        mStartY = start;
        mStopY = stop;
    }

    /**
     * For example, 25 slots with a 24-point array leaves one empty slot at the end. Call this
     * before setData, because setData keeps any value other than -1.
     */
    public void setXPointNumber(int number) {
        mXPointNum = number;
    }

    /**
     * With a start slot of 5 and 24 slots, a 19-point array fills slots 5 to 23.
     */
    public void setXStartPoint(int number) {
        mXStartNum = number;
    }

    public void setData(FFChartData[] data) {
        setData(data, null);
    }

    public void setData(FFChartData[] data, OnChosenListener l) {
        // A null array is ignored, so the previous data and listener stay in place.
        if (data == null) return;
        mOnChosenListener = l;
        // The point count is fixed only while it is -1, so later sets reuse the first set's X
        // spacing until setXPointNumber gives another count (-1 takes the next set's length).
        if (mXPointNum == -1) {
            mXPointNum = data.length;
        }
        // The array is kept by reference, so edits to its elements show on the next redraw.
        mDatas = data;
        mDataSetChange = true;
        Log.d(TAG, "setData: ");
        invalidate();
    }

    /**
     * An index past the end selects the last point, while a negative index is stored as given, so
     * drawCurrentTouchedX draws nothing. With null data nothing is stored, but the view still
     * redraws.
     */
    public void setCurrentDataIndex(int index) {
        if (mDatas != null && index < mDatas.length)
            mCurrentTouchedX = index;
        else if (mDatas != null)
            mCurrentTouchedX = mDatas.length - 1;
        invalidate();
    }


    public void setXDescribeInterval(int interval) {
        if (interval == -1)
            mXDescribeInterval = interval;
        else
            mXDescribeInterval = interval;
    }


    private void initVariables() {
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        // Runs on each draw, so these sizes follow the view's current size.
        mContentWidth = getWidth() - mPaddingLeft - mPaddingRight;
        mContentHeight = getHeight() - mPaddingTop - mPaddingBottom;
    }

    private void drawXAxis(Canvas canvas) {
        mAxisPaint.setColor(mAxisColor);
        mAxisPaint.setStrokeWidth(mAxisWidth);
        // The axis runs along the origin row from the origin to the right edge minus mXEndSpace.
        canvas.drawLine(realX(0), realY(0), realXEnd(), realY(0), mAxisPaint);
    }

    private void drawYAxis(Canvas canvas) {
        mAxisPaint.setColor(mAxisColor);
        mAxisPaint.setStrokeWidth(mAxisWidth);
        // The Y axis runs from the origin up to mYEndSpace below the top padding.
        canvas.drawLine(realX(0), realY(0), realX(0), realYEnd(), mAxisPaint);
        if (mYBgLines == null) return;
        for (int i = 0; i < mYBgLines.length; i++) {
            // The first entry gets only its label; each later entry also gets a dashed line across
            // the plot width.
            if (i != 0) {
                mDashLinePaint.setStrokeWidth(mYBgLines[i].getLineWidth());
                mDashLinePaint.setColor(mYBgLines[i].getLineColor());
                canvas.drawLine(realX(0), y(mYBgLines[i].getyCoordinate()), realXEnd(), y(mYBgLines[i].getyCoordinate()), mDashLinePaint);
            }

            mYBgLinePaint.setColor(mYBgLines[i].getStartTextColor());
            mYBgLinePaint.setTextAlign(Paint.Align.RIGHT);
            mYBgLinePaint.setTextSize(mYBgLines[i].getStartTextSize());
            // Half of the font's top plus bottom is the offset from the baseline to the text's
            // middle, and subtracting it centres the label on the row. E.g. top -40 and bottom 10
            // give -15, so the baseline sits 15 px below the row.
            float v = (mYBgLinePaint.getFontMetrics().top + mYBgLinePaint.getFontMetrics().bottom) / 2;
            canvas.drawText(mYBgLines[i].getStartText(), realX(-dp2px(mYTextMarginRight)),
                    y(mYBgLines[i].getyCoordinate()) - v, mYBgLinePaint);

        }
    }

    private void drawSmoothData(Canvas canvas) {
        mPath.reset();
        int length = mDatas.length;
        // For example, 24 points give a label every 4th point. With fewer than 6 points this stays
        // 0, and no X labels are drawn.
        if (mXDescribeInterval == 0)
            mXDescribeInterval = length / 6;

        //存储上上个点，上个点，当前点
        float pointX = Float.NaN;
        float pointY = Float.NaN;
        float lastPointX = Float.NaN;
        float lastPointY = Float.NaN;
        float lastLastPointX = Float.NaN;
        float lastLastPointY = Float.NaN;

        // Each step shifts the three points back by one and takes the new current point from the
        // previous next point, so the NaN checks fill values only on the first pass. At index 0
        // the earlier points equal the current one, and at the last index the next point equals
        // the current one.
        for (int i = 0; i < length; i++) {
            if (Float.isNaN(pointX)) {
                pointX = x(i+mXStartNum);
                pointY = y(mDatas[i].getyCoordinate());
            }
            if (Float.isNaN(lastPointX)) {
                if (i > 0) {
                    lastPointX = x(i+mXStartNum - 1);
                    lastPointY = y(mDatas[i - 1].getyCoordinate());

                } else {
                    lastPointX = pointX;
                    lastPointY = pointY;
                }
            }

            if (Float.isNaN(lastLastPointX)) {
                if (i > 1) {
                    lastLastPointX = x(i+mXStartNum - 2);
                    lastLastPointY = y(mDatas[i - 2].getyCoordinate());
                } else {
                    lastLastPointX = lastPointX;
                    lastLastPointY = lastPointY;
                }
            }

            float nextPointX;
            float nextPointY;

            if (i < length - 1) {
                nextPointX = x(i+mXStartNum + 1);
                nextPointY = y(mDatas[i + 1].getyCoordinate());
            } else {
                nextPointX = pointX;
                nextPointY = pointY;
            }

            if (i == 0) {
                mPath.moveTo(pointX, pointY);
            } else {
                // The first control point leaves the previous point along the line from the point
                // before it to the current one. The second enters the current point along the line
                // from the previous point to the next. E.g. with points at x 0, 10, 20 and 30, the
                // segment from 10 to 20 gets control x 10+(20-0)*0.16=13.2 and
                // 20-(30-10)*0.16=16.8.
                float firstX = lastPointX + (pointX - lastLastPointX) * LINE_SMOOTHNESS;
                float firstY = lastPointY + (pointY - lastLastPointY) * LINE_SMOOTHNESS;
                float secondX = pointX - (nextPointX - lastPointX) * LINE_SMOOTHNESS;
                float secondY = pointY - (nextPointY - lastPointY) * LINE_SMOOTHNESS;
                mPath.cubicTo(firstX, firstY, secondX, secondY, pointX, pointY);

            }

            // Labels start at index 0, and only every interval-th point that has an xDescribe gets
            // one, together with a 1 dp dot on the axis.
            if (mXDescribeInterval != 0 && i % mXDescribeInterval == 0 && mDatas[i].getxDescribe() != null) {
                //绘制X轴label
                mXDescribePaint.setTextAlign(Paint.Align.CENTER);
                mXDescribePaint.setTextSize(dp2px(mXDescribeTextSize));
                // The font's top is negative, so subtracting it puts the text's top edge
                // mXTextMarginTop dp below the axis.
                float v = mXDescribePaint.getFontMetrics().top;
                canvas.drawText(mDatas[i].getxDescribe(), x(i+mXStartNum), realY(0) + dp2px(mXTextMarginTop) - v, mXDescribePaint);
                mXDescribePaint.setStrokeWidth(1);
                canvas.drawCircle(x(i+mXStartNum), realY(0), dp2px(1), mXDescribePaint);
            }
            lastLastPointX = lastPointX;
            lastLastPointY = lastPointY;
            lastPointX = pointX;
            lastPointY = pointY;
            pointX = nextPointX;
            pointY = nextPointY;
        }
        // mPath still holds the curve after drawing, so drawRegion can copy it.
        canvas.drawPath(mPath, mPathPaint);

    }

    /**
     * 绘制区域
     */
    private void drawRegion(Canvas canvas) {
        int length = mDatas.length;
        // A single point encloses no area to fill.
        if (length < 2) return;
        mRegionPath.reset();
        // This copies the curve built by drawSmoothData, so it must run after that method in the
        // same pass.
        mRegionPath.addPath(mPath);

        float startX = x(mXStartNum);
        float endX = x(mXStartNum+length - 1);

        // The shape is closed by going down to the axis under the last point, back along the axis,
        // and up to the first point.
        mRegionPath.lineTo(endX, realY(0));
        mRegionPath.lineTo(startX, realY(0));
        mRegionPath.lineTo(startX, y(mDatas[0].getyCoordinate()));
        mRegionPath.close();


        mRegionPaint.setColor(Color.BLUE);
        mRegionPaint.setStyle(Paint.Style.FILL);
        // The gradient runs from the axis row down to the canvas bottom with mirror tiling. The
        // filled area lies above the axis, so its colours come from the mirrored repeat of the
        // gradient, and a new gradient is built on each draw.
        LinearGradient linearGradient = new LinearGradient(realX(0), realY(0), realX(0), canvas.getHeight(),
                0xaa63ddff, 0xff76a5e3, Shader.TileMode.MIRROR);
        mRegionPaint.setShader(linearGradient);
        canvas.drawPath(mRegionPath, mRegionPaint);
    }

    /**
     * 绘制选中点及其文字部分
     */
    public void drawCurrentTouchedX(Canvas canvas) {
        // Any index outside the current data draws nothing, which also covers a smaller array
        // replacing the one the index came from.
        if (mCurrentTouchedX < 0 || mCurrentTouchedX >= mDatas.length) return;
        FFChartData data = mDatas[mCurrentTouchedX];
        // The label joins the point's xDescribe, a fixed caption, and the Y value truncated toward
        // zero. A null xDescribe appears as the text null.
        String text = data.getxDescribe() + " \u5fc3\u7387:" + (int) data.getyCoordinate();
        Rect rect = new Rect();
        mPointPaint.getTextBounds(text, 0, text.length(), rect);

        int paddingX = dp2px(5);

        // 背景矩形框的宽高
        int frameWidth = rect.width() + paddingX * 2;
        int frameHeight = rect.height() + paddingX * 2;

        // 背景矩形框的left、top, right、bottom
        int frameLeft = (int) (x(mCurrentTouchedX + mXStartNum) - frameWidth / 2);
        if (frameLeft < realX(0)) {
            frameLeft = (int) realX(0);
        }
        int frameRight = frameLeft + frameWidth;
        if (frameRight > realXEnd()) {
            frameRight = (int) (realXEnd());
        }
        // Recomputing the left edge from the right edge keeps the full width after a right-side
        // clamp.
        frameLeft = frameRight - frameWidth;
        // The box sits at the top of the plot area, mYEndSpace below the top padding.
        int frameTop = (int) realYEnd();
        int frameBottom = frameTop + frameHeight;

        // 计算文字的基线
        mPointPaint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(frameLeft, frameTop, frameRight, frameBottom);
        Paint.FontMetrics fontMetrics = mPointPaint.getFontMetrics();
        // This baseline centres the text: the box's middle minus the middle of the font's top and
        // bottom. E.g. a box from 0 to 40 with top -30 and bottom 8 gives (40+0-8+30)/2 = 31.
        int baseline = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2);

        // 绘制背景
        mPointPaint.setColor(Color.parseColor("#ff9000"));
        canvas.drawRoundRect(rectF, dp2px(2), dp2px(2), mPointPaint);
        // The same fill colour draws the box, a 5 dp dot on the point, and a vertical line from
        // the axis to just below the plot top.
        canvas.drawCircle(x(mCurrentTouchedX + mXStartNum), y(data.getyCoordinate()), dp2px(5), mPointPaint);
        canvas.drawLine(x(mCurrentTouchedX + mXStartNum), realY(0), x(mCurrentTouchedX + mXStartNum), realYEnd() + dp2px(mXDescribeTextSize), mPointPaint);
        // 绘制新的文本
        mPointPaint.setColor(Color.WHITE);
        // The text is drawn last so the white label sits on top of the box.
        canvas.drawText(text, frameLeft + paddingX, baseline, mPointPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding and sizes are reread first because every coordinate helper depends on them.
        initVariables();
        if (!mFirstTime) {
            mFirstTime = true;
        }
        if (mDataSetChange) {
            mDataSetChange = false;
        }

        // Without data nothing is drawn, not even the axes.
        if (mDatas == null) return;
        // Order matters: the curve must exist before drawRegion copies it, the fill is painted
        // over the curve, and the selection is drawn last so it sits on top.
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawSmoothData(canvas);
        drawRegion(canvas);
        drawCurrentTouchedX(canvas);

    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    /**
     * Gets the axis color attribute value.
     *
     * @return The axis color attribute value.
     */
    public int getAxisColor() {
        return mAxisColor;
    }

    /**
     * Sets the axis color attribute value.
     *
     * @param axisColor The axis color attribute value to use.
     */
    public void setAxisColor(int axisColor) {
        mAxisColor = axisColor;
    }


    private float x(int number) {
        // Slots 0 to mXPointNum-1 are spread evenly over the content width minus the origin offset
        // and end space. E.g. width 600, offsets of 90 and 90, and 25 slots give 420/24 = 17.5 px
        // per slot, so slot 4 sits 70 px right of the origin.
        return realX((mContentWidth - mZeroXPos - mXEndSpace) * ((float) number / (mXPointNum - 1)));
    }

    private float y(float number) {
        // mStartY lands on the X axis and mStopY on the plot top. E.g. a range of 0 to 170 over
        // 340 px puts 85 at 170 px above the origin.
        return realY((number - mStartY) / (mStopY - mStartY) * (mContentHeight - mZeroYPos - mYEndSpace));
    }

    private float realX(float number) {
        return mPaddingLeft + mZeroXPos + number;
    }

    private float realXEnd() {
        return mPaddingLeft + mContentWidth - mXEndSpace;
    }

    private float realY(float number) {
        // This turns a height above the origin into a view Y coordinate, since screen Y grows
        // downward.
        return mContentHeight + mPaddingTop - mZeroYPos - number;
    }

    private float realYEnd() {
        return mPaddingTop + mYEndSpace;
    }

    /**
     * This undoes realX and x() and removes the start slot, then clamps the result to 0 through
     * length-1, so any touch selects some point. Null data gives -1.
     */
    private int axisToXNum(float x) {
        if (mDatas == null) return -1;
        int num = unrealXToXDataIndex(axisToUnrealX(x)) - mXStartNum;
        if (num < 0)
            return 0;
        else if (num < mDatas.length)
            return num;
        else
            return mDatas.length - 1;
    }

    /**
     * 将分析坐标系的X坐标转换成非分析坐标系的X坐标
     */
    private float axisToUnrealX(float x) {
        return x - mPaddingLeft - mZeroXPos;
    }

    /**
     * 将非分析坐标系的X坐标转换成数组X轴下标
     */
    private int unrealXToXDataIndex(float x) {
        // This rounds to the nearest slot, e.g. at 17.5 px per slot an offset of 60 px gives 3.43,
        // which becomes slot 3.
        return Math.round(x / (mContentWidth - mZeroXPos - mXEndSpace) * (mXPointNum - 1));
    }

    private int dp2px(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2 dp at density 2.75 is
        // 5.5, which gives 6.
        return (int) (dp * scale + 0.5f);
    }

    private int px2dp(int pxValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so the pointer-down and pointer-up events of extra fingers
        // match no case and only trigger a redraw.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCurrentTouchedX = axisToXNum(x);
                mLastXIntercept = (int) x;
                mLastYIntercept = (int) y;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mLastXIntercept;
                float deltaY = y - mLastYIntercept;


                // Mostly horizontal movement beyond the slop stops the parent from intercepting,
                // so the finger can scrub across points. Other movement lets the parent take the
                // gesture back.
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mCurrentTouchedX = axisToXNum(x);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: ACTION_UP");
                Log.d(TAG, "onTouchEvent: mCurrentTouchedX = " + mCurrentTouchedX +
                        "  mDatas.length = " + (mDatas == null ? 0 : mDatas.length));

                // The index is reported only when it lies inside the data and a listener was
                // given.
                if (mCurrentTouchedX >= 0 && mCurrentTouchedX < mDatas.length
                        && mOnChosenListener != null) {
                    mOnChosenListener.onChosen(mCurrentTouchedX);
                }
                // Each release posts its own clear 1500 ms later, and none are cancelled, so an
                // earlier clear can end a later selection.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentTouchedX = -1;
                        postInvalidate();
                    }
                },1500);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the selection at once without calling the listener.
                mCurrentTouchedX = -1;
                Log.d(TAG, "onTouchEvent: ACTION_CANCEL");
                break;

        }
        // Every event redraws and is consumed, so this view receives the rest of a gesture after
        // ACTION_DOWN.
        invalidate();
        return true;
    }

    /**
     * 选中点回调
     */
    public interface OnChosenListener {
        /**
         * index is the position in the array given to setData, with the start slot already
         * subtracted.
         */
        void onChosen(int index);
    }
}
