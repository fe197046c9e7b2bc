/*
 * Shows one knowledge-base article in a WebView. init reads an HTML template from the assets,
 * starts the pull-to-refresh header as a loading sign and asks the presenter for the entry named
 * by the kbId extra. onHealthyInfoCallback fills the template's {{title}} and {{content}}
 * placeholders and loads the page; the header closes when the page finishes loading or the
 * presenter reports completion.
 */
package com.sollatix.deprecated;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;
import com.sollatix.demo.contract.healthy.HealthyInfoPresenterImpl;
import com.sollatix.demo.contract.healthy.IHealthyInfoContract;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@Deprecated
public class HealthyInfoActivity extends FFBaseActivity implements IHealthyInfoContract.IHealthyInfoView {
    private WebView mWebView;
    private String htmlStr;
    private HealthyInfoPresenterImpl presenter;
    private FixClashPtrFrameLayout ptrFrameLayout;
    private static final String TAG = "HealthyInfoActivity";
    private String kbId;
    /**
     * Intent extra key for the article id passed to the presenter.
     */
    public static final String KBID = "kbId";

    @Override
    public void init() {
        ptrFrameLayout = (FixClashPtrFrameLayout) findViewById(R.id.webViewPtrFrameLayout);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        // Returning false from checkCanDoRefresh keeps the user from starting a refresh by
        // pulling; the header only appears through autoRefresh below.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return false;
            }
        });
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);

        // Posted to the view's queue so it runs after init returns; with the header kept during
        // refresh it stays shown until refreshComplete.
        ptrFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page load closes the loading header.
                ptrFrameLayout.refreshComplete();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        kbId = getIntent().getStringExtra(KBID);
        try {
            // If the template cannot be read, htmlStr stays null and the fetched entry is never
            // shown.
            htmlStr = readHtmlFromAssets();
        } catch (IOException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
        presenter = new HealthyInfoPresenterImpl(this);
        // The entry arrives in onHealthyInfoCallback and completion in onComplete.
        presenter.getHealthyInfo(kbId);
    }

    private String readHtmlFromAssets() throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("webview_template.html");
            // Reads the whole asset, sized by available(), until the buffer is full or the stream
            // ends; the bytes are decoded with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            int off = 0, n;
            while (off < buffer.length && (n = inputStream.read(buffer, off, buffer.length - off)) != -1) {
                off += n;
            }
            return new String(buffer, 0, off);
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }

    @Override
    public void onComplete() {
        ptrFrameLayout.refreshComplete();
    }

    @Override
    public void onError(String e) {
        ToastUtils.makeText(this, e, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHealthyInfoCallback(final HealthyEntity entiy) {
        if (entiy == null) {
            Logger.e(TAG, "onHealthyInfoCallback: entiy == null");
            return;
        }
        if (htmlStr != null) {
            // The template is overwritten in place, so a second callback finds no placeholders and
            // shows the first entry again. A null title or content makes String.replace throw.
            htmlStr = htmlStr.replace("{{title}}", entiy.getKbTitle());
            htmlStr = htmlStr.replace("{{content}}", entiy.getKbContent());
            // Loaded with a base URL so the text is taken as it is and not as URL-encoded data.
            mWebView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
        }
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public int setLayoutId() {
        return R.layout.deprecated_activity_healthyinfo_layout;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void onBegin() {

    }

}
