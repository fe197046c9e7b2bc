/*
 * Builds a home-scene cell as a horizontal, vertically centred row that holds an icon followed by
 * a single-line label, all configured from XML attributes. Every constructor ends in setUpView. It
 * reads the styled attributes and adds the ImageView as child 0 and the TextView as child 1. When
 * sceneBack is given, it also sets a background built by DrawableHelper.createRoundDrawable with
 * the corner radius. Dimension defaults are converted from dp with the system display metrics.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdero.custom.R;
import com.obdero.custom.utils.DrawableHelper;

/**
 * 首页场景的单元
 */

public class SceneCellView extends LinearLayout {
    private DisplayMetrics mDisplayMetrics;

    public SceneCellView(Context context) {
        this(context, null);
    }

    public SceneCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(attrs, defStyleAttr, 0);
    }

    public SceneCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUpView(attrs, defStyleAttr, defStyleRes);
    }

    private void setUpView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Must be set before any applyDimension call below, since that method reads this field.
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();

        // Reading through the theme lets defStyleAttr and defStyleRes supply values that are not
        // set on the tag itself.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SceneCellView, defStyleAttr, defStyleRes);
        if (array != null) {
            try {
                // menu图标相关信息
                Drawable icon = array.getDrawable(R.styleable.SceneCellView_sceneIcon);
                // When no size is given, the WRAP_CONTENT default passes straight into the
                // LayoutParams, so the image sizes itself to its drawable.
                int w = array.getDimensionPixelSize(R.styleable.SceneCellView_iconWidth, LayoutParams.WRAP_CONTENT);
                int h = array.getDimensionPixelSize(R.styleable.SceneCellView_iconHeight, LayoutParams.WRAP_CONTENT);
                int startMargin = array.getDimensionPixelSize(R.styleable.SceneCellView_leftMargin, 0);
                addIcon(icon, w, h, startMargin);

                // 文本相关信息
                // text
                String text = array.getString(R.styleable.SceneCellView_cellText);
                int textColor = array.getColor(R.styleable.SceneCellView_cellTextColor, Color.WHITE);
                // The default size is 20dp in pixels; addText applies it to the paint directly.
                int textSize = array.getDimensionPixelSize(R.styleable.SceneCellView_cellTextSize, applyDimension(20));
                // 两者间距
                int betweenMargin = array.getDimensionPixelSize(R.styleable.SceneCellView_betweenMargin, applyDimension(30));
                addText(text, textColor, textSize, betweenMargin);

                // 背景
                if (array.hasValue(R.styleable.SceneCellView_sceneBack)) {
                    Drawable sceneBack = array.getDrawable(R.styleable.SceneCellView_sceneBack);
                    // 边角弧度
                    int sceneCornerRadius = array.getDimensionPixelSize(R.styleable.SceneCellView_sceneCornerRadius, 0);

                    if (sceneBack != null)
                        setBackground(DrawableHelper.createRoundDrawable(getResources(), sceneBack, sceneCornerRadius));
                }
            } finally {
                // finally recycles the array even if reading an attribute throws.
                array.recycle();
            }
        }
    }

    // 添加图标
    private void addIcon(Drawable drawable, int w, int h, int startMargin) {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(drawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        // startMargin offsets the icon from the left edge of the row.
        layoutParams.leftMargin = startMargin;
        iv.setLayoutParams(layoutParams);
        addView(iv);
    }

    // 添加文本
    private void addText(String text, int textColor, int textSize, int betweenMargin) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setText(text);
        tv.setTextColor(textColor);
        // Setting the size on the paint uses the pixel value as is, whereas
        // TextView.setTextSize(float) would treat it as sp.
        tv.getPaint().setTextSize(textSize);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // betweenMargin becomes the gap between the icon and the text.
        layoutParams.leftMargin = betweenMargin;
        tv.setLayoutParams(layoutParams);
        addView(tv);
    }

    private int applyDimension(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , value, mDisplayMetrics);
    }
}
