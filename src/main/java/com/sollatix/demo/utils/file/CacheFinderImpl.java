/*
 * Manages the app's ECG segment cache on disk: it finds cache and origin directories through the
 * MediaStore file table, measures and trims them, and reloads a segment's sample files, unzipping
 * them again when the directory is empty. Trimming works from segment records in
 * LocalECGSegmentDataSQLManger ordered by access_date, so the database decides which directories
 * go first, while the MediaStore lookups only supply paths to measure or count. Each load notifies
 * FileCacheSizeObserver, registered in the constructor, with the value 1.
 */
package com.sollatix.demo.utils.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sollatix.demo.cache.FileCacheSizeObserver;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.common.DBColums;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.proxy.ZipFileReaderProxy;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.IFiles.ICacheFinder;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.utils.Validate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import net.lingala.zip4j.exception.ZipException;

public class CacheFinderImpl extends Observable implements ICacheFinder{

    private static final String TAG = "CacheFinderImpl";
    /*原始数据的限制量 ， 6000个*/
    public static final int CACHE_ORIGIN_FILE_COUNT = 6000;
    /*单次删除原始数据量  1500*/
    public static final int DELETE_COUNT_ONETIME = 1500;
    public static final long CACHE_ORIGIN_SIZE = 188743680L;//180M

    public LocalECGSegmentDataSQLManger mManager;

    /**
     * Registers the shared size observer before notifyOrigin can run, so every later load reaches
     * it; the manager singleton is kept for the trim methods, while clearCache and
     * loadCacheSegmentFile fetch the singleton again.
     */
    public CacheFinderImpl() {
        //观察者
        addObserver(FileCacheSizeObserver.getInstance());
        mManager = LocalECGSegmentDataSQLManger.getInstance();
    }

    @Override
    public List<String> obtainCacheDir(Context context) {
        // Selects each MediaStore path that starts with FileUtils.APP_DIR and ends in cache, with
        // any text between; the result is null when the resolver returns no cursor.
        return obtain(context,MediaStore.Files.FileColumns.DATA + " like ?",new String[]{ FileUtils.APP_DIR + "%" + "cache"});
    }

    @Override
    public long obtainCacheSize(Context context, List<String> list) {
        // A null or empty list means measure everything the lookup finds; if that also yields
        // nothing the size is 0.
        if(list == null || list.size() == 0){
            list = obtainCacheDir(context);
        }
        long size = 0L;
        if(list == null || list.size() == 0) return size;
        for (String path : list) {
            size += FileUtils.getFolderSize(path);
        }
        return size;
    }

    @Override
    public void deleteCacheOriginFileWhenOutCount(Context context) {
        Logger.d(TAG, "deleteCacheOriginFileWhenOutCount() called with...");
        // Same lookup as obtainCacheDir, but for paths ending in origin.
        List<String> list = obtain(context, MediaStore.Files.FileColumns.DATA + " like ?", new String[]{FileUtils.APP_DIR + "%" + "origin"});
        if(list == null || list.size() <= 0){//若为空直接返回
            return;
        }
        //文件次数计算
        int count = 0, deleteCount = 0;
        // Counts files two levels down: each origin directory holds subdirectories, and only the
        // filtered files inside those subdirectories are counted, not the subdirectories
        // themselves.
        for (String cacheOriginPath : list) {
            File cacheOriginFile = new File(cacheOriginPath);
            if(cacheOriginFile.exists() && cacheOriginFile.isDirectory()){
                File[] oFiles = cacheOriginFile.listFiles(FileUtils.filter());
                if(oFiles != null && oFiles.length > 0)
                for (File oFs : oFiles) {
                    File[] fileList = oFs.listFiles(FileUtils.filter());
                    if(fileList != null){
                        count += fileList.length;
                    }
                }
            }
        }
        Logger.d(TAG, "deleteCacheOriginFileWhenOutCount: count = " + count + ",CACHE_ORIGIN_FILE_COUNT = " + CACHE_ORIGIN_FILE_COUNT);
        if(count > CACHE_ORIGIN_FILE_COUNT){//超限
            // Over the limit, records are walked oldest access first and each one's whole cache
            // origin directory is removed after its direct entries are added to deleteCount. With
            // 500 files per directory, the third deletion reaches 1500 and the method returns, so
            // one pass can exceed DELETE_COUNT_ONETIME by less than one directory's worth.
            List<ECGSegmentData> ecgs = mManager.query(null, null, "access_date asc", null);//按时间顺序
            for (ECGSegmentData data : ecgs) {
                File cacheOFile = new File(data.getCacheOriginDir());
                // Records whose directory is already gone add nothing and do not stop the walk.
                if(cacheOFile.isDirectory()) {
                    File[] cacheFiles = cacheOFile.listFiles();
                    if(cacheFiles != null) deleteCount += cacheFiles.length;
                    FileUtils.deleteFile(cacheOFile);
                    if(deleteCount >= DELETE_COUNT_ONETIME) return;
                }
            }
        }
    }

