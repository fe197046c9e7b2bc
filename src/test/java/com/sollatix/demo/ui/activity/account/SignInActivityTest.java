/*
 * Robolectric tests of sign-up: the phone, password and code form, then the profile screen, a
 * confirm dialog and the bind screen. They also cover each screen's input checks and the code
 * button's countdown. One test puts the RxJava computation scheduler on a TestScheduler so the
 * countdown moves only when the test advances it. tearDown puts the scheduler back so later tests
 * use the real one.
 */
package com.sollatix.demo.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.ui.activity.bluetoothselection.BluetoothScanedActivity;
import com.sollatix.demo.utils.XUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Sign up with phone and SMS code, name, sex, year and area, then the bind screen; and its input checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
    }

    @After
    public void tearDown() {
        // Passing null restores the default computation scheduler. Without it, the TestScheduler
        // installed by the countdown test would stay in force.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Sets the form's four fields directly. Fields given "" are emptied, which the checks read as
     * missing.
     */
    private static void fillForm(SignInActivity screen, String tel, String password, String confirm, String code) {
        Screens.type(screen, R.id.phone_number, tel);
        Screens.type(screen, R.id.password, password);
        Screens.type(screen, R.id.confirmPassword, confirm);
        Screens.type(screen, R.id.et_verification_code, code);
    }

    /** Taps the view with the given text in the dialog shown last. */
    private static void tapInLatestDialog(String text) {
        // Fails with a message when no dialog or no matching view exists, instead of a
        // NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows " + text, view);
        view.performClick();
        // Idles the main looper so the click's posted work, such as filling the chosen area, runs
        // before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView, or subclass, whose text equals the given
     * string. contentEquals compares styled text by its characters. Null means no view in the tree
     * matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void signUpRegistersTheProfileLogsInAndOpensTheBindScreen() throws Exception {
        String tel = Screens.newTel();
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        Screens.tap(login, R.id.sign_in);
        SignInActivity signIn = (SignInActivity) AppHost.follow(login);

        Screens.type(signIn, R.id.phone_number, tel);
        Screens.tap(signIn, R.id.get_verify_code);
        fillForm(signIn, tel, "pass123", "pass123", Screens.sentCode(tel, "1"));
        // The code is already filled in, so only the unticked agreement box keeps the button
        // disabled.
        assertFalse("the button waits for the agreement", signIn.findViewById(R.id.btn_sign_in).isEnabled());
        ((CheckBox) signIn.findViewById(R.id.dealCheckBox)).setChecked(true);
        assertTrue(signIn.findViewById(R.id.btn_sign_in).isEnabled());
        Screens.tap(signIn, R.id.btn_sign_in);
        Intent next = Screens.started(NameAndSexInputActivity.class);
        assertNotNull("a checked code leads to the profile screen", next);
        assertEquals(tel, ((User) next.getParcelableExtra("User")).getUserTel());

        // Starts the profile screen from the intent that was recorded, so it receives the User
        // extra the sign-up screen put in.
        NameAndSexInputActivity profile = AppHost.start(NameAndSexInputActivity.class, next);
        Screens.type(profile, R.id.et_name, "张三丰");
        Screens.tap(profile, R.id.ll_female);
        // Up to 100 rounds of settle(50) followed by a tap, stopping as soon as any dialog is
        // shown.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            AppHost.settle(50);
            Screens.tap(profile, R.id.selectArea_btn); // the picker opens once the city list is read
        }
        tapInLatestDialog(profile.getString(android.R.string.ok));
        String area = ((TextView) profile.findViewById(R.id.selectedArea_tv)).getText().toString();
        assertFalse("an area is picked", area.isEmpty());
        // The year is never changed in the picker, so the stored birth date below is that year on
        // its first day.
        assertEquals("the wheel's year", "1980", ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString());

        Screens.tap(profile, R.id.btn_next);
        Dialog confirm = ShadowDialog.getLatestDialog(); // the entries to confirm; confirming registers
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("张三丰"));
        confirm.findViewById(R.id.btn_confirm).performClick();
        Intent bind = Screens.started(BluetoothScanedActivity.class);
        assertNotNull("the bind screen opens", bind);

        User stored = XUser.getLocalUser(profile);   // the server's record of the new account
        assertEquals(tel, stored.getUserTel());
        assertEquals("张三丰", stored.getUserName());
        // Tapping ll_female is stored as gender 0.
        assertEquals(0, stored.getUserGender());
        assertEquals(area, stored.getAddress());
        assertEquals("1980-01-01", stored.getBirthDate());
        // Login follows registration asynchronously, so loginState is polled for up to 200 rounds
        // before the check.
        for (int i = 0; i < 200 && LoginHelper.getInstance().loginState != 1; i++) AppHost.settle(20);
        assertEquals("signed up and logged in", 1, LoginHelper.getInstance().loginState);
    }

    @Test
    public void theFormIsCheckedFieldByFieldInOrder() throws Exception {
        SignInActivity screen = AppHost.start(SignInActivity.class, new Intent());
        ((CheckBox) screen.findViewById(R.id.dealCheckBox)).setChecked(true);
        // Rows are the phone, password, confirm and code entries, then the expected message, in
        // the order the screen checks them. Both five and thirteen characters give the length
        // message, while six passes on to the mismatch check. The code "1" only has to be
        // non-empty here.
        String[][] cases = {
                {"", "", "", "", Screens.str(R.string.input_phoneNum_get_code)},
                {"13600000000", "", "", "", Screens.str(R.string.input_password)},
                {"13600000000", "12345", "12345", "1", Screens.str(R.string.password_valid_len)},
                {"13600000000", "1234567890123", "1234567890123", "1", Screens.str(R.string.password_valid_len)},
                {"13600000000", "123456", "123457", "1", Screens.str(R.string.input_no_same)},
                {"13600000000", "123456", "123456", "", Screens.str(R.string.input_code)},
        };
        for (String[] c : cases) {
            fillForm(screen, c[0], c[1], c[2], c[3]);
            Screens.tap(screen, R.id.btn_sign_in);
            assertEquals(c[4], Screens.toast());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theCodeButtonCountsDownAndAWrongOrRefusedCodeIsShown() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler request now gets the test clock, so the countdown only moves
        // on advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SignInActivity screen = AppHost.start(SignInActivity.class, new Intent());
        TextView button = screen.findViewById(R.id.get_verify_code);

        Screens.type(screen, R.id.phone_number, "1234");
        Screens.tap(screen, R.id.get_verify_code);
        // "1234" fails the number check locally, so no request is sent and the button stays
        // enabled.
        assertEquals(Screens.str(R.string.phoneNum_input_error), Screens.toast());
        assertTrue(button.isEnabled());

        String tel = Screens.newTel();
        Screens.type(screen, R.id.phone_number, tel);
        Screens.tap(screen, R.id.get_verify_code);
        assertFalse(button.isEnabled());
        String code = Screens.sentCode(tel, "1");
        Screens.assertToast(Screens.str(R.string.code_send_success));
        // After one virtual second the button shows 60 followed by the unit string. The countdown
        // lasts until the further 60 seconds below have passed.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60" + Screens.str(R.string.second), button.getText().toString());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals(Screens.str(R.string.get_code), button.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voice_verification_code).getVisibility());

        // A wrong code: the server's answer is shown and the profile screen does not open.
        fillForm(screen, tel, "pass123", "pass123", code.equals("000000") ? "111111" : "000000");
        Screens.tap(screen, R.id.btn_sign_in);
        Screens.assertToast("验证码错误或已过期");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A number that already has an account: the refusal frees the button at once.
        String taken = Screens.newTel();
        // Registers the number on the server first, so asking a sign-up code for it is refused.
        Screens.registered(taken, "pass123");
        Screens.type(screen, R.id.phone_number, taken);
        Screens.tap(screen, R.id.get_verify_code);
        Screens.assertToast("该手机号已注册，请直接登录");
        // The refusal re-enables the button at once, without waiting out a countdown.
        assertTrue(button.isEnabled());
    }

    @Test
    public void theProfileNeedsANameOfFourToTwentyAndAnArea() throws Exception {
        // Builds the User extra by hand, so the profile screen can be tested without going through
        // sign-up.
        User user = new User();
        user.setUserTel(Screens.newTel());
        user.setPassword("pass123");
        NameAndSexInputActivity profile = AppHost.start(NameAndSexInputActivity.class,
                new Intent().putExtra("User", user));
        Screens.tap(profile, R.id.btn_next);
        assertEquals(Screens.str(R.string.name_empty), Screens.toast());
        Screens.type(profile, R.id.et_name, "张");
        Screens.tap(profile, R.id.btn_next);
        assertEquals(Screens.str(R.string.name_len_low), Screens.toast());
        Screens.type(profile, R.id.et_name, "Tom");
        Screens.tap(profile, R.id.btn_next);
        // Three Latin letters get the same too-short message as one Chinese character. The two
        // Chinese characters below pass the name check and reach the area check instead.
        assertEquals(Screens.str(R.string.name_len_low), Screens.toast());
        Screens.type(profile, R.id.et_name, "张三");
        Screens.tap(profile, R.id.btn_next);
        assertEquals(Screens.str(R.string.select_address), Screens.toast());
        // No check passed, so the confirm dialog never opened.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
