/*
 * Makes sure a report's PDF exists in the per-device pdfReport directory before the view opens it.
 * preparePdf either downloads from a known server path or first asks the server to create the PDF
 * by report id. Both routes end in loadPdfReport, which reuses a local copy, drops an empty or
 * outdated one, or creates a target file and starts a download. The presenter keeps the latest
 * download observer and target path, so cancelDownloadPdf can dispose the request and delete that
 * file. Progress, errors and completion all go to the prepare view.
 */
package com.sollatix.demo.contract.pdfReport;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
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
import com.obdero.extern.network.SubDataEntity;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;

public class PdfReportPreparePresentImpl implements PdfReportContract.PdfReportPreparePresnter {
    public static final String TAG = "PdfPreparePresenter";

    private PdfReportContract.PdfReportPrepareView mView;

    /**
     * Target path of the current download. onSuccess clears it only if it still names that
     * download's file, so a later download's path is kept.
     */
    private String mNewPdfFilePath;

    /**
     * Holds the observer of the latest download and is replaced each time loadPdfReport reaches
     * the download step, so a cancel reaches only the most recent one.
     */
    private HttpObserver<File> mDownloadPdfObserver;

    /**
     * Shared by every download; it forwards progress to the view when one is set.
     */
    private DownloadProgressCallback mDownloadProgressCallback = new DownloadProgressCallback() {
        @Override
        public void onDownloadCallback(long progress, long max) {
            if (mView != null) {
                mView.onPdfDownloadProgress(progress, max);
            }
        }
    };

    public PdfReportPreparePresentImpl(PdfReportContract.PdfReportPrepareView pdfReportPrepareView) {
        mView = pdfReportPrepareView;
    }


