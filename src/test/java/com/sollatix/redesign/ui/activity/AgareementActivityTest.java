/*
 * Starts the splash screen, takes the privacy prompt dialog it shows and clicks the two clickable
 * spans in the prompt's text. The first span must open AgareementActivity with the service
 * agreement title and a URL loaded into its WebView. The second must open the privacy policy with
 * type 2, whose WebView receives HTML as data. The activity manager and the Retrofit instance are
 * reset first, so that activities and a client left by earlier tests don't carry over.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.PersonalSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The service agreement and the privacy policy, opened from the links of the privacy prompt. */
@RunWith(RobolectricTestRunner.class)
public class AgareementActivityTest {

    @Test
    public void thePromptsLinksOpenTheAgreementAndThePolicyFromTheServer() throws Exception {
        FFAppManager.getAppManager().finishAllActivity();
        RetrofitManger.setInstanceNull();
        AppHost.phone();
        ActivityController<PersonalSplashActivity> launch = Robolectric.buildActivity(PersonalSplashActivity.class, new Intent()).setup();
        Activity splash = launch.get();
        AppHost.settle(1500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) prompt.findViewById(R.id.tv_content)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: index 0 is the agreement and index 1 is the policy, in the order they
        // are clicked below.
        assertEquals(2, links.length);

        links[0].onClick(prompt.findViewById(R.id.tv_content));
        AgareementActivity agreement = (AgareementActivity) AppHost.follow(splash);
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.kbTitle_tv)).getText().toString());
        ShadowWebView agreementView = shadowOf((WebView) agreement.findViewById(R.id.webView));
        assertEquals("http://www.vendor.example/agreement", agreementView.getLastLoadedUrl());
        // Runs the splash through pause, stop, restart and resume, as when coming back from
        // another screen. Exactly one showing dialog is then required, so the return must not
        // stack a second prompt.
        launch.pause().stop().restart().resume(); // back from the agreement: the prompt is still the one
        AppHost.settle(1500);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        links[1].onClick(prompt.findViewById(R.id.tv_content));
        AgareementActivity policy = (AgareementActivity) AppHost.follow(splash);
        assertEquals(2, policy.getIntent().getIntExtra(AgareementActivity.TYPE, 0));
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.kbTitle_tv)).getText().toString());
        ShadowWebView policyView = shadowOf((WebView) policy.findViewById(R.id.webView));
        // Polls up to 250 times, settling 20 ms each time, until loadDataWithBaseURL has been
        // called, because the policy text comes from the server after the screen opens.
        for (int i = 0; i < 250 && policyView.getLastLoadDataWithBaseURL() == null; i++) AppHost.settle(20);
        // The text the server keeps under "Privacy" replaces the bundled page.
        assertTrue(policyView.getLastLoadDataWithBaseURL().data.contains("<h3>隐私政策</h3>"));
    }
}
