/*
 * Binds report rows (the class is marked @Deprecated) with start and end times, PDF time or a
 * not-created message, report number, valid duration, a doctor-report tag, and a download or view
 * button. convert asks isPdfFileDownloaded whether the report file is already on disk. That method
 * names the local file from the report date and the PDF URL, inside the directory createDir
 * ensures exists. Both buttons are registered as child click targets on each bind, leaving tap
 * handling to the list's child-click listener.
 */
package com.sollatix.redesign.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.utils.DurationUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;
import java.util.List;

/**
 * <ul>
 *     <li>创建该Adapter是为了分析报告有关的 RecycleView 布局(已废弃)...</li>
 *     <li> 只对应分析报告列表界面 </li>
 * </ul>
 */
@Deprecated
public class ReportAdapter extends BaseQuickAdapter<ReportEntity,BaseViewHolder> {

    public static final String TAG = "ReportAdapter";

    public ReportAdapter(int layoutResId, @Nullable List<ReportEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportEntity item) {
        Logger.v(TAG,"[报告]convert item="+item);
        String startTime = item.getEcgStartTime();
        String endTime = item.getEcgEndTime();
        String generatePDFTime = item.getPdfTime();
        String reportNumber = item.getRepNo();
        int duration = item.getValidDuration();

        // Each text field is set even when empty, so recycled rows never show a previous item's
        // data.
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
        helper.setText(R.id.tv_valid_time, DurationUtils.secToTime(duration));

        //判断是否是医生报告(显示标识)
        if (item.getReportStatus() == 2){
            // Only a report status of 2 shows the tag. Every other value hides it, which again
            // resets recycled rows.
            helper.getView(R.id.iv_doctor_report_tag).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.iv_doctor_report_tag).setVisibility(View.GONE);
        }

        //动态显示下载或查看按钮
        if (isPdfFileDownloaded(item)){//pdf已下载(隐藏下载按钮,显示查看按钮)
            helper.getView(R.id.tv_download_btn).setVisibility(View.GONE);
            helper.getView(R.id.tv_view_report_btn).setVisibility(View.VISIBLE);
        }else {//PDF文档未下载(显示下载按钮)
            helper.getView(R.id.tv_download_btn).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_view_report_btn).setVisibility(View.GONE);
        }
        //注册子控件的点击事件...分别为 报告的下载 btn & 查看报告 btn

        helper.addOnClickListener(R.id.tv_download_btn);
        helper.addOnClickListener(R.id.tv_view_report_btn);
    }

    /**
     * pdf文件是否已经缓存成功判断
     *
     * @param item
     * @return
     */
    private boolean isPdfFileDownloaded(ReportEntity item) {
        // The local name uses the report date, not the ECG start time shown in the row. Only the
        // URL is checked for emptiness, so the date must be non-null and contain a space. Example:
        // date "D T" and URL ".../r.pdf" give "D-r.pdf".
        String startTime = item.getReportDate();
        String pdfNetUrl = item.getPdfFilePath();
        if (TextUtils.isEmpty(pdfNetUrl))
            return false;

        //截取url文件名
        String pdfFileName = pdfNetUrl.substring(pdfNetUrl.lastIndexOf("/") + 1, pdfNetUrl.length());
        //下载到本地的文件
        File localPdfF = new File(createDir(), startTime.substring(0, startTime.lastIndexOf(" ")) + "-" + pdfFileName);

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

        // Same directory as the analysis order list uses: the per-device private user directory
        // plus "pdfReport", created with its parents when missing and returned either way.
        File directory = new File(absolutePathDir);
        if (directory.exists() && directory.isDirectory()) {
            return absolutePathDir;
        }
        directory.mkdirs();
        return absolutePathDir;
    }
}
