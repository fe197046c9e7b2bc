/*
 * Opens About from the version cell in Settings. It then checks that the visible texts include the
 * app version 3.2.0, the value of NativeLibrary.getBDACVersion and FlavorConstant.BASE_TYPE.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.flavors.utils.FlavorConstant;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.jni.NativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** About, from the version cell of the settings: the app's version, the algorithm's and the server type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutActivityTest {

    @Test
    public void showsVersionsAndServerType() throws Exception {
        AppHost.phone();
        SettingActivity settings = AppHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.cell_app_version).performClick();
        AboutActivity about = AppHost.open(settings, AboutActivity.class);
        AppHost.settle(200);

        List<String> texts = AppHost.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("3.2.0"));
        String algorithm = NativeLibrary.getBDACVersion();
        // A null or empty version would make the contains check below pass or fail for the wrong
        // reason, so the version is checked first.
        assertTrue(algorithm != null && !algorithm.isEmpty());
        assertTrue(texts.toString(), texts.contains(algorithm));
        assertTrue(texts.toString(), texts.contains(FlavorConstant.BASE_TYPE));
    }
}
