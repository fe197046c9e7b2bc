/*
 * Declares two presenter and view pairs for PDF reports. One shows a report by giving the view a
 * local File. The other prepares that file and reports errors, creation status and download
 * progress before completion.
 */
package com.sollatix.demo.contract.pdfReport;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.ReportEntity;

import java.io.File;

public interface PdfReportContract {

    interface PdfReportPresenter {
        void onShowPdfReport(ReportEntity report);

        void onCreatePdfByRepId(long repId);

        /**
         * date_time holds the report date and then the pdf time, in that order.
         */
        void loadPdfReport(String url, String[] date_time, String fileName, boolean isCreated);
    }

    interface PdfReportView extends IView {

        void onShowPdfReport(File file);
    }


    interface PdfReportPrepareView {
        void onPdfPrepareError(String error);

        void onPdfPrepareComplete(ReportEntity report);

        void onPdfStatus(int status, ReportEntity reportEntity);

        void onPdfDownloadBegin();

        void onPdfDownloadProgress(long progress, long max);

        void onPdfDownloadComplete();
    }

    interface PdfReportPreparePresnter {
        void preparePdf(ReportEntity report);

        void cancelDownloadPdf();
    }
}
