package com.obdero.custom.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停、可跳转的倒计时。回调在主线程执行。
 * <ul>
 * <li>{@link #start()} 开始或从暂停处继续；已结束（或从未开始）时从头开始</li>
 * <li>{@link #pause()} 暂停并保留剩余时间</li>
 * <li>{@link #cancel()} 停止并回到起点，之后 start() 从头开始</li>
 * <li>{@link #seek(int)} 跳到已过去 millis 的位置，例如 seek(0) 回到起点</li>
 * </ul>
 * 开始时立即回调一次 onTick，之后每 countDownInterval 毫秒一次，时间到时回调 onFinish。
 */
public class AdvancedCountdownTimer {

    public interface CountDownCallback {
        /**
         * @param millisUntilFinished time left
         * @param percent             share of the total already elapsed, 0..1
         */
        void onTick(long millisUntilFinished, float percent);

        void onFinish();
    }

    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private final CountDownCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mRemaining;
    private long mStopTimeInFuture;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                mRemaining = 0;
                if (mCallback != null) {
                    mCallback.onFinish();
                }
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            if (mCallback != null) {
                mCallback.onTick(left, mMillisInFuture <= 0 ? 1f : 1f - (float) left / mMillisInFuture);
            }
            if (!mRunning) {
                return;
            }
            // Take the callback's own run time off the wait so ticks do not drift.
            long delay = Math.min(left, mCountDownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            mHandler.postDelayed(this, Math.max(0, delay));
        }
    };

    private AdvancedCountdownTimer(Builder builder) {
        mMillisInFuture = Math.max(0, builder.millisInFuture);
        mCountDownInterval = builder.countDownInterval > 0 ? builder.countDownInterval : 1000;
        mCallback = builder.callback;
        mRemaining = mMillisInFuture;
    }

    public synchronized void start() {
        if (mRunning) {
            return;
        }
        if (mRemaining <= 0) {
            mRemaining = mMillisInFuture;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mRemaining;
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public synchronized void pause() {
        if (!mRunning) {
            return;
        }
        mRemaining = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public synchronized void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        mRemaining = mMillisInFuture;
    }

    /**
     * @param elapsedMillis position measured from the start, clamped to 0..millisInFuture
     */
    public synchronized void seek(int elapsedMillis) {
        long elapsed = Math.max(0, Math.min(mMillisInFuture, elapsedMillis));
        mRemaining = mMillisInFuture - elapsed;
        if (mRunning) {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mRemaining;
            mHandler.removeCallbacks(mTick);
            mHandler.post(mTick);
        }
    }

    public static class Builder {
        private long millisInFuture;
        private long countDownInterval = 1000;
        private CountDownCallback callback;

        public Builder setMillisInFuture(long millisInFuture) {
            this.millisInFuture = millisInFuture;
            return this;
        }

        public Builder setCountDownInterval(long countDownInterval) {
            this.countDownInterval = countDownInterval;
            return this;
        }

        public Builder setCoundDownback(CountDownCallback callback) {
            this.callback = callback;
            return this;
        }

        public AdvancedCountdownTimer build() {
            return new AdvancedCountdownTimer(this);
        }
    }
}
