/*
 * Drives the family-circle screens end to end against the app's server through the app's own
 * calls. One account finds another by phone and invites it with a relation. The other account
 * accepts from its passive list. The first account then sees the bond in its active list and
 * unbinds it. The helpers let one test switch accounts, read a pager page's list after forcing a
 * layout, and poll the UI until a condition holds. Order matters: both accounts are registered
 * first, and each login replaces the app's session before the next screen opens.
 */
package com.sollatix.redesign.ui.fragments.kins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.ui.activity.KinListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The family circle between two accounts: find by phone, invite with a relation, accept, list, unbind. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KinListFragmentTest {

    /**
     * The two phone numbers differ only in the last digit and share one password, so loginAs and
     * loggedIn take PW for either account.
     */
    static final String ASKER = "13900000321", ASKED = "13900000322", PW = "pw32";

    /** Logs the app in again as an account that exists, through the app's login call. */
    static void loginAs(String tel, String pw) {
        // AppHost.await turns the callback-style login into a blocking call that returns the
        // callback's result, so the next screen opens under the new session.
        Boolean ok = AppHost.await(o -> RetrofitManger.login(com.sollatix.demo.AppContext.mAppContext, tel, pw, 0, o));
        assertTrue(ok);
    }

    /** The list of one page (0 asked by me, 1 asked of me) of the family circle screen. */
    static RecyclerView list(Activity activity, int page) {
        // The page is selected and the looper settled for 50 ms before its view is read, so the
        // page's fragment has had a chance to build its view.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        AppHost.settle(50);
        View root = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        RecyclerView list = root.findViewById(R.id.kinList);
        // Forces a layout at 720 by 1280 pixels, which is 360 by 640 dp at xhdpi's factor of 2,
        // the configured screen, so the list has bound rows that findViewHolderForAdapterPosition
        // can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * Polls up to 200 times with 50 ms settles, about 10 seconds, and returns silently on timeout,
     * so callers rely on the assertion that follows to fail; a RuntimeException from the check,
     * such as a NullPointerException while a view or holder is missing, counts as not done yet.
     */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            try {
                if (done.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // the screen is not there yet
            }
            AppHost.settle(50);
        }
    }

    @Test
    public void invitesAcceptsListsAndUnbinds() throws Exception {
        // Both accounts are set up; ASKER is logged in last, so it holds the session when the
        // first screen opens.
        AppHost.loggedIn(ASKED, PW, null);
        AppHost.loggedIn(ASKER, PW, null);

        // the asker finds the other account by phone and asks with a relation
        KinListActivity kins = AppHost.start(KinListActivity.class, null);
        // The overflow button opens the link screen, and AppHost.follow returns the activity that
        // click started.
        kins.findViewById(R.id.kboverflow_img_container).performClick();
        Activity link = AppHost.follow(kins);
        ((EditText) link.findViewById(R.id.input_accout)).setText(ASKED);
        link.findViewById(R.id.btn_next).performClick();
        // Waits until the phone lookup has moved the link screen on to the relation grid with all
        // six entries loaded.
        until(() -> link.findViewById(R.id.gridList) != null && ((RecyclerView) link.findViewById(R.id.gridList)).getAdapter().getItemCount() == 6);
        RecyclerView relations = link.findViewById(R.id.gridList);
        // The grid gets the same forced 720 by 1280 layout as the pager lists, so AppHost.tap can
        // reach a laid-out row.
        relations.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        relations.layout(0, 0, 720, 1280);
        assertEquals(6, relations.getAdapter().getItemCount()); // CD601
        // Picks the entry at adapter position 2 as the relation; the second btn_next click then
        // sends the invitation.
        AppHost.tap(relations, 2);
        link.findViewById(R.id.btn_next).performClick();
        until(() -> AppHost.texts(link.getWindow().getDecorView()).contains(link.getString(R.string.link_request_sended)));
        assertTrue(AppHost.texts(link.getWindow().getDecorView()).toString(),
                AppHost.texts(link.getWindow().getDecorView()).contains(link.getString(R.string.link_request_sended)));
        // the relations a next invitation gets (from the cache) come with none marked
        for (com.sollatix.demo.entity.TypeEntity type : AppHost.<List<com.sollatix.demo.entity.TypeEntity>>await(o -> RetrofitManger.getTypeNameByTypeNo("CD601", o))) assertTrue(type.getCodeName(), !type.isChecked());

        // the asked account sees the request in its passive list and agrees
        loginAs(ASKED, PW);
        KinListActivity asked = AppHost.start(KinListActivity.class, null);
        // Page 1 of the pager holds requests made of this account; waiting for the kin_name view
        // means the first row is bound.
        until(() -> list(asked, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kin_name) != null);
        RecyclerView passive = list(asked, 1);
        assertEquals(1, passive.getAdapter().getItemCount());
        // The pending request must show the wait_confirm text until it is answered.
        assertTrue(AppHost.texts(passive).toString(), AppHost.texts(passive).contains(asked.getString(R.string.wait_confirm)));
        passive.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity agree = AppHost.follow(asked);
        agree.findViewById(R.id.btn_agree).performClick();
        // Polls up to 100 times at 50 ms for the agree screen to finish once the server has taken
        // the answer.
        for (int i = 0; i < 100 && !agree.isFinishing(); i++) AppHost.settle(50);
        assertTrue(agree.isFinishing());

        // the asker's active list shows the relation as agreed, with its name; then the asker unbinds it
        loginAs(ASKER, PW);
        KinListActivity mine = AppHost.start(KinListActivity.class, null);
        // Page 0 holds the requests this account made.
        until(() -> list(mine, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kin_name) != null);
        RecyclerView active = list(mine, 0);
        assertEquals(1, active.getAdapter().getItemCount());
        // The row must carry the name of the relation picked when the invitation was sent.
        assertTrue(AppHost.texts(active).toString(), AppHost.texts(active).contains("配偶"));
        active.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity unbind = AppHost.follow(mine);
        unbind.findViewById(R.id.unbind).performClick();
        // ShadowDialog returns the most recently shown dialog, which here is the confirmation
        // opened by the unbind click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        for (int i = 0; i < 100 && !unbind.isFinishing(); i++) AppHost.settle(50);
        assertTrue(unbind.isFinishing());
        // Asking the server directly confirms the bond is gone, not only hidden; "0,1" is the same
        // filter argument used when fetching the bond lists.
        List<KinBindInfo> left = AppHost.await(o -> RetrofitManger.getFrActiveUsers(o, "0,1"));
        assertEquals(0, left.size());
    }
}
