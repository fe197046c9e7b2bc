/*
 * Shows either the service agreement or the privacy policy in a WebView, chosen by the int extra
 * TYPE, which defaults to the service agreement. The service agreement is loaded from a fixed
 * remote URL. For the privacy policy, a bundled HTML asset is shown at once.
 * RetrofitManger.getPrivacy is then asked for the text, and the asset is replaced with the server
 * HTML when that text is non-empty; otherwise, or on error, the asset is loaded again. startWork
 * does nothing, because all loading starts in findView.
 */
package com.sollatix.redesign.ui.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.Cont;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.SubDataEntity;

/**
 * @Desc : 服务协议、隐私政策、等网页文本浏览
 */
public class AgareementActivity extends BaseActivity {

    /**
     * Intent extra key; callers pass TYPE_SERVICE_AGREEMENT or TYPE_PRIVACY_POLICY.
     */
    public static final String TYPE = "type";

    public static final int TYPE_SERVICE_AGREEMENT = 1;
    public static final int TYPE_PRIVACY_POLICY = 2;

    private String URL_SERVICE_AGREEMENT = "http://www.vendor.example/agreement";
    private String URL_PRIVACY_POLICY = "http://www.vendor.example/privacy";

    @Override public int setLayoutId() {
        return R.layout.design_activity_agareement_layout;
    }

    @Override public boolean hasBackButton() {
        return true;
    }

    @Override protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override public void findView() {
        int type = getIntent().getIntExtra(TYPE, TYPE_SERVICE_AGREEMENT);
        final WebView webView = findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load any link the user taps instead of
                // handing it to another app.
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even a stale one, and the network only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(8);

        // Any value other than TYPE_SERVICE_AGREEMENT, including an unknown one, takes the privacy
        // branch.
        if (type == TYPE_SERVICE_AGREEMENT) {
            setTopTitle("服务协议");
            webView.loadUrl(URL_SERVICE_AGREEMENT);
        } else {
            setTopTitle("隐私政策");
            // The asset is shown immediately so the page is not blank while the request runs.
            webView.loadUrl("file:///android_asset/privacy.html");
            RetrofitManger.getPrivacy(new HttpResObserver<SubDataEntity<Cont>>() {
                @Override
                public void onRequestResult(SubDataEntity<Cont> data) {
                    String content = data.getSubData1().getContent();
                    if (TextUtils.isEmpty(content)) {
                        webView.loadUrl("file:///android_asset/privacy.html");
                    } else {
                        // The server content is raw HTML, so it is rendered directly as a UTF-8
                        // text/html string.
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable requestError) {
                    webView.loadUrl("file:///android_asset/privacy.html");
                    return true;
                }
            });
        }

    }

    @Override public void startWork() {

    }
}
