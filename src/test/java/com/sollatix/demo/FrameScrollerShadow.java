package com.sollatix.demo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;
import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's frame clock for Scroller-driven animations. On a phone each step of a Scroller animation that a view
 * re-posts to itself (ultra-ptr's pull-to-refresh, for one) comes a frame later; Robolectric's paused main looper
 * runs such re-posts without time passing, so the animation never ends. Here each step takes one frame (16 ms)
 * of the host's clock. Registered for every test in robolectric.properties.
 */
@Implements(Scroller.class)
public class FrameScrollerShadow {

    @RealObject
    private Scroller realScroller;

    @Implementation
    protected boolean computeScrollOffset() {
        if (!realScroller.isFinished()) {
            SystemClock.sleep(16);
        }
        return reflector(ScrollerReflector.class, realScroller).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
