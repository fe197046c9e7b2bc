/*
 * Defines the app's local database schema: eight table names, the SQL that builds each table,
 * three triggers attached to data_table, and per-table column lists passed to alterTableColums. A
 * single process-wide instance comes from getInstance and always uses FileUtils.LOCAL_DBFILE_PATH.
 * onCreate builds every table, then the triggers, then runs the column check. onUpgrade runs the
 * column check and creates only the tables that came after the old version. Every CREATE TABLE
 * uses "if not exists", so repeating one is harmless, while the triggers are created only by
 * onCreate.
 */
package com.sollatix.demo.db.local.common;

import android.database.sqlite.SQLiteDatabase;

import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Objects;

/**
 * The constructor is private, so getInstance is the only way to obtain a helper.
 */
public class LocaldbOpenHelper extends AbsLocalSQLiteOpenHelper {
    private static final String TAG = "LocaldbOpenHelper";
    /**
     * volatile, so the unlocked read in getInstance sees a fully built helper from any thread.
     */
    private static volatile LocaldbOpenHelper instance;
    /**
     * Triggers and column checks also refer to these constants. Changing a value here does not
     * rename a table that already exists in a database file.
     */
    public static final String TABLE_NETECGDATA = "netEcgData_table";
    public static final String TABLE_ECGSECTIONDATA = "fragment_table";
    public static final String TABLE_REPORT = "ecgReport_table";
    public static final String TABLE_UPLOADINFO = "uploadInfo_table";
    /**
     * data_table is the table built by createLocalECGDataTable, and all three triggers are
     * attached to it.
     */
    public static final String TABLE_ECGSEGMENTDATA = "data_table";
    public static final String TABLE_PPG_RECORD_DATA = "ppg_record_table";
    public static final String TABLE_ECGPARTDATA = "part_table";
    public static final String TABLE_TEMPLATE_DATA = "template_table";

    /**
     * Nothing in this class reads DB_VERSION; the version in use is whatever the first getInstance
     * call passes.
     */
    public static final int DB_VERSION = 15;

    /**
     * Double-checked locking. The first null test keeps later calls free of the lock, and the
     * second test inside the lock stops two threads from both constructing. Only the first call's
     * version counts: getInstance(15) followed by getInstance(16) returns the same helper, built
     * with 15.
     */
    public static LocaldbOpenHelper getInstance(int version) {
        if (instance == null) {
            synchronized (LocaldbOpenHelper.class) {
                if (instance == null) {
                    instance = new LocaldbOpenHelper(version);
                }
            }
        }
        return instance;
    }

