// Stand-in for AndroidAutoSize 1.x (me.jessyan.autosize): internal.CustomAdapt.
package me.jessyan.autosize.internal;

/** An Activity implementing this is adapted to its own design size instead of the global one. */
public interface CustomAdapt {

    /** Whether the design size is a width (true) or a height (false). */
    boolean isBaseOnWidth();

    /** The design width (or height) in dp, the screen's full width (or height) after adaptation. */
    float getSizeInDp();
}
