package com.obdero.custom.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Drawable 工具
 */
public class DrawableHelper {

    /**
     * Returns a copy of drawable with corners rounded by cornerRadius px. A plain color becomes a
     * rounded shape of that color; anything else is rendered to a bitmap and clipped. A drawable
     * without an intrinsic size (e.g. a gradient shape) is returned as it is, or given the radius
     * when it is a GradientDrawable.
     */
    public static Drawable createRoundDrawable(Resources resources, Drawable drawable, int cornerRadius) {
        if (drawable == null || cornerRadius <= 0) {
            return drawable;
        }
        if (drawable instanceof ColorDrawable) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(((ColorDrawable) drawable).getColor());
            gd.setCornerRadius(cornerRadius);
            return gd;
        }
        if (drawable instanceof GradientDrawable) {
            Drawable copy = drawable.getConstantState().newDrawable(resources).mutate();
            ((GradientDrawable) copy).setCornerRadius(cornerRadius);
            return copy;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return drawable;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(resources, bitmap);
        rounded.setCornerRadius(cornerRadius);
        rounded.setAntiAlias(true);
        return rounded;
    }
}
