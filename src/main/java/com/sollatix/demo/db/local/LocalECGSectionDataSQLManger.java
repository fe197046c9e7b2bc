/*
 * Stores and reads ECG section records in the SQLite table "fragment_table" through a lazily
 * created singleton. insert turns away null objects and any object for which checkExist is true,
 * and it stores a duration derived from the heartbeat count. The queryFirst, queryLast and
 * queryAll helpers select sections whose emp_id equals the id of an ECGSegmentData, ordered by
 * _id. Reads follow the same pattern as the part-segment manager: they hold the shared
 * ISQLDatabaseAction.LOCK inside a transaction and map every column onto an ECGSectionData.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalECGSectionDataSQLManger extends AbstractLocalSQLManger<ECGSectionData> {
    private static final String TAG = "LocalECGSectionDataSQLManger";
    /**
     * Volatile so that the double-checked creation in getInstance shows other threads a fully
     * constructed object.
     */
    private static volatile LocalECGSectionDataSQLManger mSQLManger;

    private LocalECGSectionDataSQLManger() {
    }

    public static LocalECGSectionDataSQLManger getInstance() {
        if (mSQLManger == null) {
            synchronized (LocalECGSectionDataSQLManger.class) {
                if (mSQLManger == null) {
                    mSQLManger = new LocalECGSectionDataSQLManger();
                }
            }
        }

        return mSQLManger;
    }

    @Override
    public long insert(ECGSectionData object, boolean isNeedTransaction) {
        // A rejection by checkExist returns -1, the same value as a null argument or a failed
        // insert, so callers cannot tell these cases apart.
        if (null == object || checkExist(object)) {
            return -1;
        }
        long insertRet;
        ContentValues values = new ContentValues();
        try {
            values.put("emp_id", object.getEmpId());
            values.put("heart_beat_num", object.getHeartBeatNum());
            // Duration is not taken from the object: it is 60 when the heartbeat count is positive
            // and 0 otherwise. For example, 72 beats stores 60 and 0 beats stores 0, and query
            // reads this stored value back.
            values.put("duration", object.getHeartBeatNum() > 0 ? 60 : 0);
            values.put("start_address", object.getStartAddress());
            values.put("start_timestamp", object.getStartTimestamp());
            values.put("origindata_path", object.getOriginPath());
            values.put("dataNumber", object.getDataNumber());
            values.put("noiseRate", object.getNoiseRate());
            values.put("abr_num", object.getAbnormalCount());
            values.put("hasAnalyzed", object.getHasAnalyzed());
            insertRet = insert("fragment_table", null, values, isNeedTransaction);
            if (insertRet < 0) {
                Logger.e(TAG, "insert() called:Error inserting " + values.toString() + ",result = " + insertRet);
            }
        } catch (SQLiteException e) {
            Logger.e(TAG, "insert()error:\n", e);
            insertRet = -1;
        } finally {
            values.clear();
        }
        return insertRet;
    }

    @Override
    public long delete(String whereClause, String[] whereArgs, boolean isNeedTransaction) {
        long ret = delete("fragment_table", whereClause, whereArgs, isNeedTransaction);
        if (ret < 0) {
            Logger.e(TAG, "delete() called:error deleteing where " + assemClause(whereClause, whereArgs));
        }
        return ret;
    }

    @Override
    public long update(ContentValues values, String whereClause, String[] whereArgs, boolean isNeedTransaction) {
        // Unlike insert's failure path, a null values argument returns -1 without logging.
        if (values == null) {
            return -1;
        }
        long ret = update("fragment_table", values, whereClause, whereArgs, isNeedTransaction);
        if (ret < 0) {
            Logger.e(TAG, "update() called: error updating " + values.toString() + " where "
                    + assemClause(whereClause, whereArgs));
        }
        return ret;
    }

    /**
     * The limit "0,1" means offset 0 and count 1, so with ascending order this returns the section
     * with the lowest _id for the segment, or null if there is none.
     */
    public ECGSectionData queryFirstByLocalECGData(ECGSegmentData localECGData) {
        if (localECGData == null)
            return null;
        List<ECGSectionData> list = query("emp_id=?",
                new String[]{String.valueOf(localECGData.getId())}, "_id asc", "0,1");
        if (list.size() == 0)
            return null;
        return list.get(0);
    }

    /**
     * The same lookup as queryFirstByLocalECGData, but descending order makes it return the
     * section with the highest _id.
     */
    public ECGSectionData queryLastByLocalECGData(ECGSegmentData localECGData) {
        if (localECGData == null)
            return null;
        List<ECGSectionData> list = query("emp_id=?",
                new String[]{String.valueOf(localECGData.getId())}, "_id desc", "0,1");
        if (list.size() == 0)
            return null;
        return list.get(0);
    }

    /**
     * A null limit returns every section for the segment; a null segment gives an empty list
     * rather than null.
     */
    public List<ECGSectionData> queryAllByLocalECGData(ECGSegmentData localECGData) {
        if (localECGData == null)
            return new ArrayList<>();
        return query("emp_id=?",
                new String[]{String.valueOf(localECGData.getId())}, "_id asc", null);
    }

    @Override
    public List<ECGSectionData> query(String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<ECGSectionData> ecgSectionDataList = new ArrayList<>();
        SQLiteDatabase db = sqliteDB();
        // A null database gives an empty list, indistinguishable from a query with no matches.
        if (db == null) return ecgSectionDataList;
        Cursor myCursor = null;
        try {
            // The lock is held across the whole transaction and released only after the cursor is
            // closed.
            ISQLDatabaseAction.LOCK.lock();
            db.beginTransaction();
            myCursor = db.query("fragment_table",//表名
                    null, //要查询的列，null表示查全部，等价于"*"
                    selection, //查询条件
                    selectionArgs,//查询条件的参数
                    null,//对查询的结果进行分组，null表示不分组
                    null,//对分组的结果进行过滤
                    sortOrder,//对查询的结果排序
                    limit);//分页查询的限制
            if (myCursor != null && myCursor.getCount() > 0) {
                // A missing column makes getColumnIndexOrThrow throw before any row is read, and
                // the catch then leaves the list empty.
                int idIndex = myCursor.getColumnIndexOrThrow("_id");
                int emp_id_index = myCursor.getColumnIndexOrThrow("emp_id");
                int heart_beat_num_index = myCursor.getColumnIndexOrThrow("heart_beat_num");
                int duration_index = myCursor.getColumnIndexOrThrow("duration");
                int start_address_index = myCursor.getColumnIndexOrThrow("start_address");
                int start_timestamp_index = myCursor.getColumnIndexOrThrow("start_timestamp");
                int originPath_index = myCursor.getColumnIndexOrThrow("origindata_path");
                int number_index = myCursor.getColumnIndexOrThrow("dataNumber");
                int noiseRate_index = myCursor.getColumnIndexOrThrow("noiseRate");
                int abrNum_index = myCursor.getColumnIndexOrThrow("abr_num");
                int hasAnalyzed_index = myCursor.getColumnIndexOrThrow("hasAnalyzed");

                while (myCursor.moveToNext()) {
                    ECGSectionData data = new ECGSectionData();
                    data.setId(myCursor.getLong(idIndex));
                    data.setEmpId(myCursor.getLong(emp_id_index));
                    data.setHeartBeatNum(myCursor.getInt(heart_beat_num_index));
                    data.setDuration(myCursor.getInt(duration_index));
                    data.setStartAddress(myCursor.getInt(start_address_index));
                    data.setStartTimestamp(myCursor.getInt(start_timestamp_index));
                    data.setOriginPath(myCursor.getString(originPath_index));
                    data.setDataNumber(myCursor.getInt(number_index));
                    data.setNoiseRate(myCursor.getInt(noiseRate_index));
                    data.setAbnormalCount(myCursor.getInt(abrNum_index));
                    data.setHasAnalyzed(myCursor.getInt(hasAnalyzed_index));

                    ecgSectionDataList.add(data);
                }
            }
            // Only reached without an exception, so endTransaction commits; a failure inside the
            // loop still returns the rows mapped so far.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "query()called error:", e);
        } finally {
            db.endTransaction();
            if (myCursor != null)
                myCursor.close();
            ISQLDatabaseAction.LOCK.unlock();
        }
        return ecgSectionDataList;
    }
}
