/*
 * Static helpers for two report actions. The first shows a confirmation dialog that opens the
 * bundled sample PDF in PdfReportActivity when the positive button is pressed. The second launches
 * ApplyNewReportActivity for a result.
 */
package com.sollatix.redesign.ui.fragments.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.ui.activity.PdfReportActivity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.ui.activity.ApplyNewReportActivity;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;

public class ExamplePdfReportUtils {

    /**
     * Request code passed to startActivityForResult in toAddReport. A caller's onActivityResult
     * must compare against this value to recognise the reply.
     */
    public static final int REQUEST_APPLY_NEW_REPORT = 22;
    /**
     * 弹出一个对话框询问是否要查看报告
     */
    public static void viewDefaultPdfReport(final Activity mActivity) {
        new PromptDialog.Builder()
                .setContext(mActivity)
                .setTitleStr(StringUtils.getString(R.string.see_example))
                .setPromptInfoText(StringUtils.getString(R.string.see_example_tip))
                .setPositiveText(StringUtils.getString(R.string.open))
                .setNegativeText(StringUtils.getString(R.string.caceled))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        // Only the positive button opens the viewer, and it names the sample by
                        // file under the "file" extra rather than passing a parcelled report.
                        Intent it = new Intent(mActivity,PdfReportActivity.class);
                        it.putExtra("file", "ECG_sample_report.pdf");
                        mActivity.startActivity(it);
                    }
                })
                .create().show();
    }

    /**
     * The result goes back to the given Activity, not to any fragment that called this method.
     */
    public static void toAddReport(Activity mActivity) {
        Intent intent = new Intent(mActivity, ApplyNewReportActivity.class);
        mActivity.startActivityForResult(intent, REQUEST_APPLY_NEW_REPORT);
    }

}
