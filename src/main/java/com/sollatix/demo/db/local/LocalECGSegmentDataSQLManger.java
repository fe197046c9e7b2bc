/*
 * Stores and reads ECG segment records in the data_table SQLite table through one shared instance,
 * mapping each ECGSegmentData field to a column on insert and back again in query. Writes go
 * through the base class's insert, update and delete helpers. Every lookup method builds a
 * selection, an order and a limit string and passes them to query, which reads under the shared
 * ISQLDatabaseAction.LOCK inside a transaction. The FileCacheSizeObserver singleton is registered
 * at construction and is notified when an update sets segment_status to the upload-finished value.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.cache.FileCacheSizeObserver;
import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.DBColums;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalECGSegmentDataSQLManger extends AbstractLocalSQLManger<ECGSegmentData> {

    private static final String TAG = "LocalSegmentSQLManger";

    /**
     * Single shared instance. It is volatile so a thread that sees it non-null in the
     * unsynchronized first check also sees it fully constructed.
     */
    private static volatile LocalECGSegmentDataSQLManger mSQLManger;


    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test under the class lock stops two racing threads from each constructing one.
     */
    public static LocalECGSegmentDataSQLManger getInstance() {
        if (mSQLManger == null) {
            synchronized (LocalECGSegmentDataSQLManger.class) {
                if (mSQLManger == null) {
                    mSQLManger = new LocalECGSegmentDataSQLManger();
                }
            }
        }
        return mSQLManger;
    }

    /**
     * Private, so getInstance is the only way in. The FileCacheSizeObserver singleton is attached
     * once here and later receives the notification sent from update.
     */
    private LocalECGSegmentDataSQLManger() {
        addObserver(FileCacheSizeObserver.getInstance());
    }

    /**
     * Maps every field of the segment onto its data_table column and inserts the row. Returns -1
     * for a null argument, when checkExist reports the segment present, or when building or
     * inserting throws. Otherwise it returns whatever the base insert yields, and logs that value
     * when it is negative. needBeginTransaction is passed through unchanged.
     */
    @Override
    public long insert(ECGSegmentData localECGData, boolean needBeginTransaction) {
        if (localECGData == null) {
            return -1;
        }
        if (checkExist(localECGData)) {
            return -1;
        }
        ContentValues values = null;
        long result = -1;
        try {
            values = new ContentValues();
            values.put("user_id", localECGData.getUserId());
            values.put("device_sn", localECGData.getDeviceSn());
            values.put("segment_status", localECGData.getSegmentStatus());
            values.put("start_timestamp", localECGData.getStartTimestamp());
            values.put("stop_timestamp", localECGData.getStopTimestamp());
            values.put("start_address", localECGData.getStartAddress());
            values.put("stop_address", localECGData.getStopAddress());
            values.put("updated_address", localECGData.getUpdatedAddress());
            values.put("create_time", localECGData.getCreateTime());
            values.put("last_compressed_file", localECGData.getLastCompressedFile());
            values.put("completed_cause", localECGData.getCompletedCause());
            values.put("wearMethod", localECGData.getWearMethod());
            values.put("serverEcgId", localECGData.getServerEcgId());
            values.put("cache_originDir", localECGData.getCacheOriginDir());
            values.put("cache_zipFilePath", localECGData.getCacheZipFilePath());
            values.put("peripheral_originDir", localECGData.getPeripheralOriginDir());
            values.put("peripheral_zipFilePath", localECGData.getPeripheralZipFilePath());
            values.put("access_date", localECGData.getAccessDate());
            values.put("avg_bpm", localECGData.getAvgBpm());
            values.put("abr_num", localECGData.getAbnormalCount());
            values.put("appAlgVer", localECGData.getAppAlgVer());
            values.put("part_order", localECGData.getPartOrder());
            values.put("alganalyzed_state", localECGData.getAnalyzedState());
            values.put("app_version", localECGData.getAppVer());
            values.put("part_start_time", localECGData.getPrePartStartTime());
            values.put("fdataTxt", localECGData.getFdataTxt());
            result = insert("data_table", null, values, needBeginTransaction);
            if (result < 0) {
                Logger.e(TAG, "insert() called:Error inserting " + values.toString() + ",result = " + result);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -1;
        } finally {
            // Clearing runs on success and on failure alike; the null test covers an exception
            // thrown before the values object was created.
            if (values != null)
                values.clear();
        }
        return result;
    }

    /**
     * Deletes from data_table with the caller's raw selection. A negative result is logged with
     * the clause and arguments joined by assemClause.
     */
    @Override
    public long delete(String whereClause, String[] whereArgs, boolean needBeginTransaction) {
        long result = delete("data_table", whereClause, whereArgs, needBeginTransaction);
        if (result < 0) {
            Logger.e(TAG, "delete() called:error deleteing where " + assemClause(whereClause, whereArgs));
        }
        return result;
    }

    /**
     * Applies the given column values to matching data_table rows. Returns -1 without touching the
     * table when values is null.
     */
    @Override
    public long update(ContentValues values, String whereClause, String[] whereArgs, boolean needBeginTransaction) {
        if (values == null) {
            return -1;
        }
        long result = -1;
        try {
            result = update("data_table", values, whereClause, whereArgs, needBeginTransaction);
            if (result < 0) {
                Logger.e(TAG, "update() called: error updating " + values.toString() + " where " + assemClause(whereClause, whereArgs));
            }
        } catch (Exception e) {
            // If the first attempt throws, the same update runs once more outside any try, so an
            // exception on this second attempt reaches the caller instead of being logged.
            Logger.e(TAG, "update() called: error updating " + values.toString() + " where " + assemClause(whereClause, whereArgs), e);
            result = update("data_table", values, whereClause, whereArgs, needBeginTransaction);
            if (result < 0) {
                Logger.e(TAG, "update() called: error updating " + values.toString() + " where " + assemClause(whereClause, whereArgs));
            }
        }
        // This check runs after the write, whatever its result. Observers are notified, with
        // argument 0, only when values carries segment_status equal to
        // SEGMENT_STATUS_UPLOAD_FINISH. Updates that omit the column or set another status notify
        // nobody.
        if (values.containsKey("segment_status")) {
            boolean notify = values.getAsInteger("segment_status") == DBColums.LocalECGDataColum.SEGMENT_STATUS_UPLOAD_FINISH;// status = 3 表示结束
            Logger.d(TAG, "update: notify = " + notify);
            if (notify) {
                setChanged();
                notifyObservers(0);
            }
        }
        return result;
    }

    /**
     * Returns the newest row (highest _id) for this user and device whose segment_status is 0, or
     * null if none. "0," + 1 builds the limit "0,1": offset 0, one row.
     */
    public ECGSegmentData queryLastDownloading(long userId, String deviceSn) {
        List<ECGSegmentData> ecgSegmentDataList = query("segment_status=? and user_id=? and device_sn=?",
                new String[]{"0", String.valueOf(userId), deviceSn},
                "_id desc",
                "0," + 1);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Returns this user's rows for the device, newest _id first, capped at 100 by the limit
     * "0,100". The list is empty when nothing matches.
     */
    public List<ECGSegmentData> queryLast60(long userId, String deviceSn) {
        List<ECGSegmentData> ecgSegmentDataList = query("user_id=? and device_sn=?",
                new String[]{String.valueOf(userId), deviceSn},
                "_id desc",
                "0," + 100);
        return ecgSegmentDataList;
    }

    /**
     * Most recently inserted row (highest _id) for the user and device, or null.
     */
    public ECGSegmentData queryLast(long userId, String deviceSn) {
        List<ECGSegmentData> ecgSegmentDataList = query("user_id=? and device_sn=?",
                new String[]{String.valueOf(userId), deviceSn},
                "_id desc",
                "0," + 1);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Same as the two-argument queryLast but across every device of the user.
     */
    public ECGSegmentData queryLast(long userId) {
        List<ECGSegmentData> ecgSegmentDataList = query("user_id=?",
                new String[]{String.valueOf(userId)},
                "_id desc",
                "0," + 1);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Newest row for the user and device whose status is not 3. The "is null" branch is needed
     * because in SQL a null status compared with != 3 is neither true nor false, so those rows
     * would otherwise be skipped. No limit is passed, so all matching rows are read and only the
     * first, the highest _id, is returned.
     */
    public ECGSegmentData queryUnUploadedLast(long userId, String deviceSn) {
        List<ECGSegmentData> ecgSegmentDataList = query("(segment_status!=3 or segment_status is null) and user_id=? and device_sn=?",
                new String[]{String.valueOf(userId), deviceSn},
                "_id desc",
                null);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Orders by stop_timestamp rather than _id, so a segment inserted earlier but stopping later
     * wins. The size check needs no null guard because query always returns a list.
     */
    public ECGSegmentData queryByStopTimestampDesc(long userId, String sn) {
        List<ECGSegmentData> list = query("user_id=? and device_sn=?",
                new String[]{String.valueOf(userId), sn},
                "stop_timestamp desc",
                "0," + 1);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Looks a row up by its local _id and also requires it to belong to userId, so another user's
     * row is not returned. Returns null when absent.
     */
    public ECGSegmentData querySpecifiedLocalECGData(long userId, long appECGId) {
        List<ECGSegmentData> ecgSegmentDataList = query("user_id=? and _id=?",
                new String[]{String.valueOf(userId), String.valueOf(appECGId)},
                "_id desc",
                "0," + 1);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Like the two-id lookup, but the row must also carry the given serverEcgId. The concatenation
     * yields "user_id=? and _id=? and serverEcgId=?", filled positionally by the three arguments.
     */
    public ECGSegmentData querySpecifiedLocalECGData(long userId, long appECGId, long serverId) {
        List<ECGSegmentData> ecgSegmentDataList = query(
                "user_id"
                        + "=? and " + "_id"
                        + "=? and " + "serverEcgId"
                        + "=?",
                new String[]{String.valueOf(userId), String.valueOf(appECGId), String.valueOf(serverId)},
                "_id desc",
                "0," + 1);
        if (ecgSegmentDataList != null && ecgSegmentDataList.size() > 0) {
            return ecgSegmentDataList.get(0);
        }
        return null;
    }

    /**
     * Reads data_table rows into ECGSegmentData objects. The shared LOCK is taken before the
     * transaction starts and released last in finally, after the transaction ends and the cursor
     * closes, so this read is serialized with other holders of ISQLDatabaseAction.LOCK. A null
     * database yields an empty list. Any exception is logged and the rows built so far are
     * returned, so the result is never null.
     */
    @Override
    public List<ECGSegmentData> query(String selections, String[] args, String orderBy, String limit) {
        List<ECGSegmentData> dataList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = sqliteDB();
        if (db == null) {
            return dataList;
        }
        try {
            ISQLDatabaseAction.LOCK.lock();
            db.beginTransaction();
            cursor = db.query("data_table", null, selections, args, null, null,
                    orderBy, limit);
            int id_index;
            int user_id_index;
            int device_sn_index;
            int segment_status_index;
            int start_timestamp_index;
            int stop_timestamp_index;
            int start_address_index;
            int stop_address_index;
            int updated_address_index;
            int create_time_index;
            int last_compressed_file_index;
            int completed_cause_index;
            int wear_method;
            int server_ecg_id;
            int cache_origin_dir;
            int cache_zip_file_path;
            int peripheral_origin_dir;
            int peripheral_zip_file_path;
            int access_date;
            int avg_bpm;
            int ab_count;
            int app_alg_ver;
            int part_order;
            int analyzed_state;
            int app_ver;
            int pre_part_start_time;
            int fdata_txt;
            // Column positions are resolved once per query, only when rows exist, and reused for
            // every row in the loop.
            if (cursor != null && cursor.getCount() > 0) {
                id_index = cursor.getColumnIndex("_id");
                user_id_index = cursor.getColumnIndex("user_id");
                device_sn_index = cursor.getColumnIndex("device_sn");
                segment_status_index = cursor.getColumnIndex("segment_status");
                start_timestamp_index = cursor.getColumnIndex("start_timestamp");
                stop_timestamp_index = cursor.getColumnIndex("stop_timestamp");
                start_address_index = cursor.getColumnIndex("start_address");
                stop_address_index = cursor.getColumnIndex("stop_address");
                updated_address_index = cursor.getColumnIndex("updated_address");
                create_time_index = cursor.getColumnIndex("create_time");
                last_compressed_file_index = cursor.getColumnIndex("last_compressed_file");
                completed_cause_index = cursor.getColumnIndex("completed_cause");
                wear_method = cursor.getColumnIndex("wearMethod");
                server_ecg_id = cursor.getColumnIndex("serverEcgId");
                cache_origin_dir = cursor.getColumnIndex("cache_originDir");
                cache_zip_file_path = cursor.getColumnIndex("cache_zipFilePath");
                peripheral_origin_dir = cursor.getColumnIndex("peripheral_originDir");
                peripheral_zip_file_path = cursor.getColumnIndex("peripheral_zipFilePath");
                access_date = cursor.getColumnIndex("access_date");
                avg_bpm = cursor.getColumnIndex("avg_bpm");
                ab_count = cursor.getColumnIndex("abr_num");
                app_alg_ver = cursor.getColumnIndex("appAlgVer");
                part_order = cursor.getColumnIndex("part_order");
                analyzed_state = cursor.getColumnIndex("alganalyzed_state");
                app_ver = cursor.getColumnIndex("app_version");
                pre_part_start_time = cursor.getColumnIndex("part_start_time");
                fdata_txt = cursor.getColumnIndex("fdataTxt");
                // Each row becomes a new ECGSegmentData in cursor order, so the list keeps the
                // orderBy sequence.
                while (cursor.moveToNext()) {
                    ECGSegmentData ecgSegmentData = new ECGSegmentData();
                    ecgSegmentData.setId(cursor.getLong(id_index));
                    ecgSegmentData.setUserId(cursor.getLong(user_id_index));
                    ecgSegmentData.setDeviceSn(cursor.getString(device_sn_index));
                    ecgSegmentData.setSegmentStatus(cursor.getInt(segment_status_index));
                    ecgSegmentData.setStartTimestamp(cursor.getLong(start_timestamp_index));
                    ecgSegmentData.setStopTimestamp(cursor.getLong(stop_timestamp_index));
                    ecgSegmentData.setStartAddress(cursor.getInt(start_address_index));
                    ecgSegmentData.setStopAddress(cursor.getInt(stop_address_index));
                    ecgSegmentData.setUpdatedAddress(cursor.getInt(updated_address_index));
                    ecgSegmentData.setCreateTime(cursor.getInt(create_time_index));
                    ecgSegmentData.setLastCompressedFile(cursor.getString(last_compressed_file_index));
                    ecgSegmentData.setCompletedCause(cursor.getInt(completed_cause_index));
                    ecgSegmentData.setWearMethod(cursor.getString(wear_method));
                    ecgSegmentData.setServerEcgId(cursor.getLong(server_ecg_id));
                    ecgSegmentData.setCacheOriginDir(cursor.getString(cache_origin_dir));
                    ecgSegmentData.setCacheZipFilePath(cursor.getString(cache_zip_file_path));
                    ecgSegmentData.setPeripheralOriginDir(cursor.getString(peripheral_origin_dir));
                    ecgSegmentData.setPeripheralZipFilePath(cursor.getString(peripheral_zip_file_path));
                    ecgSegmentData.setAccessDate(cursor.getLong(access_date));
                    ecgSegmentData.setAvgBpm(cursor.getInt(avg_bpm));
                    ecgSegmentData.setAbnormalCount(cursor.getInt(ab_count));
                    ecgSegmentData.setAppAlgVer(cursor.getString(app_alg_ver));
                    ecgSegmentData.setPartOrder(cursor.getInt(part_order));
                    ecgSegmentData.setAnalyzedState(cursor.getInt(analyzed_state));
                    ecgSegmentData.setAppVer(cursor.getString(app_ver));
                    ecgSegmentData.setPrePartStartTime(cursor.getString(pre_part_start_time));
                    ecgSegmentData.setFdataTxt(cursor.getInt(fdata_txt));
                    dataList.add(ecgSegmentData);
                }
            }
            // Reached only when reading finished without an exception; endTransaction in finally
            // runs either way.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "query() error:", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            ISQLDatabaseAction.LOCK.unlock();
        }
        return dataList;
    }
}
