/*
 * Collects dropped-frame counts reported by another class and, once sendFPS starts it, reports an
 * estimated frame rate about once per second. The estimate is the display refresh rate minus the
 * frames dropped since the last report.
 */
package com.sollatix.deprecated.fps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

@Deprecated
public class BlockHandler extends Handler {
    private static final String TAG = BlockHandler.class.getSimpleName();
    private FPSCallback fpsCallback;
    /**
     * Written by notifyBlockEvent and read and reset by handleMessage, always under droppedLock.
     */
    private Integer dropped = 0;
    private final Object droppedLock = new Object();
    private float defaultFPS;
    private Context context;

    public interface FPSCallback {
        void callback(int fps);
    }

    public BlockHandler(Context context, FPSCallback fpsCallback) {
        // The context must be assigned before getDefaultFPS runs, because that method reads the
        // window service through it.
        this.context = context;
        this.defaultFPS = getDefaultFPS();
        this.fpsCallback = fpsCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Rescheduling first keeps the one-second loop going. For example, a 60 Hz display with 5
        // dropped frames reports 55, and the count then restarts at 0.
        sendEmptyMessageDelayed(0, 1000);

        synchronized (droppedLock) {
            if (fpsCallback != null) {
                fpsCallback.callback((int) (defaultFPS - dropped));
            }

            dropped = 0;
        }
    }

    public void notifyBlockEvent(long previous, long count) {
        synchronized (droppedLock) {
            dropped += (int) count;
        }
    }

    public void sendFPS() {
        sendEmptyMessageDelayed(0, 1000);
    }

    public float getDefaultFPS() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRefreshRate();
    }
}
