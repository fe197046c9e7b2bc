/*
 * Draws a countdown as a full-circle track, a coloured arc that shrinks from a full ring to
 * nothing over the total time, and the remaining time as mm:ss text in the middle.
 * setCountdownTimeLong sets up a run: it stores the total, formats the text and builds the
 * ValueAnimator that drives the arc angle. start lazily builds an AdvancedCountdownTimer whose
 * ticks update the text and the remaining time. Neither source invalidates the view, so onDraw
 * keeps invalidating itself to show both until the timer's finish callback sets isFinish.
 */
package com.obdero.custom.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obdero.custom.R;

/**
 * 倒计时控件.<br/>
 * <p>
 * 不包括准备倒计时
 * <p>
 * ⚠️注意：控件高度固定为 {@link RingCountdownTimeView#getWidth()}
 */

public class RingCountdownTimeView extends View {
    private static final String TAG = "RingCountdownTimeView";

    private int secondProgressColor;
    private int progressColor;
    private float borderWidth;
    // 中间字符显示
    private int textColor;
    private float textSize;
    private TextPaint textPaint;

    /**
     * Text drawn in the centre; it keeps this initial value until setCountdownTimeLong or a timer
     * tick reformats it.
     */
    private String timeText = "4:59";
    private Paint progressPaint, secondProgressPaint;
    private RectF mArcRectF;
    // 真实动画的弧度值
    private float realTimeProgress = -360;
    private AdvancedCountdownTimer countdownTimer;
    private ValueAnimator progressAnimator;
    /**
     * Countdown length in milliseconds, used both as the animator duration and as the timer's
     * millisInFuture.
     */
    private long totalTime;
    // 是否已经结束
    private boolean isFinish = false;

    /**
     * Milliseconds left as of the last timer tick; setCountdownTimeLong resets it to the total.
     */
    private long remainTime = 0l;

    public RingCountdownTimeView(Context context) {
        this(context, null);
    }

