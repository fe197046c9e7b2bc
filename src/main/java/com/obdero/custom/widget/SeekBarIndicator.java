/*
 * Shows a small popup above a SeekBar with the current progress as text, placed over the thumb,
 * with its arrow kept pointing at the thumb. The constructor inflates the layout, measures it once
 * and builds a non-focusable PopupWindow. show() turns the progress into an x offset inside the
 * seek bar and passes it to show(float), which sets the text, re-measures, then shows or moves the
 * popup and calls adjustArrow. adjustArrow compares the popup's half width with the distance to
 * each screen edge, using the window width cached at construction, and sets the arrow's left
 * margin through setMargin. hide() dismisses the popup.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdero.custom.R;

public class SeekBarIndicator {
    private final Context             mContext;
    private final SeekBar             mSeekBar;
    /**
     * Screen width in pixels, read once at construction and never refreshed; it stays 0 when no
     * WindowManager is available.
     */
    private final int                 mWindowWidth;
    private View                      mIndicatorView;
    private View                      mIndicatorContentView;
    private PopupWindow               mIndicator;
    private ArrowView                 mIndicatorArrow;
    private TextView                  mIndicatorTextTv;
    private IndicatorValueFormatter   mIndicatorValueFormatter;
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated on each move; index 0 holds
     * the seek bar's screen x.
     */
    private int[]                     mLocation  = new int[2];
    /**
     * One colour shared by the arrow and the bubble background, so the two parts match.
     */
    private static final int          COLOR_DEFAULT = 0x77005AB5;

    public interface IndicatorValueFormatter {
        String getShowContent(SeekBar mSeekBar);
    }

    public SeekBarIndicator(Context context, SeekBar seekbar) {
        this.mContext = context;
        this.mSeekBar = seekbar;
        this.mWindowWidth = getWindowWidth();
        mIndicatorView = View.inflate(mContext, R.layout.layout_seekbar_indicator, null);
        mIndicatorContentView = mIndicatorView.findViewById(R.id.indicator_container);
        // Measuring with 0, 0 passes UNSPECIFIED specs, so the view reports its natural size and
        // getMeasuredWidth is valid before the popup is ever laid out.
        mIndicatorView.measure(0, 0);
        mIndicator = new PopupWindow(mIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mIndicatorArrow = (ArrowView) mIndicatorView.findViewById(R.id.indicator_arrow);
        mIndicatorArrow.setColor(COLOR_DEFAULT);
        mIndicatorTextTv = (TextView) mIndicatorView.findViewById(R.id.tv_indicator);
        mIndicatorContentView.setBackground(getGradientDrawable());
    }

    private GradientDrawable getGradientDrawable() {
        // The cast requires seekbar_indicator_bg to be a shape drawable; any other drawable type
        // throws ClassCastException.
        GradientDrawable mBackground = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.seekbar_indicator_bg);
        mBackground.setColor(COLOR_DEFAULT);
        return mBackground;
    }

    private int getWindowWidth() {
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            return mWindowManager.getDefaultDisplay().getWidth();
        }
        return 0;
    }

    private int getIndicatorScreenX() {
        mSeekBar.getLocationOnScreen(mLocation);
        return mLocation[0];
    }

    /**
     * x is the thumb's offset inside the seek bar, so seekbarX + x is its screen x. Example with a
     * 100 px wide bubble and the seek bar at screen x 10: x = 20 gives 30 < 50, so the arrow gets
     * left margin -(50 - 10 - 20) = -20. On a 1080 px screen, seekbarX 0 and x 1060 leave 20 < 50,
     * which gives +30. Otherwise all margins reset to 0.
     */
    private void adjustArrow(float x) {
        int seekbarX = getIndicatorScreenX();
        if (seekbarX + x < mIndicator.getContentView().getMeasuredWidth() / 2) {
            setMargin(-(int) (mIndicator.getContentView().getMeasuredWidth() / 2 - seekbarX - x), -1, -1, -1);
        } else if (mWindowWidth - seekbarX - x < mIndicator.getContentView().getMeasuredWidth() / 2) {
            setMargin((int) (mIndicator.getContentView().getMeasuredWidth() / 2 - (mWindowWidth - seekbarX - x)), -1, -1, -1);
        } else {
            setMargin(0, 0, 0, 0);
        }
    }

    /**
     * -1 means keep the current margin, so a margin of -1 can never be applied. Nothing happens
     * when the arrow's layout params are not margin params.
     */
    private void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (mIndicatorArrow == null) {
            return;
        }
        if (mIndicatorArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams)mIndicatorArrow.getLayoutParams();
            lp.setMargins(leftMargin == -1 ? lp.leftMargin : leftMargin,
                    topMargin == -1 ? lp.topMargin : topMargin,
                    rightMargin == -1 ? lp.rightMargin : rightMargin,
                    bottomMargin == -1 ? lp.bottomMargin : bottomMargin);
            // requestLayout makes the new margin take effect on the next layout pass.
            mIndicatorArrow.requestLayout();
        }
    }

    public void show() {
        if (!mSeekBar.isEnabled() || mSeekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        // At progress 0 a hidden bubble stays hidden, but a bubble that is already showing still
        // follows the thumb back to 0.
        if (mIndicator.isShowing() || mSeekBar.getProgress() != 0) {
            float x;
            int seekbarWidth = mSeekBar.getMeasuredWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
            // The arithmetic stays integer until the assignment, so the position truncates.
            // Example: width 500 with padding 20 on each side gives 460 px of track, and progress
            // 50 of max 100 gives 50 * 460 / 100 + 20 = 250.
            x = mSeekBar.getProgress() * seekbarWidth / mSeekBar.getMax() + mSeekBar.getPaddingLeft();
            show(x);
        }
    }

    public void show(float x) {
        if (!mSeekBar.isEnabled() || mSeekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        // When a formatter is set, its text replaces the plain progress number.
        if (mIndicatorValueFormatter != null) {
            mIndicatorTextTv.setText(mIndicatorValueFormatter.getShowContent(mSeekBar));
        } else {
            mIndicatorTextTv.setText(String.valueOf(mSeekBar.getProgress()));
        }
        // Re-measured after the text changes, so the centring and arrow checks below use the new
        // width.
        mIndicator.getContentView().measure(0, 0);
        // The y offset lifts the bubble from below the anchor to above it: seek bar height plus
        // bubble height, minus the top padding, plus 10 more pixels. In update, -1 for width and
        // height keeps the current size.
        if (mIndicator.isShowing()) {
            mIndicator.update(mSeekBar,
                    (int) (x - mIndicator.getContentView().getMeasuredWidth() / 2),
                    -(mSeekBar.getMeasuredHeight() + mIndicator.getContentView().getMeasuredHeight() - mSeekBar.getPaddingTop() + 10),
                    -1, -1);
        } else {
            mIndicator.showAsDropDown(mSeekBar,
                    (int) (x - mIndicator.getContentView().getMeasuredWidth() / 2f),
                    -(mSeekBar.getMeasuredHeight() + mIndicator.getContentView().getMeasuredHeight() - mSeekBar.getPaddingTop() + 10)
            );
        }
        // Runs after the popup is placed and relies on the measure done above.
        adjustArrow(x);
    }

    public void hide() {
        if (mIndicator.isShowing()) {
            mIndicator.dismiss();
        }
    }

    /**
     * Takes effect on the next show call; null restores the plain progress number.
     */
    public void setIndicatorValueFormatter(IndicatorValueFormatter mIndicatorValueFormatter) {
        this.mIndicatorValueFormatter = mIndicatorValueFormatter;
    }
}
