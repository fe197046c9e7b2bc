package com.sollatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdero.custom.widget.CellEachView;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.ui.activity.bluetoothselection.PatchJobs;
import com.sollatix.medical.model.MqttChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServiceState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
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
    public void monitorScreenShowsNoNoiseWarningOfItsOwn() throws Exception {
        Application app = AppHost.phone();
        AppHost.loggedIn("13900700004", "pw700004", "S100000071");
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, "13900700004", "pw700004", 0, o)));
        DynamicEcgActivity ecg = AppHost.start(DynamicEcgActivity.class, new Intent());
        AppHost.settle(500);
        assertTrue(shown(ecg).toString(), shown(ecg).contains("实时心电") && !shown(ecg).contains("信号噪声较大，请检查电极片是否贴牢"));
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
        // 收起 folds the live chart away, 展开 shows it again
        tap(ecg, R.id.btn_expand); boolean folded = !ecg.findViewById(R.id.ecg_realtime_view).isShown();
        tap(ecg, R.id.btn_expand); assertTrue(folded && ecg.findViewById(R.id.ecg_realtime_view).isShown());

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

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(Activity activity, int id) {
        AppHost.settle(1100); // the screens' buttons take one tap a second
        activity.findViewById(id).performClick();
    }

    /**
     * M2: the sign-up "没有邀请码" skips the code check and, with the profile confirmed, registers the number and
     * logs in as the new account.
     */
    @Test
    public void theSignUpWithoutAnInvitationCodeRegistersTheNumber() throws Exception {
        String tel = "13900700003";
        AppHost.phone();
        SignUpActivity signUp = AppHost.start(SignUpActivity.class, new Intent());
        ((EditText) signUp.findViewById(R.id.et_sign_up_username)).setText("李四");
        ((EditText) signUp.findViewById(R.id.et_sign_up_phone)).setText(tel);
        ((EditText) signUp.findViewById(R.id.et_sign_up_password)).setText("pw700003");
        ((CheckBox) signUp.findViewById(R.id.noCodeCheckBox)).setChecked(true);
        tap(signUp, R.id.btn_next);
        PatchJobs.confirmLatestDialog(); // the number as typed
        ((RadioGroup) signUp.findViewById(R.id.rg_sign_up_gender)).check(R.id.rb_male);
        ((EditText) signUp.findViewById(R.id.tv_sign_up_input_age)).setText("46");
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == before; i++) tap(signUp, R.id.tv_sign_up_input_area);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signUp.getString(android.R.string.ok)).performClick();
        tap(signUp, R.id.btn_sign_up);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        User user = null;
        for (int i = 0; i < 100 && (user == null || !tel.equals(user.getUserTel())); i++) {
            AppHost.settle(50);
            user = XUser.getLocalUser(signUp);
        }
        assertNotNull("registered and logged in", user);
        assertEquals(tel, user.getUserTel());
        assertEquals("李四", user.getUserName());
        assertTrue(user.getUserId() > 0);
    }

    /**
     * M4: the inpatient details with a prescriber of the patch's institution make a check order that runs on the
     * patch's real-time channel; past its planned end the monitoring start finds it overtime, and "结束并新建" ends it
     * with its channel, applies for its report and opens the details for a new one.
     */
    @Test
    public void aCheckOrderRunsOnThePatchChannelUntilItIsEnded() throws Exception {
        String tel = "13900700002";
        String sn = "S100000072";
        Application app = AppHost.phone();
        AppHost.loggedIn(tel, "pw700002", sn);
        assertTrue(AppHost.<Boolean>await(o -> RetrofitManger.login(app, tel, "pw700002", 0, o)));
        // the patch's institution, as the medical screens ask it when they start
        AppHost.<HospitalDevice>await(o -> RetrofitManger.machCompCheckOrderConfig(sn, o));
        ServiceState server = stubs.server.ApiServer.shared().state();

        PatienterInfoActivity patient = AppHost.start(PatienterInfoActivity.class, new Intent());
        CellEachView doctor = patient.findViewById(R.id.prescriberName);
        for (int i = 0; i < 100 && doctor.getVisibility() != View.VISIBLE; i++) AppHost.settle(50);
        withText(doctor, "选择医生").performClick();
        assertNull(((CellEachView) patient.findViewById(R.id.bedId)).getCellSubBtn());
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "赵丽").performClick();
        ((CellEachView) patient.findViewById(R.id.bedId)).setCellEditText("12");
        long end = System.currentTimeMillis() / 1000 * 1000 + 6000;
        ((CellEachView) patient.findViewById(R.id.useTimeLong)).setSubText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
        patient.findViewById(R.id.btn_next).performClick();
        for (int i = 0; i < 100 && !patient.isFinishing(); i++) AppHost.settle(50);
        assertTrue(shadowOf(patient).getResultIntent().getBooleanExtra(PatienterInfoActivity.PATIENTER_INFO_COMPLETE, false));
        String channel = server.openChannel(sn);
        assertEquals(List.of(sn + ":1:12:赵丽:" + channel + ":false:false"), server.checkOrders(tel));
        assertEquals(channel, SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class).getChannelId());

        while (System.currentTimeMillis() < end + 500) AppHost.settle(100);
        // the monitoring switch of the medical settings starts this (the market build never shows the switch)
        SettingActivity setting = AppHost.start(SettingActivity.class, new Intent());
        MqttWithCheckOrderInterceptor.startRemoteMqttWithOrderCheck(setting, "1", sn, new MqttWithCheckOrderInterceptor.OnMqttRemoteActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onMessage(String message) {
            }
        });
        PatchJobs.confirmLatestDialog(); // an overtime order: "结束并新建"
        assertTrue(AppHost.open(setting, PatienterInfoActivity.class) != null);
        assertEquals(List.of(sn + ":1:12:赵丽:" + channel + ":true:true"), server.checkOrders(tel));
        assertNull(server.openChannel(sn));
        assertNull(SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class));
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
