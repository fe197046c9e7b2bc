/*
 * Stores PPGRecordEntity objects as rows of ppg_record_table and reads them back per user, newest
 * first. One lazily created instance, registered with FileCacheSizeObserver on construction, is
 * shared through getInstance. insert maps each entity field to a column, with the heart-rate list
 * stored as comma-joined text. query rebuilds entities from the same columns, so the column names
 * must match on both sides. Reads hold the shared ISQLDatabaseAction.LOCK and run inside a
 * transaction.
 */
package com.sollatix.redesign.zxLab.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.cache.FileCacheSizeObserver;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.zxLab.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PPGRecordSQLManager extends AbstractLocalSQLManger<PPGRecordEntity> {

    private static final String TAG = PPGRecordSQLManager.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile PPGRecordSQLManager mSQLManger;

    private PPGRecordSQLManager() {
        addObserver(FileCacheSizeObserver.getInstance());
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static PPGRecordSQLManager getInstance() {
        if (mSQLManger == null) {
            synchronized (LocalECGSegmentDataSQLManger.class) {
                if (mSQLManger == null) {
                    mSQLManger = new PPGRecordSQLManager();
                }
            }
        }
        return mSQLManger;
    }

    @Override
    public long insert(PPGRecordEntity entity, boolean useTransaction) {
        // A return of -1 also covers a null entity and a record that checkExist reports as already
        // stored; only a non-negative value is a new row id.
        if (entity == null)
            return -1L;

        if (checkExist(entity)) {
            //如果已经存在 就直接返回了
            return -1L;
        }

        ContentValues values = null;
        long rowId = -1L;
        try {
            values = new ContentValues();
            values.put("heart_beat_count", entity.getHeartBeatCount());
            values.put("abnormal_count", entity.getAbnormalCount());
            values.put("end_time", entity.getEndTime());
            // The list is stored as text through getHeartRateString, for example "72,75,80", and
            // an empty or null list is stored as "".
            values.put("heart_rate", entity.getHeartRateString());
            values.put("scene", entity.getScene());
            values.put("start_time", entity.getStartTime());
            values.put("symptom", entity.getSymptom());
            values.put("user_id", entity.getUserId());

            // A negative row id from the base insert is logged and returned as it is.
            rowId = insert("ppg_record_table", null, values, useTransaction);
            if (rowId < 0L)
                Logger.e(TAG, "insert() called:Error inserting " + values.toString());

        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            return -1L;
        } finally {
            // Runs on every exit path, including the early return from the catch, so values is
            // always cleared.
            if (values != null) {
                values.clear();
            }
        }

        return rowId;
    }


    @Override
    public long delete(String selection, String[] selectionArgs, boolean useTransaction) {
        return 0;
    }

    @Override
    public long update(ContentValues values, String selection, String[] selectionArgs, boolean useTransaction) {
        return 0;
    }


    /**
     * query最后7条历史记录
     */
    public List<PPGRecordEntity> queryLast7Record(long userId) {

        // Orders by end_time descending and limits with "0,7" (offset 0, at most 7 rows), giving
        // the user's seven most recently ended records.
        return query("user_id=?", new String[]{userId + ""}, "end_time desc", "0,7");
    }

    public List<PPGRecordEntity> queryAll(long userId) {

        // Uses the same filter and order as queryLast7Record but has no limit. The user id is
        // bound as a string argument and is not concatenated into the selection.
        return query("user_id=?", new String[]{userId + ""}, "end_time desc", null);
    }

    @Override
    public List<PPGRecordEntity> query(String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<PPGRecordEntity> result = new ArrayList<>();
        SQLiteDatabase sqliteDB = sqliteDB();
        // With no database the method returns an empty list, never null, so callers can iterate
        // without checks.
        if (sqliteDB == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // The lock is taken before beginTransaction, so this read does not overlap other code
            // that uses the same lock. The finally block ends the transaction, closes the cursor
            // and only then unlocks.
            ISQLDatabaseAction.LOCK.lock();
            sqliteDB.beginTransaction();
            /**
             * 第一个参数：表名
             * 第二个参数：要查询出来的某些列
             * 第三个参数：查询条件
             * 第四个参数：查询条件的参数
             * 第五个参数：对查询的结果进行分组
             * 第六个参数：对分组的结果进行限制
             * 第七个参数：对查询的结果进行排序
             */
            cursor = sqliteDB.query(
                    "ppg_record_table",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    limit);

            // Column indexes are looked up once per query. getColumnIndexOrThrow throws if the
            // table lacks a column, and the catch then logs the error and an empty list is
            // returned.
            if (cursor != null && cursor.getCount() > 0) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int heartBeatCountIndex = cursor.getColumnIndexOrThrow("heart_beat_count");
                final int abnormalCountIndex = cursor.getColumnIndexOrThrow("abnormal_count");
                final int endTimeIndex = cursor.getColumnIndexOrThrow("end_time");
                final int startTimeIndex = cursor.getColumnIndexOrThrow("start_time");
                final int heartRateIndex = cursor.getColumnIndexOrThrow("heart_rate");
                final int sceneIndex = cursor.getColumnIndexOrThrow("scene");
                final int userIdIndex = cursor.getColumnIndexOrThrow("user_id");
                final int symptomIndex = cursor.getColumnIndexOrThrow("symptom");

                while (cursor.moveToNext()) {
                    PPGRecordEntity record = new PPGRecordEntity();
                    record.setSymptom(cursor.getString(symptomIndex));
                    record.setScene(cursor.getInt(sceneIndex));
                    record.setEndTime(cursor.getLong(endTimeIndex));
                    record.setStartTime(cursor.getLong(startTimeIndex));
                    record.setId(cursor.getLong(idIndex));
                    record.setUserId(cursor.getLong(userIdIndex));
                    record.setAbnormalCount(cursor.getInt(abnormalCountIndex));
                    record.setHeartBeatCount(cursor.getInt(heartBeatCountIndex));
                    // Utils.symptomString2List turns the heart_rate text back into a list.
                    record.setHeartRate(Utils.symptomString2List(cursor.getString(heartRateIndex)));

                    result.add(record);
                }
            }
            // Reached only without an exception. An exception inside the loop still returns the
            // records already added to the list.
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "query() error:", e);
        } finally {
            sqliteDB.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            ISQLDatabaseAction.LOCK.unlock();
        }
        return result;

    }
}
