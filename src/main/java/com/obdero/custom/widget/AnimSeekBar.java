/*
 * Seek bar that can animate its progress to a new value and can show a SeekBarIndicator while
 * progress changes. A float Property lets an ObjectAnimator built in setSmoothProgress drive
 * setProgress. An internal listener installed on the base class receives every change. It shows
 * the indicator when that is enabled and forwards all three callbacks to the listener stored by
 * setOnSeekBarChangeListener. A delayed runnable hides the indicator, and each change reposts it,
 * so the indicator stays up until one second after the last change.
 */
package com.obdero.custom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

public class AnimSeekBar extends AppCompatSeekBar {

    private static final int PROGRESS_ANIM_DURATION = 200;
    private static final DecelerateInterpolator PROGRESS_ANIM_INTERPOLATOR = new DecelerateInterpolator();
    private static final int INDICATOR_SHOW_DURATION = 1000;
    private Context mContext;
    private SeekBarIndicator mIndicator;
    private ObjectAnimator animator;
    private int targetProgress = 0;
    /**
     * Client listener. The overridden setter only stores it here, and the wrapper from
     * initIndicator forwards to it whenever it is non-null.
     */
    OnSeekBarChangeListener mListener = null;
    private boolean isIndicatorEnable = false;


    /**
     * Lets ObjectAnimator animate the integer progress as a float. The set method truncates, so an
     * animated value of 42.7 shows as 42.
     */
    private final Property<AnimSeekBar, Float> VISUAL_PROGRESS = new Property<AnimSeekBar, Float>(Float.class, "visual_progress") {
        @Override
        public Float get(AnimSeekBar object) {
            return (float) object.getProgress();
        }

        @Override
        public void set(AnimSeekBar object, Float value) {
            object.setProgress(value.intValue());
        }
    };


    public AnimSeekBar(Context context) {
        super(context);
        initIndicator(context);
    }

    public AnimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicator(context);
    }

    public AnimSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIndicator(context);
    }

    private void initIndicator(Context context) {
        this.mContext = context;
        mIndicator = new SeekBarIndicator(context, this);
        // Registered on the base class directly because this class's setOnSeekBarChangeListener
        // only stores the client listener rather than installing it.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The indicator logic runs only when enabled, but the client listener gets every
                // change either way.
                if (isIndicatorEnable) {
                    AnimSeekBar.this.onProgressChanged(seekBar, progress, fromUser);
                }
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, fromUser);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(seekBar);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }


    /**
     * Set the progress to a specific value,the bar will smoothly animate until that value is reached
     *
     * @param progress the progress the bar to
     */
    public synchronized void setSmoothProgress(int progress) {
        targetProgress = progress;
        // A still-running animation is cancelled and the bar is set straight to the new target
        // before the next animator reads getProgress as its start value.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
            super.setProgress(targetProgress);
        }

        animator = ObjectAnimator.ofFloat(this, VISUAL_PROGRESS, getProgress(), progress);
        // Starting this animator also cancels any other running animator on this view with the
        // same property.
        animator.setAutoCancel(true);
        animator.setDuration(PROGRESS_ANIM_DURATION);
        animator.setInterpolator(PROGRESS_ANIM_INTERPOLATOR);
        animator.start();
    }

    public boolean isAnim() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Removing and then reposting restarts the hide timer, so the indicator disappears 1000 ms
        // after the last change rather than after the first.
        removeCallbacks(mHideRunnable);
        mIndicator.show();
        postDelayed(mHideRunnable, INDICATOR_SHOW_DURATION);
    }

    public Runnable mHideRunnable = new Runnable() {
        public void run() {
            mIndicator.hide();
        }
    };

    public void setIndicatorValueFormatter(SeekBarIndicator.IndicatorValueFormatter formatter) {
        mIndicator.setIndicatorValueFormatter(formatter);
    }

    public void setIndicatorEnable(boolean indicatorEnable) {
        isIndicatorEnable = indicatorEnable;
    }
}
