/*
 * Provides the prepackaged city.db from the app's assets as a read-only database. openDataBase
 * first checks whether the file at the database path can be opened. If it cannot, it lets
 * SQLiteOpenHelper create the file, overwrites that file with the asset bytes and then opens the
 * copy directly. The schema is never built here, so onCreate only logs and onUpgrade does nothing,
 * and Colum lists the Comm_Area column names that the queries read.
 */
package com.sollatix.demo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollatix.demo.utils.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityDataBaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "Comm_Area";

    private static final String DB_NAME = "city.db";//判断数据库存在与否的那个数据库  
    private static final String TAG = "CityDataBaseHelper";
    private String DBPATH ;
    private Context mContext;

    public CityDataBaseHelper(Context context, int version) {
        this(context, DB_NAME, null, version);
    }

    public CityDataBaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
        // The path is always built from DB_NAME, whatever name is passed to this constructor.
        DBPATH = context.getDatabasePath(DB_NAME).getPath();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "-->onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        Logger.d(TAG, "-->dbExist: " + dbExist);
        if (!dbExist) {
            // Opening and closing through the helper first creates the databases directory and an
            // empty file, so the FileOutputStream below has a place to write, and the copy then
            // replaces that file.
            this.getReadableDatabase().close();
            try {
                copyDataBase();
            } catch (IOException e) {
                Logger.e(TAG, e);
                // The IOException is rethrown as an Error, which callers that declare IOException
                // do not catch, so AbstractSQLManager catches Error separately.
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase() {
        Logger.d(TAG, "-->checkDataBase");
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DBPATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }
        // A missing or unreadable file makes openDatabase throw SQLiteException, which leaves
        // checkDB null and the result false.
        return (checkDB == null) ? false : true;
    }


    private void copyDataBase() throws IOException {
        Logger.d(TAG, "copyDataBase");
        InputStream in = mContext.getAssets().open(DB_NAME);
        try {
            String outFileName = DBPATH;
            OutputStream out = new FileOutputStream(outFileName);
            try {
                int length = -1;
                byte buffer[] = new byte[1024];
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the bytes actually read, up to 1024.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            } finally {
                // The nested finally blocks close the output stream and then the input stream,
                // even when the copy fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }


    public SQLiteDatabase openDataBase() throws SQLException, IOException {
        Logger.d(TAG, "-->openDataBase");
        this.createDataBase();
        // This connection is opened directly at DBPATH rather than through getReadableDatabase, so
        // the caller owns it and must close it.
        return SQLiteDatabase
                .openDatabase(DBPATH, null, SQLiteDatabase.OPEN_READONLY);
    }


    /**
     * Column names of TABLE_NAME. CitySQLManger uses level_id to tell province, city and area rows
     * apart as "1", "2" and "3".
     */
    public static final class Colum {
        public static final String AREA_NAME = "area_name";
        public static final String AREA_ID = "area_id";
        public static final String PARENT_AREA_ID = "parent_area_id";
        public static final String IS_LEAF_ = "is_leaf";
        public static final String LEVEL_ID = "level_id";
    }


}
