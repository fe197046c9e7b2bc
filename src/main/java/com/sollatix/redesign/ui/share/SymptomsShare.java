/*
 * Builds and shares a PNG image of the ECG recorded around a user's symptom. startShare first
 * reuses a picture already saved for the event. Otherwise it loads that day's ECG segment records
 * from the server, stores them locally, picks the one whose time span covers the symptom, and
 * hands it to the ECG presenter. The presenter was built with this object as its view, so its
 * results come back through the overridden callbacks below. A local segment leads to a file query
 * and a LoadTask that draws the bitmap off the UI thread; a server-only segment is downloaded
 * first under a percent dialog.
 */
package com.sollatix.redesign.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.cylatro.foolishframework.widgets.chart.FFChartData;
import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.historyECG.ECGDetailPresenterImpl2;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.ServerECGDataSQLManger;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.BitmapUtils;
import com.sollatix.demo.utils.ECGDataUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.file.other.OtherFactory;
import com.sollatix.demo.utils.file.other.OtherFileAccess;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.widget.ProgressDialog;
import com.obdero.custom.basiclist.FloatList;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomsShare implements IHistoryECGContract.IHisportAnalyView, DownloadProgressCallback {
    private BaseActivity mActivity;
    private static final String TAG = "SymptomShare";
    private SymtomsEntity symtomsEntity;
    /**
     * Kept so cancelTask can stop the background drawing.
     */
    private LoadTask loadTask;
    /**
     * Spinner created anew by each startShare call; the no-data paths cancel it, and on success
     * its dismissal is what opens the share sheet.
     */
    private Dialog progressDialog;
    /**
     * Set in startShare and written by onPostExecute, so a second share of the same event finds
     * the saved PNG and skips all loading.
     */
    private String picPath;
    private ECGDetailPresenterImpl2 presenterImpl2;
    private PercentProgressDialog mDownloadProgressDialog;
    /**
     * Wall-clock time in ms of the last posted progress update, used to throttle
     * onDownloadCallback.
     */
    private long lastCallback = 0;
    /**
     * Symptom time in seconds since the epoch; search compares the numeric file names against it.
     */
    private int symptomsDate;


    public SymptomsShare(BaseActivity activity) {
        this.mActivity = activity;
        // The presenter receives this object as its view, which is how its answers reach
        // onObtainLocalECGData and onQueryEcgSectionFileDatas.
        presenterImpl2 = new ECGDetailPresenterImpl2(this);
    }

    /**
     * 开始分享
     */
    public void startShare(SymtomsEntity entity) {
        // Shown before the cache check too, because showShareDialog shares only when this dialog
        // is dismissed.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.show();

        this.symtomsEntity = entity;
        // One cached picture per event id, e.g. event id 42 maps to ".../SymptomShare/42.png".
        picPath = FileUtils.getPrivateUserDir() + "SymptomShare/" + entity.getEventId() + ".png";
        File pic = new File(picPath);
        if (pic.exists()) {
            showShareDialog(pic);
            return;
        }
        Date date = FFDateUtils.StringToDate(entity.getOccurTime(), "yyyy-MM-dd HH:mm:ss");
        // An unparseable occur time ends the flow with a toast and closes the spinner.
        if (date == null) {
            mActivity.showToast(StringUtils.getString(R.string.current_symptom_date_getFail));
            progressDialog.cancel();
            return;
        }
        // Milliseconds to seconds, e.g. 1,700,000,000,000 ms becomes 1,700,000,000.
        symptomsDate = (int) (date.getTime() / 1000);
        String dateStr = FFDateUtils.dateToString(date, "yyyyMMdd");//网络查询参数的日期格式为不带'-'的格式
        User user = XUser.getLocalUser(mActivity);
        if (user == null) {
            mActivity.showToast(StringUtils.getString(R.string.account_error_reLogin));
            progressDialog.cancel();
            return;
        }
        // The request covers the whole day; the record that contains the symptom is chosen from
        // the result afterwards.
        RetrofitManger.loadRepEcgs(user.getUserId(), dateStr, new HttpResObserver<List<NetECGSegmentData>>() {
            @Override
            public void onRequestResult(final List<NetECGSegmentData> result) {
                if (result.isEmpty()) {
                    showNotToast();
                } else {
                    /**
                     * 插入到数据库中
                     */
                    ServerECGDataSQLManger.getInstance().beginTransactionTask(new Runnable() {
                        @Override
                        public void run() {
                            ServerECGDataSQLManger.getInstance().insert(result, false);
                        }
                    });
                    NetECGSegmentData netECGSegmentData = null;
                    /**
                     * 请求的是一天之中的数据，但是症状只是在某一瞬间，
                     * 因此，需要找到覆盖症状时间的那一条记录
                     */
                    long stimes = date.getTime();
                    for (NetECGSegmentData data : result) {
                        Logger.d(TAG, "[" + data.getStartTimestamp() + "|" + (data.getStartTimestamp() / 60 * 60 * 1000L)
                                + "]--[" + data.getStopTimestamp() + "|" + data.getStopTimestamp() * 1000L
                                + "]--[" + stimes / 1000 + "|" + stimes + "]");

                        // The start is floored to a whole minute before the ms conversion, the
                        // stop is not: a start of 1000 s gives 960,000 ms, so a symptom at 970 s
                        // still matches. The first covering record wins.
                        if ((data.getStartTimestamp() / 60 * 60 * 1000L) <= stimes && data.getStopTimestamp() * 1000L >= stimes) {
                            netECGSegmentData = data;
                            break;
                        }
                    }
                    if (netECGSegmentData == null) {
                        Logger.e(TAG, "NetECGSegmentData find no.");
                        showNotToast();
                    } else {
                        /**
                         * 查询本地是否有记录，根据服务器传进的参数，去查询本地
                         */
                        if (netECGSegmentData.getUploadstatus() != 1) { //上传状态等于1代表上传完成
                            if (LocalECGSegmentDataSQLManger.getInstance().query("user_id=? and device_sn=? and start_timestamp=?",
                                    new String[]{String.valueOf(netECGSegmentData.getUserId()), netECGSegmentData.getDeviceSn(), String.valueOf(netECGSegmentData.getStartTimestamp())}, null, null).size() == 0) {
                                Logger.e(TAG, "本地查询未上传完成segmentDataList == 0");
                                showNotToast();
                                return;
                            }
                        }
                        // The chosen record travels under the "dbData" extra, the form
                        // getLocalECGData takes here.
                        Intent intent = new Intent();
                        intent.putExtra("dbData", netECGSegmentData);
                        //查询的数据，以及开始分享
                        presenterImpl2.getLocalECGData(intent);
                    }
                }
            }
        });
    }


    /**
     * 显示无心电数据toast
     */
    private void showNotToast() {
        // progressDialog has no dismiss listener on these paths, so cancelling it closes the
        // spinner without sharing.
        mActivity.showToast(StringUtils.getString(R.string.no_ecg_data));
        progressDialog.cancel();
    }

    /**
     * This callback and the other empty ones below are unused by the share flow; onComplete is
     * still called at 196 but does nothing.
     */
    @Override
    public void onBegin() {
        //Do nothing
    }

    @Override
    public void onComplete() {
        //Do nothing
    }

    @Override
    public void onError(String msg) {
        //Do nothing
    }


    @Override
    public void onProcessState(final int state) {
        //Do nothing
    }

    @Override
    public void onLoadSectionData(HeartRateValue[] heartRates, ECGPointValue[] ecgPointValues) {
        //Do nothing
    }

    @Override
    public void onObtainFFChartData(FFChartData[] median) {
        //Do nothing
    }

    @Override
    public void onObtainLocalECGData(ECGData dbData) {
        // A null answer means no ECG data was found for the record.
        if (dbData == null) {
            onComplete();
            showNotToast();
        } else if (dbData instanceof ECGSegmentData) {
            // A locally stored segment: look up its section files, answered in
            // onQueryEcgSectionFileDatas.
            presenterImpl2.queryEcgSectionFileDatas((ECGSegmentData) dbData);//开始查询本地的文件
        } else if (dbData instanceof NetECGSegmentData) {
            // The percent dialog is created once and reused by later shares; it is shown only if
            // not already visible.
            if (mDownloadProgressDialog == null)
                mDownloadProgressDialog = new PercentProgressDialog(mActivity, false, "正在下载心电图数据");
            if (!mDownloadProgressDialog.isShowing())
                mDownloadProgressDialog.show();
            // Passing this as the callback routes byte counts to onDownloadCallback.
            presenterImpl2.downloadECGData((NetECGSegmentData) dbData, dbData.getStartTimestamp(), this);//开始下载数据
        } else {
            // Any other ECGData subtype is treated as having no data.
            showNotToast();
        }
    }

    /**
     * 回调,查询的文件回调在这里
     */
    @Override
    public void onQueryEcgSectionFileDatas(ECGSegmentData ecgSegmentData, List<File> files) {
        // Both a null and an empty file list count as no data.
        if (files == null || files.isEmpty()) {
            showNotToast();
        } else {
            Logger.v(TAG, "start to draw bpm...");
            // The segment's app version later picks the annotation reader format in getMaxMv.
            loadTask = new LoadTask(ecgSegmentData.getAppVer());
            // The list is wrapped as the single varargs element that doInBackground reads as
            // params[0].
            loadTask.execute(new List[]{files});//让异步任务去绘制图片
        }
    }

    @Override
    public void onDownloadCallback(long contentLength, long bytesReaded) {
        // Finished when every byte is read; the dialog is reset and closed on the UI thread. A 0
        // of 0 download also lands here, before the division.
        if (contentLength == bytesReaded) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                        mDownloadProgressDialog.setProgress(0);
                        mDownloadProgressDialog.cancel();
                    }
                }
            });
            return;
        }

        // Percent of bytes read, e.g. 512 of 2048 gives 25.
        final int progress = (int) (bytesReaded * 100.0F / contentLength);
        long callback = System.currentTimeMillis();
        // At most one UI update per 100 ms; lastCallback moves only when an update is posted, so
        // skipped calls don't delay the next one.
        if (callback - lastCallback > 100) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                        mDownloadProgressDialog.setProgress(progress);
                    }
                }
            });
            lastCallback = callback;
        }
    }


    public void cancelTask() {
        if (loadTask != null) {
            try {
                // cancel(true) may interrupt the background draw; a cancelled AsyncTask skips
                // onPostExecute, so no picture is saved or shared. Exceptions are ignored.
                loadTask.cancel(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示分享dialog
     */
    private void showShareDialog(final File src) {
        // The listener must be set before cancel: Dialog.cancel dismisses the dialog, which fires
        // this listener, so the share sheet opens only after the spinner closes.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ECGDataUtils.share(mActivity, src);
            }
        });
        progressDialog.cancel();
    }

    /**
     * Draws the symptom picture in doInBackground (file choice, parsing, scaling, drawing) and
     * saves and shares it in onPostExecute on the UI thread.
     */
    private final class LoadTask extends AsyncTask<List<File>, Integer, Bitmap> {
        private String version;

        LoadTask(String version) {
            this.version = version;
        }

        @SafeVarargs
        @Override
        protected final Bitmap doInBackground(List<File>... params) {
            // Two neighbouring files, or null when fewer than two exist or none is near the
            // symptom minute.
            File[] files = search(params[0]);//搜索与当前症状时间最匹配的文件
            if (files == null) {
                Logger.e(TAG, "未找到要绘制的数据:files == null");
                return null;
            }
            FloatList floats = ECGDataUtils.parseFromFiles(files);
            // Amplitude scale from the annotations, never below 1.5 as getMaxMv is written.
            float maxMv = getMaxMv(version, files[0], floats);//获取幅度后用来绘制心电图
            Logger.v(TAG, "size = " + floats.size() + ",maxMv = " + maxMv);

            //绘制后返回bitmap
            Bitmap bitmap = Drawer.with(mActivity)
                    .setSymtomsEntity(symtomsEntity)
                    .setTimeDuration(Integer.parseInt(files[0].getName()), Integer.parseInt(files[files.length - 1].getName()))
                    .setEcgData(floats, maxMv)
                    .syncLaunch();

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Logger.v(TAG, "onPostExecute() called:" + (bitmap != null));
            try {
                // A null bitmap means search found no file pair.
                if (bitmap == null) {
                    showNotToast();
                } else {
                    // Saving to picPath lets later shares of the same event use the cache in
                    // startShare; a write failure only closes the spinner, without a toast.
                    BitmapUtils.saveBitmapToLocal(bitmap, picPath, true);
                    showShareDialog(new File(picPath));
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.cancel();
            }
            Logger.d(TAG, "onPostExecute() called...");
        }

        /**
         * 找到文件名(秒)所在分钟等于症状分钟或前一分钟的第一个文件，
         * 再结合其前后文件，返回两个相邻文件；不足两个文件或未找到时返回null
         *
         * @param files 所有文件
         */
        private File[] search(List<File> files) {
            long start = System.currentTimeMillis();
            if (files.size() < 2) return null;
            File[] searchFiles = null;
            // Whole-minute index of the symptom, e.g. 600 s gives minute 10.
            int minute = symptomsDate / 60;
            int size = files.size();
            for (int i = 0; i < size; i++) {
                File file = files.get(i);//遍历所有文件，
                int fileTime = Integer.parseInt(file.getName());
                int fileMinute = fileTime / 60;

                // A file matches if its minute equals the symptom minute or the one before. With
                // symptom minute 10, file "540" (minute 9) fails the first test, is bumped to 10
                // by ++, and matches. The increment changes only the local copy.
                if (fileMinute != minute && ++fileMinute != minute) continue;
                searchFiles = new File[2];
                // A match at the first position pairs it with the second file.
                if (i == 0) {
                    searchFiles[0] = file;
                    searchFiles[1] = files.get(i + 1);//取第二个文件即可
                    break;
                }
                int index = i - 1;
                File previousFile = files.get(index);
                // If the matching file is farther from the symptom than its predecessor, the pair
                // shifts back one position. Otherwise (ties included) it runs forward. Example:
                // symptom 600 with files 480, 590, 650: 590 matches, is 10 s away against 120 s,
                // so the pair is 590 and 650.
                if (Math.abs(symptomsDate - fileTime) > Math.abs(Integer.parseInt(previousFile.getName()) - symptomsDate)) {
                    int pre = index - 1;
                    if (pre >= 0) {
                        searchFiles[0] = files.get(pre);
                        searchFiles[1] = previousFile;
                    } else {
                        searchFiles[0] = previousFile;
                        searchFiles[1] = file;
                    }
                } else {
                    int next = i + 1;
                    if (next < size) {
                        searchFiles[0] = file;
                        searchFiles[1] = files.get(next);
                    } else {
                        searchFiles[0] = previousFile;
                        searchFiles[1] = file;
                    }
                }
                break;
            }
            Logger.v(TAG, "search()called duration = " + (System.currentTimeMillis() - start));
            return searchFiles;
        }

        /**
         * 根据目录中的json信息找到第一个文件的 endIndex，
         * 读取 other_annotation 中 endIndex 上下15000 之内类型为1的标注，
         * 取每个标注左右各30个点的最大值，保留最大的10个，返回其中第10大的值；
         * 失败时返回1.5
         */
        private float getMaxMv(String version, File file, FloatList floatList) {
            long start = System.currentTimeMillis();
            // Default scale returned when the JSON, the matching entry or the annotation file is
            // missing, or any exception is thrown.
            float minMv = 1.5F;
            try {
                JSONArray jsonArray = FileUtils.readFileToJson(file.getParent());
                if (jsonArray != null) {
                    int startIndex = Integer.MIN_VALUE;
                    int endIndex = Integer.MIN_VALUE;
                    int target = Integer.parseInt(file.getName());
                    Logger.v(TAG, "firstName = " + target);
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Logger.v(TAG, "jb = " + jsonObject.toString());
                        int fileName = jsonObject.getInt("fileName");
                        // The window is 15000 indexes either side of the entry's endIndex, clipped
                        // at 0: endIndex 10000 gives 0 to 25000.
                        if (fileName == target) {//取上下15000的范围
                            endIndex = jsonObject.getInt("endIndex");
                            startIndex = Math.max(endIndex - 15000, 0);
                            endIndex = endIndex + 15000;
                            break;
                        }
                    }
                    if (startIndex != Integer.MIN_VALUE) {
                        OtherFileAccess annotation = OtherFactory.newAnnotationInstance(version);//获取annotation文件内容
                        // Both opening the annotation file and skipping to startIndex must
                        // succeed; otherwise the default stays.
                        if (annotation.openFile(new File(file.getParent(), "other_annotation").getAbsolutePath())
                                && annotation.skipBytes(startIndex)) {
                            float[] maxMvs = new float[]{1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f};
                            byte[] buffer;
                            // Each readFile(1) yields one annotation record; bytes 0–3 hold its
                            // index and bytes 4–5 its type.
                            while ((buffer = annotation.readFile(1)) != null) {
                                int index = BasicObjectConver.bytesToInt(Arrays.copyOfRange(buffer, 0, 4));//0~3位置是索引
                                if (index < startIndex) continue;
                                // The loop stops at the first record past the window, so later
                                // records are never read.
                                if (index > endIndex) break;

                                int type = BasicObjectConver.bytesToInt(Arrays.copyOfRange(buffer, 4, 6));
                                if (type == 1) {
                                    // The index becomes relative to the window start so it can
                                    // address floatList; the neighbourhood is up to 60 points,
                                    // clipped to the list bounds.
                                    index -= startIndex;
                                    int start_ = Math.max(0, index - 30);
                                    int end = Math.min(index + 30, floatList.size());
                                    // Float.MIN_VALUE is the smallest positive float, so a
                                    // neighbourhood with no positive value yields a tiny peak that
                                    // never displaces a 1.5 slot.
                                    float mv = Float.MIN_VALUE;
                                    float value;
                                    for (int i = start_; i < end; i++) {  //找到最大值
                                        value = floatList.get(i);
                                        if (value > mv) mv = value;
                                    }
                                    // maxMvs stays in descending order with every slot at least
                                    // 1.5; this finds the first slot smaller than the new peak.
                                    int tempIndex = -1;
                                    for (int i = 0; i < 10; i++) {
                                        if (maxMvs[i] >= mv) continue;
                                        tempIndex = i;
                                        break;
                                    }

                                    // Shifting right by one drops the smallest value, keeping the
                                    // ten largest peaks; the last slot is simply overwritten.
                                    if (tempIndex != -1) { //插入排序算法
                                        if (tempIndex == maxMvs.length - 1)
                                            maxMvs[tempIndex] = mv;
                                        else {
                                            System.arraycopy(maxMvs, tempIndex, maxMvs, tempIndex + 1, maxMvs.length - tempIndex - 1);
                                            maxMvs[tempIndex] = mv;
                                        }
                                    }
                                }
                            }

                            // The tenth-largest peak, so it stays 1.5 unless ten peaks exceed 1.5:
                            // peaks 3.0, 2.0 and 1.8 give [3.0, 2.0, 1.8, 1.5, …] and return 1.5.
                            minMv = maxMvs[maxMvs.length - 1];//降序排列，取最后一个值
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }

            Logger.v(TAG, "getMaxMv()called :duration = " + (System.currentTimeMillis() - start));
            return minMv;
        }
    }
}
