/*
 * Delivers an int and a string to onCallBack on the main thread, either directly or through a
 * main-looper post. It also offers helpers that convert between long arrays and dash-separated
 * strings.
 */
package cn.cylatro.foolishframework.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * int 和 string 类型 请求结果 回调使用的 callback
 */
public abstract class FFIntWithStringCallback {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onCallBack(int e, String s);


    public void internalDone(final int i, final String s) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(i, s);
                }
            });
        } else {
            onCallBack(i, s);
        }
    }

    /**
     * Splits on '-' and parses each part, so "12-5-7" gives {12, 5, 7}. A part that fails to parse
     * stops the loop, and later slots stay 0, so "12-x-7" gives {12, 0, 0}.
     */
    public static long[] stringToLongArray(String str) {
        if (str == null) {
            return null;
        }

        String[] sl = str.split("-");
        long[] ll = new  long[sl.length];
        try {
            for (int i = 0; i < sl.length; i++) {
                ll[i] = Long.valueOf(sl[i]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ll;
    }

    /**
     * Joins with '-', so {12, 5, 7} gives "12-5-7"; null or empty arrays give null.
     */
    public static String longArrayToString(long[] street_ids) {
        if (street_ids == null || street_ids.length == 0) {
            return null;
        }

        String s = String.valueOf(street_ids[0]);
        for (int i = 1; i < street_ids.length; i++) {
            s += "-" + String.valueOf(street_ids[i]);
        }

        return s;
    }
}
