/*
 * Robolectric tests of the SMS-code login, reached from LoginActivity or started directly. Codes
 * are requested with use "4", and Screens.sentCode reads them back from the stub server's state.
 * The tests cover a successful login with its stored user and result code, and the local and
 * server refusals.
 */
package com.sollatix.demo.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with an SMS code, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageCodeLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
    }

    @Test
    public void aCodeSentForUse4LogsInAndOpensTheMainScreen() throws Exception {
        String tel = Screens.newTel();
        Screens.registered(tel, "pass123");
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        Screens.tap(login, R.id.msgcode_login);
        // The login screen opens this screen for a result, with request code 1002. AppHost.follow
        // then returns the started screen.
        assertEquals(1002, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        MessageCodeLoginActivity screen = (MessageCodeLoginActivity) AppHost.follow(login);
        assertEquals("登录", ((TextView) screen.findViewById(R.id.btn_sign_in)).getText().toString());

        Screens.type(screen, R.id.phone_number, tel);
        Screens.tap(screen, R.id.get_verify_code);
        TextView getCode = screen.findViewById(R.id.get_verify_code);
        // Sending the request disables the button at once. The code is read afterwards, once the
        // server has recorded it.
        assertFalse("the button waits out the countdown", getCode.isEnabled());
        String code = Screens.sentCode(tel, "4");

        Screens.type(screen, R.id.et_verification_code, code);
        Screens.tap(screen, R.id.btn_sign_in);
        assertNotNull(Screens.started(MainActivity.class));
        assertTrue(screen.isFinishing());
        // On success the screen finishes with result code 1000 for the login screen that opened
        // it.
        assertEquals(1000, shadowOf(screen).getResultCode());
        assertEquals(code, XUser.getLocalUser(screen).getMsgCode());
        // A code login stores the code and an empty password, not the account's password.
        assertEquals("", XUser.getLocalUser(screen).getPassword());
        assertEquals(1, LoginHelper.getInstance().loginState);
    }

    @Test
    public void anEmptyOrWrongCodeIsRefused() throws Exception {
        String tel = Screens.newTel();
        Screens.registered(tel, "pass123");
        MessageCodeLoginActivity screen = AppHost.start(MessageCodeLoginActivity.class, new Intent());
        Screens.tap(screen, R.id.get_verify_code);
        // With the phone field empty, the local check refuses before any request is sent.
        assertEquals(Screens.str(R.string.phoneNum_empty), Screens.toast());

        Screens.type(screen, R.id.phone_number, tel);
        Screens.tap(screen, R.id.btn_sign_in);
        assertEquals(Screens.str(R.string.input_code), Screens.toast());

        Screens.tap(screen, R.id.get_verify_code);
        String code = Screens.sentCode(tel, "4");
        // Picks a six-digit code that is sure to differ from the one sent, so the server must
        // refuse it.
        Screens.type(screen, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        Screens.tap(screen, R.id.btn_sign_in);
        Screens.assertToast("验证码错误或已过期");
        assertFalse(screen.isFinishing());
        assertNull(XUser.getLocalUser(screen));
    }
}
