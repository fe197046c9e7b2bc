/*
 * Draws a rounded progress bar whose filled part carries a moving highlight bitmap, with centred
 * status text that turns white where the fill passes under it. Layout drives setup: onMeasure
 * sizes the view, rebuilds the paints and inset rect, and allocates an offscreen bitmap and
 * canvas; on the first measure it also decodes the highlight and starts a background thread. That
 * thread (run) keeps moving flickerLeft and calls postInvalidate, and onDraw then paints the
 * border, the fill taken from the offscreen bitmap, and two text layers, in that order.
 * setProgress, setStop, finishLoad, toggle and reset change the progress, isStop and isFinish
 * fields that both the thread and the drawing code read.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obdero.custom.R;

public class FlikerProgressBar2 extends View implements Runnable {

    private static final String TAG = FlikerProgressBar2.class.getSimpleName();
    private DisplayMetrics mDisplayMetrics;
    /**
     * Uses the same units as maxProgress; the fill width is progress / maxProgress of the measured
     * width, e.g. 25 of 100 on a 400 px view gives 100 px.
     */
    private float progress;
    private float maxProgress = 100;

    /**
     * X offset of the highlight bitmap in the offscreen canvas; starting at minus its width keeps
     * it fully hidden until it slides in from the left.
     */
    private float flickerLeft;
    /**
     * While true, the animation loop ends, setProgress is ignored and stopColor is used.
     */
    private boolean isStop;
    /**
     * Set by finishLoad once progress reaches the maximum; toggle does nothing after that until
     * reset clears it.
     */
    private boolean isFinish;
    private Paint bgPaint;
    private Paint pgPaint;
    private RectF targetRectf;

    private int progressColor;

    private Bitmap flikerBitmap;
    /**
     * With SRC_ATOP the highlight only lands where the offscreen bitmap already holds fill, so it
     * never shows past the current progress.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    private Thread thread;
    private Paint textPaint;
    private String progressText;
    private int textSize;
    private int loadingColor;
    private int stopColor;
    private int radius;
    private int borderWidth;
    private int DEFAULT_HEIGHT_DP = 35;
    /**
     * Offscreen layer holding the fill plus the highlight; it is recreated on each measure and
     * used as the shader source when drawing.
     */
    private Bitmap pgBitmap;
    private Canvas pgCanvas;
    private BitmapShader bitmapShader;


    /**
     * Bit flags tested with &; the progress-bar bit is checked first, so a value with both bits
     * set behaves as progress-bar mode.
     */
    private int mCurrentState;
    private String buttonText;
    private int buttonTextSize;
    private int buttonTextColor;

    private static final int STATE_BUTTON = 0x1;
    private static final int STATE_PROGRESSBAR = 0x2;


    public FlikerProgressBar2(Context context) {
        this(context, null);
    }

    public FlikerProgressBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        try {
            // The default of 12 here is raw pixels, while the buttonTextSize default below is 12
            // dp converted to pixels.
            textSize = ta.getDimensionPixelSize(R.styleable.FlikerProgressBar_textSize, 12);
            loadingColor = ta.getColor(R.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#40c4ff"));
            stopColor = ta.getColor(R.styleable.FlikerProgressBar_stopColor, Color.parseColor("#ff9800"));
            radius = ta.getDimensionPixelSize(R.styleable.FlikerProgressBar_radius, 0);
            borderWidth = ta.getDimensionPixelSize(R.styleable.FlikerProgressBar_borderWidth, 1);
            mCurrentState = ta.getInt(R.styleable.FlikerProgressBar_state, STATE_PROGRESSBAR);
            buttonText = ta.getString(R.styleable.FlikerProgressBar_buttonText);
            buttonTextSize = ta.getDimensionPixelSize(R.styleable.FlikerProgressBar_buttonTextSize, applyDimension(12));
            buttonTextColor = ta.getColor(R.styleable.FlikerProgressBar_buttonTextColor, Color.WHITE);
        } finally {
            ta.recycle();
        }
    }


    /**
     * Runs on every measure and reads the measured size, so it must come after
     * setMeasuredDimension; the rect is inset by borderWidth so the stroke is not cut at the
     * edges, e.g. 400x100 with a border of 2 gives (2, 2, 398, 98).
     */
    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(borderWidth);

        pgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pgPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        targetRectf = new RectF(borderWidth, borderWidth,
                getMeasuredWidth() - borderWidth,
                getMeasuredHeight() - borderWidth);

        if (isStop) {
            progressColor = stopColor;
        } else {
            progressColor = loadingColor;
        }
    }


    private void initPgBimap() {
        // The measured size minus the border must stay positive, since createBitmap rejects zero
        // or negative sizes.
        pgBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth
                , getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
        pgCanvas = new Canvas(pgBitmap);
        // Thread is null only on the first measure or after detach or reset; later measures just
        // replace the bitmap and leave the running animation alone.
        if (thread == null) {
            flikerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flicker);
            flickerLeft = -flikerBitmap.getWidth();
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height;
        // Width always comes from the spec; AT_MOST ignores its limit and uses 35 dp, and
        // UNSPECIFIED uses the given size only if positive, e.g. 35 dp at density 2 is 70 px.
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                height = heightSize > 0 ? heightSize : applyDimension(DEFAULT_HEIGHT_DP);
                break;

            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                height = applyDimension(DEFAULT_HEIGHT_DP);
                break;

            default:
                height = 0;
                break;
        }
        setMeasuredDimension(widthSize, height);
        init();
        initPgBimap();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation after reattaching, but only once a measure has decoded the
        // highlight and only while not stopped.
        if (thread == null && flikerBitmap != null && !isStop) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupting makes the sleep in run throw, which ends the loop; clearing the field lets
        // onAttachedToWindow start a new thread.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the white clipped text must be drawn last so it covers the coloured text
        // where the fill has reached.
        drawBackGround(canvas);

        drawProgress(canvas);

        drawProgressText(canvas);

        drawColorProgressText(canvas);
    }

    @Override
    public boolean performClick() {
        // A click switches from button mode to progress-bar mode, so the border and status text
        // appear from the next draw.
        setBackground(null);
        mCurrentState = STATE_PROGRESSBAR;
        return super.performClick();
    }

    private void drawBackGround(Canvas canvas) {
        if ((mCurrentState & STATE_PROGRESSBAR) == STATE_PROGRESSBAR) {
            bgPaint.setColor(progressColor);
            canvas.drawRoundRect(targetRectf, radius, radius, bgPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        pgPaint.setColor(progressColor);
        float width = progress / maxProgress * getMeasuredWidth();
        // The clip keeps the fill colour to the left part of the offscreen bitmap.
        pgCanvas.save();
        pgCanvas.clipRect(0, 0, width, getMeasuredHeight());
        pgCanvas.drawColor(progressColor);
        pgCanvas.restore();

        if (!isStop) {
            pgPaint.setXfermode(xfermode);
            pgCanvas.drawBitmap(flikerBitmap, flickerLeft, 0, pgPaint);
            pgPaint.setXfermode(null);
        }

        // A new shader wraps the offscreen bitmap each frame; drawing the round rect with it trims
        // the fill and highlight to the rounded corners.
        bitmapShader = new BitmapShader(pgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pgPaint.setShader(bitmapShader);

        canvas.drawRoundRect(targetRectf, radius, radius, pgPaint);
    }

    private void drawProgressText(Canvas canvas) {
        // getProgressText also sets the paint colour and size, so it must run before the text is
        // measured.
        progressText = getProgressText();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Centres the text vertically: e.g. rect 0..100 with font top -28 and bottom 8 gives (100
        // - 8 + 28) / 2 = 60.
        float baseline = (targetRectf.bottom + targetRectf.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.save();
        canvas.drawText(progressText, targetRectf.width() / 2 - textPaint.measureText(progressText) / 2, baseline, textPaint);
        canvas.restore();
    }

    private void drawColorProgressText(Canvas canvas) {
        // Reuses progressText and the text size set by drawProgressText earlier in the same draw.
        textPaint.setColor(Color.WHITE);
        float textWidth = textPaint.measureText(progressText);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float baseline = (targetRectf.bottom + targetRectf.top - fontMetrics.bottom - fontMetrics.top) / 2;

        float left = targetRectf.width() / 2 - textWidth / 2;

        float progressWidth = progress / maxProgress * getMeasuredWidth();
        // The white copy is clipped from the text start to the smaller of the fill edge and the
        // text end plus 10%, e.g. left 150, text width 100 and fill at 200 turns half the text
        // white.
        if (progressWidth > left) {
            canvas.save();
            canvas.clipRect(left, 0, Math.min(progressWidth, (textWidth * 1.1f + left)), getMeasuredHeight());
            canvas.drawText(progressText, left, baseline, textPaint);
            canvas.restore();
        }
    }

    public void setProgress(float progress) {
        // Ignored while stopped or finished; any value at or above the maximum is clamped and
        // finishes loading.
        if (isStop) return;
        if (progress < maxProgress) {
            this.progress = progress;
        } else {
            this.progress = maxProgress;
            finishLoad();
        }
        invalidate();
    }

    /**
     * Stopping interrupts the running thread; resuming always creates and starts a new thread.
     */
    public void setStop(boolean stop) {
        this.isStop = stop;
        if (isStop) {
            progressColor = stopColor;
            // thread is set only after the first measure, so it may still be null here.
            if (thread != null) thread.interrupt();
        } else {
            progressColor = loadingColor;
            thread = new Thread(this);
            thread.start();
        }
        invalidate();
    }

    public void finishLoad() {
        isFinish = true;
        // isFinish is set before stopping so the redraw shows the finished text instead of the
        // paused one.
        setStop(true);
    }

    public void toggle() {
        if (isFinish) return;
        if (isStop) {
            setStop(false);
        } else {
            setStop(true);
        }
    }

    @Override
    public void run() {
        // Every 20 ms the highlight moves 5 dp right and jumps back to minus its width once it
        // reaches the fill edge, e.g. at density 2 that is 10 px per step.
        int width = flikerBitmap.getWidth();
        try {
            while (!isStop) {
                if (Thread.currentThread().isInterrupted()) break;
                flickerLeft += applyDimension(5);
                float currentWidth = progress / maxProgress * getMeasuredWidth();
                if (flickerLeft >= currentWidth) {
                    flickerLeft = -width;
                }
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        // Stops and interrupts the current thread, then drops it so initPgBimap below starts a
        // fresh one on a new blank bitmap with cleared flags.
        setStop(true);
        thread = null;
        progress = 0;
        isFinish = false;
        isStop = false;
        progressColor = loadingColor;
        progressText = "";
        flickerLeft = -flikerBitmap.getWidth();
        initPgBimap();
    }

    public float getProgress() {
        return progress;
    }

    public boolean isStop() {
        return isStop;
    }

    public boolean isFinish() {
        return isFinish;
    }

    private String getProgressText() {
        String text = "";
        // In progress-bar mode the text depends on finished, stopped, or running with nonzero
        // progress, else it is empty; button mode shows buttonText or empty. The paint colour and
        // size are set here too.
        if ((mCurrentState & STATE_PROGRESSBAR) == STATE_PROGRESSBAR) {
            textPaint.setColor(progressColor);
            textPaint.setTextSize(textSize);
            if (!isFinish) {
                if (!isStop) {
                    if (progress != 0) {
                        // progress is a float, so 25 is shown as 25.0 before the percent sign.
                        text = "下载中" + progress + "%";
                    }
                } else {
                    text = "继续";
                }
            } else {
                text = "下载完成";
            }
        } else if ((mCurrentState & STATE_BUTTON) == STATE_BUTTON) {
            if (buttonText != null) text = buttonText;
            textPaint.setColor(buttonTextColor);
            textPaint.setTextSize(buttonTextSize);
        }
        return text;
    }

    /**
     * 将dp或dip值转换为像素值
     */
    private int applyDimension(float dp) {
        // Converts dp with the system display density and truncates, e.g. 12 dp at density 3 gives
        // 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }
}