    private LocaldbOpenHelper(int version) {
        super(FileUtils.LOCAL_DBFILE_PATH, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Objects.requireNonNull(db, "Will do create table,but SQLiteDatabase == null.");
        Logger.d(TAG, "onCreate() called with: open = " + db.isOpen() + ",readonly = " + db.isReadOnly());
        // createTrigger needs data_table to exist, because every trigger is attached to it.
        // checkColums runs last, on the finished tables.
        createTable(db);
        createTrigger(db);
        checkColums(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This log runs before the null check, so a null db logs "db = [null]" and then throws.
        Logger.d(TAG, "onUpgrade() called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        Objects.requireNonNull(db, "Will do upgrade table,but SQLiteDatabase == null.");
        // Columns are checked on every upgrade, whatever the old version.
        checkColums(db);
        // These are separate ifs, not else-if, so every table added after oldVersion gets created.
        // Example: with oldVersion 7, 7<=5 fails, 7<=9 creates ppg_record_table and 7<=12 creates
        // template_table. With oldVersion 13 or 14, no table is created and only the column check
        // runs.
        if (oldVersion <= 5) {
            createECGPartDataTable(db);
        }

        if (oldVersion <= 9) {
            createPPGRecordDataTable(db);
        }

        if (oldVersion <= 12) {
            createTemplateTable(db);
        }

    }

    /**
     * Full schema for a new file. Because each statement uses "if not exists", running this
     * against a partly built file skips the tables that are already there.
     */
    private void createTable(SQLiteDatabase db) {
        createNetECGDataTable(db);
        createLocalECGDataTable(db);
        createECGSectionDataTable(db);
        createReportEntityTable(db);
        createUploadInfoTable(db);

        //添加的表
        createECGPartDataTable(db);
        createPPGRecordDataTable(db);


        createTemplateTable(db);
    }

    /**
     * No trigger or column check refers to template_table. Deleting data_table rows leaves it
     * untouched, and any column added later needs its own handling for existing files.
     */
    private void createTemplateTable(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_TEMPLATE_DATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("emp_id").append(" integer,")
                .append("type").append(" integer,")
                .append("match").append(" integer,")
                .append("sub_match").append(" integer,")
                .append("beat_count").append(" integer,")
                .append("data").append(" blob")
                .append(")");
        Logger.d(TAG, "createTemplateTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        // The same trimmed string is logged and then executed, so the log shows exactly what ran.
        db.execSQL(sqlBuilder.toString().trim());
    }

    /**
     * start_time and end_time are integer columns here, while part_table uses the same names as
     * text columns.
     */
    private void createPPGRecordDataTable(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_PPG_RECORD_DATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("heart_rate").append(" text,")
                .append("heart_beat_count").append(" integer,")
                .append("abnormal_count").append(" integer,")
                .append("user_id").append(" integer,")
                .append("start_time").append(" integer,")
                .append("end_time").append(" integer,")
                .append("scene").append(" integer,")
                .append("symptom").append(" text")
                .append(")");
        Logger.d(TAG, "createPPGRecordDataTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }

    /**
     * Runs from createTable and, for files at version 5 or below, from onUpgrade. The part_table
     * list in checkColums names start_time, zip_name, end_time, genarate_time and isupload with
     * the same types used here.
     */
    private void createECGPartDataTable(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_ECGPARTDATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("emp_id").append(" integer,")
                .append("zip_path").append(" text,")
                .append("is_last").append(" integer,")
                .append("user_id").append(" integer,")
                .append("device_sn").append(" text,")
                .append("start_time").append(" text,")
                .append("end_time").append(" text,")
                .append("genarate_time").append(" text,")
                .append("zip_name").append(" text,")
                .append("isupload").append(" integer")
                .append(")");
        Logger.d(TAG, "createECGPartDataTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }

    /**
     * 建立网络数据主表与本地ECG数据表的关联触发器
     */
    private void createTrigger(SQLiteDatabase db) {
        // Both methods use plain "create trigger" without "if not exists", so each must run once
        // per database file; a second run fails because the trigger names already exist. Only
        // onCreate calls this.
        createLocalECGDataTableDeleteTrigger(db); //当删除手机中心的报告后对应地删除这里相应的内容
        createNetECGDataTableTrigger(db); //当上传成功之后，更新这里对应报告的ID
    }


    /**
     * 创建网络数据主表实体
     */
    private void createNetECGDataTable(SQLiteDatabase db) {
        // The triggers write appECGId. It takes a data_table _id when that row is updated to
        // segment_status 3, and it is set to -1 when that row is deleted. Rows match on
        // serverEcgId plus userId.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_NETECGDATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("userId").append(" integer,")
                .append("appECGId").append(" integer,")
                .append("serverEcgId").append(" integer,")
                .append("anaId").append(" integer,")
                .append("generateType").append(" integer,")
                .append("abnNum").append(" integer,")
                .append("deviceSn").append(" text,")
                .append("startTimestamp").append(" integer,")
                .append("stopTimestamp").append(" integer,")
                .append("minHeartRate").append(" integer,")
                .append("maxHeartRate").append(" integer,")
                .append("avgHeartRate").append(" integer,")
                .append("segmentType").append(" integer,")
                .append("appAlgVer").append(" text,")
                .append("app_ver").append(" text,")
                .append("app_ver_up").append(" text")
                .append(")");
        Logger.d(TAG, "createNetECGDataTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }


    /**
     * 创建本地ecg数据表
     */
    private void createLocalECGDataTable(SQLiteDatabase db) {
        // The triggers read three values from a changed row here: segment_status decides whether
        // the update trigger fires, and _id, serverEcgId and user_id are what both data_table
        // triggers match or copy.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_ECGSEGMENTDATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("user_id").append(" integer,")
                .append("device_sn").append(" text,")
                .append("segment_status").append(" integer,")
                .append("start_timestamp").append(" integer,")
                .append("stop_timestamp").append(" integer,")
                .append("start_address").append(" integer,")
                .append("stop_address").append(" integer,")
                .append("updated_address").append(" integer,")
                .append("create_time").append(" integer,")
                .append("last_compressed_file").append(" text,")
                .append("completed_cause").append(" integer,")
                .append("wearMethod").append(" text,")
                .append("serverEcgId").append(" integer,")
                .append("cache_originDir").append(" text,")
                .append("cache_zipFilePath").append(" text,")
                .append("peripheral_originDir").append(" text,")
                .append("peripheral_zipFilePath").append(" text,")
                .append("access_date").append(" integer,")
                .append("avg_bpm").append(" integer,")
                .append("abr_num").append(" integer,")
                .append("appAlgVer").append(" text,")
                .append("app_version").append(" text,")
                .append("part_order").append(" integer,")
                .append("part_start_time").append(" text,")
                .append("alganalyzed_state").append(" integer default 0,")
                .append("fdataTxt").append(" integer default 0")
                .append(")");
        Logger.d(TAG, "createLocalECGDataTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }

    /**
     * 创建ECG数据片段表
     */
    private void createECGSectionDataTable(SQLiteDatabase db) {
        // emp_id holds a data_table _id. When a data_table row is deleted,
        // sectionData_delete_trigger removes every row here whose emp_id equals that row's _id.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_ECGSECTIONDATA).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("emp_id").append(" integer,")
                .append("heart_beat_num").append(" integer,")
                .append("duration").append(" integer,")
                .append("start_address").append(" integer,")
                .append("start_timestamp").append(" integer,")
                .append("origindata_path").append(" text,")
                .append("dataNumber").append(" integer,")
                .append("noiseRate").append(" integer,")
                .append("abr_num").append(" integer,")
                .append("hasAnalyzed").append(" integer DEFAULT 0")
                .append(")");
        Logger.d(TAG, "createECGSegmentDataTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }



    /**
     * 创建网络分析报告详情表
     */
    private void createReportEntityTable(SQLiteDatabase db) {
        // No trigger or column check touches ecgReport_table, so this statement alone defines its
        // columns.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_REPORT).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("rep_id").append(" integer,")
                .append("rep_no").append(" text,")
                .append("rep_type").append(" integer,")
                .append("file").append(" text,")
                .append("report_date").append(" text,")
                .append("report_status").append(" integer,")
                .append("user_id").append(" integer,")
                .append("generate_time").append(" text,")
                .append("valid_duration").append(" integer,")
                .append("age").append(" integer,")
                .append("ana_conclusion").append(" text,")
                .append("confirm_status").append(" integer,")
                .append("doctor_conclusion").append(" text,")
                .append("doctor_user_id").append(" integer,")
                .append("ecg_end_time").append(" text,")
                .append("ecg_start_time").append(" text,")
                .append("max_hr").append(" integer,")
                .append("max_hr_time").append(" text,")
                .append("min_hr").append(" integer,")
                .append("min_hr_time").append(" text,")
                .append("pdf_file_path").append(" text,")
                .append("pdf_time").append(" text")
                .append(")");
        Logger.d(TAG, "createReportEntityTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }

    /**
     * 创建上传信息表
     */
    private void createUploadInfoTable(SQLiteDatabase db) {
        // Logged at verbose level, unlike the other creators. No trigger ties localECGData_id to
        // data_table.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("create table if not exists ").append(TABLE_UPLOADINFO).append("(")
                .append("_id").append(" integer primary key autoincrement,")
                .append("user_id").append(" integer,")
                .append("localECGData_id").append(" integer,")
                .append("file_path").append(" text,")
                .append("contentLength").append(" integer,")
                .append("written_bytes").append(" integer,")
                .append("isCompleted").append(" integer")
                .append(")");
        Logger.v(TAG, "createUploadInfoTable() called:sqlBuilder = " + sqlBuilder.toString().trim());
        db.execSQL(sqlBuilder.toString().trim());
    }


    /**
     * 当本地ECG数据表中有数据被删除，需要对网络数据主表中所对应的数据重置
     */
    private void createLocalECGDataTableDeleteTrigger(SQLiteDatabase db) {
        StringBuilder triggerSql = new StringBuilder();
        // Fires once per deleted data_table row. netEcgData_table rows with that row's serverEcgId
        // and a userId equal to its user_id get appECGId = -1. The user column is userId in
        // netEcgData_table but user_id in data_table.
        triggerSql.append("create trigger netEcgData_update_delete_trigger ")
                .append("after delete on ").append(TABLE_ECGSEGMENTDATA)
                .append(" for each row ").append("begin ").append("update ")
                .append(TABLE_NETECGDATA).append(" set ")
                .append("appECGId").append(" = -1").append(" where ")
                .append("serverEcgId").append("=").append("old.")
                .append("serverEcgId").append(" and ")
                .append("userId").append("=").append("old.").append("user_id")
                .append(";").append(" end;");
        Logger.d(TAG, "createLocalECGDataTableTrigger: triggerSql = " + triggerSql.toString().trim());
        db.execSQL(triggerSql.toString().trim());

        StringBuilder deleteTrigger = new StringBuilder();
        // Deletes the fragment_table rows that point at the removed data_table row. Example:
        // deleting data_table row _id 42 removes every fragment_table row with emp_id 42.
        deleteTrigger.append("create trigger sectionData_delete_trigger ")
                .append("after delete on ").append(TABLE_ECGSEGMENTDATA)
                .append(" for each row ").append("begin ")
                .append("delete from ").append(TABLE_ECGSECTIONDATA)
                .append(" where ").append("emp_id").append("=").append("old.").append("_id")
                .append(";").append(" end;");
        Logger.d(TAG, "createLocalECGDataTableTrigger: deleteTrigger = " + deleteTrigger.toString().trim());
        db.execSQL(deleteTrigger.toString().trim());

    }

    /**
     * 已上传的本地数据，需要进行备份
     */
    private void createNetECGDataTableTrigger(SQLiteDatabase db) {
        StringBuilder triggerSql = new StringBuilder();
        // Fires after any update that leaves segment_status at 3, even when it was 3 already, and
        // copies the row's _id into appECGId. Example: updating row _id 42, serverEcgId 7, user_id
        // 5 to status 3 sets appECGId = 42 on netEcgData_table rows with serverEcgId 7 and userId
        // 5.
        triggerSql.append("create trigger netECGData_update_insert_trigger ")
                .append("after update on ").append(TABLE_ECGSEGMENTDATA)
                .append(" for each row ").append("when new.").append("segment_status").append("=").append(3)
                .append(" begin ").append("update ").append(TABLE_NETECGDATA).append(" set ")
                .append("appECGId").append(" = new.").append("_id").append(" where ")
                .append("serverEcgId").append(" = new.").append("serverEcgId").append(" and ")
                .append("userId").append(" = new.").append("user_id")
                .append(";").append(" end;");
        Logger.d(TAG, "createNetECGDataTableTrigger: triggerSql = " + triggerSql.toString().trim());
        db.execSQL(triggerSql.toString().trim());
    }


    /**
     * A plain counter with no bounds: more reduce calls than add calls drive it below zero.
     */
    private int mangerCount = 0;

    public int getMangerCount() {
        return mangerCount;
    }

    public void addMangerCountOne() {
        mangerCount++;
    }

    public void reduceMangerCountOne() {
        mangerCount--;
    }


    /**
     * Each call gives a table name and two arrays of equal length. The column name at index i goes
     * with the type text at index i, so a new column must be added to both arrays at the same
     * position.
     */
    private void checkColums(SQLiteDatabase db) {
        // The type strings can carry defaults, e.g. alganalyzed_state is passed as "integer
        // default 2" and fdataTxt as "integer default 0".
        alterTableColums(
                db,
                TABLE_ECGSEGMENTDATA,
                new String[]{
                        "avg_bpm",
                        "abr_num",
                        "appAlgVer",
                        "part_order",
                        "alganalyzed_state",
                        "app_version",
                        "part_start_time",
                        "fdataTxt"
                },
                new String[]{
                        "integer",
                        "integer",
                        "text",
                        "integer",
                        "integer default 2",
                        "text",
                        "text",
                        "integer default 0"
                });

        // The fragment_table list includes emp_id, the column that sectionData_delete_trigger
        // matches on.
        alterTableColums(
                db,
                TABLE_ECGSECTIONDATA,
                new String[]{
                        "emp_id",
                        "noiseRate",
                        "abr_num",
                        "hasAnalyzed"
                },
                new String[]{
                        "integer",
                        "integer",
                        "integer",
                        "integer default 1"
                });

        // These are the last four columns of netEcgData_table in createNetECGDataTable, with the
        // same types.
        alterTableColums(
                db,
                TABLE_NETECGDATA,
                new String[]{
                        "segmentType",
                        "appAlgVer",
                        "app_ver",
                        "app_ver_up"
                },
                new String[]{
                        "integer",
                        "text",
                        "text",
                        "text"
                });

        // The time columns are passed as text, matching their types in createECGPartDataTable.
        alterTableColums(
                db,
                TABLE_ECGPARTDATA,
                new String[]{
                        "start_time",
                        "zip_name",
                        "end_time",
                        "genarate_time",
                        "isupload"
                },
                new String[]{
                        "text",
                        "text",
                        "text",
                        "text",
                        "integer"
                });
    }

}
