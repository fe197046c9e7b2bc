/*
 * Stores app settings, device status values and cached objects as key/value pairs in the private
 * SharedPreferences file named by SETTINGS, using static getter/setter pairs. Each setter opens
 * the file, writes through its own Editor and calls apply(), so the in-memory copy changes at once
 * and the disk write happens later. Each getter returns a fixed or caller-given default when its
 * key is absent. Parcelable beans are stored as Gson JSON and parsed back through toClassFromJson,
 * and string sets are copied before they are changed. A few readers compute values from what is
 * stored: connection parameter bytes, do-not-disturb hours and a 24-hour notification check.
 */
package com.sollatix.demo.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.utils.TimeScopeUtil;
import com.sollatix.demo.utils.UniqueCodeFactory;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char4.download.DownloadScope;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * app中标志状态的存储数据, 如:设置开关状态等
 */

public class SpCacheManager {
    /**
     * Key for the value stored by setBeatCaculateModel; getBeatCaculateModel reads 0 when it is
     * absent.
     */
    private static final String BEAT_MODEL = "BeatCaculateModel";
    /**
     * Key for the cache ceiling; getCacheSizeCeiling reads a default of 524288000 when it is
     * absent.
     */
    private static final String CACHESIZE_CEILING = "cacheSizeCeiling";
    /**
     * Defaults returned by getConsoleLogLevel (2) and getFileLogLevel (3) when no level has been
     * saved; the two outputs can therefore start at different levels.
     */
    private static final int DEFAULT_LEVEL_CONSOLE_LOG = 2;
    private static final int DEFAULT_LEVEL_FILE_LOG = 3;
    /**
     * Key under which getPhoneIDCode keeps the generated code, so the same code is returned for as
     * long as the SETTINGS file holds this entry.
     */
    private static final String IDCODE = "phoneIDCode";
    /**
     * The public keys let other classes read, write or delete these entries in the same SETTINGS
     * file directly, for example through removeKey, without going through the typed accessors
     * here.
     */
    public static final String KEY_APP_ALIVE_PROMPT_DATE = "app_alive_prompt_date";
    public static final String KEY_APP_ALIVE_TIMESTAMP = "app_alive_timestamp";
    public static final String KEY_APP_BOOT_TIMESTAMP = "app_boot_timestamp";
    public static final String KEY_BLUETOOTH_DISCONNECTED_TIME = "app_bluetooth_disconnected_time";
    public static final String KEY_SHOW_PRIVACY = "show_privacy";
    public static final String KEY_SPLASH_ACTIVITY_BOOT_TIME = "app_splash_activity_boot_time";
    public static final String KEY_ZXLAB_NO_PASSWORD = "zxlab_no_password";
    private static final String LOWPASS_ENABLE = "lowpass_enable";
    private static final String NOISE_ENABLE = "noise_enable";
    private static final String REALTIME_TRANSLATION_MODE = "realtime_mode_translation";
    private static final String RPEAK_ENABLE = "rpeak_enable";
    /**
     * Name of the private preferences file used by most methods here; put and get use a separate
     * file named "Pdf", so their keys never clash with these.
     */
    public static final String SETTINGS = "settings";
    public static final String SP_KEY_DEVICE_LED_UNDISTURB = "device_led_undisturb";
    public static final String SP_KEY_HAS_REPORT_PHONE_BLE_CONNECT_BAD = "has_report_phone_ble_connect_bad";
    public static final String SP_KEY_LOCAL_NOTIFY_UNDISTURB = "local_notify_undisturb";
    public static final String SP_KEY_LOG2CONSOLE_LEVEL = "log2Console_level";
    public static final String SP_KEY_LOG2FILE_LEVEL = "log2File_level";
    public static final String SP_KEY_NEED_CORRECT_DEVICE_TIME = "need_correct_device_time";
    private static final String CURRENT_DEVICE_VERSION = "currentDeviceVersion";
    private static final String FLASH_USERED_PERCENT = "flashUseredPercent";
    private static final String CACHE_COUNT_SHOW = "cacheCountShow";
    private static final String BLE_RSSI_SHOW = "BleRssiShow";
    private static final String WAVE_SHOW_MODEL = "WaveShowModel";
    /**
     * Log tag passed to Logger by the bean cache and JSON parsing methods.
     */
    private static final String TAG = "SpCacheManager";
    private static Map<String, Byte> highSpeedModel = new HashMap<>();

    /**
     * Returns the stored code as bytes, generating and saving a new 15-character code on the first
     * call so later calls return the same value.
     */
    public static byte[] getPhoneIDCode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        String IDCode = sp.getString(IDCODE, null);

        // The stored value is null only when the key has never been written or has been removed,
        // which is when a new code is generated.
        if (IDCode == null) {
            IDCode = UniqueCodeFactory.getUniquePsuedoID(15); //通过相应的规则创建出15个长的code

            Editor editor = sp.edit();
            editor.putString(IDCODE, IDCode);
            // apply() updates the in-memory preferences immediately, so a second call in the same
            // process already sees the new code even before it reaches disk.
            editor.apply();
        }

