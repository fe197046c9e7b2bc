/*
 * Keeps per-file upload progress for local ECG segments in uploadInfo_table. Each row links a
 * user, a local segment id and a file path to the total content length, the bytes written so far
 * and a completion flag. A single lazily created instance on AbstractLocalSQLManger converts
 * ECGUploadInfo to and from column values in insert and query, while delete and update pass their
 * arguments to the base class with the table name added. queryByECGSegmentData narrows query to
 * one segment and file pair, and reads run inside a transaction under the shared
 * ISQLDatabaseAction.LOCK.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.ecgEntity.ECGUploadInfo;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UploadInfoSQLManger extends AbstractLocalSQLManger<ECGUploadInfo> {
    private final static String TAG = UploadInfoSQLManger.class.getSimpleName();
    /**
     * Volatile so that the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile UploadInfoSQLManger mSQLmanger;

    private UploadInfoSQLManger() {

    }

    /**
     * The second null test inside the monitor keeps two threads that both saw null from each
     * creating an instance.
     */
    public final static UploadInfoSQLManger getInstance() {
        if (mSQLmanger == null) {
            synchronized (UploadInfoSQLManger.class) {
                if (mSQLmanger == null)
                    mSQLmanger = new UploadInfoSQLManger();
            }
        }
        return mSQLmanger;
    }

    @Override
    public long insert(ECGUploadInfo object, boolean autoHandler) {
        if (object == null) return -1;
        // checkExist here receives the whole object, and when it returns true nothing is written
        // and -1 is returned, the same as for null input or a failed insert.
        if (checkExist(object)) return -1;
        long rid = -1;
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("user_id", object.getUserId());
            values.put("localECGData_id", object.getLocalSegmentId());
            values.put("file_path", object.getFilePath());
            values.put("contentLength", object.getContentLength());
            values.put("written_bytes", object.getWrittenBytes());
            // The flag is stored as the integer 1 or 0 rather than as a boolean.
            values.put("isCompleted", object.isUploadComplted() ? 1 : 0);

            rid = insert("uploadInfo_table", null, values, autoHandler);

        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (values != null) values.clear();
        }
        return rid;
    }

    @Override
    public long delete(String whereClause, String[] whereArgs, boolean autoHandler) {
        return delete("uploadInfo_table", whereClause, whereArgs, autoHandler);
    }

    @Override
    public long update(ContentValues newValues, String whereClause, String[] whereArgs, boolean autoHandler) {
        if (newValues == null) return -1;
        return update("uploadInfo_table", newValues, whereClause, whereArgs, autoHandler);
    }

    /**
     * Both the segment id and the exact file path must match, and limit "0,1" means offset 0 and
     * one row, so the result is the first matching row, or null when none match. With no order
     * given, which row counts as first is left to SQLite.
     */
    public ECGUploadInfo queryByECGSegmentData(long localECGSegmentDataId, String path) {
        List<ECGUploadInfo> qeuryList = query("localECGData_id" + "=? and "
                        + "file_path" + "=?"
                , new String[]{String.valueOf(localECGSegmentDataId), path}, null, "0,1");
        if (qeuryList.size() > 0) return qeuryList.get(0);
        return null;
    }

    @Override
    public List<ECGUploadInfo> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<ECGUploadInfo> list = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase database = this.sqliteDB();
        if (database == null) return list;

        try {
            // The lock covers the transaction and the cursor until both are closed in finally,
            // where it is released last.
            ISQLDatabaseAction.LOCK.lock();
            database.beginTransaction();

            cursor = database.query("uploadInfo_table", null, selection,
                    selectionArgs, null, null, orderBy, limit);

            if (cursor != null && cursor.getCount() > 0) {
                // getColumnIndexOrThrow throws for a missing column before any row is read, so the
                // catch below logs it and the query returns an empty list.
                int _index = cursor.getColumnIndexOrThrow("_id");
                int _userId = cursor.getColumnIndexOrThrow("user_id");
                int _appECGId = cursor.getColumnIndexOrThrow("localECGData_id");
                int _filePath = cursor.getColumnIndexOrThrow("file_path");
                int _contentLength = cursor.getColumnIndexOrThrow("contentLength");
                int _writtenBytes = cursor.getColumnIndexOrThrow("written_bytes");
                int _isCompleted = cursor.getColumnIndexOrThrow("isCompleted");

                while (cursor.moveToNext()) {
                    ECGUploadInfo data = new ECGUploadInfo();
                    // A negative index falls back to the column's position in the table
                    data.setId(cursor.getLong(_index < 0 ? 0 : _index));
                    data.setUserId(cursor.getLong(_userId < 0 ? 1 : _userId));
                    data.setLocalSegmentId(cursor.getLong(_appECGId < 0 ? 2 : _appECGId));
                    data.setFilePath(cursor.getString(_filePath < 0 ? 3 : _filePath));
                    data.setContentLength(cursor.getLong(_contentLength < 0 ? 4 : _contentLength));
                    data.setWrittenBytes(cursor.getLong(_writtenBytes < 0 ? 5 : _writtenBytes));
                    // Any stored value other than 1, such as 0 or 2, reads back as not completed.
                    data.setUploadComplted(cursor.getInt(_isCompleted < 0 ? 6 : _isCompleted) == 1);
                    list.add(data);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are only logged, so callers get whatever rows were collected before the
            // failure, possibly none.
            Logger.e(TAG, "query() error:", e);
        } finally {
            database.endTransaction();
            if (cursor != null) cursor.close();
            ISQLDatabaseAction.LOCK.unlock();
        }
        return list;
    }

}
