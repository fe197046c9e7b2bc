/*
 * Robolectric tests that fake the device brand, open the settings screen and check which
 * keep-alive guide image the guide screen's WebView loads from the app's assets. A known brand
 * leads through the run-state cell to a loaded asset URL. With an unknown brand the cell is
 * hidden, and a guide started directly with the unknown brand id loads nothing.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StableDirectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;

/** The keep-alive guidance for the phone's brand, from the settings' run-state cell. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StableDirectionsActivityTest {

    @Test
    public void showsTheGuideImageOfThePhoneBrand() throws Exception {
        AppHost.phone();
        // The brand is faked before the settings screen starts; the expected asset name below is
        // this brand in lower case.
        ShadowBuild.setBrand("HUAWEI");
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_modity_backrunning).performClick();
        // The cell's click starts the guide screen, which the host hands back here as a running
        // activity.
        StableDirectionsActivity guide = AppHost.open(settings, StableDirectionsActivity.class);

        String url = shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/stable/huawei.jpg", url); // SDK 35: the newest Huawei guide
        // Opening the asset throws IOException if it is not packaged, so this checks that the file
        // exists as well as that the URL names it.
        try (InputStream image = guide.getAssets().open("stable/huawei.jpg")) {
            assertEquals(0xFF, image.read()); // a JPEG
        }
    }

    @Test
    public void unknownBrandHasNoGuide() throws Exception {
        AppHost.phone();
        // An empty brand stands for one the app does not recognise.
        ShadowBuild.setBrand("");
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        // The cell is hidden, so the guide cannot be reached through it; the guide is started
        // directly below with the unknown brand id.
        assertEquals(View.GONE, settings.findViewById(R.id.cell_modity_backrunning).getVisibility());
        StableDirectionsActivity guide = AppHost.start(StableDirectionsActivity.class,
                new Intent().putExtra("brandId", StableDirectionUtils.BRAND_ID_UNKNOW));
        // No URL means loadUrl was never called on the WebView.
        assertNull(shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
