/*
 * Keeps template records in template_table through one shared instance, each keyed by the four
 * columns emp_id, type, match and sub_match. insertOrUpdate looks that key up with query. On a hit
 * it merges the stored beat count into the incoming template and rewrites data and beat_count; on
 * a miss it inserts a new row. query reads back only beat_count and the data blob, under the
 * shared ISQLDatabaseAction.LOCK and inside a transaction.
 */
package com.sollatix.demo.db.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.db.local.common.AbstractLocalSQLManger;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.TemplateData;
import com.sollatix.demo.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalTemplateDataManager extends AbstractLocalSQLManger<TemplateData> {

    private static final String TAG = "LocalTemplateDataManager";

    /**
     * Key selection shared by checkExist and insertOrUpdate. generateWhereArgs fills its four
     * placeholders in the same order.
     */
    private static final String whereClause = "emp_id" + "=? and " +
            "type" + "=? and " +
            "match" + "=? and " +
            "sub_match" + "=?";

    private static volatile LocalTemplateDataManager mSQLManger;

    /**
     * Double-checked lazy singleton. The volatile field makes the instance visible fully built to
     * threads that skip the lock.
     */
    public static LocalTemplateDataManager getInstance() {
        if (mSQLManger == null) {
            synchronized (LocalTemplateDataManager.class) {
                if (mSQLManger == null) {
                    mSQLManger = new LocalTemplateDataManager();
                }
            }
        }
        return mSQLManger;
    }

    private LocalTemplateDataManager() {

    }

    /**
     * Writes the four key columns plus beat_count and the data blob. Returns -1 for null input or
     * an exception. It does no lookup of its own; insertOrUpdate is the path that checks the key
     * first.
     */
    @Override
    public long insert(TemplateData templateData, boolean needBeginTransaction) {
        if (templateData == null) return -1;
        ContentValues values = new ContentValues();
        long result = -1;
        try {
            values.put("emp_id", templateData.getEmpId());
            values.put("type", templateData.getType());
            values.put("match", templateData.getMatch());
            values.put("sub_match", templateData.getSubMatch());
            values.put("beat_count", templateData.getCount());
            values.put("data", templateData.getData());
            result = insert("template_table", null, values, needBeginTransaction);
            if (result < 0) {
                Logger.e(TAG, "insert() called:Error inserting " + values.toString() + ",result = " + result);
            }
        } catch (Exception e) {
            Logger.e(TAG, "insert()error:\n", e);
            return -1;
        } finally {
            values.clear();
        }
        return result;
    }

    @Override
    public long delete(String whereClause, String[] whereArgs, boolean needBeginTransaction) {
        long result = delete("template_table", whereClause, whereArgs, needBeginTransaction);
        if (result < 0) {
            Logger.e(TAG, "delete() called:error deleteing where " + assemClause(whereClause, whereArgs));
        }
        return result;
    }

    /**
     * Returns -1 at once for null values and logs a negative result. Exceptions from the base
     * update are not caught here.
     */
    @Override
    public long update(ContentValues values, String whereClause, String[] whereArgs, boolean needBeginTransaction) {
        if (values == null)
            return -1;
        long result = update("template_table", values, whereClause, whereArgs, needBeginTransaction);
        if (result < 0) {
            Logger.e(TAG, "update() called: error updating " + values.toString() + " where " + assemClause(whereClause, whereArgs));
        }
        return result;
    }

    /**
     * Each row becomes a TemplateData built from beat_count and the data blob only, so the key
     * fields are not filled from the row. getColumnIndexOrThrow turns a missing column into an
     * exception, which is logged, and the rows read so far are returned.
     */
    @Override
    public List<TemplateData> query(String selections, String[] args, String orderBy, String limit) {
        List<TemplateData> dataList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = sqliteDB();
        if (db == null) {
            return dataList;
        }
        try {
            // The lock is taken before the transaction and released last in finally, the same
            // order the ECG segment query uses.
            ISQLDatabaseAction.LOCK.lock();
            db.beginTransaction();
            cursor = db.query("template_table", null, selections, args, null, null,
                    orderBy, limit);
            int data_index;
            int count_index;
            if (cursor != null && cursor.getCount() > 0) {
                data_index = cursor.getColumnIndexOrThrow("data");
                count_index = cursor.getColumnIndexOrThrow("beat_count");
                while (cursor.moveToNext()) {
                    TemplateData templateData = new TemplateData(
                            cursor.getInt(count_index),
                            cursor.getBlob(data_index)
                    );
                    dataList.add(templateData);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "query()called error:\n", e);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            ISQLDatabaseAction.LOCK.unlock();
        }
        return dataList;
    }

    @Override
    public boolean checkExist(TemplateData templateData) {
        if (templateData == null)
            return false;
        return checkExist(whereClause, generateWhereArgs(templateData));
    }

    /**
     * Returns the update or insert result, or -1 for null input. query releases the lock before
     * the write that follows it begins.
     */
    public long insertOrUpdate(TemplateData templateData, boolean needBeginTransaction) {
        if (templateData == null)
            return -1;
        List<TemplateData> templateDataList = query(whereClause, generateWhereArgs(templateData), null, null);
        boolean isUpdate = templateDataList.size() > 0;
        if (isUpdate) {
            // Only the first match's count is used. assembleCount and toByteArray run before
            // getData and getCount are read into the update values below.
            templateData.assembleCount(templateDataList.get(0).getCount()).toByteArray();//组装更新之后的实体类
            ContentValues values = new ContentValues();
            values.put("data", templateData.getData());
            values.put("beat_count", templateData.getCount());
            return update(values, whereClause, generateWhereArgs(templateData), needBeginTransaction);
        } else {
            // toByteArray is called before insert reads getData, as on the update path.
            templateData.toByteArray();//组装实体类
            return insert(templateData, needBeginTransaction);
        }
    }

    /**
     * Converts the key fields with String.valueOf, in the whereClause order emp_id, type, match,
     * sub_match.
     */
    private String[] generateWhereArgs(TemplateData templateData) {
        return new String[]{String.valueOf(templateData.getEmpId()),
                String.valueOf(templateData.getType()),
                String.valueOf(templateData.getMatch()),
                String.valueOf(templateData.getSubMatch())};
    }
}
