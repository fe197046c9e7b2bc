/*
 * Displays a PDF report, either a file handed back through the presenter contract or a document
 * bundled in assets and named in the launch intent. init reads the intent extras and picks the
 * first report if a list is present; otherwise it needs a file name, and with neither it shows a
 * toast and finishes. refreshUI then hands the chosen report to the presenter or loads the asset
 * straight into the PDFView. The pull-to-refresh frame serves only as a loading indicator: user
 * pulls are refused, and onBegin and onComplete open and close its header. The send button shares
 * the file whose path onShowPdfReport recorded.
 */
package com.sollatix.demo.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.pdfReport.PdfReportContract;
import com.sollatix.demo.contract.pdfReport.PdfReportPresenterImpl;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.utils.APISendHepler;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.List;

public class PdfReportActivity extends FFBaseActivity implements PdfReportContract.PdfReportView {
    /**
     * 显示 assets 中的PDF文档时，传递文档名给对应的Key：FILE
     * 从服务器获取PDF文档时，传递报告列表给对应的Key：REPORT
     * 两个值至少有一个
     */
    public static final String FILE = "file";
    public static final String REPORT = "report";
    private static final String TAG = "PdfReportActivity";
    private PdfReportPresenterImpl mPdfImpl;
    private PDFView mPDFView;
    private String mFile;
    /**
     * Only element 0 of this list is ever displayed; the rest are kept but not read.
     */
    private List<ReportEntity> mReportEntities;
    private FixClashPtrFrameLayout ptrFrameLayout;

    /**
     * Stays null until onShowPdfReport runs, so the send button can tell whether a downloaded file
     * exists yet.
     */
    private String pdfAbsPath = null;

    /**
     * When non-null, refreshUI takes the server path and the send button becomes active; it stays
     * null for assets documents.
     */
    private ReportEntity reportEntity;

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void init() {

        // Created before the extras are checked, so it exists even when init finishes early.
        mPdfImpl = new PdfReportPresenterImpl(this);
        //1. 先检查是否存在Parcelable报告数据。如果有，显示第一份报告；没有，显示 assets 中的文档
        mReportEntities = getIntent().getParcelableArrayListExtra(REPORT);

        // An empty list is treated the same as a missing extra and falls back to the assets file
        // name.
        if (mReportEntities == null || mReportEntities.size() == 0) {
            mFile = getIntent().getStringExtra(FILE);

            if (TextUtils.isEmpty(mFile)) {
                ToastUtils.makeText(this, StringUtils.getString(R.string.pdf_report_notHave), Toast.LENGTH_SHORT).show();
                // The return skips the view lookups below, so mPDFView and ptrFrameLayout stay
                // null for the rest of this instance's life.
                finish();
                return;
            }
        } else {
            reportEntity = mReportEntities.get(0);
        }

        ptrFrameLayout = findViewById(R.id.pdfViewPtrFrameLayout);
        mPDFView = findViewById(R.id.reportPdfView);


        /***
         * 设置下拉刷新
         */

        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        // checkCanDoRefresh always returns false, so a user drag never starts a refresh; the
        // header appears only through autoRefresh in onBegin.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });

        // Resistance 1.7 slows the drag, and 1.2 means the header must be pulled to 120% of its
        // height to count; the close animations take 200 ms and 1000 ms.
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        // With pullToRefresh false, a refresh fires on release rather than while still pulling,
        // and the header stays visible while refreshing.
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);


        findViewById(R.id.pdfSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens for an assets document, because reportEntity is null in that
                // mode.
                if (reportEntity != null) {
                    if (pdfAbsPath != null) {
                        APISendHepler.sendPdf(mContext,new File(pdfAbsPath));
                    } else {
                        showToast(StringUtils.getString(R.string.pdf_report_notExist));
                    }
                }
            }
        });

    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_report_pdf_layout;
    }

    @Override
    public void refreshUI() {
        // Only one source can be set, since mFile is read only when no report list was passed.
        if (mPdfImpl != null && reportEntity != null) {
            mPdfImpl.onShowPdfReport(reportEntity);
        } else if (!TextUtils.isEmpty(mFile)) {
            showPdfFromAssets();
        }
    }

    @Override
    public void onBegin() {
        // Posted to the view's queue so autoRefresh runs on the main thread once the frame is
        // attached and laid out.
        ptrFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        });
    }

    @Override
    public void onComplete() {
        // Null when init finished early, which also leaves mPDFView unset.
        if (ptrFrameLayout == null) {
            return;
        }
        ptrFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onError(String msg) {
        ToastUtils.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowPdfReport(File path) {
        if (mPDFView == null) {
            Logger.e(TAG, "showPdf: mPDFView == null");
            return;
        }
        Logger.d(TAG, "onShowPdfReport: path = " + path.getAbsolutePath());

        // Recorded before loading starts, so the send button can share the file even if rendering
        // later fails.
        pdfAbsPath = path.getAbsolutePath();

        // Releases the previously loaded document before a new one is opened in the same view.
        if (!mPDFView.isRecycled()) {
            mPDFView.recycle();
        }
        mPDFView.fromFile(path)

                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {

                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Closing the loading header here ties its lifetime to the PDF render, not
                        // just to the download.
                        onComplete();
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Logger.e(TAG, "onError:" + t.getMessage());
                        // A failed load also closes the header, so the indicator does not keep
                        // spinning.
                        onComplete();
                        ToastUtils.makeText(PdfReportActivity.this, "onError:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        // A single bad page is only logged and toasted; the rest of the document
                        // keeps loading.
                        Logger.e(TAG, "page=" + page + "onPageError:" + t.getMessage());
                        ToastUtils.makeText(PdfReportActivity.this, "page=" + page + "onPageError:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init() may finish before the view is looked up
        if (mPDFView != null) {
            mPDFView.recycle();
        }
    }

    /**
     * Same loader chain as onShowPdfReport, but reads from assets and never sets pdfAbsPath, so
     * sending stays inactive.
     */
    private void showPdfFromAssets() {

        if (TextUtils.isEmpty(mFile)) {
            return;
        }

        if (!mPDFView.isRecycled()) {
            mPDFView.recycle();
        }
        mPDFView.fromAsset(mFile)

                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {

                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        onComplete();
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Logger.e(TAG, "onError:" + t.getMessage());
                        ToastUtils.makeText(PdfReportActivity.this, "onError:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Logger.e(TAG, "page=" + page + "onPageError:" + t.getMessage());
                        ToastUtils.makeText(PdfReportActivity.this, "page=" + page + "onPageError:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .load();
    }


    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // No broadcast actions are registered for this screen.
        return null;
    }
}
