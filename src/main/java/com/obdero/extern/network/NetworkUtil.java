package com.obdero.extern.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Network state of the phone, and a reachability check ("ping") of a host.
 * <p>
 * A ping resolves the host name and checks that the address answers within PING_TIMEOUT_MS.
 * The asynchronous forms run the check on a background thread and deliver the result on the
 * main thread.
 */
public final class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    private static final int PING_TIMEOUT_MS = 3000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService PING_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "network-ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private NetworkUtil() {
    }

    public interface PingCallback {
        void onPingCallback(boolean isOK);
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * True when the phone has a connected network of any kind.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the connected network is the mobile (cellular) one.
     */
    public static boolean isMobileNetConnect(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Blocking reachability check of a host name or address. False for an empty or unknown host.
     */
    static boolean pingHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            boolean reachable = address.isReachable(PING_TIMEOUT_MS);
            Log.d(TAG, "ping " + host + " (" + address.getHostAddress() + "): " + reachable);
            return reachable;
        } catch (IOException e) {
            Log.d(TAG, "ping " + host + " failed: " + e);
            return false;
        }
    }

    /**
     * Checks the host in the background; the callback gets the result on the main thread.
     */
    public static void ping(final String host, final PingCallback callback) {
        PING_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, pingHost(host));
            }
        });
    }

    /**
     * Blocking: true when the phone has a network and the host answers. Do not call it on the
     * main thread.
     */
    public static boolean isNetworkAvailable(Context context, String host) {
        return isNetworkConnected(context) && pingHost(host);
    }

    /**
     * As isNetworkAvailable(Context, String), answered through the callback on the main thread.
     * Without a network the callback gets false at once, without a ping.
     */
    public static void isNetworkAvailable(Context context, final String host, final PingCallback callback) {
        if (!isNetworkConnected(context)) {
            deliver(callback, false);
            return;
        }
        ping(host, callback);
    }

    private static void deliver(final PingCallback callback, final boolean result) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onPingCallback(result);
            }
        });
    }
}
