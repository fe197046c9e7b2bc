/*
 * Opens the main screen as a logged-in user, switches to the report tab, and checks that the
 * knowledge list shows the server's two list articles. It then taps the first row and checks that
 * the article screen gets that article's id and loads HTML containing its title and body text. The
 * tap helper sends real touch events, so the list row's own touch handling runs where performClick
 * would skip it.
 */
package com.sollatix.redesign.ui.fragments.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.deprecated.HealthyInfoActivity;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The knowledge tab lists the server's articles (base/loadKbs); a tap opens one (base/loadKbById). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HealthyFragmentTest {

    /**
     * Sends a down event and then an up event 50 ms later at the view's centre in window
     * coordinates, through the root view; a row at (0, 200) sized 720 by 160 is touched at (360,
     * 280).
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsArticlesAndOpensOne() throws Exception {
        AppHost.loggedIn("13900340001", "pw340001", null);
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_report).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up again on each pass because the fragment may build its view only
        // after the tab click; the loop stops once rows exist or after 100 tries.
        for (int i = 0; i < 100 && (list[0] == null || list[0].getChildCount() == 0); i++) {
            AppHost.settle(50);
            list[0] = main.findViewById(R.id.luckyDataListView);
        }
        assertTrue(main.getCurrentShowFragment() instanceof HealthyFragment);

        List<String> titles = AppHost.texts(list[0]);
        assertEquals("[心悸时该怎么办, 规律作息与心脏健康]", titles.toString()); // the list articles, not the banner ones
        tap(list[0].getChildAt(0));
        // AppHost.open returns the HealthyInfoActivity that main started from the tap.
        HealthyInfoActivity article = AppHost.open(main, HealthyInfoActivity.class);
        // The first list row carries the article id "3", passed to the article screen as the kbId
        // extra.
        assertEquals("the tapped article", "3", article.getIntent().getStringExtra("kbId"));
        WebView page = article.findViewById(R.id.webView);
        // The article HTML reaches the WebView through loadDataWithBaseURL, which the Robolectric
        // shadow records, so the test polls until a call has been recorded.
        for (int i = 0; i < 100 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) AppHost.settle(50);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("心悸时该怎么办") && html.contains("记录症状"));
    }
}
