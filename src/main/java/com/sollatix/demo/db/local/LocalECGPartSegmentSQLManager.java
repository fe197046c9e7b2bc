/*
 * Stores and reads ECG compressed-package part records in the SQLite table "part_table" through a
 * lazily created singleton. Inserts, deletes and updates fix the table name and pass the work to
 * the inherited helpers of the same names, logging whenever a helper returns a negative result.
 * Reads hold the shared ISQLDatabaseAction.LOCK inside a transaction and turn each row into an
 * ECGPartSegment. getECGPartSegment builds a filter from the locally stored user and bound device,
 * then hands it to query.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalECGPartSegmentSQLManager extends AbstractLocalSQLManger<ECGPartSegment> {
    private static final String TAG = "LocalECGPartSegmentSQLManager";

    /**
     * Volatile so that the double-checked creation in getInstance shows other threads a fully
     * constructed object.
     */
    private static volatile LocalECGPartSegmentSQLManager instance;

    private LocalECGPartSegmentSQLManager() {
    }

    /**
     * The first unsynchronized check skips locking once the instance exists; the second check
     * under the class lock stops two racing threads from each creating one.
     */
    public static LocalECGPartSegmentSQLManager getInstance() {
        if (instance == null) {
            synchronized (LocalECGPartSegmentSQLManager.class) {
                if (instance == null) {
                    instance = new LocalECGPartSegmentSQLManager();
                }
            }
        }

        return instance;
    }

    @Override
    public long insert(ECGPartSegment object, boolean isNeedTransaction) {
        // A null argument returns -1 without touching the database, the same value a failed insert
        // gives.
        if (null == object) {
            Logger.e(TAG, "insert() called:argument is null.");
            return -1;
        }
        long insertRet = -1;
        ContentValues values = new ContentValues();
        try {
            // Column names must match the part_table schema, including the spelling
            // "genarate_time", which query reads back under the same name.
            values.put("emp_id", object.getEmpId());
            values.put("zip_path", object.getZipPath());
            values.put("is_last", object.getIsLast());
            values.put("user_id", object.getUserId());
            values.put("device_sn", object.getDeviceSn());
            values.put("start_time", object.getStartTime());
            values.put("end_time", object.getEndTime());
            values.put("genarate_time", object.getGenerateTime());
            values.put("zip_name", object.getZipName());
            values.put("isupload", object.getIsUploaded());
            insertRet = insert("part_table", null, values, isNeedTransaction);
            if (insertRet < 0) {
                Logger.e(TAG, "insert() called:Error inserting " + values.toString());
            }
        } catch (Exception e) {
            // Any exception, whether from building the values or from the inherited insert, is
            // logged and reported as -1.
            Logger.e(TAG, "insert() called:", e);
            insertRet = -1;
        } finally {
            values.clear();
        }
        return insertRet;
    }

    @Override
    public long delete(String whereClause, String[] whereArgs, boolean isNeedTransaction) {
        // The clause and arguments are passed through unchanged; assemClause only renders them for
        // the error log.
        long ret = delete("part_table", whereClause, whereArgs, isNeedTransaction);
        if (ret < 0) {
            Logger.e(TAG, "delete() called:error deleteing where " + assemClause(whereClause, whereArgs));
        }
        return ret;
    }

    @Override
    public long update(ContentValues values, String whereClause, String[] whereArgs, boolean isNeedTransaction) {
        if (values == null) {
            // A null values argument returns -1 before the inherited update is reached.
            Logger.e(TAG, "update() called:argument values is null.");
            return -1;
        }
        long ret = update("part_table", values, whereClause, whereArgs, isNeedTransaction);
        if (ret < 0) {
            Logger.e(TAG, "update() called: error updating " + values.toString() + " where " + assemClause(whereClause, whereArgs));
        }
        return ret;
    }

    @Override
    public List<ECGPartSegment> query(String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<ECGPartSegment> ecgSegmentDataList = new ArrayList<>();
        SQLiteDatabase db = sqliteDB();
        // A null database gives an empty list, so callers cannot tell it apart from a query that
        // matched nothing.
        if (db == null) return ecgSegmentDataList;
        Cursor myCursor = null;
        try {
            // The lock is taken before the transaction begins and released last in finally, after
            // endTransaction and the cursor close.
            ISQLDatabaseAction.LOCK.lock();
            db.beginTransaction();
            myCursor = db.query("part_table",//表名
                    null, //要查询的列，null表示查全部，等价于"*"
                    selection, //查询条件
                    selectionArgs,//查询条件的参数
                    null,//对查询的结果进行分组，null表示不分组
                    null,//对分组的结果进行过滤
                    sortOrder,//对查询的结果排序
                    limit);//分页查询的限制
            if (myCursor != null && myCursor.getCount() > 0) {
                // Column indexes are looked up once per cursor rather than per row; a missing
                // column throws here, lands in the catch, and an empty list is returned.
                int idIndex = myCursor.getColumnIndexOrThrow("_id");
                int empIdIndex = myCursor.getColumnIndexOrThrow("emp_id");
                int zipPathIndex = myCursor.getColumnIndexOrThrow("zip_path");
                int is_lastIndex = myCursor.getColumnIndexOrThrow("is_last");
                int userIdIndex = myCursor.getColumnIndexOrThrow("user_id");
                int deviceSnIndex = myCursor.getColumnIndexOrThrow("device_sn");
                int startTimeIndex = myCursor.getColumnIndexOrThrow("start_time");
                int endTimeIndex = myCursor.getColumnIndexOrThrow("end_time");
                int generateTimeIndex = myCursor.getColumnIndexOrThrow("genarate_time");
                int zipNameIndex = myCursor.getColumnIndexOrThrow("zip_name");
                int idUploaddex = myCursor.getColumnIndexOrThrow("isupload");
                while (myCursor.moveToNext()) {
                    ECGPartSegment data = new ECGPartSegment();
                    data.setId(myCursor.getLong(idIndex));
                    data.setEmpId(myCursor.getLong(empIdIndex));
                    data.setZipPath(myCursor.getString(zipPathIndex));
                    data.setIsLast(myCursor.getInt(is_lastIndex));
                    data.setUserId(myCursor.getLong(userIdIndex));
                    data.setDeviceSn(myCursor.getString(deviceSnIndex));
                    data.setStartTime(myCursor.getString(startTimeIndex));
                    data.setEndTime(myCursor.getString(endTimeIndex));
                    data.setGenerateTime(myCursor.getString(generateTimeIndex));
                    data.setZipName(myCursor.getString(zipNameIndex));
                    data.setIsUploaded(myCursor.getInt(idUploaddex));
                    ecgSegmentDataList.add(data);
                }
            }
            // Only reached without an exception, so endTransaction commits; if mapping fails
            // partway, the rows added before the failure are still returned.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "query() called:", e);
        } finally {
            db.endTransaction();
            if (myCursor != null)
                myCursor.close();
            ISQLDatabaseAction.LOCK.unlock();
        }
        return ecgSegmentDataList;
    }

    /**
     * Returns segments whose isupload flag is 0, oldest first.
     */
    public List<ECGPartSegment> getECGPartSegment(String limit) {
        return getECGPartSegment(limit, false);
    }

    public List<ECGPartSegment> getECGPartSegment(String limit, boolean isUpload) {
        User user = XUser.getLocalUser(AppContext.mAppContext);
        // With no locally stored user, the method logs and returns an empty list without querying.
        if (user == null) {
            Logger.e(TAG, "[ECG数据上传]未获取账号信息...");
            return new ArrayList<>();
        }
        // 查询ecg压缩包
        BleDevice device = user.getBleDevice();
        String selection;
        String[] condition;
        // The device filter is added only when a bound device has a non-empty serial; otherwise
        // all of the user's rows match, whatever their device.
        if (device == null || TextUtils.isEmpty(device.getSn())) {
            selection = "user_id=?";
            condition = new String[]{String.valueOf(user.getUserId())};
        } else {
            selection = "user_id=? and device_sn=?";
            condition = new String[]{String.valueOf(user.getUserId()), device.getSn()};
        }
        // The upload flag is written into the SQL as a literal 0 or 1 rather than a bound
        // argument. For example, user 42 with serial "A1" and isUpload false gives "user_id=? and
        // device_sn=? and isupload=0" with arguments ["42","A1"].
        selection += " and isupload=" + (isUpload ? 1 : 0);
        // Rows not yet uploaded come in ascending _id order and uploaded ones in descending order,
        // so a limit takes the lowest or the highest ids respectively.
        String sortOrder = isUpload ? "_id desc" : "_id asc";
        // limit goes straight to SQLiteDatabase.query, where null means no limit and a value such
        // as "0,1" returns a single row.
        return LocalECGPartSegmentSQLManager.getInstance().query(selection, condition, sortOrder, limit);
    }
}
