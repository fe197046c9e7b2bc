/*
 * Lets the user choose a data type and a record from server-provided lists, downloads that
 * record's archive into a working directory, runs HistoryReAlgoer over the extracted data again,
 * zips the result and uploads it. Control moves through callbacks in a fixed chain: selectDate,
 * downloadModelDataZip, startAlg, zip, upload, with each step reporting through setProgress to one
 * shared PercentProgressDialog. The modelData directory is the state kept between runs. A
 * successful upload deletes it, while a failure leaves its files in place. If that directory then
 * holds exactly two entries, scan, called from onResume, rebuilds the average and count from the
 * data file and resumes the chain at zip.
 */
package com.test.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.cylatro.foolishframework.base.FFBaseBean;
import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.google.gson.annotations.SerializedName;
import com.test.algo.HistoryReAlgoer;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.common.TypedValueCompat;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.custom.FixDateTimePicker;
import com.obdero.custom.recycleview.LuckyItemToucListener;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.TransformerFactory;
import com.obdero.extern.network.callback.DownloadProgressCallback;
import com.obdero.extern.zip4j.IZipScheme;
import com.obdero.extern.zip4j.Zip4jImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.jessyan.autosize.AutoSizeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：下载典型数据，重新检波，并将重跑完的文件上传到服务器。
 * */
public class ModelDataActivity extends BaseActivity {

    public static final String TAG ="ModelDataActivity";

    /**
     * Prefix added to log messages written by the download and resume steps.
     */
    private static final String TYPE="[典型数据]";

    private LuckyRecycleView modelDataListView;
    private ModelDataAdapter modelDataAdapter;
    /**
     * Backing list shared by reference with modelDataAdapter; loadModelData clears and refills it
     * in place, so the adapter never needs a new list.
     */
    private List<ModelData> modelDatas =new ArrayList<>();
    /**
     * Last chosen type; loadModelData compares its code id to skip reloading the same type.
     */
    private TypeEntity currentTypeEntity;
    /**
     * Working directory for a single run; the downloaded archive and the upload zip are written
     * here, and the whole directory is deleted after a successful upload.
     */
    private String modelDataDir= FileUtils.APP_DIR+"modelData";

    private IZipScheme zipScheme = new Zip4jImpl();

    /**
     * Created on the first download and reused after that; onResume checks whether it is showing
     * so that a resume is not started while a run is still in progress.
     */
    private PercentProgressDialog progressDialog;

    private ModelData currentModelData;

