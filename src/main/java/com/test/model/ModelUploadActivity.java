/*
 * Shows a progress layout, uploads a model data file with metadata taken from the launching
 * Intent, and finishes with a success flag. The network call runs through TransformerFactory
 * schedulers, and either callback ends the activity through complete().
 */
package com.test.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.TransformerFactory;

import java.io.File;

public class ModelUploadActivity extends Activity {

    private static final String TAG = "ModelDataActivity";

    /**
     * Intent extra keys read in onCreate and used to return the outcome.
     */
    public static final String PATH = "path";
    public static final String MASHSN = "mashsn";
    public static final String GeneTime = "geneTime";
    public static final String AvgBpm = "avgBpm";
    public static final String SumCount = "sumCount";
    public static final String RESULT = "result";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_dialog_progress_layout);

        Intent intent = getIntent();
        String path = intent.getStringExtra(PATH);
        String mashsn = intent.getStringExtra(MASHSN);
        String genetime = intent.getStringExtra(GeneTime);
        String avgbpm = intent.getStringExtra(AvgBpm);
        int sumCount = intent.getIntExtra(SumCount,0);
        // If PATH is missing, new File(null) throws NullPointerException before any upload starts.
        upload(new File(path),mashsn,genetime,avgbpm,sumCount);
    }

    private void upload(File file, String mashsn, String genetime, String avgbpm, int sumCount){
        // The start and end times come from genetime seconds: genetime "100" with sumCount 2 gives
        // 100000 and (100 + 120) * 1000 = 220000. A non-numeric genetime throws
        // NumberFormatException.
        RetrofitManger.uploadModalData(NativeLibrary.getBDACVersion(), "0",
                genetime, mashsn, avgbpm,
                String.valueOf(Integer.parseInt(genetime) * 1000L),String.valueOf((Integer.parseInt(genetime) + sumCount * 60) * 1000L),
                false, 0L,file).compose(TransformerFactory.applySchedulers()).subscribe(new
                HttpResObserver<NetResponse<ECGUploadStatus>>(){
            @Override
            public void onRequestResult(NetResponse<ECGUploadStatus> response) {
                Logger.d(TAG,"上传成功");
                complete(true);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG,"上传失败:",throwable);
                complete(false);
                // Returning true marks the error as handled here.
                return true;
            }
        });
    }

    /**
     * The result code is RESULT_CANCELED in both cases, so callers must read the RESULT boolean
     * extra.
     */
    private void complete(boolean result){
        Intent intent = new Intent();
        intent.putExtra(RESULT,result);
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    /**
     * The empty body ignores Back, so the screen closes only when the upload reports success or
     * failure.
     */
    @Override
    public void onBackPressed() {

    }
}
