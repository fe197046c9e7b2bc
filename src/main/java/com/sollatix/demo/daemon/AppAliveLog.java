/*
 * Records one app-alive interval, from a boot time to a last-alive time, as a human-readable line.
 * The line always goes to the logger, and it is appended to a file in the app directory only when
 * storage permission is granted.
 */
package com.sollatix.demo.daemon;

import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppAliveLog {


    public static final String APP_ALIVE_FILE_NAME = "alive_record";

    /**
     * Shared formatter used for both timestamps, each formatted from epoch milliseconds.
     */
    private static SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);



    public static void addRecord( long bootTime,long lastAliveTime){
        String filePath = FileUtils.APP_DIR + APP_ALIVE_FILE_NAME;


        StringBuilder msg = new StringBuilder();
        msg.append("[应用日志]");
        msg.append("心管家运行时间：");
        msg.append(sFormat.format(new Date(bootTime)));
        // Both timestamps appear in the same line, separated by a spaced Chinese "to" marker.
        msg.append(" ").append(" 至 ").append(" ");
        msg.append(sFormat.format(new Date(lastAliveTime)));

        Logger.i("AppAliveLog",msg.toString());
        // A failed write is printed and swallowed, so the caller never sees an exception.
        try {
            if (ZXPermission.isStoragePermissionGranted()) {
                // The final true appends to the file, so the file gathers a history of records.
                FileAccessImpl.getInstance().write(filePath, msg.toString(), true);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
