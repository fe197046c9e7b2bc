// Stand-in for the app's missing Getui push glue (com.getui.GTHelper). No push service is rebuilt and there is
// no network: it remembers the push client id (cid) and the login state across runs. The cid stays empty until
// a push service has assigned one, which never happens without the real SDK.
package com.getui;

import android.content.Context;
import android.content.SharedPreferences;

public class GTHelper {

    private static final String PREFS = "getui_helper";
    private static final String KEY_CID = "cid";
    private static final String KEY_LOGIN = "login";

    private static final GTHelper INSTANCE = new GTHelper();

    private SharedPreferences prefs;
    private String cid = "";
    private boolean login;

    private GTHelper() {
    }

    public static GTHelper getInstance() {
        return INSTANCE;
    }

    /** Called by GetuiApplication.gtInitialize: loads what was remembered. */
    synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        cid = prefs.getString(KEY_CID, "");
        login = prefs.getBoolean(KEY_LOGIN, login);
    }

    /** The push client id, or "" when none has been assigned. */
    public synchronized String getCid() {
        return cid == null ? "" : cid;
    }

    /** Records whether the user is logged in (push messages are bound to a logged-in user). */
    public synchronized void setLogin(boolean login) {
        this.login = login;
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_LOGIN, login).apply();
        }
    }
}