        // getBytes() with no argument encodes with the platform default charset.
        return IDCode.getBytes();
    }

    /**
     * 设置是否开启低通滤波.
     *
     * @param ctx
     * @param enable
     */
    public static void setLowpassEnable(Context ctx, boolean enable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(LOWPASS_ENABLE, enable);

        // apply() returns without a result; the write to disk is asynchronous and a failure is not
        // reported to the caller.
        editor.apply();
    }

    public static boolean getLowpassEnable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Low-pass filtering counts as enabled when the user has never changed it.
        return sp.getBoolean(LOWPASS_ENABLE, true);
    }

    /**
     * 设置是否开启R波检测.
     *
     * @param ctx
     * @param enable
     */
    public static void setRPeakEnable(Context ctx, boolean enable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(RPEAK_ENABLE, enable);

        editor.apply();
    }

    public static boolean getRpeakEnable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // R-peak detection counts as disabled until setRPeakEnable(ctx, true) has been called.
        return sp.getBoolean(RPEAK_ENABLE, false);
    }

    /**
     * 设置是否开启去噪点.
     *
     * @param ctx
     * @param enable
     */
    public static void setNoiseEnable(Context ctx, boolean enable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(NOISE_ENABLE, enable);

        editor.apply();
    }

    public static boolean getNoiseEnable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Noise removal counts as enabled when nothing has been stored.
        return sp.getBoolean(NOISE_ENABLE, true);
    }

    /**
     * Uses the same SETTINGS file as the other setters; the flag is read back by
     * getRealtimeModeTranslation.
     */
    public static void setRealtimeModeTranslation(Context context, boolean isTranslation) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
        Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(REALTIME_TRANSLATION_MODE, isTranslation);

        editor.apply();
    }

    public static boolean getRealtimeModeTranslation(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written.
        return sp.getBoolean(REALTIME_TRANSLATION_MODE, true);
    }

    private static final String TESTMODEL = "testModel";

    public static void setTestModel(Context context, boolean isTest) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(TESTMODEL, isTest);

        editor.apply();
    }

    public static boolean isTestModel(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Defaults to false, so test mode is off until setTestModel stores true.
        return sp.getBoolean(TESTMODEL, false);
    }

    public static long getCacheSizeCeiling(Context ctx) {
        // The default 524288000 equals 500 × 1024 × 1024, returned until setCachesizeCeiling
        // stores another value.
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // 默认 500MB
        return sp.getLong(CACHESIZE_CEILING, 524288000L);
    }

    /**
     * The value is stored as given, with no unit conversion or range check, and
     * getCacheSizeCeiling returns it in place of its default.
     */
    public static void setCachesizeCeiling(Context ctx, long kbs) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(CACHESIZE_CEILING, kbs);
        editor.apply();
    }

    /**
     * 设置当前缓存设备版本.
     *
     * @param ctx
     * @param version
     */
    public static void setCurrentDeviceVersion(Context ctx, String version) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(CURRENT_DEVICE_VERSION, version);
        editor.apply();
    }

    /**
     * 当前缓存设备版本.
     *
     * @param ctx
     * @return
     */
    public static String getCurrentDeviceVersion(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Returns null when no version has been saved, so callers must handle a null result.
        return sp.getString(CURRENT_DEVICE_VERSION, null);
    }

    /**
     * 设置flash空间已用的百分比.
     *
     * @param ctx
     * @param usedRatio
     * @return
     */
    public static boolean createOrUpdateFlashUseredPercent(Context ctx, int usedRatio) {
        // Goes through createOrUpdateGlobalVariable, which stores the int with putInt, matching
        // the getInt read in findFlashUseredPercent.
        return createOrUpdateGlobalVariable(ctx, FLASH_USERED_PERCENT, usedRatio);
    }

    /**
     * 查询flash空间已用的百分比
     *
     * @param ctx
     * @return
     */
    public static int findFlashUseredPercent(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no percentage has been stored.
        return sp.getInt(FLASH_USERED_PERCENT, 0);
    }

    public static final String BATTERY_STATUS = "battery_status";

    /**
     * 设置设备当前电量状态
     *
     * @param ctx
     * @return
     */
    public static boolean createOrUpdateBatteryStatus(Context ctx, int status) {
        // Stored with putInt through createOrUpdateGlobalVariable; findBatteryStatus reads it back
        // with getInt.
        return createOrUpdateGlobalVariable(ctx, BATTERY_STATUS, status);
    }

    /**
     * 查询设备当前电量状态.
     *
     * @param ctx
     * @return
     */
    public static int findBatteryStatus(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads -1 both when nothing was stored and after initVariable, so callers cannot tell
        // those two states apart.
        return sp.getInt(BATTERY_STATUS, -1);
    }

    public static final String ELECTRODE_STATUS = "electrode_status";

    /**
     * 记录当前电极帽的状态
     *
     * @param ctx
     * @return
     */
    public static boolean createOrUpdateElectrodeStatus(Context ctx, int status) {
        // Same write path as the battery status: an Integer is stored with putInt through the
        // shared helper.
        return createOrUpdateGlobalVariable(ctx, ELECTRODE_STATUS, status);
    }

    /**
     * 查询当前电极帽的状态.
     *
     * @param ctx
     * @return
     */
    public static int findElectrodeStatus(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads -1 when no electrode status is stored or after initVariable has reset it.
        return sp.getInt(ELECTRODE_STATUS, -1);
    }

    public static final String PERIPHERAL_CURRENT_MODE = "peripheral_current_mode";

    /**
     * 记录当前模式状态
     *
     * @param ctx
     * @return
     */
    public static boolean createOrUpdatePeripheralCurrentMode(Context ctx, int mode) {
        // The mode is passed as an Integer, so the helper stores it with putInt.
        return createOrUpdateGlobalVariable(ctx, PERIPHERAL_CURRENT_MODE, mode);
    }

    /**
     * 查询当前模式状态.
     *
     * @param ctx
     * @return
     */
    public static int findPeripheralCurrentMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads -1 when no mode is stored or after initVariable.
        return sp.getInt(PERIPHERAL_CURRENT_MODE, -1);
    }

    /**
     * 创建或者更新GlobalVariable.
     *
     * @param ctx
     * @param name
     * @param value
     * @return
     */
    private static boolean createOrUpdateGlobalVariable(Context ctx, String name, Object value) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        // Only String and Integer values are written; for any other type nothing is put, yet
        // apply() still runs and true is returned. Because the readers use getInt, a String stored
        // under one of their keys would make that getInt throw ClassCastException.
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        }

        editor.apply();
        // Returns true in every case, whether or not a value was written.
        return true;
    }

    /**
     * 将设备状态变量重置为-1.
     *
     * @param ctx
     * @return
     */
    public static boolean initVariable(Context ctx) {
        // Each call below uses its own Editor and apply(), so the three resets are separate
        // writes; after them the three readers return -1, the same as their unset defaults. The
        // flash percentage is not reset here.
        createOrUpdateBatteryStatus(ctx, -1);
        createOrUpdateElectrodeStatus(ctx, -1);
        createOrUpdatePeripheralCurrentMode(ctx, -1);

        // Always returns true.
        return true;
    }

    /**
     * 变更缓存bean信息.
     *
     * @param ctx
     */
    public static void updateBeanCacheInSharedPreferences(Context ctx, Parcelable entity) {
        // The key is the runtime class's simple name, so two classes with the same simple name in
        // different packages overwrite each other's entry; a null entity throws
        // NullPointerException here.
        String name = entity.getClass().getSimpleName();
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The stored text is read back by findBeanCacheInSharedPreferences through Gson.
        editor.putString(name, new Gson().toJson(entity));
        editor.apply();

        // The log line includes the entity's toString output.
        Logger.d(TAG, "updateBeanCacheInSharedPreferences()called: name = " + name
                + ",value = " + entity.toString());
    }

    /**
     * 清除缓存Bean信息.
     *
     * @param ctx
     */
    public static <T extends Parcelable> void clearBeanCacheInSharedPreferences(Context ctx, Class<T> clazz) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        String name = clazz.getSimpleName();
        Editor editor = sp.edit();
        // Passing null to putString is equivalent to calling remove for that key on Android, so
        // the entry disappears rather than holding an empty value.
        editor.putString(name, null);
        editor.apply();
    }

    /**
     * 获取缓存的Bean信息.
     *
     * @param <T>
     * @param ctx
     * @return
     */
    public static <T extends Parcelable> T findBeanCacheInSharedPreferences(Context ctx, Class<T> clazz) {

        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);

        // Lookup uses clazz's simple name, so an entity stored from a subclass is saved under the
        // subclass's name and is not found when the parent class is passed.
        String name = clazz.getSimpleName();
        String jsonStr = sp.getString(name, null);
        Logger.v(TAG, "findBeanCacheInSharedPreferences()called:" + jsonStr);
        // A missing key returns null before any parsing or clearing.
        if (jsonStr == null) {
            return null;
        }

        T entity = toClassFromJson(jsonStr, clazz);
        // When the stored text cannot be parsed, the key is cleared so later lookups return null
        // at once instead of failing and logging again.
        if (entity == null) {
            clearBeanCacheInSharedPreferences(ctx, clazz);
        }

        return entity;
    }

    /**
     * 将json字符串解析为指定类型,解析失败返回null.
     *
     * @param <T>
     * @param json
     * @param clazz
     * @return
     */
    public static <T extends Parcelable> T toClassFromJson(String json, Class<T> clazz) {
        // A null string returns null without calling Gson.
        if (json == null) {
            return null;
        }

        T object = null;
        try {
            // A new Gson instance is created on each call; any exception, such as malformed JSON,
            // is logged below and leaves object null.
            object = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            Logger.e(TAG, "toClassFromJson()called error:", e);
        }

        return object;
    }

    /**
     * 判断缓存数据文件是否存在.
     *
     * @param cachedFile
     * @return
     */
    public static boolean isExistDataCache(Context ctx, String cachedFile) {
        // A null context returns false without touching the file system.
        if (ctx == null) {
            return false;
        }
        boolean exist = false;
        // getFileStreamPath resolves the name inside the app's private files directory, the place
        // openFileOutput writes to; it does not create the file.
        File data = ctx.getFileStreamPath(cachedFile);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * 在Pdf存储中保存键值
     */
    public static void put(String key, String value) {
        // Uses the static AppContext.mAppContext instead of a Context parameter, so the call
        // requires that field to be set first; entries go to the "Pdf" file, not to SETTINGS.
        SharedPreferences.Editor editor = AppContext.mAppContext.getSharedPreferences("Pdf", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static String get(String key) {
        // Returns null when the key was never stored through put.
        return AppContext.mAppContext.getSharedPreferences("Pdf", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setCacheCountShow(Context ctx, boolean isShow) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(CACHE_COUNT_SHOW, isShow);
        // The flag is read back by isCacheCountShow, which defaults to false.
        editor.apply();

    }

    public static boolean isCacheCountShow(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        return sp.getBoolean(CACHE_COUNT_SHOW, false);
    }

    public static int getConsoleLogLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Falls back to DEFAULT_LEVEL_CONSOLE_LOG (2) when no console level was saved.
        return sp.getInt(SP_KEY_LOG2CONSOLE_LEVEL, DEFAULT_LEVEL_CONSOLE_LOG);
    }

    public static void setConsoleLogLevel(Context ctx, int log2consoleLevel) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The level is stored as given; nothing here checks its range.
        editor.putInt(SP_KEY_LOG2CONSOLE_LEVEL, log2consoleLevel);
        editor.apply();
    }

    public static int getFileLogLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Falls back to DEFAULT_LEVEL_FILE_LOG (3) when no file level was saved.
        return sp.getInt(SP_KEY_LOG2FILE_LEVEL, DEFAULT_LEVEL_FILE_LOG);
    }

    public static void setFileLogLevel(Context ctx, int log2fileLevel) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(SP_KEY_LOG2FILE_LEVEL, log2fileLevel);
        editor.apply();
    }

    public static void setBleRssiShow(Context ctx, boolean isShow) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(BLE_RSSI_SHOW, isShow);
        editor.apply();
    }

    public static boolean isBleRssiShow(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // RSSI display is off until setBleRssiShow stores true.
        return sp.getBoolean(BLE_RSSI_SHOW, false);
    }

    public static void setWaveShowModel(Context ctx, int model) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(WAVE_SHOW_MODEL, model);
        editor.apply();
    }

    public static int getWaveShowModel(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no wave display model has been stored.
        return sp.getInt(WAVE_SHOW_MODEL, 0);
    }

    public static void setBeatCaculateModel(Context ctx, int model) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(BEAT_MODEL, model);
        editor.apply();
    }

    public static int getBeatCaculateModel(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no beat calculation model has been stored.
        return sp.getInt(BEAT_MODEL, 0);
    }

    public static int getMedicalECGModel(Context ctx) {
        // Returns 0 on every call and reads no preference; ctx is not used.
        return 0;
    }

    private static final String REPORT_CREATING = "report_creating";

    public static boolean isReportCreating(Context ctx, String sn) {
        // A null or empty serial number returns false without opening the preferences.
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // The empty set is only the fallback for a missing key; membership is then checked against
        // the stored serial numbers.
        Set<String> creatingSet = sp.getStringSet(REPORT_CREATING, new HashSet<String>());
        if (creatingSet.contains(sn)) {
            return true;
        }
        return false;
    }

    public static void saveReportCreatingStatus(Context ctx, String sn, boolean creating) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // 复制一份,直接修改getStringSet返回的集合不会被持久化
        Set<String> creatingSet = new HashSet<String>(sp.getStringSet(REPORT_CREATING, new HashSet<String>()));
        // When the serial number is already in the requested state the method returns without
        // writing: marking the same serial number as creating twice stores it once and skips the
        // second write.
        if (creating) {
            if (creatingSet.contains(sn)) {
                return;
            }
            creatingSet.add(sn);
        } else {
            if (!creatingSet.contains(sn)) {
                return;
            }
            creatingSet.remove(sn);
        }
        // A new HashSet instance is handed to putStringSet, so the stored set changes only through
        // this write.
        editor.putStringSet(REPORT_CREATING, creatingSet);
        editor.apply();
    }

    public static void setAppAliveTimestamp(Context ctx, long timestamp) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(KEY_APP_ALIVE_TIMESTAMP, timestamp);
        editor.apply();
    }

    public static long getAppAliveTimestamp(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no alive timestamp has been stored.
        return sp.getLong(KEY_APP_ALIVE_TIMESTAMP, 0);
    }

    public static void setAppBootTimestamp(Context ctx, long timestamp) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(KEY_APP_BOOT_TIMESTAMP, timestamp);
        editor.apply();
    }

    public static long getAppBootTimestamp(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no boot timestamp has been stored.
        return sp.getLong(KEY_APP_BOOT_TIMESTAMP, 0);
    }

    public static long getSplashActivityBootTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when the splash boot time was never saved.
        return sp.getLong(KEY_SPLASH_ACTIVITY_BOOT_TIME, 0);
    }

    public static void setSplashActivityBootTime(Context context , long time){
        SharedPreferences sp = context.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The value is stored as given, with no unit conversion.
        edit.putLong(KEY_SPLASH_ACTIVITY_BOOT_TIME , time);
        edit.apply();
    }

    /**
     * 设置蓝牙断开的时间.
     *
     * @param ctx
     * @param timestamp
     */
    public static void setBluetoothDisconnectedTime(Context ctx, long timestamp) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(KEY_BLUETOOTH_DISCONNECTED_TIME, timestamp);
        editor.apply();
    }

    /**
     * 获取蓝牙断开的时间.
     *
     * @param ctx
     * @return
     */
    public static long getBluetoothDisconnectedTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no disconnect time has been recorded.
        return sp.getLong(KEY_BLUETOOTH_DISCONNECTED_TIME, 0);
    }

    /**
     * 设置app alive时长弹窗的日期为当天
     */
    public static void setAppAlivePromptDate(Context ctx) {
        // The day comes from the device clock in the default time zone, formatted as yyyy-MM-dd,
        // so comparing it with another date formatted the same way tests for the same calendar
        // day.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String day = sdf.format(date);

        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(KEY_APP_ALIVE_PROMPT_DATE, day);
        editor.apply();
    }

    /**
     * 获取app alive时长弹窗的日期
     */
    public static String getAppAlivePromptDate(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Returns an empty string when no date has been saved, which never equals a formatted day.
        return sp.getString(KEY_APP_ALIVE_PROMPT_DATE, "");
    }

    /**
     * 获取是否需要进行校正时间
     *
     * @param ctx
     * @return
     */
    public static boolean needCorrectDeviceTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Defaults to true, so a time correction counts as needed until
        // setCorrentDeviceTimeEnable(ctx, false) is stored.
        return sp.getBoolean(SP_KEY_NEED_CORRECT_DEVICE_TIME, true);
    }

    /**
     * 设置是否需要进行校正时间
     */
    public static void setCorrentDeviceTimeEnable(Context ctx, boolean enable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_NEED_CORRECT_DEVICE_TIME, enable);

        editor.apply();
    }

    private static final String KEY_SELECTED_CONNECTPARAMS = "connnectInterval";

    public static void setSelectedConnectParams(Context ctx, int connectParamsIntervalIndex) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Stores the index, not the interval; getSelectedConnectParams turns the index into bytes.
        editor.putInt(KEY_SELECTED_CONNECTPARAMS, connectParamsIntervalIndex);

        editor.apply();
    }

    public static int getConnectParamsIntervalIndex(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // The default is chosen at read time from AppMode.isMedical(), so with no stored index the
        // result is 0 in medical mode and 1 otherwise.
        return sp.getInt(KEY_SELECTED_CONNECTPARAMS, AppMode.isMedical() ? 0 : 1);
    }

    /**
     * 连接参数.
     *
     * @param ctx
     * @return
     */
    public static byte[] getSelectedConnectParams(Context ctx) {
        byte value;

        // The index is the stored selection, or 0 in medical mode and 1 otherwise when none is
        // stored.
        int index = getConnectParamsIntervalIndex(ctx);

        // Indexes 0 to 4 map to fixed values, for example 0 gives 20 and 2 gives 32; any other
        // index gives index + 35 cast to a byte: 5 gives 40 (the same as index 4), 6 gives 41, -1
        // gives 34 and 93 gives 128, which wraps to -128.
        switch (index) {
            case 0:
                value = 20;
                break;
            case 1:
                value = 22;
                break;
            case 2:
                value = 32;
                break;
            case 3:
                value = 37;
                break;
            case 4:
                value = 40;
                break;
            default:
                value = (byte) (index + 35);
                break;
        }
        // The chosen value fills positions 1 and 3 of a nine-byte array whose other entries are
        // constants; a new array is built on every call, so callers may modify it.
        return new byte[]{
                8, value, 0,
                value, 0, 3,
                0, -56, 0
        };
    }

    private static final String UNDISTURBTIME_STAR = "unDisturbTime_start";
    private static final String UNDISTURBTIME_END = "unDisturbTime_end";

    /**
     * 设置勿扰时间
     */
    public static void setUndisturbTime(Context ctx, int start, int end) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Both ends are written through one Editor and one apply(), so they are stored together.
        editor.putInt(UNDISTURBTIME_STAR, start);
        editor.putInt(UNDISTURBTIME_END, end);
        editor.apply();
    }

    /**
     * 获取勿扰时间
     */
    public static int[] getUndisturbTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Returns {start, end}, with 1320 and 480 as the defaults; isInUndisturbTime treats them
        // as minutes of the day, giving hours 22 and 8.
        return new int[]{sp.getInt(UNDISTURBTIME_STAR, 1320), sp.getInt(UNDISTURBTIME_END, 480)};
    }

    /**
     * 获取当前是否处于勿扰时间
     *
     * @param ctx
     * @return
     */
    public static boolean isInUndisturbTime(Context ctx) {
        int[] undistime = getUndisturbTime(ctx);
        int startTimeMinutes = undistime[0];
        int endTimeMinutes = undistime[1];
        // Integer division drops the minutes: a start of 1350 becomes hour 22 with minute 0. How a
        // range that crosses midnight, such as 22 to 8, is judged is left to TimeScopeUtil.
        return TimeScopeUtil.isCurrentInTimeScope(
                startTimeMinutes / 60, 0, endTimeMinutes / 60, 0);
    }

    private static final String DISTURB_STATUS = "disturbStatus";

    /**
     * 改变勿扰状态(默认开启)
     */
    public static void changeDisturbStatus(Context ctx, boolean isOpenDisturb) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(DISTURB_STATUS, isOpenDisturb);
        editor.apply();
    }

    public static boolean getDisturbStatus(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads true when the status was never changed.
        return sp.getBoolean(DISTURB_STATUS, true);
    }

    /**
     * 是否开启本地通知（APP）勿扰模式
     *
     * @param ctx
     * @param isEable
     */
    public static void setLocalNotifyUndisturbEable(Context ctx, boolean isEable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_LOCAL_NOTIFY_UNDISTURB, isEable);
        editor.apply();
    }

    public static boolean getLocalNotifyUndisturbEable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Local notification do-not-disturb is off until enabled.
        return sp.getBoolean(SP_KEY_LOCAL_NOTIFY_UNDISTURB, false);
    }

    /**
     * 是否开启设备LED勿扰模式
     *
     * @param ctx
     * @param isEable
     */
    public static void setDeviceLedUndisturbEable(Context ctx, boolean isEable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_DEVICE_LED_UNDISTURB, isEable);
        editor.apply();
    }

    public static boolean getDeviceLedUndisturbEable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Device LED do-not-disturb is off until enabled.
        return sp.getBoolean(SP_KEY_DEVICE_LED_UNDISTURB, false);
    }

    /**
     * 设置是否已经报告过手机蓝牙连接较差，默认未报告过
     *
     * @param ctx
     * @param reported
     */
    public static void setReportPhoneBleConnectBad(Context ctx, boolean reported) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_HAS_REPORT_PHONE_BLE_CONNECT_BAD, reported);
        editor.apply();
    }

    public static boolean hasReportedPhoneBleConnectBad(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads false until setReportPhoneBleConnectBad(ctx, true) has been stored.
        return sp.getBoolean(SP_KEY_HAS_REPORT_PHONE_BLE_CONNECT_BAD, false);
    }


    private static final String ACCOUNT_FIRST_SIGNIN = "account_first_signin";

    public static void setAccountFirstSignIn(Context ctx, boolean isAccountFirstSignIn) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(ACCOUNT_FIRST_SIGNIN, isAccountFirstSignIn);

        editor.apply();
    }

    public static boolean isAccountFirstSignIn(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads false when nothing has been stored.
        return sp.getBoolean(ACCOUNT_FIRST_SIGNIN, false);
    }

    private static final String BACK_AUTOCONNECT_COUNT = "backAutoConnectCount";

    public static void setBackAutoConnectCount(Context ctx, int count) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(BACK_AUTOCONNECT_COUNT, count);

        editor.apply();
    }

    public static int getBackAutoConnectCount(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no auto-connect count has been stored.
        return sp.getInt(BACK_AUTOCONNECT_COUNT, 0);
    }

    private static final String BACK_AUTOSCAN_COUNT = "backAutoScanCount";

    public static void setBackAutoScanCount(Context ctx, int count) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(BACK_AUTOSCAN_COUNT, count);

        editor.apply();
    }

    public static int getBackAutoScanCount(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when no auto-scan count has been stored.
        return sp.getInt(BACK_AUTOSCAN_COUNT, 0);
    }

    public static Set<String> getZXLabNoPasswordUserSet(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Returns the instance from getStringSet itself, which Android says must not be modified;
        // addZXLabNoPasswordUser copies it before adding. A missing key yields a new empty set.
        return sp.getStringSet(KEY_ZXLAB_NO_PASSWORD, new HashSet<String>());
    }

    public static void addZXLabNoPasswordUser(Context ctx, String userId) {
        // 复制一份,直接修改getStringSet返回的集合不会被持久化
        Set<String> userIdSet = new HashSet<String>(getZXLabNoPasswordUserSet(ctx));
        // Adding an id that is already present leaves the set unchanged, but the set is still
        // written again.
        userIdSet.add(userId);
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putStringSet(KEY_ZXLAB_NO_PASSWORD, userIdSet);
        editor.apply();
    }

    private static final String LAST_NOTIFICATION_FORCEUPDATE_TIME = "LastNotiForceUpdateTime";

    public static void setLastNotiForceUpdateTime(Context ctx, long updateTime) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(LAST_NOTIFICATION_FORCEUPDATE_TIME, updateTime);

        editor.apply();
    }

    public static long getLastNotiForceUpdateTime(Context ctx, long defaultt) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // The caller chooses the value returned when no time has been stored.
        return sp.getLong(LAST_NOTIFICATION_FORCEUPDATE_TIME, defaultt);
    }


    private static final String ECGDATADOWNLOAD_TOPSPEED_MODE = "ECGDataDownloadTopSpeedMode";

    /**
     * 设置连接成功开始下载离线数据的时候的模式 快速模式(true) or 平衡模式(false)
     *
     * @param ctx
     * @param isTopSpeed
     */
    public static void setECGDataDownloadTopSpeedMode(Context ctx, boolean isTopSpeed) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The mode is read back by isECGDataDownloadTopSpeedMode, which falls back to true when
        // nothing is stored.
        editor.putBoolean(ECGDATADOWNLOAD_TOPSPEED_MODE, isTopSpeed);

        editor.apply();
    }

    /**
     * Method 查询连接成功开始下载离线数据的时候保持的模式 快速模式(true) or 平衡模式(false)
     * <p/>
     * 缺省使用快速模式。
     */
    public static boolean isECGDataDownloadTopSpeedMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        return sp.getBoolean(ECGDATADOWNLOAD_TOPSPEED_MODE, true);
    }

    private static final String HOME_KEEP_SCREEN_ON = "homeKeepScreenOn";

    /**
     * Method 设置默认连接界面是否保持屏幕常亮.
     *
     * @param ctx
     * @param isSetOn
     */
    public static void setHomeKeepScreenOn(Context ctx, boolean isSetOn) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(HOME_KEEP_SCREEN_ON, isSetOn);

        editor.apply();
    }

    /**
     * Method 查询连接界面是否保持屏幕常亮.
     *
     * @param ctx
     * @param isDefOn
     * @return
     */
    public static boolean isHomeKeepScreenOn(Context ctx, boolean isDefOn) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // The caller-supplied isDefOn is returned when no choice has been saved.
        return sp.getBoolean(HOME_KEEP_SCREEN_ON, isDefOn);

    }

    private static final String SHOW_RAW_DATA_DOOR = "showRawDataDoor";

    /**
     * Method 第一图谱是否显示原始数据开关.
     */
    public static void setShowRawDataDoorVisible(Context ctx, boolean visible) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(SHOW_RAW_DATA_DOOR, visible);

        editor.apply();
    }

    public static boolean getShowRawDataDoorVisible(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads false when nothing has been stored.
        return sp.getBoolean(SHOW_RAW_DATA_DOOR, false);
    }

    private static final String NOISE_COUNT_SETTER = "noiseCountSetter";

    /**
     * 设置噪音检测间隔 count.
     */
    public static void setNoiseCount(Context ctx, int count) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The count is stored as given; getNoiseCount reads 3 when it is absent.
        editor.putInt(NOISE_COUNT_SETTER, count);

        editor.apply();
    }

    public static int getNoiseCount(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        return sp.getInt(NOISE_COUNT_SETTER, 3);
    }

    private static final String NOISE_RATE_SETTER = "noiseRateSetter";

    /**
     * 设置噪音检测比率 rate.
     */
    public static void setNoiseRate(Context ctx, float rate) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Stored with putFloat, so it must be read with getFloat, as getNoiseRate does.
        editor.putFloat(NOISE_RATE_SETTER, rate);

        editor.apply();
    }

    public static float getNoiseRate(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0.9f when no rate has been stored.
        return sp.getFloat(NOISE_RATE_SETTER, 0.9f);
    }

    private static final String EDRBR_SHOW = "edrbr_show";

    public static void setEDRBrShow(Context ctx, boolean isShow) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(EDRBR_SHOW, isShow);
        editor.apply();
    }

    public static boolean isEdrbrShow(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads false when nothing has been stored.
        return sp.getBoolean(EDRBR_SHOW, false);
    }

    //缓存设备连接出错提示弹窗的显示次数
    private static final String DEVICE_CONNECTED_ERR_TIP_SHOW_COUNT = "device_connect_error_tip_show_count";

    public static void setShowDeviceConnectErrTipCount(Context ctx, int count) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(DEVICE_CONNECTED_ERR_TIP_SHOW_COUNT, count);
        editor.apply();
    }

    public static int getShowDeviceConnectErrTipCount(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 0 when the tip count was never saved.
        return sp.getInt(DEVICE_CONNECTED_ERR_TIP_SHOW_COUNT, 0);
    }

    private final static String MEDICAL_RUN_MODE = "medical_run_mode_baseurl";

    public static void setMedicalRunMode(Context ctx, int seved_mode) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(MEDICAL_RUN_MODE, seved_mode);
        editor.apply();
    }

    public static int getMedicalRunMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 1 when no run mode has been stored.
        return sp.getInt(MEDICAL_RUN_MODE, 1);
    }

    private final static String MEDICAL_PREFIX = "medical_";

    public static void setHospitalDevice(Context ctx, String sn, HospitalDevice hospitalDevice) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The key is "medical_" followed by the serial number, and the value is the object's
        // toString output; getHospitalDevice parses it with Gson, so the pair works only if that
        // output is JSON that Gson can turn back into a HospitalDevice. A null hospitalDevice
        // throws NullPointerException here.
        editor.putString(MEDICAL_PREFIX + sn, hospitalDevice.toString());
        editor.apply();
    }

    public static HospitalDevice getHospitalDevice(Context ctx, String sn) {
        // A null or empty serial number returns null without reading the preferences.
        if (TextUtils.isEmpty(sn)) {
            return null;
        }

        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        String jsonStr = sp.getString(MEDICAL_PREFIX + sn, null);
        if (jsonStr == null) {
            return null;
        }

        // Unlike findBeanCacheInSharedPreferences, an entry that cannot be parsed is not removed,
        // so every later call parses it again and returns null again.
        return toClassFromJson(jsonStr, HospitalDevice.class);
    }

    public static void removeKey(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Removes any key from the SETTINGS file; removeAIEventCache uses it for per-segment
        // entries.
        editor.remove(key);
        editor.apply();
    }

    public static boolean needShowPrivacy(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads true, so the privacy prompt is shown until setNeedShowPrivacy(ctx, false) is
        // stored.
        return sp.getBoolean(KEY_SHOW_PRIVACY, true);

    }

    public static void setNeedShowPrivacy(Context ctx, boolean needShowPrivacy) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOW_PRIVACY, needShowPrivacy);
        editor.apply();
    }

    private static final String KEY_MQTT_LOG_ENABLE = "mqtt_log_enable";

    public static void setMqttLogEnable(Context ctx, boolean logEnable) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_MQTT_LOG_ENABLE, logEnable);
        editor.apply();
    }

    public static boolean getMqttLogEnable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // MQTT logging is off when nothing has been stored.
        return sp.getBoolean(KEY_MQTT_LOG_ENABLE, false);
    }

    private final static String KEY_DOWNLOAD_MODEL = "_downloadScope";

    public static void setDownloadScope(Context ctx, String mac, DownloadScope downloadScope) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // The key is the mac string followed by "_downloadScope", and the value is the scope's
        // toString output, parsed back with Gson in getDownloadScope; a null mac gives the key
        // "null_downloadScope" through string concatenation.
        editor.putString(mac + KEY_DOWNLOAD_MODEL, downloadScope.toString());
        editor.apply();
    }

    public static DownloadScope getDownloadScope(Context ctx, String mac) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        String jsonStr = sp.getString(mac + KEY_DOWNLOAD_MODEL, null);
        // A missing entry gives a null jsonStr, which toClassFromJson returns as null; an
        // unparseable entry is left stored.
        return toClassFromJson(jsonStr, DownloadScope.class);
    }

    private static final String WEB_MEDICAL_ECG_RRLONGPAUSE = "medical_web_rrLongPause";

    public static void setWebRRLongPause(Context ctx, int rrLongPause) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(WEB_MEDICAL_ECG_RRLONGPAUSE, rrLongPause);
        editor.apply();
    }

    public static int getWebRRLongPause(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads 2 when no value has been stored.
        return sp.getInt(WEB_MEDICAL_ECG_RRLONGPAUSE, 2);
    }

    public static int getMultiDeviceEcgLineCount(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // The key constant is declared further down but is a compile-time constant, so it can be
        // used here; reads 1 line when nothing is stored.
        return sp.getInt(KEY_MULTI_DEVICE_ECG_LINE_COUNT, 1);
    }

    private static final String KEY_MULTI_DEVICE_ECG_LINE_COUNT = "multi_device_ecg_line_count";

    public static void setMultiDeviceEcgLineCount(Context ctx, int multiDeviceEcgLineCount) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(KEY_MULTI_DEVICE_ECG_LINE_COUNT, multiDeviceEcgLineCount);
        editor.apply();
    }


    private static final String KEY_AI_EVENT_UPLOADED_BEGIN_POS = "af_aiEvent_";

    public static void setAFAIEventUploadedBeginPos(Context ctx, long beginTime, int pos) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Each beginTime gets its own key, for example beginTime 1000 gives "af_aiEvent_1000", so
        // these entries accumulate until removeAIEventCache deletes them.
        editor.putInt(KEY_AI_EVENT_UPLOADED_BEGIN_POS + beginTime, pos);

        editor.apply();
    }

    public static int getAFAIEventUploadedBeginPos(Context ctx, long beginTime) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads -1 when no position has been stored for this beginTime.
        return sp.getInt(KEY_AI_EVENT_UPLOADED_BEGIN_POS + beginTime, -1);
    }

    public static void removeAIEventCache(Context ctx, long beginTime) {
        removeKey(ctx, KEY_AI_EVENT_UPLOADED_BEGIN_POS + beginTime);
    }

    private final static String KEY_CHECK_NOTIFICATION_TIME = "check_notification_enable_time";

    public static void setCheckNotificationEnableTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Records the current wall-clock time in milliseconds as the moment of the last check.
        editor.putLong(KEY_CHECK_NOTIFICATION_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean needCheckNotificationEnable(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // A missing time reads as 0, so the first call after install returns true.
        long lastCheckTime = sp.getLong(KEY_CHECK_NOTIFICATION_TIME, 0);
        long cur = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. After
        // setCheckNotificationEnableTime this returns false for the next 24 hours, and also while
        // the clock reads earlier than the stored time, because the difference is then negative.
        if (cur - lastCheckTime > 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private final static String KEY_PERSON_MQTT_CANOPEN = "person_mqtt_can_open";

    public static void setPersonMqttCanOpen(Context ctx, boolean isCanOpen) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(KEY_PERSON_MQTT_CANOPEN, isCanOpen);
        editor.apply();
    }

    public static boolean getPersonMqttCanOpen (Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SETTINGS,
                Context.MODE_PRIVATE);
        // Reads false when nothing has been stored.
        return sp.getBoolean(KEY_PERSON_MQTT_CANOPEN, false);
    }

}
