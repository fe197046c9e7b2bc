/*
 * Uploads one ECG part zip and turns the outcome into local database and file changes plus a
 * result code for the callback. run first checks the zip on disk: a missing file is dropped, and a
 * seg-0 part with no start time that is also the last part removes the whole segment. Otherwise
 * the part goes to the server and the response code picks the path. Success marks the part or, for
 * the last part, finishes and cleans up the segment. Code 1001 and code 2001 reset upload flags so
 * that parts are sent again. Other codes and exceptions are mapped to failure codes.
 */
package com.sollatix.redesign.bluetooth.char4.partfun;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.LocalTemplateDataManager;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.extern.network.ApiErrorCode;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

import java.io.File;
import java.util.List;

public class ECGPartDataUploadTask implements Runnable, Comparable<ECGPartDataUploadTask> {
    private static final String TAG = "ECGPartDataUploadT";
    public static final String ECGPARTDATA_UPLOAD_SUCCESS_ACTION = "com.sollatix.ECGPARTDATA_UPLOAD_SUCCESS_ACTION";
    private ECGSegmentData segmentData;
    private ECGPartSegment partSegment ;
    /**
     * Hash of "segmentId&partId", identifying the pair this task uploads.
     */
    private int hashCodeKey;
    private int priority;
    private UploadCallback<ECGPartDataUploadTask> mCallback;

    /**
     * Tasks built through this constructor always get priority 1.
     */
    ECGPartDataUploadTask(ECGSegmentData segmentData, ECGPartSegment partSegment, UploadCallback<ECGPartDataUploadTask> callback) {
        this(segmentData, partSegment, callback, 1);
    }

    private ECGPartDataUploadTask(ECGSegmentData segmentData, ECGPartSegment partSegment, UploadCallback<ECGPartDataUploadTask> callback, int priority) {
        if (priority <= 0)
            throw new IllegalArgumentException("ECGPartDataUploadRunnable priority must be > 0.");
        this.segmentData = segmentData;
        this.partSegment = partSegment;
        this.priority = priority;
        this.mCallback = callback;
        // Needs both entities non-null; their ids are dereferenced here.
        hashCodeKey = (segmentData.getId() + "&" + partSegment.getId()).hashCode();
    }

    @Override
    public void run() {

        File partFile = new File(partSegment.getZipPath());

        // A missing zip cannot be uploaded, so its row is dropped and CODE_NOFILE lets the manager
        // move on to the next part.
        if(!partFile.exists()){
            Logger.e(TAG, "[ECG数据上传][" + partSegment.getZipPath() + "]压缩包文件不存在.");
            delete();
            if (mCallback != null) {
                mCallback.callback(this, UploadCallback.CODE_NOFILE, "压缩包文件不存在.");
            }
        }else{
            // A first part with no start time that is also the last part carries nothing to send,
            // so the zip, part row, templates and segment row are all removed.
            if (partFile.getName().contains("seg-0") && TextUtils.isEmpty(partSegment.getStartTime()) && partSegment.getIsLast() == 1) {
                // 首个分片既无开始时间又是最后一片：无需上传，直接删除整段记录
                FileUtils.deleteFile(partSegment.getZipPath());
                LocalECGPartSegmentSQLManager.getInstance().delete(partSegment, true);
                LocalTemplateDataManager.getInstance().delete("emp_id=?", new String[]{"" + segmentData.getId()},true);
                LocalECGSegmentDataSQLManger.getInstance().delete(segmentData,true);
                if (mCallback != null) {
                    mCallback.callback(this, UploadCallback.CODE_NOFILE, "压缩包文件不需要上传.");
                }
            }else{
                RetrofitManger.uploadECGPartData(segmentData, partSegment, new HttpObserver<NetResponse<ECGUploadStatus>>() {
                    @Override
                    public void onSuccess(NetResponse<ECGUploadStatus> ecgUploadStatusNetResponse) {
                        Logger.d(TAG, "[ECG数据上传]onSuccess: " + ecgUploadStatusNetResponse + ",zipName = " + partSegment.getZipName());
                        if (ecgUploadStatusNetResponse.getCallResult() == ApiErrorCode.SUCCESS) {//1为上传成功
                            uploadSuccess(ecgUploadStatusNetResponse.getData());
                        } else if (ecgUploadStatusNetResponse.getCallResult() == 1001) {//1001表示上传的数据有误
                            updateReUpload();
                        } else if (ecgUploadStatusNetResponse.getCallResult() == 2001) {//2001表示要修改成重传上一条数据
                            resetPreReUpload();
                        } else if (mCallback != null) {
                            // 1009 maps to CODE_ANALYSING, 1008 to CODE_UNBINDED, and any other
                            // unhandled server code to CODE_FAILE.
                            mCallback.callback(ECGPartDataUploadTask.this, ecgUploadStatusNetResponse.getCallResult() == 1009 ? UploadCallback.CODE_ANALYSING : ecgUploadStatusNetResponse.getCallResult() == 1008 ? UploadCallback.CODE_UNBINDED : UploadCallback.CODE_FAILE, ecgUploadStatusNetResponse.toString());
                        }
                    }

                    @Override
                    public boolean onException(Throwable throwable) {
                        RequestExceptionHandler.RequestThrowable requestThrowable = RequestExceptionHandler.handleException(throwable);
                        Logger.e(TAG, "[ECG数据上传][" + partSegment.getZipName() + "]上传失败:\n", requestThrowable);
                        if (mCallback != null) {
                            mCallback.callback(ECGPartDataUploadTask.this, UploadCallback.CODE_FAILE, requestThrowable.message);
                        }
                        // Returning true marks the exception as handled here after reporting
                        // CODE_FAILE.
                        return true;
                    }
                });
            }
        }
    }


