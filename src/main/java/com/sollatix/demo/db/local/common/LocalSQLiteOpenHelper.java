/*
 * Opens and caches one SQLiteDatabase per helper at a file path the caller supplies, following the
 * platform open-helper flow. getLocalDatabase takes the instance lock, and getDatabaseLocked
 * either reuses the cached handle or opens the file. Opening creates parent directories, retries
 * once and falls back to read-only if needed. It then moves the stored schema version to the
 * requested one inside a transaction through onCreate, onUpgrade or onDowngrade, calls onOpen and
 * caches the handle in mDatabase. mIsInitializing blocks re-entrant opens, and blocks close(),
 * while that sequence runs.
 */
package com.sollatix.demo.db.local.common;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;

/**
 * Description：本地自有数据库帮助类 ,方式类似android已有的默认SQLiteHelper，
 * 只是数据库的存储位置改为了开发者自行指定
 */
public abstract class LocalSQLiteOpenHelper {

    private static final String TAG = "LocalSQLiteOpenHelper";

    private final String mLocalPath;
    private final int mNewVersion;
    private final CursorFactory mFactory;
    private final DatabaseErrorHandler mErrorHandler;

    private SQLiteDatabase mDatabase;
    private boolean mIsInitializing;
    /**
     * Kept so that a setting made before the database opens is applied when getDatabaseLocked next
     * opens it.
     */
    private boolean mEnableWriteAheadLogging;


    public LocalSQLiteOpenHelper(String databaseLocalPath, int version) {
        this(databaseLocalPath, null, version);
    }

    public LocalSQLiteOpenHelper(String databaseLocalPath, CursorFactory factory, int version) {
        this(databaseLocalPath, factory, version, null);
    }

    public LocalSQLiteOpenHelper(String databaseLocalPath, CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // New SQLite files report version 0, and version 0 is what triggers onCreate, so versions
        // below 1 are rejected. TextUtils.isEmpty is also true for null, so both a null path and
        // an empty path throw.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, but now was " + version);
        }
        if (TextUtils.isEmpty(databaseLocalPath)) {
            throw new NullPointerException("Database localPath must not be null.");
        }

