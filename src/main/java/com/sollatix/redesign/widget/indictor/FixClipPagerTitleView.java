/*
 * Tracks one progress value, mClipPercent in 0..1, which the indicator callbacks set: onSelected
 * gives 1, onDeselected 0, onEnter the enter percent and onLeave its complement. update() derives
 * both the clip width and the current text size from that value. onDraw paints the text twice, in
 * the base color over the whole line and in the clip color inside a clip rectangle. The content
 * bounds report the width of the text at its current size, so an indicator can follow the title as
 * it grows or shrinks.
 */
package com.sollatix.redesign.widget.indictor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * Pager title whose text is painted in the clip color over the part that is "entered": while the
 * pager moves, the clip color sweeps across the text in the direction of the move; a selected
 * title is fully in the clip color. The selected title is drawn at the selected text size, the
 * others at the normal size, and the size follows the move in between.
 */
public class FixClipPagerTitleView extends View implements IMeasurablePagerTitleView {

    private String mText = "";
    private int mTextColor;
    private int mClipColor;
    private float mTextSize;
    private float mSelectedTextSize;
    private float mCurrentTextSize;
    /**
     * True grows the clip color from the text's left edge, false from its right edge.
     */
    private boolean mLeftToRight;
    /**
     * 0 shows no clip color and 1 colors the whole text; update() keeps it in that range.
     */
    private float mClipPercent;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public FixClipPagerTitleView(Context context) {
        super(context);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        // Normal and selected sizes start equal, so the size follows selection only after
        // setSelectedTextSize.
        mTextSize = UIUtil.dip2px(context, 14);
        mSelectedTextSize = mTextSize;
        mCurrentTextSize = mTextSize;
        mPaint.setTextSize(mCurrentTextSize);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setClipColor(int clipColor) {
        mClipColor = clipColor;
        invalidate();
    }

    public void setTextSize(float textSizePx) {
        mTextSize = textSizePx;
        // The size snaps to the selected or the normal end; in-between sizes come back with the
        // next update().
        mCurrentTextSize = mClipPercent >= 1f ? mSelectedTextSize : mTextSize;
        requestLayout();
        invalidate();
    }

    public void setSelectedTextSize(float selectedTextSizePx) {
        mSelectedTextSize = selectedTextSizePx;
        mCurrentTextSize = mClipPercent >= 1f ? mSelectedTextSize : mTextSize;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured at the larger of the two sizes, so the width does not change with selection.
        mPaint.setTextSize(Math.max(mTextSize, mSelectedTextSize));
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int width = mTextBounds.width() + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextSize(mCurrentTextSize);
        float textWidth = mPaint.measureText(mText);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = (getWidth() - textWidth) / 2f;
        // Centers the ascent-to-descent box; with height 40, ascent -15 and descent 5 the baseline
        // is (40 - 5 + 15) / 2 = 25, so the text spans 10 to 30.
        float y = (getHeight() - fm.descent - fm.ascent) / 2f;

        mPaint.setColor(mTextColor);
        canvas.drawText(mText, x, y, mPaint);

        if (mClipPercent > 0f) {
            canvas.save();
            // Example: 100 px of text at 0.3 gives 30 px of clip color, from x to x + 30 when
            // moving left to right, otherwise over the last 30 px.
            float clipWidth = textWidth * mClipPercent;
            if (mLeftToRight) {
                canvas.clipRect(x, 0, x + clipWidth, getHeight());
            } else {
                canvas.clipRect(x + textWidth - clipWidth, 0, x + textWidth, getHeight());
            }
            mPaint.setColor(mClipColor);
            canvas.drawText(mText, x, y, mPaint);
            canvas.restore();
        }
    }

    private void update(float percent, boolean leftToRight) {
        mClipPercent = Math.max(0f, Math.min(1f, percent));
        mLeftToRight = leftToRight;
        // Linear between the two sizes: normal 14 and selected 18 at 0.5 give 16.
        mCurrentTextSize = mTextSize + (mSelectedTextSize - mTextSize) * mClipPercent;
        invalidate();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        update(1f, true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        update(0f, true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving to the right uncovers from the left, and the other way round.
        update(1f - leavePercent, !leftToRight);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        update(enterPercent, leftToRight);
    }

    private float contentWidth() {
        // Sets the paint back to the current size, because onMeasure leaves it at the larger of
        // the two sizes.
        mPaint.setTextSize(mCurrentTextSize);
        return mPaint.measureText(mText);
    }

    @Override
    public int getContentLeft() {
        return (int) (getLeft() + getWidth() / 2f - contentWidth() / 2f);
    }

    @Override
    public int getContentTop() {
        // Uses whatever text size the paint last had from drawing, measuring or contentWidth.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (int) (getHeight() / 2f - (fm.bottom - fm.top) / 2f);
    }

    @Override
    public int getContentRight() {
        return (int) (getLeft() + getWidth() / 2f + contentWidth() / 2f);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (int) (getHeight() / 2f + (fm.bottom - fm.top) / 2f);
    }
}