    @Override
    public void deleteCacheFileWhenOutLimit(Context context) {
        Logger.d(TAG, "deleteCacheFileWhenOutLimit() called with ...");
        //获取文件大小
        long cacheSize = obtainCacheSize(context,obtainCacheDir(context));
        // Trimming starts only when the measured total exceeds this ceiling and aims at four
        // fifths of it; a 200 MB ceiling gives a 160 MB target.
        long limit = SpCacheManager.getCacheSizeCeiling(context);//获取最大峰值
        User localUser = XUser.getLocalUser(context);
        if(cacheSize > limit){
            long deleteToSize = limit * 4 / 5 ;//将至80%大小
            //优先删除属于其他账号的文件
            long deleteSize = delete("user_id not like ?",new String[]{"%" + localUser.getUserId() + "%"},cacheSize,deleteToSize);
            if(deleteSize == -1) return;//说明已经删除足够数量
            // delete works on its own copy of the total, so the amount it reports is subtracted
            // here and the next pass starts from the remaining size.
            cacheSize -= deleteSize;
            //保护数据，不删除当前用户且是主要设备的文件
            BleDevice bleDevice = localUser.getBleDevice();
            // Without a bound device every remaining segment of the local user is eligible; with
            // one, segments from other devices go first and those of the bound device last.
            if(bleDevice == null){
                delete("user_id=?",new String[]{String.valueOf(localUser.getUserId())},cacheSize,deleteToSize);
            }else {
                deleteSize = delete("user_id=? and device_sn not like ?",new String[]{String.valueOf(localUser.getUserId()),"%" + bleDevice.getSn() + "%"},cacheSize,deleteToSize);
                if(deleteSize == -1) return;
                cacheSize -= deleteSize;
                // Last pass, so its return value is not needed.
                delete("user_id=? and device_sn=?",new String[]{String.valueOf(localUser.getUserId()),bleDevice.getSn()},cacheSize,deleteToSize);
            }
        }
    }

    //返回已删除大小；已降至目标大小时返回-1
    private long delete(String payStr, String[] value, long allCacheSize,long limitCacheSize){
        //文件夹只能通过数据库获取 且按时间排序
        //先删除缓存文件
        List<ECGSegmentData> addr = mManager.query(payStr,value,"access_date asc", null);
        // Two phases share the running total: first the unzipped cache directories in access_date
        // order, then, only if the target is still not met, the zip files in ascending id order.
        // Example: total 170, target 160, directories of 6 and 5; after the second the total is
        // 159, so the loop stops and -1 is returned.
        long deleteSize = 0L;
        //1,删除Cache
        boolean _break = false;
        for (ECGSegmentData data : addr) {
            File file = new File(data.getCacheOriginDir());
            if(!file.exists()) continue;
            //删除操作（删除一个文件夹）
            deleteSize += FileUtils.getFolderSize(file);
            // Each size is read before deleteFile, while the files still exist to be measured.
            allCacheSize -= FileUtils.getFolderSize(file);
            FileUtils.deleteFile(file);
            // The flag lets a met target skip the zip phase and select -1 as the result.
            _break = allCacheSize <= limitCacheSize;
            if(_break) break;
        }
        if(!_break){
            //2,删除zip，需要按段删除（以id排序）
            Collections.sort(addr, comparator1());
            for (ECGSegmentData data : addr) {
                File file = new File(data.getCacheZipFilePath());
                if(!file.exists()) continue;
                deleteSize += FileUtils.getFolderSize(file);
                allCacheSize -= FileUtils.getFolderSize(file);
                FileUtils.deleteFile(file);
                if(allCacheSize <= limitCacheSize) {
                    _break = true;
                    break;
                }
            }
        }
        // A full sweep that never reaches the target returns the bytes removed, which is 0 when
        // none of the files existed.
        return _break ? -1 : deleteSize;
    }

    @Override
    public boolean clearCache(Context context, List<String> list) {
        if(list == null || list.size() == 0){
            list = obtainCacheDir(context);
        }
        // Nothing to clear counts as success; both paths return true.
        if(list == null || list.size() == 0) return true;
        //删除数据库中ECGSegmentData段，使用事务
        final List<String> finalList = list;
        // Files and matching records are removed inside one database transaction, each record
        // chosen by a cache_zipFilePath that starts with the deleted path.
        LocalECGSegmentDataSQLManger.getInstance().beginTransactionTask(new Runnable() {
            @Override
            public void run() {
                for (String cacheZipDir : finalList) {
                    FileUtils.deleteFile(cacheZipDir);
                    LocalECGSegmentDataSQLManger.getInstance().delete("cache_zipFilePath like ?",new String[]{cacheZipDir + "%"},false);
                }
            }
        });
        return true;
    }