        mFactory = factory;
        mNewVersion = version;
        mErrorHandler = errorHandler;
        mLocalPath = databaseLocalPath;
    }

    public String getDatabaseLocalPath() {
        return mLocalPath;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);


    public void setWriteAheadLoggingEnabled(boolean enabled) {
        // Uses the same lock as opening. An open writable handle is switched at once. A read-only
        // or missing handle is left alone, and the flag takes effect at the next open.
        synchronized (this) {
            if (mEnableWriteAheadLogging != enabled) {
                if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
                    if (enabled) {
                        mDatabase.enableWriteAheadLogging();
                    } else {
                        mDatabase.disableWriteAheadLogging();
                    }
                }
                mEnableWriteAheadLogging = enabled;
            }
        }
    }

    public SQLiteDatabase getLocalDatabase() {
        synchronized (this) {
            // The lock is reentrant, so a hook that calls back in reaches the recursion check
            // instead of deadlocking.
            return getDatabaseLocked();
        }
    }

    private SQLiteDatabase getDatabaseLocked() {

        // 1.verify the db and close reopen if necessary
        if (mDatabase != null) {
            if (!mDatabase.isOpen()) {
                // Darn!  The user closed the database by calling mDatabase.close().
                mDatabase = null;
            } else if (mDatabase.isReadOnly()) {
                // Database is opened in read only mode, It should be reopened in normal mode.
                close();
                // close() nulls mDatabase, so the steps below reopen the file and try writable
                // mode again.
                mIsInitializing = false;
            }
        }

        //2.check the db is opening
        if (mIsInitializing) {
            // Reached when a hook such as onCreate or onOpen calls getLocalDatabase on the same
            // thread.
            throw new IllegalStateException("getDatabase called recursively");
        }


        //3.open db

        SQLiteDatabase db = mDatabase;
        try {
            mIsInitializing = true;
            if (db == null) {
                //dbFile setWritable = true
                try {
                    File dbFile = new File(mLocalPath);
                    // An existing file that is not writable is made writable before the writable
                    // open; a failure here is only logged.
                    if (dbFile.exists() && !dbFile.canWrite()) {
                        //if db path not writeable ,we setting writeable=true
                        dbFile.setWritable(true);
                    }
                } catch (Exception e) {
                    Logger.e("dbFile can't setWritable", e);
                }

                //create dbFile
                try {
                    // The parent directory is everything before the last '/', e.g.
                    // /data/app/db/local.db gives /data/app/db. A path without '/' makes substring
                    // throw, and the outer catch wraps that, like the mkdirs failure, in an
                    // SQLiteException.
                    String dirPath = mLocalPath.substring(0, mLocalPath.lastIndexOf("/"));
                    if (!new File(dirPath).exists()) {
                        if (!new File(dirPath).mkdirs()) {
                            throw new RuntimeException("local database dirFile mkdirs false.");
                        }
                    }
                    db = SQLiteDatabase.openOrCreateDatabase(mLocalPath, mFactory, mErrorHandler);
                } catch (SQLiteException ex) {
                    try {//再次尝试打开或创建db
                        // A second writable attempt with the same arguments. If it fails too, the
                        // file is opened read-only and the failure goes to Bugly. An error from
                        // the read-only open is rethrown as it is, because a sibling catch does
                        // not catch it.
                        db = SQLiteDatabase.openOrCreateDatabase(mLocalPath, mFactory, mErrorHandler);
                    } catch (Exception e) {
                        Logger.e(TAG, "Couldn't open " + mLocalPath + " for writing (will try read-only):", e);
                        try {
                            db = SQLiteDatabase.openDatabase(mLocalPath, mFactory, SQLiteDatabase.OPEN_READONLY, mErrorHandler);
                            CrashReport.postCatchedException(new SQLiteException("Couldn't open " + mLocalPath + "for writing (will try read-only)", e));
                        } catch (SQLiteException ee) {
                            Logger.e(TAG, "Couldn't open " + mLocalPath + " for writing (will try read-only):", ee);
                            throw ee;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Couldn't open " + mLocalPath, e);
                    throw new SQLiteException("Couldn't open " + mLocalPath, e);
                }
            }

            // The steps from here on run on every call, not only on the first open, so a cached
            // handle also goes through onConfigure, the version check and onOpen.
            if (mEnableWriteAheadLogging) {
                db.enableWriteAheadLogging();
            }
            onConfigure(db);
            int version = db.getVersion();
            // Example with mNewVersion 15: stored 0 runs onCreate, stored 13 runs onUpgrade(13,
            // 15), and stored 16 runs onDowngrade, which throws by default.
            if (version != mNewVersion) {
                if (db.isReadOnly()) {
                    throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + mNewVersion + ": " + mLocalPath);
                }

                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version > mNewVersion) {
                            onDowngrade(db, version, mNewVersion);
                        } else {
                            onUpgrade(db, version, mNewVersion);
                        }
                    }
                    // The new version is written in the same transaction. If a hook throws,
                    // everything rolls back and the next open retries from the old version.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

            }

            onOpen(db);
            if (db.isReadOnly()) {
                Logger.w(TAG, "Opened " + mLocalPath + " in read-only mode");
            }
            // Assigning before the return keeps the finally block from closing this handle. When a
            // newly opened db fails, it differs from mDatabase and is closed there, so the next
            // call starts over.
            mDatabase = db;
            return db;

        } finally {
            mIsInitializing = false;
            if (db != null && db != mDatabase) {
                db.close();
            }
        }
    }

    public synchronized void close() {
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }


    public void onConfigure(SQLiteDatabase db) {
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Unless overridden, a file whose stored version is higher than the requested one cannot
        // be opened.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
