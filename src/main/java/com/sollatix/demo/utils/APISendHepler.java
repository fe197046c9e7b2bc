package com.sollatix.demo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.obdero.custom.utils.ToastUtils;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;

/**
 * Hands a report file to another app (mail, chat...) through the system share sheet.
 */
public class APISendHepler {

    private static final String TAG = "APISendHepler";

    private APISendHepler() {
    }

    /**
     * Offers the PDF to the apps that accept application/pdf. A missing file shows the
     * report-not-found toast.
     */
    public static void sendPdf(Context context, File pdf) {
        if (pdf == null || !pdf.exists()) {
            ToastUtils.makeText(context, StringUtils.getString(R.string.pdf_report_notExist), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = uriForFile(context, pdf);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, pdf.getName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, pdf.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger.e(TAG, "sendPdf: ", e);
        }
    }

    /**
     * A content uri through the app's FileProvider (authority "&lt;package&gt;.fileprovider") from
     * Android 7 on, a file uri before.
     */
    static Uri uriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
