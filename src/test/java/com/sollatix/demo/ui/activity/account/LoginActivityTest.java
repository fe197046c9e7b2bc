/*
 * Robolectric tests that drive LoginActivity through the Screens helpers against the ApiServer
 * stub. One test is the successful login of an account that has a bound patch. The other covers
 * the empty-field message and the server's wrong-password answer, where nothing is stored and no
 * screen opens.
 */
package com.sollatix.demo.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.ResourceObserver;

/** Log in with phone and password on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void passwordLoginStoresTheUserAndHisPatchAndOpensTheMainScreen() throws Exception {
        String tel = Screens.newTel();
        // AppHost.loggedIn creates the account with the device serial "S2"+tel. The next three
        // lines undo the local side: the stored user, the cached client and the login flag. This
        // leaves a logged-out phone while the server keeps the account and its device.
        AppHost.loggedIn(tel, "pass123", "S2" + tel);   // the account with a bound patch, from another phone
        XUser.clearLocalUser(RuntimeEnvironment.getApplication());
        RetrofitManger.setInstanceNull();
        LoginHelper.getInstance().loginState = 0;

        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        assertFalse("the mode switch's icon is hidden with it", login.findViewById(R.id.mode_change_icon).isShown());
        Screens.type(login, R.id.phone_number, tel);
        Screens.type(login, R.id.password, "pass123");
        Screens.tap(login, R.id.password_hidden_switch); // shown, and still a text field the keyboard types in
        // TYPE_MASK_CLASS keeps only the class bits, so the password variation flags do not
        // matter. The check only asks that the field is still a text class after the switch.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.password)).getInputType() & InputType.TYPE_MASK_CLASS);
        Screens.tap(login, R.id.login);

        Intent main = Screens.started(MainActivity.class);
        assertNotNull("the main screen opens", main);
        // getIntExtra falls back to 0, so a missing extra also fails this check.
        assertEquals(2, main.getIntExtra("pager_index", 0)); // the page of a bound patch
        assertEquals(tel, XUser.getLocalUser(login).getUserTel());
        assertEquals("pass123", XUser.getLocalUser(login).getPassword());
        BleDevice device = XUser.getLocalDevice(login);
        assertEquals("S2" + tel, device.getSn());
        // The helper's loginState goes from the 0 set above to 1 only through the login this
        // screen made.
        assertEquals(1, LoginHelper.getInstance().loginState);
        // The session is the app's: a call that needs login is answered.
        assertNotNull(AppHost.await(o -> RetrofitManger.userInfo((ResourceObserver) o)));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        String tel = Screens.newTel();
        Screens.registered(tel, "right12");
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());

        Screens.type(login, R.id.phone_number, tel);
        Screens.tap(login, R.id.login);
        // With only the phone typed, the screen refuses locally. Screens.toast idles the main
        // looper so the toast is posted before it is read.
        assertEquals(Screens.str(R.string.username_or_password_empty), Screens.toast());

        Screens.type(login, R.id.password, "wrong12");
        Screens.tap(login, R.id.login);
        // This message comes from the server's answer, so assertToast polls instead of reading the
        // last toast once.
        Screens.assertToast("账号或密码错误");
        assertNull(XUser.getLocalUser(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
