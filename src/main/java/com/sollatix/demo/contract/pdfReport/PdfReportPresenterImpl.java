/*
 * Shows a report's PDF by handing a local File to the view, downloading it first when needed.
 * onShowPdfReport either uses the report's server path or asks the server to create the PDF by
 * report id. Both routes reach loadPdfReport, which shows any existing copy at once. For PDFs
 * created on the server whose cached pdf time differs, it downloads a replacement and shows that
 * too. Failures go through onToastError, which passes the message to the view and then calls
 * onComplete.
 */
package com.sollatix.demo.contract.pdfReport;

import android.text.TextUtils;

import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.PdfInfoEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.Apis;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.extern.network.ApiException;
import com.obdero.extern.network.NetworkNoException;
import com.obdero.extern.network.NetworkTimeoutException;
import com.obdero.extern.network.SubDataEntity;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PdfReportPresenterImpl implements PdfReportContract.PdfReportPresenter {
    private static final String TAG = "PdfReportPresenterImpl";
    private PdfReportContract.PdfReportView mView;

    public PdfReportPresenterImpl(PdfReportContract.PdfReportView pdfReportView) {
        mView = pdfReportView;
    }

    @Override
    public void onShowPdfReport(ReportEntity reportEntity) {
        if (mView != null) {
            // onBegin is sent before validation, and each error path afterwards ends in onComplete
            // through onToastError.
            mView.onBegin();
        }
        if (reportEntity == null) {
            onToastError("reportEntity == null");
            return;
        }
        if (!TextUtils.isEmpty(reportEntity.getPdfFilePath())) {
            String pdfFilePath = reportEntity.getPdfFilePath();
            String pdfName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.length());
            String url = Apis.getBaseUrl(null) + "/upload" + reportEntity.getPdfFilePath();
            String date_time = reportEntity.getReportDate();
            String second_time = reportEntity.getPdfTime();
            loadPdfReport(url, new String[]{date_time, second_time}, pdfName, false);

        } else {
            long repId = reportEntity.getRepId();
            // repId is not range-checked here; it goes straight to the server.
            onCreatePdfByRepId(repId);
        }

    }

    @Override
    public void onCreatePdfByRepId(long repId) {
        RetrofitManger.createPdfByRepId(repId, new HttpObserver<SubDataEntity<PdfInfoEntity>>() {
            @Override
            public void onSuccess(SubDataEntity<PdfInfoEntity> pdfInfoEntitySubDataEntity) {
                Logger.d(TAG, "[onCreatePdfByRepId] onSuccess: ");
                if (pdfInfoEntitySubDataEntity == null) {
                    Logger.e(TAG, "onSuccess: pdfInfoEntitySubDataEntity == null");
                    onToastError(StringUtils.getString(R.string.server_error));
                    return;
                }
                PdfInfoEntity pdfInfoEntity = pdfInfoEntitySubDataEntity.getSubData1();
                // Missing PDF info only shows the report_creating message; no creating status is
                // saved and no status callback is made.
                if (pdfInfoEntity == null) {
                    Logger.w(TAG, "onSuccess: pdfInfoEntity == null");
                    onToastError(StringUtils.getString(R.string.report_creating));
                    return;
                }
                String pdfFilePath = pdfInfoEntity.getPdfFilePath();
                String pdfName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.length());
                String url = Apis.getBaseUrl(null) + "/upload" + pdfInfoEntity.getPdfFilePath();
                String date_time = pdfInfoEntity.getReportDate();
                String second_time = pdfInfoEntity.getPdfTime();
                loadPdfReport(url, new String[]{date_time, second_time}, pdfName, true);
            }

            @Override
            public boolean onException(Throwable t) {
                // Each exception type ends in the same onToastError(t.getMessage()) call.
                if (t instanceof ApiException) {
                    onToastError(t.getMessage());
                } else if (t instanceof UnknownHostException) {
                    onToastError(t.getMessage());
                } else if (t instanceof ConnectException) {
                    onToastError(t.getMessage());
                } else if (t instanceof SocketTimeoutException) {
                    onToastError(t.getMessage());
                } else if (t instanceof NetworkNoException) {
                    onToastError(t.getMessage());
                } else if (t instanceof NetworkTimeoutException) {
                    onToastError(t.getMessage());
                } else {
                    onToastError(t.getMessage());
                }
                return false;
            }
        });
    }

    @Override
    public void loadPdfReport(String url, final String[] date_time, String pdfName, boolean isNetReq) {
        // Same naming as the prepare presenter: report date before its last space, '-', pdfName.
        // Any existing file counts as a copy here, even one of zero length.
        final String pdfPath = isReportPdfExist(date_time[0], pdfName);

        if (pdfPath != null) {
            // Show the cached file right away; re-download only if the server pdf time changed
            onShowPdfReport(new File(pdfPath));
            // For PDFs created on the server, the copy just shown may be replaced. When the cached
            // pdf time is set and differs, the file is deleted and downloaded again, and the view
            // gets onShowPdfReport a second time.
            if (isNetReq) {
                final String rdate = SpCacheManager.get(pdfPath);
                // An empty cached time or a matching one, such as cached "T1" and server "T1",
                // keeps the copy already shown.
                if (TextUtils.isEmpty(rdate) || rdate.equals(date_time[1])) {
                    return;
                } else {
                    new File(pdfPath).delete();
                }
            } else {
                return;
            }
        }

        final String path = createPdfReportFile(date_time[0], pdfName);
        if (path == null) {
            onToastError(StringUtils.getString(R.string.pdf_file_create_error));
        } else {
            RetrofitManger.downloadPdfReport(url,
                    new File(path),
                    new HttpObserver<File>() {
                        @Override
                        public void onSuccess(File file) {
                            // Recording the pdf time under the absolute path feeds the freshness
                            // check on the next call.
                            SpCacheManager.put(file.getAbsolutePath(), date_time[1]);
                            onShowPdfReport(file);
                        }

                        @Override
                        public boolean onException(Throwable throwable) {
                            onToastError(throwable.getMessage());
                            // The file created before the download is deleted, so a failed attempt
                            // is not later shown as a cached copy.
                            FileUtils.deleteFile(path);
                            return false;
                        }
                    });
        }
    }

    /**
     * Both calls happen only when a view is set; without one the error is dropped.
     */
    private void onToastError(String msg) {
        if (mView != null) {
            mView.onError(msg);
            mView.onComplete();
        }
    }


    private void onShowPdfReport(File file) {
        if (mView != null) {
            mView.onShowPdfReport(file);
        }
    }

    private String createDir() {
        String pdfDirPath = FileUtils.getPrivateUserDirWithDeviceSn() + "pdfReport";
        File pdfDir = new File(pdfDirPath);
        if (!pdfDir.exists() || !pdfDir.isDirectory()) {
            pdfDir.mkdirs();
        }
        return pdfDirPath;
    }


    /**
     * Looks up the local copy for a report with the same naming as isReportPdfExist and returns
     * null when it is absent. pdfFilePath must be non-null, and the report date must contain a
     * space.
     */
    public String getPdfPath(ReportEntity reportEntity) {
        String pdfFilePath = reportEntity.getPdfFilePath();
        String pdfName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.length());
        String rDate = reportEntity.getReportDate();
        File file = new File(createDir(), rDate.substring(0, rDate.lastIndexOf(" ")) + "-" + pdfName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }


    private String isReportPdfExist(String rDate, String pdfName) {
        File pdfFile = new File(createDir(), rDate.substring(0, rDate.lastIndexOf(" ")) + "-" + pdfName);
        if (pdfFile.exists()) {
            return pdfFile.getAbsolutePath();
        }
        return null;
    }


    /**
     * The boolean from createNewFile is ignored, so a file already at the path is returned as is.
     * Only an IOException yields null.
     */
    private String createPdfReportFile(String rDate, String pdfName) {
        File pdfFile = new File(createDir(), rDate.substring(0, rDate.lastIndexOf(" ")) + "-" + pdfName);
        try {
            pdfFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return pdfFile.getAbsolutePath();
    }


}
