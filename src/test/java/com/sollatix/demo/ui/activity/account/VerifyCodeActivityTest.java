/*
 * Drives the SMS password reset end to end. A number is registered with an old password, and the
 * reset screen is reached from the login screen's reset link. A code sent for use 2 is typed with
 * the new password, and the app must return to the login screen, where the new password logs in. A
 * second test checks three refusals in order: an empty code, a code other than the one sent, and a
 * code request for a number never registered.
 */
package com.sollatix.demo.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password by SMS from the login screen, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
    }

    private static void fill(VerifyCodeActivity screen, String tel, String password, String confirm, String code) {
        Screens.type(screen, R.id.phone_number, tel);
        Screens.type(screen, R.id.password, password);
        Screens.type(screen, R.id.confirmPassword, confirm);
        Screens.type(screen, R.id.et_verification_code, code);
    }

    @Test
    public void aCodeForUse2SetsTheNewPasswordAndTheUserLogsInWithIt() throws Exception {
        String tel = Screens.newTel();
        Screens.registered(tel, "old1234");
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        Screens.tap(login, R.id.reset_password);
        // The reset screen is built from the intent that the login screen's tap started, so it
        // opens with whatever that tap put in it.
        VerifyCodeActivity reset = AppHost.start(VerifyCodeActivity.class, Screens.started(VerifyCodeActivity.class));
        assertTrue(AppHost.texts(reset.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("找回密码", "重置密码")));

        Screens.type(reset, R.id.phone_number, tel);
        Screens.tap(reset, R.id.get_verify_code);
        // fill types every field again, the code included, because the code is only known once
        // get_verify_code has sent it.
        fill(reset, tel, "new1234", "new1234", Screens.sentCode(tel, "2"));
        Screens.tap(reset, R.id.btn_sign_in);
        Screens.assertToast(Screens.str(R.string.new_password_setted_relogin));
        // After a successful reset the app starts the login screen again; a null intent here means
        // the screen stayed put.
        Intent again = Screens.started(LoginActivity.class);
        assertNotNull("logged out to the login screen", again);

        LoginActivity relogin = AppHost.start(LoginActivity.class, again);
        Screens.type(relogin, R.id.phone_number, tel);
        Screens.type(relogin, R.id.password, "new1234");
        Screens.tap(relogin, R.id.login);
        assertNotNull(Screens.started(MainActivity.class));
        // The stored local user carries the new password, which shows the reset reached the same
        // account that logs in.
        assertEquals("new1234", XUser.getLocalUser(relogin).getPassword());
    }

    @Test
    public void anEmptyOrWrongCodeAndAnUnknownNumberAreRefused() throws Exception {
        String tel = Screens.newTel();
        Screens.registered(tel, "old1234");
        // Started with an empty intent rather than through the login screen, since only the
        // refusals are checked here.
        VerifyCodeActivity reset = AppHost.start(VerifyCodeActivity.class, new Intent());
        fill(reset, tel, "new1234", "new1234", "");
        Screens.tap(reset, R.id.btn_sign_in);
        assertEquals(Screens.str(R.string.code_empty), Screens.toast());

        Screens.tap(reset, R.id.get_verify_code);
        String code = Screens.sentCode(tel, "2");
        // Any code other than the sent one must fail: if 000000 was sent, 111111 is typed,
        // otherwise 000000, so the two never match.
        fill(reset, tel, "new1234", "new1234", code.equals("000000") ? "111111" : "000000");
        Screens.tap(reset, R.id.btn_sign_in);
        Screens.assertToast("验证码错误或已过期");

        Screens.type(reset, R.id.phone_number, Screens.newTel());
        Screens.tap(reset, R.id.get_verify_code);
        Screens.assertToast("该手机号未注册");
        // None of the three refusals may open another screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
