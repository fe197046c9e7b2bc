/*
 * Lets a tester browse recorded data folders on the device and rerun analysis or export index text
 * files from them. onCreate fills a first list with the entries of the private user directory.
 * Tapping an entry hides that list and fills a second list with the files under that entry's
 * cache/origin folder; the back key reverses this switch. Tapping a data entry offers a history or
 * real-time rerun, while a long press exports a binary record file from that entry into a text
 * index on a background thread. Both lists use FileAdapter, which shows a name as a date when it
 * parses as epoch seconds.
 */
package com.test.algo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.file.other.OtherFactory;
import com.sollatix.demo.utils.file.other.OtherFileAccess;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.chart.util.AbnormalTypeHolder;
import com.obdero.custom.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AlgoTesterActivity extends Activity implements HistoryReAlgoer.OnDetecCallback {

    private static final String TAG = "AlgoTesterActivity";
    /**
     * Used only from FileAdapter.getView to turn numeric folder names into readable times.
     */
    private SimpleDateFormat mShortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private ListView dataList;
    private FileAdapter dataAdapter;
    /**
     * Backs dataAdapter, and the click handlers index it by list position, so it must stay the
     * same array last passed to dataAdapter.setFiles.
     */
    private File[] dataFiles;
    private FileAdapter deviceAdapter;
    private ListView deviceList;
    /**
     * Backs deviceAdapter and is indexed by position in the device click handler, so it is
     * replaced together with the adapter's array.
     */
    private File[] deviceFiles;
    private String userDir;
    private PercentProgressDialog progressDialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algotest_layout);
        // Kept so the lambdas and the adapter's TextViews can reach the activity without
        // qualifying this.
        context = this;
        userDir = FileUtils.getPrivateUserDir();
        Logger.d(TAG, "onCreate: userDir = " + userDir);
        deviceAdapter = new FileAdapter();
        deviceList = findViewById(R.id.deviceList);
        // deviceAdapter must already exist here because showDeviceList hands it the listing.
        showDeviceList(userDir);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            deviceList.setVisibility(View.GONE);
            dataList.setVisibility(View.VISIBLE);
            File file = deviceFiles[position];
            // The data list always reads the cache/origin subfolder of the chosen device entry, so
            // entries without that folder show an empty list.
            showDataList(file.getAbsolutePath() + "/cache/origin/");
        });
        // dataList is assigned after the device click listener is installed, which works because
        // that listener only reads it when a later click happens.
        dataList = findViewById(R.id.list);
        dataAdapter = new FileAdapter();
        dataList.setAdapter(dataAdapter);
        dataList.setOnItemClickListener((parent, view, position, id) -> {
            File file = dataFiles[position];
            new QMUIDialog.CheckableDialogBuilder(AlgoTesterActivity.this)
                    .addItems(new CharSequence[]{"历史", "实时"}, (dialog, which) -> {
                        dialog.cancel();
                        if (which == 0) {
                            HistoryReAlgoer.newInstance(file.getAbsolutePath(), AlgoTesterActivity.this).startTest();
                        } else if (which == 1) {
                            RealTimeReAlgoer.newInstance(file.getAbsolutePath()).startTest();
                        }
                    })
                    .create()
                    .show();

        });
        // Choices map to exports: 0 writes the annotation index, 1 the primary noise index and 2
        // the secondary noise index, all into the tapped folder.
        dataList.setOnItemLongClickListener((parent, view, position, id) -> {
            new QMUIDialog.CheckableDialogBuilder(AlgoTesterActivity.this)
                    .addItems(new CharSequence[]{"心搏", "噪音", "二级噪音"}, (dialog, which) -> {
                        dialog.cancel();
                        ToastUtils.makeText(context, "开始文件解析", Toast.LENGTH_SHORT).show();
                        if (which == 0) {
                            readAnnotation(dataFiles[position].getAbsolutePath());
                        }else if (which == 1) {
                            readNoise(dataFiles[position].getAbsolutePath(),false);
                        }else if (which == 2) {
                            readNoise(dataFiles[position].getAbsolutePath(),true);
                        }
                    })
                    .create()
                    .show();
            // Returning true consumes the long press, so the tap dialog above is not also shown.
            return true;
        });
    }

    /**
     * Runs on its own thread: opens other_noises (or other_noise_secondary when second is true) in
     * dir and appends one text line per record to noiseIndex.txt (or secondNoiseIndex.txt) in the
     * same dir. Each readFile(1) call yields one record and a null result ends the loop. An
     * IOException stops the export and is only printed.
     */
    private void readNoise(final String dir, boolean second) {
        new Thread(() -> {
            OtherFileAccess access = OtherFactory.newNoiseInstance();
            try {
                Log.d(TAG, "run: dir = " + dir);
                boolean result = access.openFile(dir + "/" + (!second ? "other_noises" : "other_noise_secondary"));
                File file = FileUtils.createFile(!second ? "noiseIndex.txt" : "secondNoiseIndex.txt", dir);
                Log.d(TAG, "run: file = " + file.getAbsolutePath() + ",result = " + result);
                while (true) {
                    byte[] bytes = access.readFile(1);
                    if (bytes == null) {
                        Log.w(TAG, "maybe finish");
                        Log.d(TAG, "run: finish = " + file.getAbsolutePath());
                        break;
                    }
                    // Bytes 0 to 3 hold the sample index and bytes 4 to 7 the noise value; a
                    // record decoding to 1200 and 3 appends the line "1200 3".
                    int index = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 0, 4));
                    int noise = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 4, 8));
                    FileAccessImpl.getInstance().write(file.getAbsolutePath(), index + " " + noise + "\n", true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Same thread-and-loop pattern as readNoise, reading other_annotation into
     * annotationIndex.txt, but each line also carries the type's description and the gap from the
     * previous index.
     */
    private void readAnnotation(final String dir) {
        new Thread(() -> {
            OtherFileAccess access = OtherFactory.newAnnotationInstance("5.6.1");
            try {
                Log.d(TAG, "run: dir = " + dir);
                boolean result = access.openFile(dir + "/" + "other_annotation");
                File file = FileUtils.createFile("annotationIndex.txt", dir);
                Log.d(TAG, "run: file = " + file.getAbsolutePath() + ",result = " + result);
                // Starts at 0, so the first line's gap equals its own index; indices 250 then 480
                // give gaps 250 and 230.
                int lastIndex = 0;
                while (true) {
                    byte[] bytes = access.readFile(1);
                    if (bytes == null) {
                        Log.w(TAG, "maybe finish");
                        Log.d(TAG, "run: finish = " + file.getAbsolutePath());
                        break;
                    }
                    int index = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 0, 4));
                    // The type occupies only bytes 4 and 5, unlike the four-byte values in the
                    // noise records.
                    int type = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 4, 6));
                    String typeStr = AbnormalTypeHolder.getTypeDescribe(type);
                    FileAccessImpl.getInstance().write(file.getAbsolutePath(), index + "  " + type + "  " + typeStr + " " + (index - lastIndex) + "\n", true);
                    lastIndex = index;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }).start();
    }

    private void showDeviceList(String userDir) {
        deviceFiles = null;
        // Every entry except one named exactly "1111111111" is listed.
        deviceFiles = new File(userDir).listFiles((dir, name) -> {
            boolean isTestFile = name.equals("1111111111");
            return !isTestFile;
        });
        // listFiles returns null when the path is not a readable directory; an empty array keeps
        // getCount and the click handlers working.
        if (deviceFiles == null) {
            deviceFiles = new File[0];
        }
        deviceAdapter.setFiles(deviceFiles);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The argument here is the cache/origin folder of a device entry, and every entry in it is
     * listed unfiltered.
     */
    private void showDataList(String userDir) {
        dataFiles = null;
        dataFiles = new File(userDir).listFiles();
        if (dataFiles == null) {
            dataFiles = new File[0];
        }
        dataAdapter.setFiles(dataFiles);
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The device list's visibility tells which level is showing: from the device level the
        // activity closes, from the data level it returns to devices.
        if (deviceList.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            deviceList.setVisibility(View.VISIBLE);
            dataList.setVisibility(View.GONE);
        }
    }

    /**
     * Called on HistoryReAlgoer's worker thread, so any UI work added here has to be posted to the
     * main thread.
     */
    @Override
    public void onProgress(final int sumCount, final int detecedCount) {
    }

    @Override
    public void onAlgComplete(int avgBpm, int sumCount) {

    }

    /**
     * Holds the array it is given by reference and builds a new full-width, 150-pixel-high
     * TextView for every row without reusing convertView.
     */
    private class FileAdapter extends BaseAdapter {
        private File[] files;

        public FileAdapter() {
            files = new File[0];
        }

        public void setFiles(File[] files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, 150));
            try {
                // The name is taken as seconds since the epoch and scaled to milliseconds, so "60"
                // becomes 60000; a non-numeric name throws and falls through to showing the raw
                // name.
                long startTime = Long.parseLong(files[position].getName()) * 1000;
                textView.setText(mShortDateFormat.format(new Date(startTime)));
            } catch (Exception e) {
                textView.setText(files[position].getName());
            }
            return textView;
        }
    }
}
