/*
 * Draws progress as a pie: an outline circle plus a filled sector that starts at twelve o'clock
 * and sweeps clockwise by currentProgress times 360 degrees. The constructor reads the border
 * width, the colours and the stroke flag from styled attributes. A single shared Paint is switched
 * between stroke and fill for each part during onDraw. setCurrentProgress stores a new fraction
 * and invalidates, so callers drive any animation themselves.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obdero.custom.R;

/**
 * 扇形的进度
 * 每0-1间的比例
 */

public class SectorProgrossView extends View {
    private float borderWidth;
    private boolean hasStroke;
    /**
     * 描边颜色
     */
    private int borderColor;

    private Paint paint;
    /**
     * Initialised at declaration so that applyDimension already works inside the constructor.
     */
    private DisplayMetrics mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
    private RectF oval;
    /**
     * 当前每0-1之间的进度
     */
    private float currentProgress;
    /**
     * 填充颜色
     */
    private int soldColor;

    public SectorProgrossView(Context context) {
        this(context, null);
    }

    public SectorProgrossView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SectorProgrossView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SectorProgrossView, defStyleAttr, 0);
        if (array != null) {
            hasStroke = array.getBoolean(R.styleable.SectorProgrossView_hasStroke, false);
            borderWidth = array.getDimensionPixelSize(R.styleable.SectorProgrossView_borderWidth, applyDimension(0));
            // The default colour 0 is fully transparent, so without borderColor the ring is drawn
            // but cannot be seen.
            borderColor = array.getColor(R.styleable.SectorProgrossView_borderColor, 0);
            soldColor = array.getColor(R.styleable.SectorProgrossView_soldColor, Color.parseColor("#3e7bff"));
            array.recycle();
        }

        // Style, colour and stroke width are set on this paint before each shape is drawn.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (wMode == MeasureSpec.UNSPECIFIED) wSize = Integer.MAX_VALUE;
        if (hMode == MeasureSpec.UNSPECIFIED) hSize = Integer.MAX_VALUE;

        int size;
        // If either side is exact, the smaller bounded size is used for both, keeping the view square.
        // Otherwise it falls back to 100dp.
        if (wMode == MeasureSpec.EXACTLY || hMode == MeasureSpec.EXACTLY)
            size = Math.min(wSize, hSize);
        else size = applyDimension(100);
        // Inset by borderWidth to match the ring radius in drawRing, so the wedge and the outline
        // share a centre and a size.
        oval = new RectF(borderWidth, borderWidth, size - borderWidth, size - borderWidth);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first, so the wedge fills over it where they overlap.
        drawRing(canvas);
        drawSector(canvas);
    }

    private void drawRing(Canvas canvas) {
        canvas.save();
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Example: a width of 200 and a border of 4 give a radius of 96, the same as half the
        // oval's width of 192.
        canvas.drawCircle(getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F, getMeasuredWidth() / 2 - borderWidth, paint);
        canvas.restore();
    }

    private void drawSector(Canvas canvas) {
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(soldColor);
        // useCenter true closes the arc through the centre into a wedge; 0.25 sweeps 90 degrees
        // from the top to three o'clock, and a sweep of 360 or more draws the full oval.
        canvas.drawArc(oval, -90, currentProgress * 360, true, paint);
        canvas.restore();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        // The value is not clamped; it goes straight into the sweep angle.
        this.currentProgress = currentProgress;
        invalidate();
    }

    private int applyDimension(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , value, mDisplayMetrics);
    }
}
