/*
 * Shows a device-specific guide image in a WebView, chosen from a brand code passed in the
 * launching intent. The brandId packs a brand code into the thousands and an Android API level
 * into the last three digits. startWork splits it, drops unknown brands and levels below 23, and
 * loads the matching image from the app's assets. A debug info line is shown only when a marker
 * file exists on external storage.
 */
package com.sollatix.redesign.ui.activity;

import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mars.xlog.Log;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StableDirectionUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;

import java.io.File;

public class StableDirectionsActivity extends BaseActivity {
    public static String TAG = "StableDirectionsActivity";
    TextView mInfoTv;
    WebView mWebView;

    @Override
    public int setLayoutId() {
        return R.layout.activity_stabledirections2;
    }

    @Override
    public void findView() {
        mWebView = findViewById(R.id.webView);
        String titleString = com.sollatix.demo.utils.StringUtils.getString(R.string.stable_direction);
        setTopTitle(titleString);
        mInfoTv = findViewById(R.id.info_tv);

        // Wide viewport plus overview mode lay the image out to the screen width, and zoom support
        // is switched on in the settings.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public void startWork() {
        // Without a brandId extra the unknown-brand constant is used, so the method returns before
        // loading anything and the WebView stays empty.
        int brandId = getIntent().getIntExtra("brandId", StableDirectionUtils.BRAND_ID_UNKNOW);
        showInfoWhenDebug("brandId=" + brandId);
        if (brandId == StableDirectionUtils.BRAND_ID_UNKNOW) {
            return;
        }

        // Integer division keeps the brand part. A brandId of 5028 gives brandIdBase 5000 and
        // androidVersion 28, which selects the API 28 image within that brand's case.
        int brandIdBase = (brandId / 1000) * 1000;//brandId的基数（千位以上为品牌），方便switch判断
        int androidVersion = brandId % 1000;
        // API levels below 23 have no guide image, so the page stays blank for them.
        if (androidVersion < 23) {//没有小于android 6.0的定制详解图
            return;
        }
        Log.d(TAG, "brandId=" + brandId + " ,brandCode=" + brandIdBase + " ,androidVersion=" + androidVersion);
        showInfoWhenDebug("brandId=" + brandId + " ,brandCode=" + brandIdBase + " ,androidVersion=" + androidVersion);
        // A brand code with no matching case falls through the switch and nothing is loaded.
        // Inside the version checks, only level 23 can reach a final else, since lower levels
        // already returned above.
        switch (brandIdBase) {
            case StableDirectionUtils.BRAND_ID_HUAWEI://华为
                // API 28 and above share one image; 26–27 and 24–25 each have their own, and 23
                // takes the last one.
                if (androidVersion >= 28) {
                    mWebView.loadUrl("file:///android_asset/stable/huawei.jpg");
                } else if (androidVersion == 26 || androidVersion == 27) {
                    mWebView.loadUrl("file:///android_asset/stable/huawei8.jpg");
                } else if (androidVersion == 24 || androidVersion == 25) {
                    mWebView.loadUrl("file:///android_asset/stable/huawei7.jpg");
                } else {
                    mWebView.loadUrl("file:///android_asset/stable/huawei6.jpg");
                }
                break;
            case StableDirectionUtils.BRAND_ID_XIAOMI://小米
                // This brand has only two images: one for API 28 and above, and one for 23 through
                // 27.
                if (androidVersion >= 28) {
                    mWebView.loadUrl("file:///android_asset/stable/xiaomi.jpg");
                } else {
                    mWebView.loadUrl("file:///android_asset/stable/xiaomi78.jpg");
                }
                break;
            case StableDirectionUtils.BRAND_ID_VIVO://Vivo
                // Five bands here: 30 and above, 28–29, 26–27, 24–25, and 23.
                if (androidVersion >= 30) {
                    mWebView.loadUrl("file:///android_asset/stable/vivo11.jpg");
                } else if (androidVersion == 28 || androidVersion == 29) {
                    mWebView.loadUrl("file:///android_asset/stable/vivo910.jpg");
                } else if (androidVersion == 26 || androidVersion == 27) {
                    mWebView.loadUrl("file:///android_asset/stable/vivo8.jpg");
                } else if (androidVersion == 24 || androidVersion == 25) {
                    mWebView.loadUrl("file:///android_asset/stable/vivo7.jpg");
                } else {
                    mWebView.loadUrl("file:///android_asset/stable/vivo6.jpg");
                }
                break;
            case StableDirectionUtils.BRAND_ID_OPPO://Oppo
                // Unlike the other brands, 28 and 29 get separate images, while 24 through 27
                // share one.
                if (androidVersion >= 30) {
                    mWebView.loadUrl("file:///android_asset/stable/oppo11.jpg");
                } else if (androidVersion == 29) {
                    mWebView.loadUrl("file:///android_asset/stable/oppo10.jpg");
                } else if (androidVersion == 28) {
                    mWebView.loadUrl("file:///android_asset/stable/oppo9.jpg");
                } else if (androidVersion == 24 || androidVersion == 25 || androidVersion == 26 || androidVersion == 27) {
                    mWebView.loadUrl("file:///android_asset/stable/oppo78.jpg");
                } else {
                    mWebView.loadUrl("file:///android_asset/stable/oppo6.jpg");
                }
                break;
            // The remaining brands use a single image for every API level from 23 up.
            case StableDirectionUtils.BRAND_ID_SAMSUNG://三星
                mWebView.loadUrl("file:///android_asset/stable/samsung.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_ONEPLUS://一加
                mWebView.loadUrl("file:///android_asset/stable/oneplus.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_MEIZU://魅族
                mWebView.loadUrl("file:///android_asset/stable/meizu.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_LENOVO://联想
                mWebView.loadUrl("file:///android_asset/stable/lenovo.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_HISENSE://海信
                mWebView.loadUrl("file:///android_asset/stable/hisense.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_MEITU://美图
                mWebView.loadUrl("file:///android_asset/stable/meitu.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_ZTE://中兴
                mWebView.loadUrl("file:///android_asset/stable/zte.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_SMARTISAN://锤子
                mWebView.loadUrl("file:///android_asset/stable/smartisan.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_NUBIA://努比亚
                mWebView.loadUrl("file:///android_asset/stable/nubia.jpg");
                break;
            case StableDirectionUtils.BRAND_ID_HARMONY://鸿蒙
                mWebView.loadUrl("file:///android_asset/stable/harmony.jpg");
                break;
        }

    }

    /**
     * The debug check runs on every call, so startWork checks the file twice. The second call's
     * text replaces the first, and without the marker file the line stays hidden.
     */
    private void showInfoWhenDebug(String info) {
        if (isDebug()) {
            mInfoTv.setText(info);
            mInfoTv.setVisibility(View.VISIBLE);
        } else {
            mInfoTv.setVisibility(View.GONE);
        }
    }

    private boolean isDebug() {
        // Debug mode depends on whether a marker file with this fixed name exists directly under
        // the external storage root; the path and the result are logged on every check.
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String debugString = sdCardRoot + "zx_debug";
        boolean isDebugFileExists = new File(debugString).exists();
        Log.d(TAG, "SDCardRoot=" + sdCardRoot + " ,isDebugFileExists=" + isDebugFileExists);
        return isDebugFileExists;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }
}
