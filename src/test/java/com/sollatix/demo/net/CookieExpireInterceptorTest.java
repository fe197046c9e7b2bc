/*
 * Logs a fresh account into the stub server, expires all its sessions there, and checks that a
 * user-info request still succeeds because the interceptor logs in again and repeats it. Password
 * logins are renewed with the stored password and code logins with the code. When the stored
 * password no longer matches, the request fails with the ApiException carrying ERROR_COOKIE,
 * wrapped in the IllegalStateException that AppHost.await throws.
 */
package com.sollatix.demo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.cylatro.foolishframework.FFAppManager;

import com.obdero.extern.network.ApiErrorCode;
import com.obdero.extern.network.ApiException;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.utils.XUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.ResourceObserver;
import stubs.server.ApiServer;

/**
 * The silent re-login of CookieExpireInterceptor: when the server answers callResult 4 (the session is gone), the
 * app logs in again with the stored password or code and repeats the call.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieExpireInterceptorTest {

    private Application app;

    /**
     * Each test starts with no open activities and a newly built Retrofit client, so a client from
     * an earlier test is not reused.
     */
    @Before
    public void setUp() throws Exception {
        FFAppManager.getAppManager().finishAllActivity();
        RetrofitManger.setInstanceNull();
        app = AppHost.phone();
    }

    private static String newTel() {
        // An 11-digit number from the clock, so each test gets an account the shared server has
        // not seen: 12,345,678,901 µs gives 45678901 and "13945678901".
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static UserInfoEntity userInfo() {
        // The raw cast lets AppHost.await's observer serve as the ResourceObserver that userInfo
        // expects.
        return AppHost.await(o -> RetrofitManger.userInfo((ResourceObserver) o));
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheStoredPassword() throws Exception {
        String tel = newTel();
        AppHost.loggedIn(tel, "pass123", null);
        ApiServer.shared().state().expireAllSessions();
        // This first call meets the expired session and succeeds only through the re-login.
        assertNotNull(userInfo());
        // The renewed session stays: the next call needs no new login.
        assertNotNull(userInfo());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anExpiredSessionOfACodeLoginIsRenewedWithTheCode() throws Exception {
        String tel = newTel();
        AppHost.loggedIn(tel, "pass123", null);
        // lastCode reads back the code the stub server issued for this number and type "4", which
        // the login with flag 1 then uses.
        AppHost.await(o -> RetrofitManger.getVerifyCode(tel, "4", (ResourceObserver) o));
        String code = ApiServer.shared().state().lastCode(tel, "4");
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, tel, code, 1, o)));
        // The code login leaves no password stored, so the renewal below can only use the code.
        assertEquals("", XUser.getLocalUser(app).getPassword());

        ApiServer.shared().state().expireAllSessions();
        assertNotNull(userInfo());
    }

    @Test
    public void aRefusedReloginLeavesTheCallFailingWithCallResult4() throws Exception {
        String tel = newTel();
        AppHost.loggedIn(tel, "pass123", null);
        User user = XUser.getLocalUser(app);
        // The stored password no longer matches the account, so the re-login is refused.
        user.setPassword("changed");
        XUser.setLocalUser(app, user);
        ApiServer.shared().state().expireAllSessions();
        try {
            userInfo();
            fail("the call went through without a session");
        } catch (IllegalStateException failed) {
            assertTrue(failed.getCause() instanceof ApiException);
            assertEquals(ApiErrorCode.ERROR_COOKIE, ((ApiException) failed.getCause()).getCallResult());
        }
    }
}