    private Comparator<ECGSegmentData> comparator1(){
        return new Comparator<ECGSegmentData>() {
            @Override
            public int compare(ECGSegmentData o1, ECGSegmentData o2) {
                // Ascending id order, used for the zip phase of delete.
                return (int) (o1.getId() - o2.getId());
            }
        };
    }

    //获取数据
    @Override
    public List<File> loadCacheSegmentFile(ECGSegmentData segmentData) {
        List<File> fileList = new ArrayList<>();
        // Segments not yet fully uploaded are read from the peripheral origin directory; finished
        // uploads read the cache origin directory.
        String openDir = (segmentData.getSegmentStatus() != DBColums.LocalECGDataColum.SEGMENT_STATUS_UPLOAD_FINISH ? segmentData.getPeripheralOriginDir() : segmentData.getCacheOriginDir());
        Logger.d(TAG, "loadCacheSegmentFile: originCacheDir = " + openDir);
        File sd = null;
        if (!TextUtils.isEmpty(openDir)) {
            sd = new File(openDir);
        }
        if (sd != null && sd.exists() && sd.isDirectory()) {
            File[] subFiles = sd.listFiles(FileUtils.filter());
            if(subFiles != null && subFiles.length > 0){
                Collections.addAll(fileList, sd.listFiles(FileUtils.filter()));
                //将序号排序
                Collections.sort(fileList,FileUtils.comparator());
            }
        }
        //目录为空时，从zip重新解压
        if(fileList.size() <= 0) {//为空直接删除
            // An empty or missing directory is removed before the segment is rebuilt from its zip.
            FileUtils.deleteFile(sd);

            String tempCacheZipPath = segmentData.getCacheZipFilePath();
            // A record with no zip path is read again from the database by user id and segment id.
            if(TextUtils.isEmpty(tempCacheZipPath))
                tempCacheZipPath = LocalECGSegmentDataSQLManger.getInstance().querySpecifiedLocalECGData(segmentData.getUserId(),segmentData.getId()).getCacheZipFilePath();
            String cacheZipDir = tempCacheZipPath;
            Logger.d(TAG, "loadCacheSegmentFile: zipCacheDir = " + cacheZipDir);
            File zipFile = new File(cacheZipDir);
            if(zipFile.exists() && zipFile.isFile()) {
                try {
                    //建立解压拟定缓存目录(zip路径)
                    String cacheODir = FileUtils.getEcgdataCacheOriginalDir(segmentData.getDeviceSn(), segmentData.getStartTimestamp() + "");
                    Logger.d(TAG, "loadCacheSegmentFile: cacheODir = " + cacheODir);
                    //解压操作(使用代理类)
                    ZipFileReaderProxy.create(ZipFileAccessImpl2.class).onUnzip(zipFile, cacheODir, null);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("cache_originDir",cacheODir);
                    LocalECGSegmentDataSQLManger.getInstance().update(segmentData, contentValues, true);
                    //重新建立解析
                    if (segmentData.getSegmentStatus() == DBColums.LocalECGDataColum.SEGMENT_STATUS_UPLOAD_FINISH) {
                        // For finished uploads the record is read again so the recursive call
                        // opens the newly stored cache_originDir; that call notifies observers
                        // too, so this path notifies twice. Other segments still have the
                        // peripheral directory as openDir, hence the unzipped files are listed
                        // directly.
                        fileList.addAll(loadCacheSegmentFile(LocalECGSegmentDataSQLManger.getInstance().querySpecifiedLocalECGData(segmentData.getUserId(),segmentData.getId())));
                    } else {
                        File[] unzipped = new File(cacheODir).listFiles(FileUtils.filter());
                        if (unzipped != null && unzipped.length > 0) {
                            Collections.addAll(fileList, unzipped);
                            Collections.sort(fileList, FileUtils.comparator());
                        }
                    }
                } catch (ZipException e) {
                    Logger.e(TAG, e);
                    e.printStackTrace();
                }
            }else {//若zip文件仍然不存在

                // Here the zip path is not an existing file; it is deleted and an empty list is
                // returned.
                FileUtils.deleteFile(zipFile);
            }
        }
        // Observers are notified whether or not any files were found.
        notifyOrigin();
        return fileList;
    }

    private void notifyOrigin(){
        setChanged();
        // Observable skips notifyObservers unless setChanged was called first.
        notifyObservers(1);
    }

    private List<String> obtain(Context context, String payStr, String[] pay){
        // Runs the selection on the external MediaStore file table and collects the DATA column of
        // each row; the context must be non-null, and the cursor is closed even when the query
        // throws.
        Validate.checkNull(context, "context");
        List<String> mCacheDirs = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/file"),  new String[]{MediaStore.Files.FileColumns.DATA}, payStr, pay, null);
            if(cursor != null){
                mCacheDirs = new ArrayList<>(cursor.getCount());
                int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext()){

                    mCacheDirs.add(cursor.getString(index));
                }

            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return mCacheDirs;
    }
}
