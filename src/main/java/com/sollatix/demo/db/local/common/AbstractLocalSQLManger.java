/*
 * Base for table managers that share one SQLite database through a helper and provide typed
 * insert, delete, update and existence checks keyed on the _id column. Each manager opens the
 * database in its constructor and raises the helper's manager count; close() lowers it and closes
 * the helper when it reaches zero. Every write goes through sqliteDB(), which drops the database
 * when it is read-only or its file is gone and opens it again while the reference is null. Writes
 * flagged async run inside a transaction under the shared fair LOCK, while non-async writes call
 * SQLiteDatabase directly.
 */
package com.sollatix.demo.db.local.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.entity.ecgEntity.BaseEntity;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class AbstractLocalSQLManger<T extends BaseEntity> extends Observable implements ISQLDatabaseAction<T> {

    private static final String TAG = "AbstractLocalSQLManger";

    private LocaldbOpenHelper mHelper;

    private SQLiteDatabase mSQLitedb;

    /**
     * An instance list, not static, so it tracks only managers registered by this object.
     */
    private final List<AbstractLocalSQLManger> mangers = new ArrayList<>();

    public AbstractLocalSQLManger() {
        openDatabase();
    }

    /**
     * Without storage permission the helper and database stay null, so sqliteDB() returns null and
     * the write methods return -1 until a later call finds permission granted.
     */
    private void openDatabase() {
        if (!ZXPermission.isStoragePermissionGranted()) {
            Logger.w(TAG, "数据库在初始化的时候检测到未获取存储权限!!!");
            return;
        }

        // The class lock serialises the lazy setup across managers created on different threads.
        synchronized (AbstractLocalSQLManger.class) {
            if (mHelper == null) {
                mHelper = LocaldbOpenHelper.getInstance(15);
            }

            if (mSQLitedb == null) {
                // Raised once per successful open; paired with reduceMangerCountOne in close().
                mHelper.addMangerCountOne();
                mSQLitedb = mHelper.getLocalDatabase();
                if (mangers.contains(this)) {
                    close();
                    mangers.remove(this);
                }
                mangers.add(this);
            }
        }
    }

    //数据库只读或文件已被删除时关闭所有管理者，再按需重新打开
    public final SQLiteDatabase sqliteDB() {
        // Iterates a copy because close() removes each manager from mangers during the loop. This
        // manager is in the list whenever mSQLitedb is set, so afterwards the reference is null
        // and the check below reopens it.
        if (mSQLitedb != null && (mSQLitedb.isReadOnly() || !new File(mHelper.getDatabaseLocalPath()).exists())) {
            for (AbstractLocalSQLManger manger : new ArrayList<>(mangers)) {
                manger.close();
            }
            mangers.clear();
        }

        if (mSQLitedb == null || !mSQLitedb.isOpen()) {
            openDatabase();
        }

        return mSQLitedb;
    }

    /**
     * Nulls the database reference before lowering the count and drops every Observer; the next
     * sqliteDB() call, with permission granted, opens the database again and raises the count.
     */
    public void close() {
        try {
            mSQLitedb = null;
            mangers.remove(this);
            if (mHelper != null) {
                mHelper.reduceMangerCountOne();
                // Only the last manager to close shuts the helper, leaving the connection open for
                // the others.
                if (mHelper.getMangerCount() == 0) {
                    mHelper.close();
                    mHelper = null;
                }
            }

            deleteObservers();
        } catch (Exception e) {
            Logger.e(TAG, "close()called error:", e);
        }
    }

    @Override
    public long insert(List<T> elements, boolean async) {
        if (elements == null)
            return -1;

        int countInsert = 0;
        for (T element : elements) {
            if (insert(element, async) > 0)
                countInsert++;
        }
        return countInsert;
    }

    @Override
    public long delete(T element, boolean async) {
        if (element == null)
            return -1;

        // Matches the element's getId() value against the _id column.
        return delete("_id=?", new String[]{String.valueOf(element.getId())}, async);
    }

    @Override
    public long delete(List<T> elements, boolean async) {
        if (elements == null)
            return -1;

        int countRemove = 0;
        for (T element : elements) {
            if (delete(element, async) > 0)
                countRemove++;
        }
        return countRemove;
    }

    @Override
    public long update(T element, ContentValues values, boolean async) {
        if (element == null)
            return -1;

        return update(values, "_id=?", new String[]{String.valueOf(element.getId())}, async);
    }

    @Override
    public List<T> queryAll() {
        return query(null, null, "_id asc", null);
    }

    @Override
    public boolean checkExist(T element) {
        if (element == null)
            return false;

        return checkExist("_id=?", new String[]{String.valueOf(element.getId())});
    }

    @Override
    public boolean checkExist(String selection, String[] selectionArgs) {
        // Runs a full query and tests for a non-empty result rather than counting rows in SQL.
        List<T> data = query(selection, selectionArgs, null, null);
        boolean isExists = data != null && data.size() > 0;
        if (isExists) {
            Logger.v(TAG, "element has been inserted where " + assemClause(selection, selectionArgs));
        }
        return isExists;
    }

    @Override
    public void execSQL(String sql) {
        try {
            sqliteDB().execSQL(sql);
        } catch (Exception e) {
            Logger.e(TAG, "execSQL() error:" + sql, e);
        }
    }

    /**
     * Splits on each '?' and interleaves the args for logging: "a=? and b=?" with {"1","2"} gives
     * "a=1 and b=2". When the piece and arg counts differ, "" is returned.
     */
    public String assemClause(String selection, String[] selectionArgs) {
        String[] holders = selection.split("\\?");
        if (holders.length == selectionArgs.length) {
            StringBuilder clause = new StringBuilder();
            for (int i = 0; i < holders.length; i++) {
                clause.append(holders[i]);
                clause.append(selectionArgs[i]);
            }
            return clause.toString();
        }
        return "";
    }

    public long insert(String table, String nullColumnHack, ContentValues values, boolean async) {
        final SQLiteDatabase database = sqliteDB();
        if (database == null)
            return -1;

        // Non-async writes skip LOCK and the explicit transaction entirely.
        if (!async) {
            return database.insert(table, nullColumnHack, values);
        }

        try {
            LOCK.lock();
            // endTransaction in finally commits only when setTransactionSuccessful was reached; if
            // insert throws, the transaction rolls back and the lock is still released.
            database.beginTransaction();
            final long rowId = database.insert(table, nullColumnHack, values);
            database.setTransactionSuccessful();
            return rowId;
        } finally {
            database.endTransaction();
            LOCK.unlock();
        }
    }


    public long update(String table, ContentValues values, String whereClause, String[] whereArgs, boolean async) {
        final SQLiteDatabase database = sqliteDB();
        if (database == null)
            return -1;

        if (!async) {
            // Returns the number of rows changed, as SQLiteDatabase.update does; delete below
            // likewise returns a row count.
            return database.update(table, values, whereClause, whereArgs);
        }

        try {
            LOCK.lock();
            database.beginTransaction();
            final long affectedId = database.update(table, values, whereClause, whereArgs);
            database.setTransactionSuccessful();
            return affectedId;
        } finally {
            database.endTransaction();
            LOCK.unlock();
        }
    }


    public long delete(String table, String whereClause, String[] whereArgs, boolean async) {
        final SQLiteDatabase database = sqliteDB();
        if (database == null)
            return -1;

        if (!async) {
            return database.delete(table, whereClause, whereArgs);
        }

        try {
            LOCK.lock();
            database.beginTransaction();
            final long affectedId = database.delete(table, whereClause, whereArgs);
            database.setTransactionSuccessful();
            return affectedId;
        } finally {
            database.endTransaction();
            LOCK.unlock();
        }
    }

    /**
     * Runs the runnable inside one transaction under LOCK; an exception from it rolls the whole
     * transaction back and propagates. LOCK is reentrant, so the runnable may call the async write
     * methods on the same thread without blocking itself.
     */
    public void beginTransactionTask(Runnable runnable) {
        final SQLiteDatabase database = sqliteDB();
        if (database == null)
            return;

        try {
            LOCK.lock();
            database.beginTransaction();
            runnable.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            LOCK.unlock();
        }
    }

    /**
     * Returns a text label for logging rather than a boolean, giving "db == null" when no database
     * could be opened.
     */
    public String isReadOnly() {
        final SQLiteDatabase database = sqliteDB();
        if (database == null)
            return "db == null";

        return database.isReadOnly() ? "isReadOnly" : "isNotReadOnly";
    }
}