    private void delete() {
        boolean res = LocalECGPartSegmentSQLManager.getInstance().delete(partSegment, true) > 0;
        // The file is deleted even if the row delete failed; res is true only when both succeed.
        res = FileUtils.deleteFile(partSegment.getZipPath()) && res;
        Logger.d(TAG, "[ECG数据上传]" + getZip() + "删除结果:result = [" + res + "]");
    }

    /**
     * fragment文件失败：重传前一个
     */
    private void resetPreReUpload() {
        Logger.w(TAG, "[ECG数据上传]resetPreReUpload()called,zipName = [" + partSegment.getZipName() + "] 上传有误!");
        try {
            String zipName = partSegment.getZipName();
            // For "x_seg-3.zip", the split gives ["x", "3.zip"], index 3, and preZipName
            // "x_seg-2.zip", whose row gets isupload 0; index 0 has no predecessor and changes
            // nothing.
            String[] spilt = zipName.split("_seg-");
            if (spilt.length == 2) {
                int index = Integer.parseInt(spilt[1].split(".zip")[0]);
                if (index > 0) {
                    String preZipName = zipName.replace(spilt[1], (index - 1) + ".zip");
                    ContentValues values = new ContentValues();
                    values.put("isupload", 0);
                    LocalECGPartSegmentSQLManager.getInstance().update(values, "emp_id=? and zip_name=?", new String[]{segmentData.getId() + "", preZipName},true);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "[ECG数据上传]resetPreReUpload()called error:\n", e);
        } finally {
            // Runs in finally, so the manager hears back with code 0 even when the name cannot be
            // parsed.
            if (mCallback != null) {
                mCallback.callback(this, 0, "数据上传有误[2001]");
            }
        }
    }

    /**
     * 段文件失败：重传整段数据
     */
    private void updateReUpload() {
        Logger.w(TAG, "[ECG数据上传]数据上传有误，从0开始从新上传:[" + segmentData.getPeripheralOriginDir() + "]");
        ContentValues values = new ContentValues();
        values.put("isupload", 0);
        // Marks every part row of this segment as not uploaded, so the segment is sent again from
        // its first part.
        LocalECGPartSegmentSQLManager.getInstance().update(values, "emp_id=?", new String[]{segmentData.getId() + ""},true);
        if (mCallback != null) {
            mCallback.callback(this, 0, "数据上传有误，从zip0开始从新上传");
        }
    }

    private void uploadSuccess(ECGUploadStatus data) {
        // Only the last part finishes the segment: it is flagged with the server id, then its part
        // files, part rows, templates and cached AI events are cleared.
        if (partSegment.getIsLast() == 1) { //最后一个
            PartDownloadHelper.flagSegmentUploadFinish(segmentData, data.getEcgId());
            //删除分片记录
            List<ECGPartSegment> ecgPartSegments = LocalECGPartSegmentSQLManager.getInstance().query("emp_id=?", new String[]{"" + segmentData.getId()},null,null);
            for (ECGPartSegment segment :ecgPartSegments){
                FileUtils.deleteFile(segment.getZipPath());
            }
            LocalECGPartSegmentSQLManager.getInstance().delete("emp_id=?", new String[]{"" + segmentData.getId()},true);
            LocalTemplateDataManager.getInstance().delete("emp_id=?", new String[]{"" + segmentData.getId()},true);
            SpCacheManager.removeAIEventCache(AppContext.mAppContext,segmentData.getId());
        } else {
            //更新服务器ID
            PartDownloadHelper.updateServerId(segmentData, data.getEcgId());
            ContentValues values = new ContentValues();
            values.put("isupload", 1);
            // Earlier parts just store the server id and mark this row uploaded.
            LocalECGPartSegmentSQLManager.getInstance().update(partSegment, values,true);
        }
        // The callback comes before the broadcast, so the manager may already be scanning for the
        // next part when the broadcast is sent.
        if (mCallback != null) {
            mCallback.callback(this, UploadCallback.CODE_SUCCESS, "上传成功");
        }

        Intent intent = new Intent(ECGPARTDATA_UPLOAD_SUCCESS_ACTION);
        // Needs a numeric end time; it is broadcast as the upload progress time.
        long endTime = Long.parseLong(partSegment.getEndTime());
        intent.putExtra("current_upload_time", endTime);
        AppContext.mAppContext.sendBroadcast(intent);
    }


    @Override
    public int compareTo(ECGPartDataUploadTask other) {
        int my = getPriority(), your = other.getPriority();
        // Higher priority sorts first: 2 vs 1 gives −1, equal gives 0, and 1 vs 2 gives 1.
        return my > your ? (my >= your ? -1 : 1) : (my >= your ? 0 : 1);
    }

    public int getPriority() {
        return priority;
    }

    public int getHashCodeKey() {
        return hashCodeKey;
    }

    public String getZip() {
        return partSegment.getZipName();
    }
}
