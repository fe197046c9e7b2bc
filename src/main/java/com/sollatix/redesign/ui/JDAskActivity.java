package com.sollatix.redesign.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;

/**
 * The online doctor consultation page, opened from the analysis result card ("ask a doctor"). A
 * plain web screen: links stay inside it, back leaves the screen.
 */
public class JDAskActivity extends BaseActivity {

    /**
     * Address of the consultation page (the deployment sets the real host).
     */
    private static final String URL_ASK = "http://www.vendor.example/jdask";

    private WebView webView;

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_agareement_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        setTopTitle(getString(R.string.doctors));
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public void startWork() {
        webView.loadUrl(URL_ASK);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
