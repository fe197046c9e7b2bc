/*
 * Adds schema-migration helpers on top of LocalSQLiteOpenHelper: checking whether a table exists,
 * checking whether a column exists, and adding missing columns. alterTableColum chains the other
 * two, adding a column only when the table is present and the column is not, so repeating a call
 * with the same column does nothing. Every helper logs and swallows exceptions, so callers learn
 * of failure only through a false return or the log.
 */
package com.sollatix.demo.db.local.common;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sollatix.demo.utils.log.Logger;

public abstract class AbsLocalSQLiteOpenHelper extends LocalSQLiteOpenHelper {

    private static final String TAG = "AbsLocalSQLiteOpenHelpe";


    /**
     * Passes a null cursor factory and a null error handler, both ending in the four-argument
     * super constructor.
     */
    public AbsLocalSQLiteOpenHelper(String name, int version) {
        this(name, null, version);
    }

    public AbsLocalSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(name, factory, version, null);
    }

    public AbsLocalSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(name, factory, version, errorHandler);
    }

    /**
     * Counts sqlite_master rows of type 'table' whose name equals the trimmed, bound table name; a
     * count above zero gives true. A null table, a failed query or an empty cursor all give false.
     */
    public boolean checkTableExists(SQLiteDatabase db, String table) {
        boolean flag = false;
        if (table == null)
            return false;

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{table.trim()});

            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "checkTableExists...", e);
        } finally {
            // Closed in finally so the cursor is released even when the query throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return flag;
    }

    /**
     * Column names come from the result's metadata, so getColumnIndex finds them even when the
     * table has no rows; LIMIT 0,1 reads at most one row. The table name is concatenated because
     * SQL identifiers cannot be bound. A null table or column throws inside the try and yields
     * false.
     */
    public boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("SELECT * FROM " + table.trim() + " LIMIT 0,1", null);
            if (cursor != null && cursor.getColumnIndex(column.trim()) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "checkColumnExists1...", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds columns in pairs, colums[i] with types[i], with no default value; null arrays or
     * unequal lengths are logged and nothing is altered.
     */
    public void alterTableColums(SQLiteDatabase db, String table, String[] colums, String[] types) {
        if (colums == null || types == null) {
            Logger.e(TAG, "alterTableColums: colums == null || types == null");
            return;
        }

        if (colums.length != types.length) {
            Logger.e(TAG, "alterTableColums: colums.length != types.length");
            return;
        }

        for (int i = 0, length = colums.length; i < length; i++) {
            alterTableColum(db, table, colums[i], types[i]);
        }
    }

    public void alterTableColum(SQLiteDatabase db, String table, String colum, String type) {
        alterTableColum(db, table, colum, type, null);
    }

    /**
     * Example: table "users", colum "age", type "INTEGER" and default "0" give "alter table users
     * add age INTEGER default 0"; a default already written as "default 0" is appended unchanged
     * so the keyword is not doubled.
     */
    public void alterTableColum(SQLiteDatabase db, String table, String colum, String type, String defaultValue) {
        Logger.d(TAG, "alterTableColum() called with: db = [" + db + "], table = [" + table + "], colum = [" + colum + "], type = [" + type + "], def = [" + defaultValue + "]");
        try {
            if (!checkTableExists(db, table)) {
                Logger.e(TAG, "table = [" + table + "] has not been created yet.");
                return;
            }

            if (checkColumnExist(db, table, colum)) {
                Logger.w(TAG, "colum = [" + colum + "] in table = [" + table + "] has been altered yet.");
                return;
            }

            StringBuffer alterSql = new StringBuffer();
            alterSql.append("alter table ").append(table.trim());
            alterSql.append(" add ").append(colum.trim());
            alterSql.append(" " + type.trim());

            // TextUtils.isEmpty treats null and "" alike, so either one leaves out the default
            // clause.
            if (!TextUtils.isEmpty(defaultValue)) {
                String value = defaultValue.trim();
                if (value.startsWith("default ")) {
                    alterSql.append(" " + value);
                } else {
                    alterSql.append(" default ").append(value);
                }
            }

            Logger.d(TAG, "alterTableColums: alterSql = " + alterSql);
            db.execSQL(alterSql.toString().trim());
        } catch (SQLiteException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
    }

}
