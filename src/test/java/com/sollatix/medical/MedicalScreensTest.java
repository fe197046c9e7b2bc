package com.sollatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.SplashActivity;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.medical.account.PatienterInfoActivity;
import com.sollatix.medical.account.SignUpActivity;
import com.sollatix.medical.activity.DynamicEcgActivity;
import com.sollatix.medical.activity.NetworkCheckerActivity;
import com.sollatix.medical.setting.SettingActivity;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * M1-M7: the medical version's screens, outside the market build's routes, each started directly as its version
 * starts it, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MedicalScreensTest {

    private static List<String> shown(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void eachMedicalScreenOpensAndDoesItsWork() throws Exception {
        Application app = AppHost.phone();
        AppHost.loggedIn("13900700001", "pw700001", "S100000070");
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13900700001", "pw700001", 0, o)));
        AppHost.grantUsualPermissions();
        ((AppContext) app).initStorage();

        // M1: with its permissions granted, the medical start goes on to the main screen this build routes to
        shadowOf(app).grantPermissions(TelephonyDelegate.getRequestPermissions());
        SplashActivity splash = AppHost.start(SplashActivity.class, new Intent());
        assertTrue(AppHost.open(splash, MainActivity.class) != null);

        // M2: the sign-up form
        SignUpActivity signUp = AppHost.start(SignUpActivity.class, new Intent());
        assertTrue(shown(signUp).toString(), shown(signUp).contains("注册") && shown(signUp).contains("下一步"));

        // M3: the monitor screen on the bound patch, which starts the silent upgrade (M7)
        DynamicEcgActivity ecg = AppHost.start(DynamicEcgActivity.class, new Intent());
        AppHost.settle(500);
        assertTrue(shown(ecg).toString(), shown(ecg).contains("动态心电"));

        // M4: the inpatient details of the bound patch
        PatienterInfoActivity patient = AppHost.start(PatienterInfoActivity.class, new Intent());
        AppHost.settle(500);
        assertTrue(shown(patient).toString(), shown(patient).contains("住院信息") && shown(patient).contains("U0001"));

        // M5, M6
        assertTrue(shown(AppHost.start(SettingActivity.class, new Intent())).contains("检查更新"));
        NetworkCheckerActivity network = AppHost.start(NetworkCheckerActivity.class, new Intent());
        assertTrue(shown(network).toString(), shown(network).get(1).startsWith("当前"));
        // its checks: theNetworkCheckFindsEachHostReachable

        // M7: a newer release on the server is downloaded
        byte[] apk = new byte[4096];
        stubs.server.ApiServer.shared().state().publishRelease("99.0.0", apk);
        try {
            Robolectric.buildService(MedicalAppUpgradeService.class, new Intent(app, MedicalAppUpgradeService.class))
                    .create().startCommand(0, 1);
            File downloaded = new File(FileUtils.getUpgradePckFileByVersion("99.0.0"));
            for (int i = 0; i < 100 && downloaded.length() != apk.length; i++) AppHost.settle(50);
            assertEquals(apk.length, downloaded.length());
        } finally {
            stubs.server.ApiServer.shared().state().withdrawRelease();
        }
    }

    /** M6: the network check from its screen: the public ping (pointed at this machine), the work station and the broker answer. */
    @Test
    public void theNetworkCheckFindsEachHostReachable() throws Exception {
        AppHost.phone();
        NetworkCheckerActivity network = AppHost.start(NetworkCheckerActivity.class, new Intent());
        network.findViewById(R.id.check).performClick();
        for (int cell : new int[]{R.id.publicCell, R.id.workStationCell, R.id.remoteMqttCell}) {
            List<String> texts = AppHost.texts(network.findViewById(cell));
            for (int i = 0; i < 200 && !texts.contains("正常") && !texts.contains("异常") && !texts.contains("不稳定"); i++) {
                AppHost.settle(50);
                texts = AppHost.texts(network.findViewById(cell));
            }
            assertTrue(texts.toString(), texts.contains("正常"));
        }
    }
}
