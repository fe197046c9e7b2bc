// Stand-in for the app's missing Getui push glue (com.getui.GetuiApplication). The push service is not rebuilt
// (no network); initialising only prepares GTHelper, which remembers the client id and login state.
package com.getui;

import android.content.Context;

public class GetuiApplication {

    private static volatile boolean sInitialized;

    /** Initialises push once, after the user has agreed to the privacy terms. */
    public static synchronized void gtInitialize(Context context) {
        if (sInitialized || context == null) {
            return;
        }
        GTHelper.getInstance().init(context);
        sInitialized = true;
    }
}
