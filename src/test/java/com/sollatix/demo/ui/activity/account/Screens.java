package com.sollatix.demo.ui.activity.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.net.RetrofitManger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.observers.ResourceObserver;
import stubs.server.ApiServer;

/** What the account tests do as the user on the app's screens, and the accounts they need on the server. */
final class Screens {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private Screens() {
    }

    /** A fresh app: no screens left from earlier tests, a new network client for this application. */
    static void freshApp() throws Exception {
        FFAppManager.getAppManager().finishAllActivity();
        RetrofitManger.setInstanceNull();
        AppHost.phone();
        AppHost.grantUsualPermissions();
    }

    /** A mobile number no other test of this run has used. */
    static String newTel() {
        long n = (System.currentTimeMillis() / 10 % 1_000_000L) * 100 + SEQ.incrementAndGet() % 100;
        return "136" + String.format("%08d", n % 100_000_000L);
    }

    /** An account on the server (signed up through the app's calls), not logged in on the phone. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void registered(String tel, String password) throws Exception {
        AppHost.await(o -> RetrofitManger.getVerifyCode(tel, "1", (ResourceObserver) o));
        String code = ApiServer.shared().state().lastCode(tel, "1");
        AppHost.await(o -> RetrofitManger.checkVerifyCode(tel, "1", code, (ResourceObserver) o));
        Map<String, String> form = new HashMap<>();
        form.put("en.userTel", tel);
        form.put("en.password", password);
        form.put("en.userName", "U" + tel.substring(tel.length() - 4));
        AppHost.await(o -> RetrofitManger.signIn(form, (ResourceObserver) o));
    }

    /** The code the server sent to tel for use, waiting for the request to arrive. */
    static String sentCode(String tel, String use) throws Exception {
        for (int i = 0; i < 200; i++) {
            String code = ApiServer.shared().state().lastCode(tel, use);
            if (code != null) return code;
            AppHost.settle(20);
        }
        throw new AssertionError("no code sent to " + tel + " for use " + use);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view as a user would, after a pause (the app drops taps that come too quickly). */
    static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** The toast shown last, once the screen has posted it. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the app has shown a toast with the text {@code expected}; fails with the toast shown last. */
    static void assertToast(String expected) {
        for (int i = 0; i < 250 && !ShadowToast.showedToast(expected); i++) AppHost.settle(20);
        if (!ShadowToast.showedToast(expected)) {
            throw new AssertionError("expected toast <" + expected + "> but the last was <" + toast() + ">");
        }
    }

    /** Waits for the app to start an Activity of class cls (skipping others), and returns its intent. */
    static Intent started(Class<? extends Activity> cls) {
        for (int i = 0; i < 300; i++) {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            AppHost.settle(20);
        }
        return null;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
