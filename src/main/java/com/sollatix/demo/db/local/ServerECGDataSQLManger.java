/*
 * Stores server-side ECG segment records in netEcgData_table and reads them back as
 * NetECGSegmentData objects, through one lazily created shared instance built on
 * AbstractLocalSQLManger. insert flattens an entity into ContentValues keyed by column name, and
 * query rebuilds entities from the same column names, so the two must change together when a
 * column is added or renamed. delete and update pass their where clauses unchanged to the base
 * class, adding only the table name. query takes the shared ISQLDatabaseAction.LOCK itself, while
 * writes go through base-class helpers that receive the autoHandler flag.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ServerECGDataSQLManger extends AbstractLocalSQLManger<NetECGSegmentData> {
    private static final String TAG = "ServerECGDataSQLManger";
    /**
     * Volatile so that the unsynchronized read in getInstance, from any thread, sees a fully
     * constructed instance.
     */
    private static volatile ServerECGDataSQLManger mSQLManger;

    private ServerECGDataSQLManger() {

    }

    /**
     * Double-checked locking: the outer null test skips the monitor once the instance exists, and
     * the inner test stops two threads that both saw null from each creating one.
     */
    public final static ServerECGDataSQLManger getInstance() {
        if (mSQLManger == null) {
            synchronized (ServerECGDataSQLManger.class) {
                if (mSQLManger == null)
                    mSQLManger = new ServerECGDataSQLManger();
            }
        }
        return mSQLManger;
    }

    @Override
    public long insert(final NetECGSegmentData entity, boolean autoHandler) {
        if (entity == null) return -1;
        // When checkExist returns true for a serverEcgId selection, nothing is written and -1
        // comes back. That is the same value as for a null entity or a failed insert, so callers
        // cannot tell these cases apart.
        if (checkExist("serverEcgId" + "=?",
                new String[]{String.valueOf(entity.getServerEcgId())})
                )
            return -1;
        // Stays -1 if building the values or the base insert throws, since the exception is only
        // logged.
        long rid = -1;
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("userId", entity.getUserId());
            values.put("appECGId", entity.getAppECGId());
            values.put("serverEcgId", entity.getServerEcgId());
            values.put("anaId", entity.getAnaId());
            values.put("generateType", entity.getGenerateType());
            // Some column names differ from their getters: abnNum holds the abnormal count,
            // avgHeartRate the average bpm and segmentType the completed cause, and query maps
            // them back the same way.
            values.put("abnNum", entity.getAbnormalCount());
            values.put("deviceSn", entity.getDeviceSn());
            values.put("startTimestamp", entity.getStartTimestamp());
            values.put("stopTimestamp", entity.getStopTimestamp());
            values.put("minHeartRate", entity.getMinHeartRate());
            values.put("maxHeartRate", entity.getMaxHeartRate());
            values.put("avgHeartRate", entity.getAvgBpm());
            values.put("segmentType", entity.getCompletedCause());
            values.put("appAlgVer", entity.getAppAlgVer());
            values.put("app_ver", entity.getAppVer());
            values.put("app_ver_up", entity.getUploadAppVer());

            rid = insert("netEcgData_table", null, values, autoHandler);

        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (values != null) values.clear();
        }

        return rid;
    }

    @Override
    public long delete(String whereClause, String[] whereArgs, boolean autoHandler) {
        return delete("netEcgData_table", whereClause, whereArgs, autoHandler);
    }

    @Override
    public long update(ContentValues newValues, String whereClause, String[] whereArgs, boolean autoHandler) {
        // A null values map returns -1 without touching the table; whereClause and whereArgs are
        // passed on as given.
        if (newValues == null) return -1;

        return update("netEcgData_table", newValues, whereClause, whereArgs, autoHandler);
    }

    @Override
    public List<NetECGSegmentData> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<NetECGSegmentData> list = new ArrayList<NetECGSegmentData>();
        Cursor cursor = null;

        // With no database the empty list is returned at once and the lock is never taken.
        SQLiteDatabase database = this.sqliteDB();
        if (database == null) return list;

        try {
            // The lock is held across the transaction, the cursor read and endTransaction, and is
            // released last in finally, so no other holder of LOCK runs in between.
            ISQLDatabaseAction.LOCK.lock();
            database.beginTransaction();

            cursor = database.query("netEcgData_table", null, selection,
                    selectionArgs, null, null, orderBy, limit);

            // An empty result skips the column lookups and the loop, leaving the list empty.
            if (cursor != null && cursor.getCount() > 0) {
                // Column positions are resolved once by name before the loop instead of once per
                // row.
                int _index = cursor.getColumnIndex("_id");
                int _userId = cursor.getColumnIndex("userId");
                int _appECGId = cursor.getColumnIndex("appECGId");
                int _serverEcgId = cursor.getColumnIndex("serverEcgId");
                int _anaId = cursor.getColumnIndex("anaId");
                int _generateType = cursor.getColumnIndex("generateType");
                int _abnNum = cursor.getColumnIndex("abnNum");
                int _deviceSn = cursor.getColumnIndex("deviceSn");
                int _startTimestamp = cursor.getColumnIndex("startTimestamp");
                int _stopTimestamp = cursor.getColumnIndex("stopTimestamp");
                int _mHR = cursor.getColumnIndex("minHeartRate");
                int _MHR = cursor.getColumnIndex("maxHeartRate");
                int _aHR = cursor.getColumnIndex("avgHeartRate");
                int _segmentType = cursor.getColumnIndex("segmentType");
                int _appAlgVer = cursor.getColumnIndex("appAlgVer");
                int _appV = cursor.getColumnIndex("app_ver");
                int _appVUp = cursor.getColumnIndex("app_ver_up");

                while (cursor.moveToNext()) {
                    NetECGSegmentData data = new NetECGSegmentData();
                    data.setId(cursor.getLong(_index));
                    data.setUserId(cursor.getLong(_userId));
                    data.setAppECGId(cursor.getLong(_appECGId));
                    data.setServerEcgId(cursor.getLong(_serverEcgId));
                    data.setAnaId(cursor.getLong(_anaId));
                    data.setGenerateType(cursor.getInt(_generateType));
                    data.setAbnormalCount(cursor.getInt(_abnNum));
                    data.setDeviceSn(cursor.getString(_deviceSn));
                    data.setId(cursor.getLong(_index));
                    data.setStartTimestamp(cursor.getLong(_startTimestamp));
                    data.setStopTimestamp(cursor.getLong(_stopTimestamp));
                    data.setMinHeartRate(cursor.getInt(_mHR));
                    data.setMaxHeartRate(cursor.getInt(_MHR));
                    data.setAvgBpm(cursor.getInt(_aHR));
                    data.setCompletedCause(cursor.getInt(_segmentType));
                    data.setAppAlgVer(cursor.getString(_appAlgVer));
                    data.setAppVer(cursor.getString(_appV));
                    data.setUploadAppVer(cursor.getString(_appVUp));

                    list.add(data);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and swallowed, and rows added before it are still returned,
            // so a partial list looks the same as a complete one.
            Logger.e(TAG, "query() error:", e);
        } finally {
            database.endTransaction();
            if (cursor != null) cursor.close();
            ISQLDatabaseAction.LOCK.unlock();
        }

        return list;
    }

}
