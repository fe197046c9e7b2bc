/*
 * Prefixes each log text with a "yyyy.MM.dd HH:mm:ss" timestamp and passes it to a file-saving
 * tool. Nothing is written until setDirPath has created that tool, which all later writes share.
 */
package cn.cylatro.foolishframework.log;

import cn.cylatro.foolishframework.Tools.FFSaveDataToFileTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWriter {
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    private static FFSaveDataToFileTool mFFSaveDataToFileTool;
    private static String sDirPath="";
    public static void write(long curTime,String log)
    {
        // Calls made before setDirPath are dropped silently, since no saver exists yet.
        if(mFFSaveDataToFileTool==null)
        {
            return;
        }
        String timeStr=sSimpleDateFormat.format(new Date(curTime));
        mFFSaveDataToFileTool.save(timeStr+" : "+log);
    }

    public static void setDirPath(String dirPath, String fileName) {
        LogWriter.sDirPath = dirPath;
        mFFSaveDataToFileTool=new FFSaveDataToFileTool(dirPath,fileName,true);
    }
}