    public RingCountdownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingCountdownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setUp must run before assumePaint, because the paints copy the colours, border width and
        // text size that setUp reads.
        setUp(attrs);
        assumePaint();
    }

    private void setUp(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RingCountdownTimeView);
        if (array != null) {
            secondProgressColor = array.getColor(R.styleable.RingCountdownTimeView_secondProgressColor, Color.parseColor("#acafbc"));
            progressColor = array.getColor(R.styleable.RingCountdownTimeView_progressColor, Color.parseColor("#0099cc"));
            // Attribute dimensions come back as whole pixels; the defaults, 6dp for the stroke and
            // 20dp for the text, are converted by applyDimension.
            borderWidth = array.getDimensionPixelSize(R.styleable.RingCountdownTimeView_borderWidth, applyDimension(6));

            textColor = array.getColor(R.styleable.RingCountdownTimeView_textcolor, Color.parseColor("#5a5a5a"));
            textSize = array.getDimensionPixelSize(R.styleable.RingCountdownTimeView_textize, applyDimension(20));
            array.recycle();
        }
    }

    private void assumePaint() {
        // 进度条画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(borderWidth);

        // 第二进度条画笔
        secondProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondProgressPaint.setStyle(Paint.Style.STROKE);
        secondProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        secondProgressPaint.setAntiAlias(true);
        secondProgressPaint.setColor(secondProgressColor);
        secondProgressPaint.setStrokeWidth(borderWidth);

        // 文本
        final Resources res = getResources();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // 关联硬件信息
        textPaint.density = res.getDisplayMetrics().density;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED carries no real size, so it becomes Integer.MAX_VALUE and Math.min picks the
        // other side.
        if (wMode == MeasureSpec.UNSPECIFIED) wSize = Integer.MAX_VALUE;
        if (hMode == MeasureSpec.UNSPECIFIED) hSize = Integer.MAX_VALUE;

        int size = 0;
        // If either side is exact, the smaller of the two bounded sizes is used for both, so the
        // view is always square. With no exact side it falls back to 120dp.
        if (wMode == MeasureSpec.EXACTLY || hMode == MeasureSpec.EXACTLY)
            size = Math.min(wSize, hSize);
        else size = applyDimension(120);

        // The arc bounds are inset by borderWidth on every side: with size 300 and border 18 the
        // rectangle runs from 18 to 282, which keeps the centred stroke inside the view.
        mArcRectF = new RectF(borderWidth, borderWidth, size - borderWidth, size - borderWidth);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first so the progress arc paints over it; both start at -90 degrees,
        // the top of the circle.
        canvas.drawArc(mArcRectF, -90, 360, false, secondProgressPaint);
        canvas.drawArc(mArcRectF, -90, realTimeProgress, false, progressPaint);
        // drawText goes last because it translates the canvas without restoring it, which would
        // shift anything drawn after it.
        drawText(canvas);
        // This loop requests each redraw that shows a new angle or new text, and it stops once
        // isFinish is true.
        if (!isFinish) invalidate();
    }

    @SuppressLint("DrawAllocation")
    private void drawText(Canvas canvas) {
        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        final float hTextLine = textPaint.measureText(timeText) / 2;
        // Centres the text horizontally by taking half its measured width from the view's half
        // width.
        final float xStart = getMeasuredWidth() / 2 - hTextLine;
        final float xEnd = xStart + 2 * hTextLine;
        final RectF textClip = new RectF(xStart, 0, xEnd, getHeight());
        // Baseline that centres the glyph box vertically: with height 120, fontMetrics.top -20 and
        // bottom 5, this gives (120 + 20 - 5) / 2 = 67.
        int centerY = (int) ((textClip.bottom + textClip.top - fontMetrics.bottom - fontMetrics.top) / 2);
        canvas.translate(xStart, centerY);
        canvas.drawText(timeText, 0, 0, textPaint);
    }

    /**
     * 设置倒计时的时间
     */
    public void setCountdownTimeLong(long time) {
        totalTime = time;
        remainTime = time;
        // init rebuilds the animator from the new total but leaves any existing countdown timer
        // untouched; cancle clears it, so the next start builds one with this total.
        init();
    }

    // 初始化资源
    private void init() {
        caculeTimeToText(totalTime);
        // Resets the arc to a full ring.
        realTimeProgress = -360;
        initAnimation();
        invalidate();
    }

    // 将时间转化文本 <br>
    // 类似 2 分 10 秒话的，最后有类似 2:10
    private void caculeTimeToText(long time) {
        // Example: 130000 ms is 130 s, so minutes are 2 and seconds 10, giving "02:10"; leftover
        // milliseconds are truncated, and 100 or more minutes print with three digits.
        long temp = time / 1000;
        // 计算分钟
        temp = temp / 60;
        if (temp >= 10)
            timeText = temp + "";
        else timeText = "0" + temp;
        timeText += ":";
        // 计算秒
        temp = time / 1000 % 60;
        if (temp >= 10)
            timeText += temp;
        else timeText += "0" + temp;
    }

    private void initAnimation() {
        progressAnimator = ValueAnimator.ofFloat(-360, 0);
        // The arc empties over exactly the countdown length; a negative total makes setDuration
        // throw IllegalArgumentException.
        progressAnimator.setDuration(totalTime);
        progressAnimator.setTarget(0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only stores the angle; the invalidate loop in onDraw picks it up.
                realTimeProgress = (Float) animation.getAnimatedValue();
            }
        });
    }

    private void initCountdownTimer() {
        AdvancedCountdownTimer.Builder builder = new AdvancedCountdownTimer.Builder();
        // The timer is given a 1000 ms interval, and each tick formats millisUntilFinished, so the
        // text changes only on ticks while the arc moves every frame.
        countdownTimer = builder.setCountDownInterval(1000).setMillisInFuture(totalTime).setCoundDownback(new AdvancedCountdownTimer.CountDownCallback() {
            @Override
            public void onTick(long millisUntilFinished, float percent) {
                remainTime = millisUntilFinished;
                caculeTimeToText(millisUntilFinished);
                isFinish = false;
            }

            @Override
            public void onFinish() {
                // Setting isFinish stops the self-invalidation in onDraw, and then the listener
                // set through setTimeConsumeCallback is told, if there is one.
                isFinish = true;
                if (mCallback != null)
                    mCallback.onFinish();
            }
        }).build();
    }

    /**
     * 开始倒计时和动画
     */
    public void start() {
        if (countdownTimer == null)
            initCountdownTimer();
        // The timer and animator are built lazily here, so a start after cancle uses fresh ones
        // built from the current totalTime.
        countdownTimer.start();
        if (progressAnimator == null)
            initAnimation();
        // After pause the animator is paused, so resume continues the arc from where it stopped
        // instead of restarting at -360.
        if (progressAnimator.isPaused())
            progressAnimator.resume();
        else
            progressAnimator.start();
    }

    /**
     * 取消倒计时
     */
    public void cancle() {
        if (countdownTimer != null)
            countdownTimer.cancel();
        if (progressAnimator != null && progressAnimator.isRunning())
            progressAnimator.cancel();
        // Dropping both references makes start rebuild them; remainTime, timeText and the arc
        // angle keep their last values.
        countdownTimer = null;
        progressAnimator = null;
        isFinish = false;
    }

    /**
     * 暂停倒计时,注意使用 {@link RingCountdownTimeView#start()} 开始倒计时
     */
    public void pause() {
        if (countdownTimer != null) countdownTimer.pause();
        if (progressAnimator != null) progressAnimator.pause();
    }

    public void setTimeConsumeCallback(TimeConsumeCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 剩余的时间(可用于暂停)
     */
    public long remainTime() {
        return remainTime;
    }

    /**
     * 已用的时间（可用于暂停）
     */
    public long employTime() {
        // Example: a total of 300000 and a remainder of 120000 give 180000 ms used; remainTime
        // moves only on timer ticks.
        return totalTime - remainTime;
    }

    private TimeConsumeCallback mCallback;

    /**
     * 倒计时结束回调
     */
    public interface TimeConsumeCallback {
        void onFinish();
    }

    private int applyDimension(float value) {
        // Converts dp to pixels with the system display metrics, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , value, Resources.getSystem().getDisplayMetrics());
    }
}
