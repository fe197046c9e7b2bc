/*
 * Measures the gap between Choreographer frames and passes the number of skipped frames to a
 * BlockHandler it creates. Once posted, doFrame re-posts itself on every frame. The first frame
 * only records its time and starts the handler's one-second report loop.
 */
package com.sollatix.deprecated.fps;

import android.content.Context;
import android.view.Choreographer;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

@Deprecated
public class FPSFrameCallback implements Choreographer.FrameCallback {

   private BlockHandler blockHandler;
   private long lastFrameTimeNanos = 0;
   private long mFrameIntervalNanos;
   private float defaultFPS;

   public FPSFrameCallback(Context context, BlockHandler.FPSCallback fpsCallback) {
       blockHandler = new BlockHandler(context, fpsCallback);
       defaultFPS = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
       // Holds the frame interval in whole milliseconds: 1000 / 60 Hz truncates to 16.
       mFrameIntervalNanos = (long) (1000 / defaultFPS);
   }


    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTimeNanos == 0) {
            lastFrameTimeNanos = frameTimeNanos;
            blockHandler.sendFPS();
        }

        long droppedCount = droppedCount(lastFrameTimeNanos, frameTimeNanos, mFrameIntervalNanos);
        long transfer = TimeUnit.MILLISECONDS.convert(lastFrameTimeNanos, TimeUnit.NANOSECONDS);
        blockHandler.notifyBlockEvent(transfer, droppedCount);
        lastFrameTimeNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Divides the gap between the two frame times by the interval and subtracts the one frame that
     * was expected. A 50 ms gap at 16 ms gives 50 / 16 - 1 = 2, and any gap up to the interval
     * gives 0.
     */
    private long droppedCount(long frameTimeNanos, long lastFrameTimeNanos, long devFPS) {
        long deltaMs = TimeUnit.MILLISECONDS.convert(lastFrameTimeNanos - frameTimeNanos, TimeUnit.NANOSECONDS);
        long intervalTime = Math.round(devFPS);
        if (deltaMs > intervalTime) {
            return deltaMs / intervalTime - 1;
        }
        return 0;
    }
}