    @Override
    public void preparePdf(ReportEntity reportEntity) {
        Logger.d(TAG, "preparePdf begin reportEntity=" + reportEntity);
        // Without a view there is nothing to report to, so the request is dropped with only a log.
        if (mView == null) {
            Logger.d(TAG, "preparePdfFile mPdfReportDownloadView==null");
            return;
        }
        if (reportEntity == null) {
            mView.onPdfPrepareError("reportEntity == null");
            return;
        }

        // A known server path is fetched from baseUrl + "/upload" + path. Passing isNetReq=false
        // lets any non-empty local copy win without a freshness check.
        if (!TextUtils.isEmpty(reportEntity.getPdfFilePath())) {
            String pdfFilePath = reportEntity.getPdfFilePath();
            // A path such as /a/b/r1.pdf gives pdfName r1.pdf. A path without '/' makes
            // lastIndexOf return -1, so the whole string is used.
            String pdfName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.length());
            String downloadUrl = Apis.getBaseUrl(null) + "/upload" + reportEntity.getPdfFilePath();
            String date_time = reportEntity.getReportDate();
            String secondDate = reportEntity.getPdfTime();
            loadPdfReport(reportEntity, downloadUrl, new String[]{date_time, secondDate}, pdfName, false);
        } else {
            long repId = reportEntity.getRepId();
            // A zero or negative id is rejected here and never sent to the server.
            if (repId > 0) {
                onCreatePdfByRepId(reportEntity);
            } else {
                mView.onPdfPrepareError("repId not right , repId=" + repId);
            }
        }
    }

    public void onCreatePdfByRepId(final ReportEntity reportEntity) {
        Logger.d(TAG, "onCreatePdfByRepId reportEntity = " + reportEntity);
        // preparePdf already checked mView for null, and mView is never reassigned, so these
        // handlers use it directly.
        RetrofitManger.createPdfByRepId(reportEntity.getRepId(), new HttpObserver<SubDataEntity<PdfInfoEntity>>() {
            @Override
            public void onSuccess(SubDataEntity<PdfInfoEntity> pdfInfoEntitySubDataEntity) {
                Logger.d(TAG, "[onCreatePdfByRepId] onSuccess: ");
                if (pdfInfoEntitySubDataEntity == null) {
                    Logger.e(TAG, "onSuccess: pdfInfoEntitySubDataEntity == null");
                    mView.onPdfPrepareError(StringUtils.getString(R.string.server_error));
                    return;
                }
                PdfInfoEntity pdfInfoEntity = pdfInfoEntitySubDataEntity.getSubData1();
                // A response without PDF info produces the report_creating message. The creating
                // flag is then saved under the report id, and the view gets STATUS_CREATING.
                if (pdfInfoEntity == null) {
                    Logger.w(TAG, "onSuccess: pdfInfoEntity == null");
                    mView.onPdfPrepareError(StringUtils.getString(R.string.report_creating));
                    SpCacheManager.saveReportCreatingStatus(AppContext.mAppContext, String.valueOf(reportEntity.getRepId()), true);
                    mView.onPdfStatus(ReportEntity.STATUS_CREATING, reportEntity);
                    return;
                }
                String pdfFilePath = pdfInfoEntity.getPdfFilePath();
                String pdfName = pdfFilePath.substring(pdfFilePath.lastIndexOf("/") + 1, pdfFilePath.length());
                String downloadUrl = Apis.getBaseUrl(null) + "/upload" + pdfInfoEntity.getPdfFilePath();
                String date_time = pdfInfoEntity.getReportDate();
                String seodn_time = pdfInfoEntity.getPdfTime();

                // isNetReq=true makes an existing local copy be compared against the pdf time the
                // server just returned.
                loadPdfReport(reportEntity, downloadUrl, new String[]{date_time, seodn_time}, pdfName, true);
            }

            @Override
            public boolean onException(Throwable t) {
                Logger.e(TAG, "RetrofitManger.createPdfByRepId onException t=" + t.getMessage());
                mView.onPdfPrepareError(t.getMessage());

                return false;
            }
        });
    }

    // dateAndTime[0] is the report date used in the file name, dateAndTime[1] the pdf time cached to detect a newer pdf
    public void loadPdfReport(final ReportEntity report, String url, final String[] dateAndTime, String pdfName, boolean isNetReq) {
        Logger.d(TAG, "loadPdfReport begin url=" + url + " ,pdfName=" + pdfName + " ,update=" + isNetReq);
        // The local name is the report date up to its last space, then '-', then pdfName, so equal
        // file names from different report dates don't collide.
        final String pdfPath = isReportPdfExist(dateAndTime[0], pdfName);
        if (pdfPath != null) {
            // createPdfReportFile leaves an empty file before each download, so a zero-length file
            // holds no content; it is deleted and fetched again.
            if (FileUtils.getFileSize(pdfPath) == 0) {
                new File(pdfPath).delete();
            } else if (isNetReq) {
                final String rdate = SpCacheManager.get(pdfPath);
                // The copy is reused when no pdf time was cached for the path, or when the cached
                // time equals the server's. A cached "T1" against a server "T2" deletes the file
                // and downloads the newer one.
                if (TextUtils.isEmpty(rdate) || rdate.equals(dateAndTime[1])) {
                    mView.onPdfPrepareComplete(report);
                    return;
                } else {
                    FileUtils.deleteFile(pdfPath);
                }
            } else {
                mView.onPdfPrepareComplete(report);
                return;
            }
        }

        // Rebuilds the same path that isReportPdfExist checked, so the download overwrites the
        // slot the cache lookup reads.
        final String newPdfPath = createPdfReportFile(dateAndTime[0], pdfName);
        if (newPdfPath == null) {
            mView.onPdfPrepareError(StringUtils.getString(R.string.pdf_file_create_error));
            return;
        }

        mView.onPdfDownloadBegin();

        mDownloadPdfObserver = new HttpObserver<File>() {
            @Override
            public void onSuccess(File file) {
                // Storing the pdf time under the file's absolute path is what the freshness check
                // reads on the next call.
                SpCacheManager.put(file.getAbsolutePath(), dateAndTime[1]);
                if (newPdfPath.equals(mNewPdfFilePath)) {
                    mNewPdfFilePath = null;
                }
                mView.onPdfDownloadComplete();
                mView.onPdfPrepareComplete(report);
            }

            @Override
            public boolean onException(Throwable throwable) {
                Logger.e(TAG, "RetrofitManger.downloadPdfReport error = " + throwable.getMessage());
                // The empty or partial file is removed so the next call does not treat it as a
                // cached copy.
                new File(newPdfPath).delete();
                mView.onPdfPrepareError(throwable.getMessage());

                return false;
            }
        };
        // Set before the request starts, so a cancel issued during the download knows which file
        // to delete.
        mNewPdfFilePath = newPdfPath;
        RetrofitManger.downloadPdfReport(url,
                new File(newPdfPath),
                mDownloadPdfObserver, mDownloadProgressCallback);
    }

    @Override
    public void cancelDownloadPdf() {
        if (mDownloadPdfObserver != null) {
            // Disposes the latest download, then deletes its target file. If that download already
            // succeeded, mNewPdfFilePath was cleared and no file is deleted.
            mDownloadPdfObserver.dispose();
        }
        if (!TextUtils.isEmpty(mNewPdfFilePath)) {
            FileUtils.deleteFile(mNewPdfFilePath);
        }
    }

    private String isReportPdfExist(String rDate, String pdfName) {
        // rDate must contain a space, and the part before the last one becomes the file-name
        // prefix; "DAY TIME" gives "DAY". Without a space, lastIndexOf returns -1 and substring
        // throws.
        String formatName = rDate.substring(0, rDate.lastIndexOf(" "));
        File pdfFile = new File(createDir(), formatName + "-" + pdfName);
        if (pdfFile.exists()) {
            return pdfFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Called on every lookup and file creation, so the pdfReport directory is created the first
     * time it is needed.
     */
    private String createDir() {
        String pdfDirPath = FileUtils.getPrivateUserDirWithDeviceSn() + "pdfReport";
        File pdfDir = new File(pdfDirPath);
        if (!pdfDir.exists() || !pdfDir.isDirectory()) {
            pdfDir.mkdirs();
        }
        return pdfDirPath;
    }

    private String createPdfReportFile(String rDate, String pdfName) {
        String formatName = rDate.substring(0, rDate.lastIndexOf(" "));
        File pdfFile = new File(createDir(), formatName + "-" + pdfName);
        try {
            // Only a newly created file is passed to the media scanner. A file already at the path
            // is reused without a scan.
            if (pdfFile.createNewFile()) {
                MediaScannerConnection.scanFile(AppContext.mAppContext, new String[]{pdfFile.getAbsolutePath()}, new String[]{"*/*"}, null);
            }
        } catch (IOException e) {
            Logger.e(TAG, "createPdfReportFile() error:", e);
            e.printStackTrace();
            // null makes loadPdfReport report pdf_file_create_error instead of downloading.
            return null;
        }

        return pdfFile.getAbsolutePath();
    }

}
