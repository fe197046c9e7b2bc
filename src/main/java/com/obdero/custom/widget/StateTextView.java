/*
 * Fills a background behind the text: a rectangle the size of the measured view, with only its
 * top-right corner rounded, minus a triangular notch cut into the left edge whose tip sits at half
 * height. The notch angle, corner radius and fill color are read once in the constructor, and each
 * onDraw paints this shape before the text so the text lands on top.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obdero.custom.R;

public class StateTextView extends AppCompatTextView {
    private static final int DEFAULT_DEGREE = 30;

    private final RectF rectF = new RectF();

    /**
     * Holds x/y radius pairs for the top-left, top-right, bottom-right and bottom-left corners;
     * only the top-right pair is ever set, so the other corners stay square.
     */
    private final float[] radii = new float[8];

    private float degree;

    private float cornerRadii;

    private final Paint paint = new Paint();

    private int stateColor;

    public StateTextView(Context context) {
        this(context, null);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        // Keeps the default if the theme returns no TypedArray, because setAttrs then skips
        // reading.
        degree = DEFAULT_DEGREE;
        setAttrs(attrs, defStyleAttr, 0);
    }

    private void setAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.StateTextView, defStyleAttr,defStyleRes);
        if (array != null) {
            try {
                degree = array.getFloat(R.styleable.StateTextView_degree, DEFAULT_DEGREE);
                cornerRadii = array.getFloat(R.styleable.StateTextView_cornerRadii, 0f);
                // A color of 0 is fully transparent, so an unset stateColor draws no visible
                // background.
                stateColor = array.getColor(R.styleable.StateTextView_stateColor,0);
            } finally {
                array.recycle();
            }
        }
        radii[2] = radii[3] = cornerRadii;
        // 等腰梯形和三角形可以看成 另一个三角形和梯形的DifferenceOperation
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(stateColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background must be drawn before super.onDraw so the text is painted over it.
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.save();
        Path path = new Path();

        rectF.set(0,0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        path.op(initNotchPath(), Path.Op.DIFFERENCE);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private Path initNotchPath() {
        Path notchPath = new Path();
        notchPath.moveTo(0, 0);
        notchPath.lineTo(0,getMeasuredHeight());
        // The notch tip is x = (h/2)·tan(degree) from the left edge. For example, with h = 40 and
        // degree = 30, x = 20·tan 30° ≈ 11.55, so the tip is at (11.55, 20).
        notchPath.lineTo((float) ((getMeasuredHeight() / 2.0f) * Math.tan(Math.toRadians(degree))), getMeasuredHeight() / 2.0f);
        notchPath.lineTo(0, 0);
        notchPath.close();
        return notchPath;
    }
}
