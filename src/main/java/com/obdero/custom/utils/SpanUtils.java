package com.obdero.custom.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;

/**
 * 富文本构建器。每次 append 开始一个新片段，其后的 setXxx 只作用于最近追加的这一片段：
 * <pre>
 * new SpanUtils(context).append("12").setForegroundColor(0xff4886ff).setBold()
 *         .append("万").setFontProportion(0.7f).create();
 * </pre>
 */
public class SpanUtils {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    private final Context mContext;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Start of the most recently appended segment; styles cover [mStart, length).
     */
    private int mStart;

    public SpanUtils(Context context) {
        mContext = context;
    }

    public SpanUtils append(CharSequence text) {
        mStart = mBuilder.length();
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    /**
     * Appends a line break as its own segment.
     */
    public SpanUtils appendLine() {
        return append("\n");
    }

    /**
     * Appends a blank gap of size px.
     */
    public SpanUtils appendSpace(int size) {
        mStart = mBuilder.length();
        mBuilder.append(" ");
        mBuilder.setSpan(new SpaceSpan(size), mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Appends a drawable at its intrinsic size.
     *
     * @param align {@link #ALIGN_BOTTOM}, {@link #ALIGN_BASELINE}, {@link #ALIGN_CENTER} or {@link #ALIGN_TOP}
     */
    public SpanUtils appendImage(int resId, int align) {
        mStart = mBuilder.length();
        Drawable drawable = ContextCompat.getDrawable(mContext, resId);
        mBuilder.append(" ");
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mBuilder.setSpan(new AlignImageSpan(drawable, align), mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /**
     * @param size text size in dp when isDp, else in px
     */
    public SpanUtils setFontSize(int size, boolean isDp) {
        return span(new AbsoluteSizeSpan(size, isDp));
    }

    /**
     * Scales the text size, e.g. 0.8f for 80 %.
     */
    public SpanUtils setFontProportion(float proportion) {
        return span(new RelativeSizeSpan(proportion));
    }

    /**
     * Scales the text width only.
     */
    public SpanUtils setFontXProportion(float proportion) {
        return span(new ScaleXSpan(proportion));
    }

    public SpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpannableStringBuilder create() {
        return mBuilder;
    }

    private SpanUtils span(Object what) {
        if (mStart < mBuilder.length()) {
            mBuilder.setSpan(what, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    private static class SpaceSpan extends ReplacementSpan {
        private final int mWidth;

        SpaceSpan(int width) {
            mWidth = width;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return mWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        }
    }

    private static class AlignImageSpan extends ReplacementSpan {
        private final Drawable mDrawable;
        private final int mAlign;

        AlignImageSpan(Drawable drawable, int align) {
            mDrawable = drawable;
            mAlign = align;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int height = mDrawable.getBounds().height();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.top = pfm.top;
                fm.bottom = pfm.bottom;
                int lineHeight = pfm.descent - pfm.ascent;
                if (height > lineHeight) {
                    // Grow the line so the image fits, split around the text centre.
                    int extra = height - lineHeight;
                    fm.ascent -= extra / 2;
                    fm.descent += extra - extra / 2;
                    fm.top = Math.min(fm.top, fm.ascent);
                    fm.bottom = Math.max(fm.bottom, fm.descent);
                }
            }
            return mDrawable.getBounds().right;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            int height = mDrawable.getBounds().height();
            float transY;
            switch (mAlign) {
                case ALIGN_TOP:
                    transY = top;
                    break;
                case ALIGN_CENTER:
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    transY = y + (fm.descent + fm.ascent) / 2f - height / 2f;
                    break;
                case ALIGN_BASELINE:
                    transY = y - height;
                    break;
                case ALIGN_BOTTOM:
                default:
                    transY = bottom - height;
                    break;
            }
            canvas.save();
            canvas.translate(x, transY);
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
