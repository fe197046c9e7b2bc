/*
 * Builds and manages the app's on-disk layout. initAppDir must run first to fill APP_DIR and the
 * roots derived from it. The path getters then build locations as APP_DIR plus a user segment (the
 * local user's tel, or the selected kin's tel), often a device serial, and a fixed subdirectory
 * name. Most getters that return a directory create it through createDirectory, which also asks
 * MediaScannerConnection to scan any path it newly makes. The remaining helpers copy, move,
 * rename, delete, size and list files, read a JSON array from an other_data file, and supply
 * listing filters and a sort order.
 */
package com.sollatix.demo.utils.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.flavors.utils.FlavorFileUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mars.xlogger.XLogger;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.entity.KinBindInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Root of every path here, set only by initAppDir; until then it is null, and string
     * concatenation would make derived paths begin with the text "null".
     */
    public static String APP_DIR;

    public static String DISK_CACHE;

    public static String UPGRADE_CACHE;

    public static String LOCAL_DBFILE_PATH;

    /**
     * Prefix shared by the auxiliary data file names below; filterOther selects files by this
     * text, so changing it changes what that filter returns.
     */
    public static final String OTHER_ = "other_";
    public static final String OTHER_DATA = OTHER_ + "data";
    public static final String OTHER_QTC = OTHER_ + "QTc";
    public static final String OTHER_NOISES = OTHER_ + "noises";
    public static final String OTHER_NOISES_SECOND = OTHER_ + "noise_secondary";
    public static final String OTHER_WEAKSIGNAL = OTHER_ + "weakSignal";
    public static final String OTHER_BPM = OTHER_ + "bpm";
    public static final String OTHER_AFVF = OTHER_ + "afvf";
    public static final String OTHER_FRAGS = OTHER_ + "frags";
    public static final String OTHER_FRAGS_SPEC = OTHER_FRAGS + "_spec";
    public static final String OTHER_MAXMINBPM = OTHER_ + "maxMinBpm";//最大最小心率
    public static final String OTHER_MAXMINBPM_BACKUP = OTHER_ + "maxMinBpmBackup";//最大最小心率 备份
    public static final String OTHER_VERSION = OTHER_ + "version";//数据回传格式
    public static final String OTHER_ANNOTATION = OTHER_ + "annotation";//数据回传 注释文件
    /**
     * 匹配模版信息存储文本
     */
    public static final String OTHER_TEMPLATE_DATA = OTHER_ + "match_data";

    /**
     * 图片存储文件夹
     */

    public static final String SNIPPET_IMG = "snippetImg";



    /**
     * The derived roots are joined without adding a separator, so the value from
     * FlavorFileUtils.initAppDir must end with one; e.g. "/x/app/" gives DISK_CACHE
     * "/x/app/diskCache/" and LOCAL_DBFILE_PATH "/x/app/.db/download.db".
     */
    public static void initAppDir(Context context) {
        APP_DIR = FlavorFileUtils.initAppDir(context);
        LOCAL_DBFILE_PATH = APP_DIR + ".db/download.db";
        DISK_CACHE = APP_DIR + "diskCache/";
        UPGRADE_CACHE = APP_DIR + "upgrade/";
    }

    /**
     * Call after initAppDir. createFile also makes the missing .db/ parent before the database
     * file. Any exception is logged and swallowed, so callers get no failure signal; synchronized
     * serializes concurrent calls.
     */
    public synchronized static void createDirFile(Context context) {
        try {
            createDirectory(APP_DIR);
            createDirectory(DISK_CACHE);
            createDirectory(UPGRADE_CACHE);
            createFile(LOCAL_DBFILE_PATH);
        } catch (Exception e) {
            Logger.e(TAG, "initDirFile() error: ", e);
        }
    }

    public static boolean isSDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Example: version "2.1" yields UPGRADE_CACHE + "sollatix_2.1.apk"; the file itself is not
     * checked or created.
     */
    public static String getUpgradePckFileByVersion(String version) {
        return getUpgradePckFileByName("sollatix_" + version + ".apk");
    }

    public static String getUpgradePckFileByName(String fileName) {
        return UPGRADE_CACHE + fileName;
    }

    /**
     * A null or empty path returns false before any File is built.
     */
    public static boolean isExists(final String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }
        File file = new File(absPath);
        return file.exists();
    }

    public static File getAppDirFile() {
        return new File(APP_DIR);
    }

    /**
     * Recreates the cache directory on each call if it was removed, so callers always receive an
     * existing directory when mkdirs succeeds.
     */
    public static File getDiskCacheDir() {
        createDirectory(DISK_CACHE);
        return new File(DISK_CACHE);
    }

    /**
     * Without a stored local user the tel segment falls back to a fixed string, so data written
     * with no user shares one directory.
     */
    public static String getPrivateUserDir() {
        User user = XUser.getLocalUser(AppContext.mAppContext);
        String tel = null == user ? "00000000000" : user.getUserTel();
        return APP_DIR + tel + "/";
    }

    /**
     * Same APP_DIR/tel/ shape as getPrivateUserDir, but the tel comes from the selected kin
     * instead of the local user.
     */
    public static String getCurrentSelectedKinUserDir() {
        KinBindInfo currentSelectedKin = com.sollatix.demo.utils.XUser.getCurrentSelectedKin();
        return APP_DIR + currentSelectedKin.getUserTel() + "/";
    }

    /**
     * 获取私人目录
     *
     * @return
     */
    public static String getPrivateUserDirWithDeviceSn() {
        // The fallbacks apply independently: no user gives both the fixed tel and the fixed
        // serial, while a user with no bound BleDevice keeps the real tel with the fixed serial.
        // The result, APP_DIR + tel + "/" + sn + "/", is the base for the object, raw data, temp
        // history and PDF paths.
        User user = XUser.getLocalUser(AppContext.mAppContext);
        String tel;
        String deviceSn;
        if (null == user) {
            tel = "00000000000";
            deviceSn = "1111111111";
        } else {
            tel = user.getUserTel();
            BleDevice device = user.getBleDevice();
            deviceSn = null == device ? "1111111111" : device.getSn();
        }
        return APP_DIR + tel + "/" + deviceSn + "/";
    }

    /**
     * Relative to the per-device directory; the three getters below prepend it, and none of them
     * creates the objects/ folder.
     */
    public static final String BEYONDBDAC_ABS_PATH = "objects/download_beyondBDAC.dat";
    public static final String BEYONDBDAC_VERSION_ABS_PATH = "objects/bdac_version.dat";
    public static final String ECGFILTER_ABS_PATH = "objects/download_ecgFilter.dat";


    public static String getObjectBeyondBDACPath() {
        return FileUtils.getPrivateUserDirWithDeviceSn() + FileUtils.BEYONDBDAC_ABS_PATH;
    }

    public static String getObjectECGFilterPath() {
        return FileUtils.getPrivateUserDirWithDeviceSn() + FileUtils.ECGFILTER_ABS_PATH;
    }

    public static String getObjectBeyondBDACVersionPath() {
        return FileUtils.getPrivateUserDirWithDeviceSn() + FileUtils.BEYONDBDAC_VERSION_ABS_PATH;
    }

    //---------------------------------------------------------------------------
    public static final String DOWNLOAD_OBJECTS = "objects/";

    /**
     * Creates rawdata/ under the per-device directory on each call before returning its path.
     */
    public static String getPrivateBleRawDataDirectory() {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn();
        String dir = childPrivateDirPath + FileUtils.BLEDATA_RAW;
        createDirectory(dir);
        return dir;
    }
    //---------------------------------------------------------------------------
    //获取私人目录

    /**
     * @param deviceSn 设备ID
     * @return
     */
    public static String getPrivateUserDirWithDeviceSn(String deviceSn) {
        // Unlike the no-argument overload, the serial comes from the caller, and only a null
        // serial is replaced by the fixed one.
        User user = XUser.getLocalUser(AppContext.mAppContext);
        String tel = null == user ? "00000000000" : user.getUserTel();
        if (null == deviceSn) {
            deviceSn = "1111111111";
        }
        return APP_DIR + tel + "/" + deviceSn + "/";
    }

    //---------------------------------------------------------------------------
    //源数据存储目录路径
    public static final String ECGDATA_ORIGIN_DIR = "origin";
    /**
     * 外设蓝牙数据存储目录
     */
    public static final String ECGDATA_PERIPHERAL_FILES_DIR = "peripheral/";

    public static final String ECGDATA_PART_FILES_DIR = "part/";

    /**
     * 在客户端云端缓存的目录
     */
    public static final String ECGDATA_CACHE_DIR = "cache";

    /**
     * Resolves to "cache/origin/"; the slash is added here because ECGDATA_CACHE_DIR has none.
     */
    public static final String ECGDATA_CACHE_ORIGIN_DIR = ECGDATA_CACHE_DIR + "/origin/";

    public static final String ECGDATA_CACHE_ZIP_DIR = ECGDATA_CACHE_DIR + "/zip/";
    //云端历史数据存储目录
    public static final String ECGDATA_SERVER_TEMP_DIR = "cloudtemp/";

    public static String getTempECGHisortDirFile() {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn();
        String dir = childPrivateDirPath + ECGDATA_SERVER_TEMP_DIR;
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * Example: sn "A1", timestamp "123" gives APP_DIR/tel/A1/peripheral/123/, created before it is
     * returned.
     */
    public static String getEcgdataPeripheralOriginalDir(String deviceSn, String originalTimestamp) {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn(deviceSn);
        final String originDir = childPrivateDirPath + ECGDATA_PERIPHERAL_FILES_DIR + originalTimestamp + "/";
        createDirectory(originDir);
        return originDir;
    }

    /**
     * Only peripheral/ is created; the returned File is not, and it names the same location that
     * getEcgdataPeripheralOriginalDir creates for the same timestamp, since File drops the
     * trailing slash.
     */
    public static File getEcgdataPeripheralZipFilePath(String deviceSn, String originalTimestamp) {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn(deviceSn);
        final String dir = childPrivateDirPath + ECGDATA_PERIPHERAL_FILES_DIR;
        createDirectory(dir);
        String zipFilePath = dir + originalTimestamp;
        return new File(zipFilePath);
    }

    public static String getEcgdataCacheOriginalDir(String deviceSn, String originalTimestamp) {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn(deviceSn);
        final String originDir = childPrivateDirPath + ECGDATA_CACHE_ORIGIN_DIR + originalTimestamp + "/";
        createDirectory(originDir);
        return originDir;
    }
    /**
     * Takes the tel from the selected kin rather than the local user and uses deviceSn as given,
     * with no null fallback.
     */
    public static String getEcgdataCacheOriginalDirWithCurrentKin(String deviceSn, String originalTimestamp) {
        KinBindInfo bindInfo = XUser.getCurrentSelectedKin();
        final String originDir = APP_DIR + bindInfo.getUserTel()+ "/" + deviceSn+"/"
                + ECGDATA_CACHE_ORIGIN_DIR + originalTimestamp + "/";
        createDirectory(originDir);
        return originDir;
    }

    /**
     * As with the peripheral variant, only the zip/ parent is created and the returned File is
     * left for the caller to write.
     */
    public static File getEcgdataCacheZipFilePath(String deviceSn, String originalTimestamp) {
        String childPrivateDirPath = getPrivateUserDirWithDeviceSn(deviceSn);
        final String dir = childPrivateDirPath + ECGDATA_CACHE_ZIP_DIR;
        createDirectory(dir);
        String zipFilePath = dir + originalTimestamp;
        return new File(zipFilePath);
    }


    //---------------------------------------------------------------------------
    public static String createNewDir(String dir, long userId, String deviceUUID) {
        // Keyed by a numeric userId rather than a tel, so it addresses a different tree from the
        // tel-based getters; the mkdirs result is ignored and no media scan is requested.
        String newDirPath = APP_DIR + userId + "/" + deviceUUID + "/";
        File file = new File(newDirPath + dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns true for any existing path, even a regular file. Only newly created paths go to
     * MediaScannerConnection, with no MIME types or callback.
     */
    public static boolean createDirectory(final String absPath) {
        final File dir = new File(absPath);
        if (dir.exists()) {
            return true;
        }

        boolean ret = dir.mkdirs();
        if (ret) {
            MediaScannerConnection.scanFile(AppContext.mAppContext, new String[] { absPath }, null, null);
        }
        return ret;
    }

    public static File createFile(final String filename, final String absdir) throws IOException {
        // Adds a slash only when absdir lacks one; an empty absdir makes charAt throw
        // StringIndexOutOfBoundsException.
        if (absdir.charAt(absdir.length() - 1) == '/') {
            return createFile(absdir + filename);
        }
        return createFile(absdir + "/" + filename);
    }

    /**
     * Same joining rule as createFile(filename, absdir) but touches no disk.
     */
    public static String filePath(final String name, final String absdir) {
        if (absdir.charAt(absdir.length() - 1) == '/') {
            return absdir + name;
        }
        return absdir + "/" + name;
    }

    /**
     * An existing file is returned as is. Otherwise the parent (text before the last '/') is
     * created first, then the file; a path with no '/' makes substring(0, -1) throw. Returns null
     * rather than throwing when createNewFile reports false.
     */
    public static File createFile(final String absPath) throws IOException {
        File file = new File(absPath);
        if (file.exists()) {
            return file;
        }

        FileUtils.createDirectory(absPath.substring(0, absPath.lastIndexOf("/")));

        if (file.createNewFile()) {
            MediaScannerConnection.scanFile(AppContext.mAppContext, new String[] { absPath }, null, null);
            return file;
        }
        return null;
    }

    /**
     * 删除指定绝对路径下的文件
     *
     * @param absPath
     */
    public static boolean deleteFile(final String absPath) {
        // Logs every request, including null or empty paths that are then rejected.
        Logger.v(TAG, "deleteFile: absPath = " + absPath);
        if (!TextUtils.isEmpty(absPath)) {
            return deleteFile(new File(absPath));
        }
        return false;
    }

    /**
     * 删除指定绝对路径下的文件
     *
     * @param absPath
     */
    public static boolean deleteFile(final String absPath, boolean isRename) {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }

        // Renames to name + "_temp" in the same folder and deletes that, freeing the original name
        // immediately; e.g. /d/a.bin becomes /d/a.bin_temp, then is removed. If the rename fails,
        // reFileName reports it and returns null, and the original path is deleted instead.
        if (isRename) {
            File file = new File(absPath);
            if (!file.exists()) {
                return false;
            }
            String newName = file.getName() + "_temp";
            String copyAbsPath = FileUtils.reFileName(absPath, newName);
            if (TextUtils.isEmpty(copyAbsPath)) {
                return deleteFile(absPath);
            } else {
                return deleteFile(copyAbsPath);
            }
        }

        return deleteFile(absPath);
    }

    /**
     * Depth-first: children are removed before their directory because File.delete fails on a
     * non-empty directory. Only the top-level delete sets the result, so a child that stays behind
     * keeps its directory and yields false.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] dirFiles = file.listFiles();
                if (dirFiles != null && dirFiles.length > 0) {
                    for (File child : dirFiles) {
                        deleteFile(child);
                    }
                }
                result = file.delete();
            } else if (file.isFile()) {
                // Files that XLogger.isTodayLogFile accepts are kept unless their name ends with
                // .zip; every other file is deleted.
                if (XLogger.isTodayLogFile(file)) {
                    /** 当前日志文件 当压缩压缩包的时候进行删除 **/
                    if (file.getName().endsWith(".zip")) {
                        result = file.delete();
                    }
                } else {
                    /** 非当前日志文件 直接删除 **/
                    result = file.delete();
                }
            }
        }
        return result;
    }

    /**
     * 复制文件
     *
     * @param srcAbsPath 来源文件路径
     * @param destAbsPath 目的文件路径
     * @throws IOException 异常
     */
    public static void copyAndReplaceIfExist(String srcAbsPath, String destAbsPath) throws IOException {
        // The destination is opened only after the source opens, so a missing source leaves it
        // untouched; an existing destination is truncated and overwritten. The nested finally
        // blocks close out before in.
        InputStream in = new FileInputStream(srcAbsPath);
        try {
            OutputStream out = new FileOutputStream(destAbsPath);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 剪切文件机制
     *
     * @param originPth 来源路径
     * @param destPath 目的路径
     * @throws Exception 捕获异常
     */
    public static boolean shearFile(String originPth, String destPath) throws Exception {
        // Moves by copy then delete. A missing source or a directory returns true with nothing
        // done; otherwise the result is whether the source was deleted after copying. If copying
        // throws, finally closes whichever streams were opened and the exception propagates.
        File originFile = new File(originPth);
        if (originFile.exists()) {
            if (!originFile.isDirectory()) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(originFile);
                    os = new FileOutputStream(destPath);
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.close();
                    is.close();
                    return originFile.delete();
                } finally {
                    if (null != os) {
                        os.close();
                    }
                    if (null != is) {
                        is.close();
                    }
                }
            }
        }
        return true;
    }

    public static long getFileSize(String absPath) {
        return getFileSize(new File(absPath));
    }

    /**
     * Directories and missing files both give 0; getFolderSize gives a recursive total.
     */
    public static long getFileSize(File file) {
        long fileSize = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                return 0;
            } else {
                fileSize  = file.length();
            }
        }
        return fileSize;
    }

    public static long getFolderSize(String absPath) {
        return getFolderSize(new File(absPath));
    }

    /**
     * Recursively sums file lengths; e.g. files of 10 and 5 bytes plus a subfolder holding 3 bytes
     * give 18. Directory entries add nothing themselves, and an unreadable listing counts as
     * empty.
     */
    public static long getFolderSize(File file) {
        long folderSize = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.length();
            }

            if (file.isDirectory()) {
                File[] dirFiles = file.listFiles();
                if (dirFiles != null && dirFiles.length > 0) {
                    for (File child : dirFiles) {
                        folderSize += getFolderSize(child);
                    }
                }
            }
        }
        return folderSize;
    }

    /**
     * newFileName is a bare name resolved in the old file's folder. Missing arguments or a missing
     * file return null quietly; only a failed renameTo is reported to CrashReport, tagged with
     * BLEProcessHelper's account info.
     */
    public static String reFileName(final String oldFilePath, final String newFileName) {
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFileName)) {
            Logger.e(TAG, "setFileNewName: parameter null.");
            return null;
        }
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            return null;
        }
        File newFile = new File(oldFile.getParentFile(), newFileName);
        if (oldFile.renameTo(newFile)) {
            return newFile.getAbsolutePath();
        }
        //重命名失败时上报异常
        CrashReport.postCatchedException(new ReNameException(BLEProcessHelper.getAccountInfo() + "重命名失败:oldPath = " + oldFilePath + ",newName = " + newFileName));
        return null;
    }

    /**
     * 重命名，两个参数均为绝对路径
     *
     * @param oldFilePath
     * @param newFilePath
     * @return
     */
    public static String reAbsFileName(final String oldFilePath, final String newFilePath) {
        // Unlike reFileName, the target is a full path, so the file can move to another folder; a
        // failed rename returns null without any report.
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
            Logger.e(TAG, "setFileNewName: parameter null.");
            return null;
        }

        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            Logger.w(TAG, "reAbsFileName: oldfile 不存在.");
            return null;
        }

        File newFile = new File(newFilePath);
        if (oldFile.renameTo(newFile)) {
            return newFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * readpath is a directory, and the file read is readpath/other_data. A missing file, empty
     * content or unparseable JSON returns null, while IOException from opening or reading
     * propagates. Bytes are decoded with the platform default charset.
     */
    public static JSONArray readFileToJson(String readpath) throws IOException {
        JSONArray ja = null;
        File file = new File(readpath, OTHER_DATA);
        if (!file.exists()) {
            return null;
        }
        InputStream inputStream = new FileInputStream(file);
        try {
            int count = inputStream.available();
            byte[] buffer = new byte[count];
            int len = inputStream.read(buffer);
            Logger.v(TAG,"readFileToJson called():count = " + count + ",len = " + len + ",readpath = " + readpath);
            //文件内容为空时直接返回，避免JSONArray解析异常
            String fileStr = new String(buffer);
            if (TextUtils.isEmpty(fileStr)) {
                return null;
            }
            ja = new JSONArray(fileStr);
            Logger.v(TAG, "readFileToJson: ja = " + ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, e);
            return null;
        } finally {
            inputStream.close();
        }
        return ja;
    }

    /**
     * Keeps entries whose whole name passes StringUtils.isDigit.
     */
    public static FilenameFilter filter() {
        return (dir, name) -> StringUtils.isDigit(name);
    }

    /**
     * Matches other_ anywhere in the name and excludes only the exact name other_version; e.g.
     * other_bpm passes and other_version does not.
     */
    public static FilenameFilter filterOther() {
        return (dir, name) -> !name.equals(FileUtils.OTHER_VERSION) && name.contains(FileUtils.OTHER_);
    }

    /**
     * Substring match, so the marker may sit anywhere in the name, not only at the end.
     */
    public static FilenameFilter filterEnd_filtered() {
        return (dir, name) -> name.contains("_filtered");
    }

    /**
     * Directories sort before files, then by String.compareTo, which is case-sensitive; e.g.
     * [b.txt, dirA, a.txt] becomes [dirA, a.txt, b.txt].
     */
    public static Comparator<File> comparator() {
        return (f1, f2) -> {
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            }
            if (f1.isFile() && f2.isDirectory()) {
                return 1;
            }
            return f1.getName().compareTo(f2.getName());
        };
    }

    /**
     * Gives rename failures a distinct exception type in CrashReport's caught-exception reports.
     */
    private static final class ReNameException extends Exception {
        public ReNameException(final String message) {
            super(message);
        }
    }

    // ----------------------
    //PDF报告都存在这个目录下面
    public static final String pdfReport = "pdfReport/";
    /**
     * False when getPdfFilePath yields an empty path (entity has no PDF path) or the file is
     * absent.
     */
    public static boolean isPdfFileExist(ReportEntity report) {
        String pdfFilePath = getPdfFilePath(report);
        if (TextUtils.isEmpty(pdfFilePath)) {
            return false;
        }
        File pdfFile = new File(pdfFilePath);
        if (!pdfFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the last segment of the entity's path and prefixes the report date cut at its last
     * space; e.g. date "D T" with path "x/r.pdf" gives .../pdfReport/D-r.pdf. A date with no space
     * makes substring(0, -1) throw.
     */
    public static String getPdfFilePath(ReportEntity report) {
        String entityPdfFilePath = report.getPdfFilePath();
        if (TextUtils.isEmpty(entityPdfFilePath)) {
            return "";
        }
        String getPdfFileName = entityPdfFilePath.substring(entityPdfFilePath.lastIndexOf("/") + 1, entityPdfFilePath.length());
        String reportDate = report.getReportDate();
        reportDate = reportDate.substring(0, reportDate.lastIndexOf(" "));
        getPdfFileName = reportDate + "-" + getPdfFileName;
        String pdfFilePath = getPrivateUserDirWithDeviceSn() + pdfReport + getPdfFileName;
        return pdfFilePath;
    }

    /**
     * Returns the path only; the directory is not created here.
     */
    public static String getPdfReportDirPath() {
        return getPrivateUserDirWithDeviceSn() + pdfReport;
    }

    public static final String BLEDATA_RAW = "rawdata/";


    /**
     * 诊断报告分析字段名
     */
    public static final String ARRANGE_FILENAME = "fileName";
    public static final String ARRANGE_BPM = "bpm";
    public static final String ARRANGE_dataNumber = "endIndex";
    public static final String NOISE_RATE = "noiseRate";


    /**
     * 返回文件指定路径下是否存在指定文件
     *
     * @param absPath    指定绝对路径
     * @param filterWord 指定文件
     * @return
     */
    public static boolean containFileInDir(final String absPath, final String filterWord) {
        // Requires an existing directory and an exact, non-empty name; a null listing counts as
        // not found.
        File dirFile = new File(absPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            if (TextUtils.isEmpty(filterWord)) {
                return false;
            }

            File[] files = dirFile.listFiles((dir, name) -> name.equals(filterWord));
            return null == files || files.length <= 0 ? false : true;
        }

        return false;
    }

    /**
     * Substring match on names, so a timestamp also matches longer names containing it. Returns
     * null when absPath is not an existing directory.
     */
    public static File[] getFileByTimeStamp(String absPath, final String timeStamp) {
        File dirFile = new File(absPath);
        File[] files = null;
        if (dirFile.exists() && dirFile.isDirectory()) {
            files = dirFile.listFiles((dir, name) -> name.contains(timeStamp));
        }
        return files;
    }

    /**
     * Logger.DIR_SEP supplies the trailing separator so callers can append file names directly.
     */
    public static String getLogsDir() {
        return APP_DIR + "logs" + Logger.DIR_SEP;
    }

}
