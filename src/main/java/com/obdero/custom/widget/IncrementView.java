/*
 * Reports an increment amount and unit to a listener once per tap, or repeatedly while the image
 * view is held. Touch drives everything: pressing schedules intervalRunnable for one second later,
 * and if it runs, an RxJava interval calls the listener every 100 ms on the main thread until
 * release. Releasing before that second cancels the pending runnable and reports once; releasing
 * after it disposes the interval without an extra call. The view never changes the increment
 * itself and only passes on what setIncrement stored.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 点一下触发一次，按住持续触发的控件；可设置单位和增长量
 */

public class IncrementView extends AppCompatImageView implements View.OnTouchListener {
    private static final String TAG = "IncrementView";
    private int increment = 0;
    private IncrementUnit mUnit = IncrementUnit.MB;
    /**
     * Cleared on press and set on release; the runnable checks it so no interval starts once the
     * finger is up.
     */
    private boolean finish = false;
    private OnIncrementChangerListener mListener;

    /**
     * Holds the current repeat subscription; onTouch also uses it to tell a hold that started
     * repeating from a plain tap.
     */
    private Disposable disposable;
    private Runnable intervalRunnable = new Runnable() {
        @Override
        public void run() {
            if (finish) return;
            // The first tick comes 100 ms after the subscription, so repeats begin about 1.1 s
            // after the press.
            disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (mListener != null) {
                                mListener.onChangerListener(IncrementView.this, increment, mUnit);
                            }
                        }
                    });
        }
    };

    public IncrementView(Context context) {
        this(context, null);
    }

    public IncrementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncrementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finish = true;
                removeCallbacks(intervalRunnable);
                // No live subscription means repeating never started, so only ACTION_UP gives a
                // single report and ACTION_CANCEL reports nothing.
                if (disposable == null || disposable.isDisposed()) {
                    if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        mListener.onChangerListener(this, increment, mUnit);
                    }
                } else {
                    disposable.dispose();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                finish = false;
                removeCallbacks(intervalRunnable);
                postDelayed(intervalRunnable, 1000);
                break;
        }
        // Returning true consumes every event, so the whole gesture reaches this listener and the
        // view's own touch handling does not run.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing on detach stops the interval from calling the listener after the view leaves
        // the window.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Cancels only a pending start; an interval that is already running keeps going until release
     * or detach.
     */
    public void removeIncrementAction() {
        removeCallbacks(intervalRunnable);
    }

    public void setIncrement(int increment, IncrementUnit unit) {
        this.increment = increment;
        this.mUnit = unit;
    }

    public void setOnIncrementChangerListener(OnIncrementChangerListener listener) {
        this.mListener = listener;
    }


    public interface OnIncrementChangerListener {
        /**
         * The int increment is widened to long when passed here.
         */
        void onChangerListener(IncrementView view, long increment, IncrementUnit unit);
    }

    public enum IncrementUnit {
        B, KB, MB, GB, TB
    }

}
