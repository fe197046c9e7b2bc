/*
 * TextView that shifts its whole content horizontally to place a left compound drawable at the
 * left with an offset, in the centre or at the right, as chosen by XML attributes. The
 * constructors read the gravity and offset, and onDraw translates the canvas before the base class
 * draws the text and drawable.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obdero.custom.R;

/**
 * @Description :1,drawableStartGravity,让控件的drawableLeft显示在起点,drawableStartOffset设置偏移量
 */
public class DrawableStartGravityTextView extends AppCompatTextView {

    /**
     * 设置drawable显示位置
     */
    private static final int START_GRAVITY_LEFT = 0;
    private static final int START_GRAVITY_CENTER = 1;
    private static final int START_GRAVITY_RIGHT = 2;

    /**
     * 偏移量,只针对START_GRAVITY
     */
    private int drawableStartGravity = START_GRAVITY_LEFT;
    private int drawableStartOffset = 0;
    public DrawableStartGravityTextView(Context context) {
        this(context, null);
    }

    public DrawableStartGravityTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors delegate here with null attributes and style 0. The
     * TypedArray is recycled in finally even if reading an attribute fails.
     */
    public DrawableStartGravityTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.DrawableStartGravityTextView);
        if (a != null) {
            try {
                drawableStartGravity = a.getInt(
                        R.styleable.DrawableStartGravityTextView_drawableStartGravity, START_GRAVITY_LEFT);
                drawableStartOffset = a.getDimensionPixelSize(
                        R.styleable.DrawableStartGravityTextView_drawableStartOffset, 0);
            } finally {
                a.recycle();
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 0 of the compound drawables is the left one. Without it, nothing is shifted
            // and the text view draws as usual.
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                String text = getText().toString();
                float textWidth = getPaint().measureText(text);
                // Sums drawable width, drawable padding and the whole text measured as one line.
                // For example, a 300 px view with 120 px of content is shifted by 90 for centre
                // and 180 for right.
                float contentWidth = textWidth + getCompoundDrawablePadding() + drawableLeft.getIntrinsicWidth();
                if (drawableStartGravity == START_GRAVITY_CENTER) {// drawableLeft显示在中间
                    canvas.translate((getWidth() - contentWidth) / 2, 0);
                } else if (drawableStartGravity == START_GRAVITY_RIGHT) {// drawableLeft显示在最右侧
                    canvas.translate((getWidth() - contentWidth), 0);
                } else if (drawableStartGravity == START_GRAVITY_LEFT) {// drawableLeft显示在最左侧
                    // The offset applies only in left mode. Any other gravity value outside the
                    // three constants leaves the canvas unshifted.
                    canvas.translate(drawableStartOffset, 0);
                }
            }
        }
        super.onDraw(canvas);
    }
}
