/*
 * Declares a plain View subclass whose four constructors each pass their arguments straight to the
 * matching View constructor, adding no drawing, measuring or state of its own.
 */
package cn.cylatro.foolishframework.widgets.fftimer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FFTimer extends View {
    public FFTimer(Context context) {
        super(context);
    }

    public FFTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FFTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FFTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
