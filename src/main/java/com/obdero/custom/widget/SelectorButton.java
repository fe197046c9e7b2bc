/*
 * Button whose background is built in code from styled attributes: a StateListDrawable with one
 * GradientDrawable each for the disabled, pressed and default states. setAttrs reads the colours,
 * corner radius and gradient flag, deriving the pressed colour from the normal colour when none is
 * given, then installs the background. Each state drawable is either a top-to-bottom gradient from
 * a shadow colour to the state's colour, or a flat fill when isGradient is false. The shadow
 * colour is either given explicitly or derived from the state's colour by
 * ColorHelper.translateLight.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.obdero.custom.R;
import com.obdero.custom.utils.ColorHelper;

public class SelectorButton extends AppCompatButton {
    // 分别为：默认，按下, 失效,阴影颜色
    private int normalColor;
    private int pressedColor;
    /**
     * Fills the disabled state; it defaults to 0xFFAAAAAA.
     */
    private int enabledColor;
    /**
     * Integer.MIN_VALUE marks that no shadow colour was given; a declared colour with that exact
     * value is treated the same way.
     */
    private int shadowColor = Integer.MIN_VALUE;

    private boolean isGradient;

    private int cornerRadius;

    private static final int NORMAL_COLOR = 0xFF4886FF;
    private static final int LIGHT_VALUE = 50;
    private static final int DARK_VALUE = 20;

    private int shadowWidth; // 软阴影宽度


    /**
     * Only this constructor reads attributes; the other two reach it through this(...), with
     * R.attr.buttonStyle as the default style.
     */
    public SelectorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttrs(attrs);
    }

    public SelectorButton(Context context) {
        this(context, null);
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    private void setAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectorButton);

        if (ta != null) {
            try {
                isGradient = ta.getBoolean(R.styleable.SelectorButton_isGradient, true);
                normalColor = ta.getColor(R.styleable.SelectorButton_normalColor, NORMAL_COLOR);
                // Read after normalColor because its default is derived from it with DARK_VALUE.
                pressedColor = ta.getColor(R.styleable.SelectorButton_pressedColor,
                        ColorHelper.translateDark(normalColor, DARK_VALUE));

                enabledColor = ta.getColor(R.styleable.SelectorButton_enabledColor,
                        0xFFAAAAAA);
                // hasValue keeps shadowColor at its sentinel when the attribute is absent, so each
                // state then computes its own shadow.
                if (ta.hasValue(R.styleable.SelectorButton_shadowColor)) {
                    shadowColor = ta.getColor(R.styleable.SelectorButton_shadowColor,
                            0);
                }
                shadowWidth = ta.getDimensionPixelSize(R.styleable.SelectorButton_shawdowWidth, 0);
                cornerRadius = ta.getDimensionPixelSize(R.styleable.SelectorButton_cornerRadius, 0);
            } finally {
                ta.recycle();
            }
        }

        // Sits outside the null check, so the background is built even when no attributes were
        // read, using whatever the fields hold.
        setBackgroundDrawable(createBackground());
    }

    /**
     * create a background drawable
     *
     * @return StateListDrawable
     */
    private Drawable createBackground() {
        // StateListDrawable uses the first matching entry, so disabled must come before pressed
        // and the empty catch-all set must be last. A disabled button that is pressed shows the
        // disabled colour.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, createLayerDrawable(enabledColor, cornerRadius));
        bg.addState(new int[]{android.R.attr.state_pressed}, createLayerDrawable(pressedColor, cornerRadius));
        bg.addState(new int[]{}, createLayerDrawable(normalColor, cornerRadius));

        return bg;
    }

    private Drawable createLayerDrawable(int color, int cornerRadius) {
        // 固定高度亮度增量的阴影色
        int shadowColor = this.shadowColor == Integer.MIN_VALUE ? ColorHelper.translateLight(color, LIGHT_VALUE) : this.shadowColor;
        return createShapeDrawable(shadowColor, color, cornerRadius);
    }

    /**
     * 创建按钮形状
     *
     * @param shadowColor  阴影色
     * @param solidColor   背景色
     * @param cornerRadius 圆角半径
     */
    private GradientDrawable createShapeDrawable(int shadowColor, int solidColor,
                                                 int cornerRadius) {
        // 按钮背景
        GradientDrawable gd = new GradientDrawable();
        gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gd.setCornerRadius(cornerRadius);

        if (isGradient) {
            // With TOP_BOTTOM, the shadow colour sits at the top edge and the state colour at the
            // bottom.
            gd.setColors(new int[]{shadowColor, solidColor});
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else {
            gd.setColor(solidColor);
        }

        return gd;
    }
}
