// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): Description.
package com.github.mikephil.charting.components;

/**
 * The chart's description text, drawn at the bottom right while enabled. It has no text unless
 * one is given, so by default nothing is drawn.
 */
public class Description extends ComponentBase {

    private String mText = "";

    public Description() {
        mTextSize = 8f;
    }

    public String getText() {
        return mText;
    }
}
