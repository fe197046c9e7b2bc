/*
 * Binds analysis-order rows: times, PDF generation time or a not-created message, report number,
 * valid duration, a status icon and three action buttons. Button visibility depends on the order
 * kind and on whether the report PDF is already on disk. convert learns the latter from
 * isPdfFileDownloaded, which rebuilds the expected local file name from the ECG start time and the
 * PDF URL and looks for it inside the directory createDir ensures exists. All three buttons are
 * registered as child click targets on every bind, so the list's child-click listener decides what
 * each tap does.
 */
package com.sollatix.redesign.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.AnalysisOrderEntity;

import java.io.File;
import java.util.List;

public class AnalysisOrderListAdapter extends BaseQuickAdapter<AnalysisOrderEntity,BaseViewHolder> {

    public AnalysisOrderListAdapter(int layoutResId, @Nullable List<AnalysisOrderEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnalysisOrderEntity item) {
        Logger.v(TAG,"[报告]convert item="+item);
        String startTime = item.getEcgStartTime();
        String endTime = item.getEcgEndTime();
        String generatePDFTime = item.getPdfTime();
        String reportNumber = item.getRepNo();
        // The long duration is cast to int for secToTime2; a value outside the int range would
        // wrap before formatting.
        long duration = item.getValidDuration();

        helper.setImageResource(R.id.iv_report,item.getReportIconByOrderType());//报告图标
        // Empty or null text fields are set to an empty string rather than skipped, so a recycled
        // row never keeps a previous order's values.
        if (!TextUtils.isEmpty(startTime)){
            helper.setText(R.id.tv_start_time,startTime);
        }else {
            helper.setText(R.id.tv_start_time,"");
        }
        if (!TextUtils.isEmpty(endTime)){
            helper.setText(R.id.tv_end_time,endTime);
        }else {
            helper.setText(R.id.tv_end_time,"");
        }

        if (!TextUtils.isEmpty(generatePDFTime)){
            helper.setText(R.id.tv_generate_time,generatePDFTime);
        }else {
            helper.setText(R.id.tv_generate_time, StringUtils.getString(R.string.pdf_report_no_created));
        }

        if (!TextUtils.isEmpty(reportNumber)){
            helper.setText(R.id.tv_report_no,reportNumber);
        }else{
            helper.setText(R.id.tv_report_no, "");
        }

        //设置有效时长
        helper.setText(R.id.tv_valid_time, DurationUtils.secToTime2((int) duration));


        //1:未处理,2:处理中,3:已处理
        helper.getView(R.id.masker);
        int maOrderProcessStatus = item.getMaOrderProcessStatus();

        // Status 1 and any unknown value share the same icon, and every branch makes the icon
        // visible. The order-kind checks below may hide it again.
        switch (maOrderProcessStatus){
            case 1:
                helper.getView(R.id.iv_status).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.iv_status,R.mipmap.ic_analysising);
                break;
            case 2:
                helper.getView(R.id.iv_status).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.iv_status,R.mipmap.ic_analysised);
                break;
            case 3:
                helper.getView(R.id.iv_status).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.iv_status,R.mipmap.ic_dianosed);
                break;
            default:
                helper.getView(R.id.iv_status).setVisibility(View.VISIBLE);
                helper.setImageResource(R.id.iv_status,R.mipmap.ic_analysising);
                break;
        }

        // An order id of 0 offers download or view as soon as a local file exists, hides the
        // status icon that was just set, and never shows the conclusion button.
        if (item.getMaOrderId() == 0){
            //CG分析订单的状态显示逻辑...

            if (isPdfFileDownloaded(item)){//pdf已下载(隐藏下载按钮,显示查看按钮)
                helper.getView(R.id.tv_download_btn).setVisibility(View.GONE);
                helper.getView(R.id.tv_view_report_btn).setVisibility(View.VISIBLE);
            }else {//PDF文档未下载(显示下载按钮)
                helper.getView(R.id.tv_download_btn).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_view_report_btn).setVisibility(View.GONE);
            }

            helper.getView(R.id.iv_status).setVisibility(View.GONE);
            helper.getView(R.id.tv_view_conclusion_btn).setVisibility(View.GONE);//CG订单没有小结

        }else {

            // For other orders the buttons appear only when a PDF URL exists and the status is 3;
            // otherwise all three are hidden regardless of local files. Example: status 2 with a
            // URL hides download, view and conclusion.
            if (!TextUtils.isEmpty(item.getPdfFilePath()) && maOrderProcessStatus == 3){//pdf链接不为空, 即为已出报告(动态显示或隐藏下载和查看按钮)
                if (isPdfFileDownloaded(item)){//pdf已下载(隐藏下载按钮,显示查看按钮)
                    helper.getView(R.id.tv_download_btn).setVisibility(View.GONE);
                    helper.getView(R.id.tv_view_report_btn).setVisibility(View.VISIBLE);
                }else {//PDF文档未下载(显示下载按钮)
                    helper.getView(R.id.tv_download_btn).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_view_report_btn).setVisibility(View.GONE);
                }

                //判断金刚订单是不是有小结...
                if (!TextUtils.isEmpty(item.getOrderConclusion())){//小结不为空
                    helper.getView(R.id.tv_view_conclusion_btn).setVisibility(View.VISIBLE);
                }else {//小结为空
                    helper.getView(R.id.tv_view_conclusion_btn).setVisibility(View.GONE);
                }

            }else {
                helper.getView(R.id.tv_download_btn).setVisibility(View.GONE);
                helper.getView(R.id.tv_view_report_btn).setVisibility(View.GONE);
                helper.getView(R.id.tv_view_conclusion_btn).setVisibility(View.GONE);
            }
        }

        //报告的下载 btn
        helper.addOnClickListener(R.id.tv_download_btn);
        //报告的查看 btn
        helper.addOnClickListener(R.id.tv_view_report_btn);
        //报告小结 btn
        helper.addOnClickListener(R.id.tv_view_conclusion_btn);
    }

    /**
     * pdf文件是否已经缓存成功判断
     *
     * @param item
     * @return
     */
    private boolean isPdfFileDownloaded(AnalysisOrderEntity item) {
        String startTime = item.getEcgStartTime();
        String pdfNetUrl = item.getPdfFilePath();
        // Returns false without touching the disk when the URL or start time is empty, or when the
        // start time has no space, because the file name uses the part before its last space.
        if (TextUtils.isEmpty(pdfNetUrl) || TextUtils.isEmpty(startTime) || startTime.lastIndexOf(" ") < 0)
            return false;

        //截取url文件名
        String pdfFileName = pdfNetUrl.substring(pdfNetUrl.lastIndexOf("/") + 1, pdfNetUrl.length());
        //下载到本地的文件
        File localPdfF = new File(createDir(), startTime.substring(0, startTime.lastIndexOf(" ")) + "-" + pdfFileName);

        // Example: start time "D T" and URL ".../r.pdf" give "D-r.pdf" in the report directory. A
        // directory with that name fails isFile, so it does not count as downloaded.
        boolean fileExist = (localPdfF.isFile() && localPdfF.exists());
        Logger.v(TAG,"[报告]pdf文件"+localPdfF.getAbsolutePath()+"是否存在："+fileExist);
        return fileExist;
    }

    /**
     * 创建保存文件的目录
     *
     * @return
     */
    private String createDir() {
        //当前 pdf文件夹绝对路径
        String absolutePathDir = FileUtils.getPrivateUserDirWithDeviceSn() + "pdfReport";

        // The path is the per-device private user directory from FileUtils with "pdfReport"
        // appended directly. mkdirs also creates missing parents, and both branches return the
        // same path.
        File directory = new File(absolutePathDir);
        if (directory.exists() && directory.isDirectory()) {
            return absolutePathDir;
        }
        directory.mkdirs();
        return absolutePathDir;
    }
}
