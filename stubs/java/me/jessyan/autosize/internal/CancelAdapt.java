// Stand-in for AndroidAutoSize 1.x (me.jessyan.autosize): internal.CancelAdapt.
package me.jessyan.autosize.internal;

/** An Activity implementing this keeps the system density: AutoSize does not adapt it. */
public interface CancelAdapt {
}
