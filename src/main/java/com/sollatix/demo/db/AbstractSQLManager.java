/*
 * Base class for managers that read the bundled city database. The constructor opens a read-only
 * SQLiteDatabase through CityDataBaseHelper using the application context. Subclasses reach that
 * database only through sqliteDB(), which reopens it after close() or after a failed open.
 */
package com.sollatix.demo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.log.Logger;

import java.io.IOException;

/**
 * @Describe 城市数据库管理类的基类
 */
public abstract class AbstractSQLManager {

    private static final String TAG = "AbstractSQLManager";

    /**
     * The database is opened at construction, so the first instance runs the asset check and copy
     * on the calling thread.
     */
    public AbstractSQLManager() {
        openDataBase(AppContext.mAppContext.getApplicationContext());
    }

    private CityDataBaseHelper mDataBaseHelper;
    private SQLiteDatabase mSQLitedb;

    private void openDataBase(Context context) {
        if (mDataBaseHelper == null) {
            mDataBaseHelper = new CityDataBaseHelper(context, 1);
        }
        if (null == mSQLitedb) {
            try {
                mSQLitedb = mDataBaseHelper.openDataBase();
            } catch (IOException e) {
                Logger.e(TAG, e);
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the retried open fails again.
     */
    protected final SQLiteDatabase sqliteDB() {
        if (null == mSQLitedb) {
            this.openDataBase(AppContext.mAppContext.getApplicationContext());
        }
        return mSQLitedb;
    }

    public void close() {
        try {
            if ((null != mSQLitedb) && (mSQLitedb.isOpen())) {
                mSQLitedb.close();
                // Setting both references to null lets a later sqliteDB() call build a new helper
                // and a new connection.
                mSQLitedb = null;
            }
            if (null != mDataBaseHelper) {
                mDataBaseHelper.close();
                mDataBaseHelper = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
    }

}
