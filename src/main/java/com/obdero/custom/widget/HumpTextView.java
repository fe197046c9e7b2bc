/*
 * Shows a row of number-unit pairs in a TextView, with each number scaled by biggerScale and
 * optionally coloured. Units, scale and colours come from XML attributes in the constructor; until
 * setNumbers is called, and again after reset, each unit is shown behind a double-dash
 * placeholder. setNumbers must receive exactly one number per unit.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.obdero.custom.R;

import java.security.InvalidParameterException;

public class HumpTextView extends AppCompatTextView {

    private float biggerScale;
    private CharSequence[] units;
    private CharSequence[] colors;

    public HumpTextView(Context context) {
        this(context, null);
    }

    public HumpTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HumpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reading through the theme lets styles and defStyleAttr supply the attributes.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HumpTextView, defStyleAttr, 0);
        if (typedArray != null) {
            try {
                units = typedArray.getTextArray(R.styleable.HumpTextView_units);
                // With the default of 0 the RelativeSizeSpan scales numbers to zero size, so they
                // only show when this attribute is set.
                biggerScale = typedArray.getFloat(R.styleable.HumpTextView_biggerScale, 0);
                colors = typedArray.getTextArray(R.styleable.HumpTextView_valueColors);
            } finally {
                typedArray.recycle();
            }
        }
        // Units are required; colours are optional but, if given, need one entry per unit.
        if (units == null || units.length == 0) {
            throw new NullPointerException("argument units must not empty.");
        }
        if (colors != null && colors.length != units.length) {
            throw new InvalidParameterException("valueColors.length != units.length");
        }
        initDummy();
    }

    private void initDummy() {
        StringBuffer stringBuffer = new StringBuffer();
        for (CharSequence unit : units) {
            // Example: units {"km", "h"} give the placeholder "--km--h".
            stringBuffer.append("--").append(unit);
        }
        setText(stringBuffer);
    }

    public void setNumbers(CharSequence... numbers) {
        if (numbers == null || numbers.length != units.length) {
            throw new IllegalArgumentException("argument numbers not match units.");
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0, numbersLength = numbers.length; i < numbersLength; i++) {
            CharSequence number = numbers[i];
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(number);
            // Spans cover only the number; EXCLUSIVE_EXCLUSIVE keeps the unit appended next from
            // taking the size or colour, e.g. numbers {"5", "30"} with units {"km", "min"} give
            // "5km30min" with 5 and 30 enlarged.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(biggerScale), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (colors != null && colors.length > i) {
                // Each colour entry is parsed here, so a string Color.parseColor cannot read
                // throws IllegalArgumentException at this call, not in the constructor.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i].toString())),
                        start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(units[i]);
        }
        setText(spannableStringBuilder);
    }

    public void reset() {
        initDummy();
    }

}
