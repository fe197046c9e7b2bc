/*
 * Tests LoginHelper.autoLogin against the stub server. setUp resets the open activities, the
 * RetrofitManger instance and the host phone. autoLogin resets loginState, settles the looper
 * until the state changes, and checks that the last ACTION_AUTO_LOGIN_STATE broadcast carries the
 * same state. The tests cover a missing user or password, a stored password that works, and one
 * the server rejects.
 */
package com.sollatix.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The login state the splash routes on: LoginHelper's automatic login with the stored credentials. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        FFAppManager.getAppManager().finishAllActivity();
        // Setting the instance to null makes the next call build a new RetrofitManger client.
        RetrofitManger.setInstanceNull();
        app = AppHost.phone();
    }

    private static String newTel() {
        // Same scheme as a microsecond counter: "138" plus 8 digits, so each run registers a new
        // number.
        return "138" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** Runs the automatic login and returns the state it broadcast. */
    private int autoLogin() {
        shadowOf(app).clearBroadcastIntents();
        // Resetting to STATE_UNKNOWN lets the loop below tell when autoLogin has decided.
        LoginHelper.getInstance().loginState = LoginHelper.STATE_UNKNOWN;
        LoginHelper.getInstance().autoLogin(app);
        // The loop waits up to 250 × 20 ms, about five seconds of looper time, for an answer.
        for (int i = 0; i < 250 && LoginHelper.getInstance().loginState == LoginHelper.STATE_UNKNOWN; i++) {
            AppHost.settle(20);
        }
        // The extra settle lets the broadcast sent with the final state be delivered.
        AppHost.settle(50);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if (LoginHelper.ACTION_AUTO_LOGIN_STATE.equals(intent.getAction())) last = intent;
        }
        // -2 marks a missing broadcast or a missing extra, so the assertion below fails in either
        // case.
        int broadcast = last == null ? -2 : last.getIntExtra(LoginHelper.ACTION_AUTO_LOGIN_STATE, -2);
        assertEquals("the state broadcast is the state kept", LoginHelper.getInstance().loginState, broadcast);
        return broadcast;
    }

    @Test
    public void noStoredUserOrCredentialMeansLoggedOut() {
        XUser.clearLocalUser(app);
        assertEquals(LoginHelper.STATE_LOGOUT, autoLogin());
        // The user has a tel but no password, so there is nothing to log in with.
        User noCredential = new User();
        noCredential.setUserTel(newTel());
        XUser.setLocalUser(app, noCredential);
        assertEquals(LoginHelper.STATE_LOGOUT, autoLogin());
    }

    @Test
    public void theStoredPasswordLogsInAgainUntilTheServerRefusesIt() throws Exception {
        String tel = newTel();
        AppHost.loggedIn(tel, "pass123", null);
        // A new client makes autoLogin depend on the stored user and stored session, not on the
        // earlier client.
        RetrofitManger.setInstanceNull();
        assertEquals(LoginHelper.STATE_LOGINED, autoLogin());

        User user = XUser.getLocalUser(app);
        user.setPassword("changed");   // as after the password was changed on another phone
        XUser.setLocalUser(app, user);
        // The server refuses the changed password, and autoLogin reports logged out.
        assertEquals(LoginHelper.STATE_LOGOUT, autoLogin());
    }
}
