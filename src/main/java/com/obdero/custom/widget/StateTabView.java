/*
 * Tab item made of an icon above or beside a label, both created in code from styled attributes.
 * Each constructor first reads the icon, icon size, text, text colours, text size and spacing in
 * setUpView; addChild then builds the ImageView and CheckedTextView from those fields, so the two
 * calls must run in that order. setSelector flips the icon's selected state and the label's
 * checked state together, which lets state-based drawables and colour lists switch. setIconRes and
 * setTabText change the content afterwards.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdero.custom.R;

public class StateTabView extends LinearLayout {
    private ImageView         iconImg;
    private CheckedTextView   textTv;
    private int               iconWidth;
    private int               iconHeight;
    private Drawable          icon;
    private String            text;
    private ColorStateList    textColor;
    private int               textSize;
    private int               margin;
    private DisplayMetrics    mDisplayMetrics;

    public StateTabView(Context context) {
        this(context, null);
    }

    public StateTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView(attrs, defStyleAttr, 0);
        addChild();
    }

    /**
     * This LinearLayout super constructor exists only from API 21.
     */
    public StateTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUpView(attrs, defStyleAttr, defStyleRes);
        addChild();
    }

    private void setUpView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setGravity(Gravity.CENTER);
        // System display metrics, not the context's; this must be set before applyDimension is
        // called below.
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.StateTabView, defStyleAttr, defStyleRes);
        if (a != null) {
            try {
                icon = a.getDrawable(R.styleable.StateTabView_tabIcon);
                // The WRAP_CONTENT default is returned unchanged when the attribute is absent, so
                // the icon then wraps its drawable.
                iconWidth = a.getDimensionPixelSize(R.styleable.StateTabView_iconWidth,
                        LayoutParams.WRAP_CONTENT);
                iconHeight = a.getDimensionPixelSize(R.styleable.StateTabView_iconHeight,
                        LayoutParams.WRAP_CONTENT);
                text = a.getString(R.styleable.StateTabView_tabText);
                textColor = a.getColorStateList(R.styleable.StateTabView_tabTextColors);
                // getColorStateList returns null for a missing attribute; the fallback then yields
                // a single colour, black when nothing is set.
                if (textColor == null) {
                    textColor = ColorStateList.valueOf(a.getColor(R.styleable.StateTabView_tabTextColors,
                            Color.BLACK));
                }
                // Defaults are 8dp text and 4dp spacing; at density 2.0 these become 16 and 8
                // pixels.
                textSize = a.getDimensionPixelSize(R.styleable.StateTabView_tabTextSize,
                        applyDimension(8f));

                margin = a.getDimensionPixelSize(R.styleable.StateTabView_betweenMargin,
                        applyDimension(4f));
            } finally {
                a.recycle();
            }
        }
    }

    private void addChild() {
        iconImg = new ImageView(getContext());
        iconImg.setImageDrawable(icon);
        LayoutParams iconLp = new LayoutParams(iconWidth, iconHeight);
        addView(iconImg,iconLp);

        textTv = new CheckedTextView(getContext());
        textTv.setText(text);
        textTv.setTextColor(textColor);
        // Sets the size in pixels directly on the paint rather than through setTextSize.
        textTv.getPaint().setTextSize(textSize);

        LayoutParams tetLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Orientation comes from LinearLayout's own attributes, read in super(...), and is
        // horizontal by default. The spacing goes above the label when vertical and to its left
        // when horizontal; changing the orientation later does not move this margin.
        if (getOrientation() == VERTICAL) {
            tetLp.topMargin = margin;
        } else if (getOrientation() == HORIZONTAL) {
            tetLp.leftMargin = margin;
        }
        addView(textTv,tetLp);
    }

    /**
     * The icon reacts through state_selected and the label through state_checked.
     */
    public void setSelector(boolean isSelect){
        iconImg.setSelected(isSelect);
        textTv.setChecked(isSelect);
    }

    public void setIconRes(int res){
        iconImg.setImageResource(res);
    }

    public void setTabText(String text){
        textTv.setText(text);
    }

    /**
     * Converts dp to pixels and truncates, for example 4dp at density 1.5 gives 6.
     */
    private int applyDimension(float f) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                f, // 我们常用的都是dp所以这里使用DP
                mDisplayMetrics); // 这个参数表示当前手机屏幕的一些参数
    }
}
