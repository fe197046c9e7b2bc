/*
 * Shares an ECG chart image, drawing it and caching it as a PNG file first when no image exists
 * yet. fastShare handles a quick-record data file: if the path plus .png exists, that file is
 * shared at once; otherwise a dialog collects person details and a DrawerTask renders the image.
 * snippetAbrShare does the same for an abnormal snippet, taking person details from the currently
 * selected kin instead of a dialog. DrawerTask shows a progress dialog and renders a 30-second
 * window off the main thread. Back on the main thread it saves the bitmap to imgPath, recycles it
 * and shares the file, so the next call finds the file and skips drawing.
 */
package com.sollatix.redesign.printer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belreza.PersonInfoEditDialog;
import com.sollatix.demo.utils.BitmapUtils;
import com.sollatix.demo.utils.ECGDataUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.widget.ProgressDialog;
import com.obdero.custom.basiclist.FloatList;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareCompat {
    private static final String PNG = ".png";


    public static void fastShare(final Context mContext, final String fileAbsPath) {

        // Cache check: a data file at /x/1234 is shared directly as /x/1234.png once that image
        // exists.
        if (new File(fileAbsPath + PNG).exists()) {
            //分享
            ECGDataUtils.share(mContext, new File(fileAbsPath + PNG));
        } else {

            //补充信息dialog
            final PersonInfoEditDialog dialog = new PersonInfoEditDialog(mContext);
            dialog.setInfoCallback(new PersonInfoEditDialog.PersonInfoCallback() {
                @Override
                public void callback(Bundle data) {
                    // Drawing starts only after the dialog hands back person data; until then
                    // nothing is rendered or saved.
                    new DrawerTask(mContext, data, fileAbsPath).execute();
                }
            });
            dialog.show();

        }

    }

    public static void snippetAbrShare(Context mContext, AnalyseResult.SnippetData snippetData) {
        // The cached image path comes from the snippet itself rather than from a data file path.
        if (new File(snippetData.getSharedImgPath()).exists()) {
            //分享
            ECGDataUtils.share(mContext, new File(snippetData.getSharedImgPath()));
        } else {
            new DrawerTask(mContext, snippetData).execute();

        }

    }

    private static final class DrawerTask extends AsyncTask<Void, Integer, Bitmap> {

        private Bundle personInfo;
        /**
         * Held weakly so a running task does not keep the context from being collected; get() may
         * therefore return null once it is gone.
         */
        private WeakReference<Context> mContext;
        private String dataPath;
        //分享信息区分，（存储路劲，任务类别）
        private String imgPath;
        private int channel;//default 0 ==快速测量分享，1==详情中异常分享
        private AnalyseResult.SnippetData snippetData;//当分享异常片段时不为null；

        private final static String TAG = "DrawerTask";

        DrawerTask(Context context, Bundle personInfo, String dataPath) {
            mContext = new WeakReference<>(context);
            this.personInfo = personInfo;
            this.dataPath = dataPath;
            //这里吧返回的文件路劲进行缓存，以便下次不需要重复生成
            imgPath = dataPath + PNG;
            channel = FAST_RECORD;
        }

        DrawerTask(Context context, AnalyseResult.SnippetData snippetData) {
            mContext = new WeakReference<>(context);
            // Starts as an empty Bundle, so when no kin is selected the drawer receives no person
            // fields at all.
            this.personInfo = new Bundle();
            //从使用者获取对应得信息，一些属性我并不能准确得去获取
            KinBindInfo kin = XUser.getCurrentSelectedKin();
            if (kin != null) {
                personInfo.putString("person_name", kin.getFrUserName());
                personInfo.putString("person_age", String.valueOf(kin.getAge()));
                // Gender code 1 maps to 男 (male); any other value, including an unset 0, becomes 女
                // (female).
                personInfo.putString("person_sex", kin.getUserGender() == 1 ? "男" : "女");
                personInfo.putString("person_tel", kin.getUserTel());
            }
            this.snippetData = snippetData;
            //这里吧返回的文件路劲进行缓存，以便下次不需要重复生成
            imgPath = snippetData.getSharedImgPath();
            channel = SNIPPET_ABR;
        }

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext.get());
            progressDialog.show();
        }

        private static final int FAST_RECORD = 0;
        private static final int SNIPPET_ABR = 1;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap;
            FloatList datas = null;
            int bgStart = -1;
            if (channel == FAST_RECORD) {
                datas = ECGDataUtils.parseFastRecordFiles(dataPath);
                try {
                    // The data file's name must be a plain integer start time in seconds; a file
                    // named 3600 draws the window from 3600 to 3630, and any non-numeric name
                    // aborts drawing.
                    bgStart = Integer.parseInt(new File(dataPath).getName());
                } catch (NumberFormatException e) {
                    Logger.e(TAG, e);
                    return null;
                }

            } else if (channel == SNIPPET_ABR) {
                datas = snippetData.getDatas();
                // Takes the second element of the occurrence-time array in milliseconds and cuts
                // it to whole seconds; for example, 125400 ms gives 125.
                bgStart = (int) (snippetData.getAbr().getOccurTime()[1] / 1000);  //秒
                //如果不是片段，那么重现往前面拖15s进行模拟片段
                if (!snippetData.isFrag()) {
                    // For example, 125 becomes 110, so the window runs from 110 to 140 with the
                    // event 15 seconds in.
                    bgStart -= 15;
                }
            }

            // True only when channel matched neither branch, since both branches set bgStart or
            // return early.
            if (datas == null && bgStart == -1) {
                return null;
            }

            try {
                // syncLaunch renders on this background thread; any exception while drawing yields
                // null, so onPostExecute only closes the dialog.
                bitmap = SnippetDrawer.with(mContext.get())
                        .setPersonInfo(personInfo)
                        .setTimeDuration(bgStart, bgStart + 30)
                        .setEcgData(datas, 1.5f)
                        .syncLaunch();

            } catch (Exception e) {
                Logger.e(TAG, e);
                //数值转换的时候可能出现格式错误
                return null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // The dialog is closed first, so it goes away even when drawing failed and bitmap
                // is null.
                if (progressDialog != null) progressDialog.cancel();
                if (bitmap == null) return;
                // Save must come before recycle, since a recycled bitmap's pixels can no longer be
                // written and the share step reads the saved file.
                BitmapUtils.saveBitmapToLocal(bitmap, imgPath, true);
                bitmap.recycle();
                //分享
                ECGDataUtils.share(mContext.get(), new File(imgPath));
            } catch (IOException e) {
                Logger.e(TAG, e);
            }

        }


    }
}
