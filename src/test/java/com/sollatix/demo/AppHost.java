package com.sollatix.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sollatix.demo.net.RetrofitManger;

import stubs.host.Host;

/**
 * What the start command and the tests do as the phone and its user around the app: the host's stand-ins up,
 * Bluetooth LE present and switched on, disk space, the permissions the user grants, and the main looper run on
 * the app's real time (the patch, the server and the app's timers run on it).
 */
public final class AppHost {

    private AppHost() {
    }

    /** The phone as a user has it: stand-ins up, Bluetooth on, space on the disk. */
    public static Application phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        long gb = 1L << 30;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (gb / 4096), (int) (gb / 4096), (int) (gb / 4096));
        ShadowStatFs.registerStats(app.getFilesDir(), (int) (gb / 4096), (int) (gb / 4096), (int) (gb / 4096));
        // FileProvider keeps its roots per authority for the process; each test's phone has its own folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return app;
    }

    /** The user's yes to the storage and location prompts. */
    public static void grantUsualPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A finger's tap on the middle of a list's row, once the row is laid out. */
    public static void tap(android.support.v7.widget.RecyclerView list, int position) {
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) settle(50);
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper for about {@code millis} of real time, so background threads and timers move too. Its
     * clock moves as a phone's display does, a frame (16 ms) at a time, in step with real time (frames that fell
     * behind follow at once), so frame loops such as the live chart's run as often as on a phone.
     */
    public static void settle(long millis) {
        long start = System.currentTimeMillis();
        for (long clock = 16; ; clock += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(Math.max(0, start + clock - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (clock >= millis) return;
        }
    }

    /** Starts an Activity as Android would (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows the Activity that {@code from} started last, as Android would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * Runs one of the app's API calls (given the observer to subscribe) and settles the main looper until it
     * answers; returns the result, or throws what the call failed with.
     */
    public static <T> T await(java.util.function.Consumer<io.reactivex.observers.ResourceObserver<T>> call) {
        final Object[] outcome = new Object[2];
        final boolean[] done = new boolean[1];
        call.accept(new io.reactivex.observers.ResourceObserver<T>() {
            @Override
            public void onNext(T t) {
                outcome[0] = t;
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                outcome[1] = e;
                done[0] = true;
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) settle(20);
        if (outcome[1] != null) throw new IllegalStateException("call failed: " + outcome[1], (Throwable) outcome[1]);
        if (!done[0]) throw new IllegalStateException("call did not answer");
        @SuppressWarnings("unchecked") T result = (T) outcome[0];
        return result;
    }

    /**
     * A user logged in on the replacement server through the app's own calls (after the app's logout of any
     * earlier user of this JVM): the sign-up code asked, read
     * from the server's console state and checked, the account registered, the app's password login (which
     * stores the local user and the session) and, when {@code sn} is given, the patch bound to the account.
     */
    public static void loggedIn(String tel, String password, String sn) throws Exception {
        Application app = phone();
        // Whoever used the app before in this JVM logs out first, as the app's logout does (cached self, session).
        com.sollatix.demo.utils.XUser.logout(app);
        await(o -> RetrofitManger.getVerifyCode(tel, "1", (io.reactivex.observers.ResourceObserver) o));
        String code = stubs.server.ApiServer.shared().state().lastCode(tel, "1");
        await(o -> RetrofitManger.checkVerifyCode(tel, "1", code, (io.reactivex.observers.ResourceObserver) o));
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("en.userTel", tel);
        form.put("en.password", password);
        form.put("en.userName", "U" + tel.substring(tel.length() - 4));
        form.put("en.birthDate", "1980-01-01");
        await(o -> RetrofitManger.signIn(form, (io.reactivex.observers.ResourceObserver) o));
        Boolean ok = await(o -> RetrofitManger.login(app, tel, password, 0, o));
        if (ok == null || !ok) throw new IllegalStateException("login refused");
        LoginHelper.getInstance().initLoginedState(app);
        if (sn != null) {
            com.sollatix.demo.entity.BleDevice device = new com.sollatix.demo.entity.BleDevice();
            device.setSn(sn);
            await(o -> RetrofitManger.bindDevice(device, 1, (io.reactivex.observers.ResourceObserver) o));
        }
    }

    /**
     * Follows the Activity of class {@code cls} that {@code from} (an Activity, or the Application for NEW_TASK
     * starts) started, passing over others it started before; as Android would start it.
     */
    public static <T extends Activity> T open(android.content.ContextWrapper from, Class<T> cls) {
        for (int i = 0; i < 100; i++) {
            Intent next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                    : shadowOf((Application) from).getNextStartedActivity();
            if (next == null) {
                settle(50);
            } else if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }
}