    /**
     * Time in milliseconds of the last update that setProgress accepted, used to throttle updates
     * below 100%.
     */
    private long lastUpdateTime;
    @Override
    public void findView() {
        // Keeps the screen on while this screen is open, so a long download, re-detection or
        // upload is not interrupted by the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTopTitle("典型数据");
        modelDataListView = findViewById(R.id.modelDataList);
        modelDataListView.setLayoutManager(new LinearLayoutManager(this));
        modelDataListView.setOnItemClickListener(new LuckyItemToucListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, View view, int position) {
                // Makes sure the working directory exists before the date is picked and the
                // download writes into it.
                boolean b = FileUtils.createDirectory(modelDataDir);
                Logger.d(TAG,TYPE+"["+modelDataDir+"] create result:"+b);
                selectDate(modelDatas.get(position));
            }
        });
        modelDataAdapter = new ModelDataAdapter(this,modelDatas);
        modelDataListView.setAdapter(modelDataAdapter);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_modeldata_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity returns to the foreground, leftover files from an unfinished run
        // are picked up again, unless a run is still in progress.
        if (progressDialog==null||!progressDialog.isShowing()){
            scan();
        }
    }

    /**
     * Resumes an unfinished run from the files left in the working directory, using the data file
     * to rebuild the values that upload needs.
     */
    private void scan(){
        File file = new File(modelDataDir);
        if (!file.exists()){
            return;
        }
        // A plain file sitting at the directory path would block the run, so it is deleted.
        if (!file.isDirectory()){
            Logger.w(TAG,"modelData is not directory.");
            FileUtils.deleteFile(file);
            return;
        }
        File[] files = file.listFiles();
        // A resume needs exactly the data file and one zip; with any other count the directory is
        // left untouched.
        if (files==null||files.length!=2){
            return;
        }
        File zipFileOrDataFile = files[0];
        File dataFileOrZipFile = files[1];

        // When the first entry is the zip, the second is used as the data file; otherwise the
        // first is used as it is.
        if (zipFileOrDataFile.getName().endsWith(".zip")){
            zipFileOrDataFile = dataFileOrZipFile;
        }

        int[] ints = reader(zipFileOrDataFile);

        if (ints!=null)
            zip(zipFileOrDataFile,ints[0],ints[1]);
        else {
            Logger.w(TAG,"ints == null");
            // Unreadable or empty data cannot be resumed, so the whole directory is cleared for a
            // fresh run.
            FileUtils.deleteFile(modelDataDir);
        }
    }

    /**
     * Reads a JSON array of objects that each carry "bpm" and returns {integer average bpm,
     * element count}; for example, bpm values 70, 71 and 72 give 213/3, so the result is {71, 3}.
     * An empty array divides by zero; that exception is caught like any other and null is
     * returned.
     */
    private int[] reader(File file){
        Logger.i(TAG,"reader() called:"+file.getAbsolutePath());
        JSONArray jsonArray;
        try {
            jsonArray = FileUtils.readFileToJson(file.getAbsolutePath());
            if (jsonArray==null)return null;
            int length = jsonArray.length();
            int avgBpm=0;
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                avgBpm += jsonObject.getInt("bpm");
            }
            return new int[]{avgBpm/length,length};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void startWork() {
        // Loads the type list once at startup; a failed request only shows a toast, and the type
        // menu is then never installed.
        RetrofitManger.getModelDataType("KB001", new HttpResObserver<List<TypeEntity>>() {
            @Override
            public void onRequestResult(List<TypeEntity> result) {
                // A synthetic "all" entry with code id -1 is put at the front so it appears first
                // in the menu.
                TypeEntity allType = new TypeEntity();
                allType.setCodeId(-1);
                allType.setCodeName("全部");
                result.add(0,allType);
                setModelType(result);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                showToast(requestThrowable.message);
                return true;
            }
        });
    }

    private void setModelType(final List<TypeEntity> result){
        // Installs the title-bar menu only after the types have arrived, since the popup shows
        // this exact list.
        setOverflow("类型", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopuWindow(result,v);
            }
        });
    }

    /**
     * Shows the types as a drop-down list under the anchor; picking a row closes the popup and
     * loads that type's records.
     */
    private void showPopuWindow(final List<TypeEntity> result, View anchor) {
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 300dp, converted to pixels for the current display density.
        popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LuckyRecycleView listView = new LuckyRecycleView(this);
        listView.setBackgroundResource(R.drawable.white_card_bg);
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new LuckyRecyleAdapter<TypeEntity, LuckyViewHolder>(this,result) {
            @Override
            public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
                return new LuckyViewHolder(itemView);
            }

            @Override
            public void convertBindViewHolder(LuckyViewHolder viewHolder, int position) {
                viewHolder.setText(android.R.id.text1,mDatas.get(position).getCodeName());
            }

            @Override
            public int getItemChildLayoutId(int viewType) {
                return R.layout.list_item_log_level;
            }
        });
        listView.setOnItemClickListener(new LuckyItemToucListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, View view, int position) {
                popupWindow.dismiss();
                loadModelData(result.get(position));
            }
        });
        popupWindow.setContentView(listView);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.START);
    }

    private void loadModelData(TypeEntity typeEntity){
        // Choosing the type that is already shown does nothing, which avoids a repeated request.
        if (currentTypeEntity!=null&&currentTypeEntity.getCodeId()==typeEntity.getCodeId())return;
        currentTypeEntity = typeEntity;
        setTopTitle(typeEntity.getCodeName());
        RetrofitManger.loadModelData(typeEntity.getCodeId(), new HttpResObserver<List<ModelData>>() {
            @Override
            public void onRequestResult(List<ModelData> result) {
                // Replaces the contents in place, so the list stays the same object the adapter
                // holds.
                modelDatas.clear();
                modelDatas.addAll(result);
                modelDataAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                showToast(requestThrowable.message);
                return true;
            }
        });
    }

    /**
     * Downloads the record's archive to modelDataDir/fileName. The network layer hands back the
     * extracted file, which is then passed to startAlg. Every failure path ends with
     * setProgress(100, ..., true), which closes the dialog. overlayTime is the picked moment in
     * epoch seconds from selectDate and is passed on unchanged.
     */
    private void downloadModelDataZip(final ModelData modelData,long overlayTime){
        currentModelData = modelData;
        if (progressDialog==null){
            progressDialog = new PercentProgressDialog(this,false,"");
        }
        progressDialog.show();
            File localFile = new File(modelDataDir,modelData.getFileName());
        try {
            // The name comes from the server, so a name that resolves outside the working
            // directory, such as one containing "..", is refused before anything is written.
            if (!isInsideModelDataDir(localFile)){
                Logger.e(TAG,TYPE+localFile+" is outside "+modelDataDir);
                setProgress(100,"下载失败",true);
                showToast("下载失败");
                return;
            }
            // An earlier copy is removed so the download starts from an empty file.
            if (localFile.exists()){
                FileUtils.deleteFile(localFile);
            }

            File file = FileUtils.createFile(localFile.getAbsolutePath());
            if (file!=null){
                Logger.d(TAG,"开始下载:"+modelData.getFileName()+",链接地址:"+modelData.getOriginFileAddr());
                RetrofitManger.downloadModelDataZip(modelData,
                        localFile,
                        new HttpResObserver<File>() {
                    @Override
                    public void onRequestResult(File unZipFile) {
                        // A null file means the download or extraction produced nothing usable, so
                        // the run stops here.
                        if (unZipFile==null){
                            setProgress(100,"数据下载解压缩失败",true);
                            showToast("数据下载解压缩失败");
                            return;
                        }
                        Logger.d(TAG,TYPE+"下载完毕,解压路径:"+unZipFile.getAbsolutePath());
                        startAlg(unZipFile);
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                        Logger.e(TAG,requestThrowable);
                        setProgress(100,"下载失败",true);
                        showToast(requestThrowable.message);
                        return true;
                    }
                }, overlayTime, new DownloadProgressCallback() {
                    @Override
                    public void onDownloadCallback(long totalLength, long currentLength) {
                        // Computes a whole percentage; for example, 512 of 2048 bytes gives 25.
                        // Once it reaches 100, the text switches to the unzipping message.
                        int progress = (int) (1.0f * currentLength / totalLength * 100);
                        setProgress(progress,progress<100?"下载中:"+progress+"%":"解压缩中",false);
                    }
                });
            }else {
                Logger.e(TAG,TYPE+localFile+"create error.");
                setProgress(100,"下载失败",true);
                showToast("下载失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setProgress(100,"下载失败",true);
            showToast("下载失败");
        }

    }

    /**
     * Compares canonical paths, which resolves "..", so "modelData/../x" fails. The separator is
     * added before the prefix test so that a sibling such as "modelDataX" does not pass.
     */
    private boolean isInsideModelDataDir(File file) throws IOException {
        String base = new File(modelDataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Asks for a day in the current year and combines it with the time of day from the record's
     * start time. The result becomes the overlay time used for the download.
     */
    private void selectDate(final ModelData modelData){
        // Today's date and the year range are taken in the GMT+08:00 zone.
        TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT+08:00");
        Calendar calendar = Calendar.getInstance(timeZoneGMT);
        int currentYear = calendar.get(Calendar.YEAR);
        FixDateTimePicker picker = new FixDateTimePicker(ModelDataActivity.this, 3);
        picker.setDateRangeStart(currentYear, 1, 1);
        picker.setDateRangeEnd(currentYear, 12, 31);
        picker.setTimeRangeStart(0, 0);
        // The hour and minute wheels are pinned to 00:00, because only the date from the picker is
        // used.
        picker.setTimeRangeEnd(0, 0);
        picker.setWeightEnable(true);
        picker.setWheelModeEnable(true);
        picker.setAnimationStyle(R.style.pickerStyle);
        picker.setSelectedItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),0,0);
        Window window = picker.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0,0,0,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The dialog spans the full screen width reported by AutoSizeConfig and sits at the
        // bottom.
        attributes.width = AutoSizeConfig.getInstance().getScreenWidth();
        window.setAttributes(attributes);
        picker.setTextSize((int) TypedValueCompat.applyDimension(7,this));
        picker.setOnDateTimePickListener(new FixDateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Keeps the picked date and takes the part of startTime after its first space. For
                // example, a start time whose second field is "08:30:00" yields "<picked date>
                // 08:30:00". A start time with no space throws an index exception here.
                String pickTime = year+"-"+month+"-"+day+" "+modelData.getStartTime().split(" ")[1];
                Date date = FFDateUtils.StringToDate(pickTime, "yyyy-MM-dd HH:mm:ss");
                // Converts milliseconds to epoch seconds, so 1,700,000,000,000 ms becomes
                // 1,700,000,000.
                long overlayTime = date.getTime()/1000;
                downloadModelDataZip(modelData,overlayTime);
            }
        });
        picker.show();
    }

    /**
     * Re-runs detection over the extracted file and reports progress as a count of processed
     * items. When detection completes, zip is called on the UI thread with the average bpm and the
     * total count.
     */
    private void startAlg(final File file){
        HistoryReAlgoer.newInstance(file.getAbsolutePath(), true, new HistoryReAlgoer.OnDetecCallback() {
            @Override
            public void onProgress(int sumCount, int detecedCount) {
                // Converts the count to a percentage; for example, 30 of 120 gives 25.
                setProgress((int)(detecedCount*100.0f/sumCount),"重新检波中:"+detecedCount+"/"+sumCount,false);
            }

            @Override
            public void onAlgComplete(final int avgBpm,final int sumCount) {
                // The completion callback is moved onto the UI thread before zip and upload start.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zip(file,avgBpm,sumCount);
                    }
                });
            }
        }).startTest();
    }

    /**
     * Zips the data file and uploads it. If a zip from an earlier attempt already exists, zipping
     * is skipped and that zip is uploaded, which is how a resume from scan continues. Both
     * branches take the device serial and start time from the data file's name.
     */
    private void zip(final File srcFile, int avgBpm, int sumCount){
        setProgress(100,"压缩中",false);
        // The target name is the data file's name with "_seg-0.zip" appended, so a resume can find
        // it again.
        File zipFile = new File(modelDataDir,srcFile.getName()+"_seg-0"+".zip");
        try {
            Logger.v(TAG,"zipFile = "+zipFile+",exists = "+zipFile.exists());
            if (zipFile.exists()){
                setProgress(100,"上传中",false);
                // The name is split on "-"; for example, "A12-1600000000-x" gives device serial
                // "A12" and start time "1600000000". A name without a second part throws, and the
                // catch below reports that as an upload failure.
                String deviceSn = srcFile.getName().split("-")[0];
                String startTime = srcFile.getName().split("-")[1];
                upload(zipFile,deviceSn,startTime,avgBpm,sumCount);
            }else {
                boolean result = zipScheme.zip(srcFile, zipFile);
                if (result){
                    setProgress(100,"上传中",false);
                    String deviceSn = srcFile.getName().split("-")[0];
                    String startTime = srcFile.getName().split("-")[1];
                    upload(zipFile,deviceSn,startTime,avgBpm,sumCount);
                }else {
                    setProgress(100,"压缩失败",true);
                    showToast("压缩失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setProgress(100,"上传失败",true);
            showToast("上传失败");
        }

    }

    /**
     * geneTime is epoch seconds, and each time field is sent in milliseconds. The end time treats
     * sumCount as minutes: geneTime "1000" with sumCount 2 gives a start of 1,000,000 and an end
     * of (1000 + 120) * 1000 = 1,120,000. A geneTime that does not parse as an int throws here.
     */
    private void upload(File zipFile,String deviceSn,String geneTime,int avgBpm,int sumCount){
        Logger.d(TAG,"[典型数据重跑]"+"upload() called with: zipFile = ["+zipFile+"], deviceSn = ["+deviceSn+"], geneTime = ["+geneTime+"], avgBpm = ["+avgBpm+"], sumCount = ["+sumCount+"]");
        RetrofitManger.uploadModalData(NativeLibrary.getBDACVersion(),
                geneTime,
                String.valueOf(Integer.parseInt(geneTime)*1000L),
                "S1C330079B",
                String.valueOf(avgBpm),
                String.valueOf(Integer.parseInt(geneTime)*1000L),
                String.valueOf((Integer.parseInt(geneTime)+sumCount*60L)*1000L),
                false,
                0L,
                zipFile)
                .compose(TransformerFactory.<NetResponse<ECGUploadStatus>>applySchedulers())
                .subscribe(new HttpResObserver<NetResponse<ECGUploadStatus>>() {
                    @Override
                    public void onRequestResult(NetResponse<ECGUploadStatus> result) {
                        setProgress(100,"上传成功",true);
                        showToast(result.getErrorMsg());
                        // Clears the working directory so that the next onResume scan finds
                        // nothing to resume; on failure the files stay for a retry.
                        FileUtils.deleteFile(modelDataDir);
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                        setProgress(100,"上传失败",true);
                        showToast(requestThrowable.message);
                        Logger.e(TAG,requestThrowable);
                        return true;
                    }
                });
    }

    /**
     * Throttles updates below 100% to at most one every 100 ms. For example, a 40% update 60 ms
     * after the last accepted one is dropped, while any update at 100 always passes. The dialog is
     * changed on the UI thread, because callers call this from network and detection callbacks.
     */
    private void setProgress(final int progress, final String content, final boolean autoExit){
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis-lastUpdateTime<100&&progress<100)return;
        lastUpdateTime=currentTimeMillis;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog==null)return;
                progressDialog.setProgress(progress);
                progressDialog.setContentText(content);
                // The dialog closes only for a final message that asks for it at exactly 100;
                // messages such as "压缩中" and "上传中" keep it open.
                if (autoExit&&progress==100){
                    progressDialog.cancel();
                }
            }
        });
    }


    /**
     * One record from the server, mapped by Gson from its snake_case JSON keys; startTime must
     * contain a space before its time part for selectDate.
     */
    public static final class ModelData extends FFBaseBean {

        @SerializedName("ecg_id")
        private long ecgId;
        @SerializedName("user_name")
        private String name;
        @SerializedName("file_name")
        private String fileName;
        @SerializedName("ecg_start_time")
        private String startTime;
        @SerializedName("ecg_end_time")
        private String endTime;
        @SerializedName("orig_file_addr")
        private String originFileAddr;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getEcgId() {
            return ecgId;
        }

        public void setEcgId(long ecgId) {
            this.ecgId = ecgId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getOriginFileAddr() {
            return originFileAddr;
        }

        public void setOriginFileAddr(String originFileAddr) {
            this.originFileAddr = originFileAddr;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Shows each record's file name with its user name, followed by its start and end times.
     */
    private static final class ModelDataAdapter extends LuckyRecyleAdapter<ModelData,LuckyViewHolder>{

        ModelDataAdapter(Context context, List<ModelData> datas) {
            super(context, datas);
        }

        @Override
        public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
            return new LuckyViewHolder(itemView);
        }

        @Override
        public void convertBindViewHolder(LuckyViewHolder viewHolder, int position) {
            ModelData modelData = mDatas.get(position);
            viewHolder.setText(R.id.modelDataZipName,modelData.getFileName()+"["+modelData.getName()+"]");
            viewHolder.setText(R.id.modelDataStartTime,modelData.getStartTime());
            viewHolder.setText(R.id.modelDataEndTime,modelData.getEndTime());
        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.item_modeldata_layout;
        }

    }
}
