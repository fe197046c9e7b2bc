/*
 * Robolectric tests of ModifyPasswordActivity for a user set up by AppHost.loggedIn. The first
 * test reaches the screen from SettingActivity and checks the stored password and the server's
 * login answers before and after the change. The second runs a table of bad entries through one
 * screen and checks each local message.
 */
package com.sollatix.demo.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change the password from the settings, the old one checked against the stored user. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshApp();
    }

    /**
     * Overwrites all three fields each time, so one screen can be reused across cases with no
     * leftovers.
     */
    private static void fill(ModifyPasswordActivity screen, String old, String password, String confirm) {
        Screens.type(screen, R.id.et_password, old);
        Screens.type(screen, R.id.et_new_password, password);
        Screens.type(screen, R.id.et_confirm_password, confirm);
    }

    @Test
    public void theNewPasswordIsSetOnTheServerAndStored() throws Exception {
        String tel = Screens.newTel();
        AppHost.loggedIn(tel, "old1234", null);
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        Screens.tap(settings, R.id.cell_modity_password);
        ModifyPasswordActivity screen = (ModifyPasswordActivity) AppHost.follow(settings);

        fill(screen, "old1234", "new1234", "new1234");
        Screens.tap(screen, R.id.btn_complete);
        Screens.assertToast(Screens.str(R.string.modify_password_success));
        assertTrue(screen.isFinishing());
        assertEquals("new1234", XUser.getLocalUser(screen).getPassword());
        // The server takes the new password, and no longer the old one.
        RetrofitManger.setInstanceNull();
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(RuntimeEnvironment.getApplication(), tel, "new1234", 0, o)));
        try {
            AppHost.<Boolean>await(o -> RetrofitManger.login(RuntimeEnvironment.getApplication(), tel, "old1234", 0, o));
            throw new AssertionError("the old password still logs in");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("账号或密码错误"));
        }
    }

    @Test
    public void eachWrongEntryHasItsMessage() throws Exception {
        AppHost.loggedIn(Screens.newTel(), "old1234", null);
        ModifyPasswordActivity screen = AppHost.start(ModifyPasswordActivity.class, new Intent());
        // Each row holds the old, new and confirm entries, then the expected message. Rows are
        // ordered so that each fails a different check. "new12" (five characters) is too short,
        // while "new1234" (seven) passes the length check.
        String[][] cases = {
                {"", "new1234", "new1234", Screens.str(R.string.old_password_noEmpty)},
                {"bad1234", "new1234", "new1234", Screens.str(R.string.old_password_error)},
                {"old1234", "", "", Screens.str(R.string.new_password_noEmpty)},
                {"old1234", "new12", "new12", Screens.str(R.string.password_valid_len)},
                {"old1234", "new1234", "", Screens.str(R.string.makeSure_password)},
                {"old1234", "new1234", "new4321", Screens.str(R.string.input_no_same)},
                {"old1234", "old1234", "old1234", Screens.str(R.string.new_old_no_same)},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            Screens.tap(screen, R.id.btn_complete);
            assertEquals(c[3], Screens.toast());
        }
        // After all rows the screen is still open and the stored password is unchanged, so no row
        // reached the server.
        assertFalse(screen.isFinishing());
        assertEquals("old1234", XUser.getLocalUser(screen).getPassword());
    }
}
