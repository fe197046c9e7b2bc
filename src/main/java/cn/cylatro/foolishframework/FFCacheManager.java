/*
 * Persists data in two separate ways. Small beans are stored as Gson JSON in the private
 * "settings" SharedPreferences, keyed by the bean's simple class name. Serializable objects are
 * stored as Java-serialized files in the app's private files directory.
 * updateBeanCacheInSharedPreferences and findBeanCacheInSharedPreferences form one write/read
 * pair, and saveObject, readObject, deleteObject and isExistDataCache form the other, all
 * resolving names against the same files directory.
 */
package cn.cylatro.foolishframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 缓存管理器
 */
public class FFCacheManager {

    private final static String TAG = "CacheManager";
    public static final String SETTINGS = "settings";

    /**
     * Only String and Integer values are written; any other type puts nothing, yet the empty edit
     * is still applied and true is returned.
     */
    private static boolean createOrUpdateGlobalVariable(Context context, String name, Object value) {
        //value 只能是String或者int
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();//获取编辑器
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (int) value);
        }
        editor.apply();
        return true;
    }

    /**
     *  跟新缓存到 SharedPreferences，供读取配置用
     * @param context 上下文
     * @param clazz 要缓存的对象
     * @return 返回更新是否成功
     */
    public static boolean updateBeanCacheInSharedPreferences(Context context, Serializable clazz) {
        // The key is the simple name without the package, so two bean classes with the same simple
        // name overwrite each other's entry.
        String name = clazz.getClass().getSimpleName();
        Log.d(TAG, "updateBeanCacheInSharedPreferences: name = " + name);
        if (name == null) return false;
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();//获取编辑器
        // findBeanCacheInSharedPreferences parses this string with Gson, so the bean is stored
        // as the JSON that Gson produces for it.
        editor.putString(name, new Gson().toJson(clazz));
        // apply() updates memory at once and writes to disk in the background, so true means the
        // edit was queued, not that it reached storage.
        editor.apply();
        return true;
    }

    /**
     * 查找类缓存到 SharedPreferences
     * @param context 上下文
     * @param containerClass 需要搜索的类名 如 Class.class
     * @return 找到的 BEAN
     */
    public static <T extends Serializable> T findBeanCacheInSharedPreferences(Context context, Class<T> containerClass) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        String name = containerClass.getSimpleName();
        Log.d(TAG, "findBeanCacheInSharedPreferences: name = " + name);
        if (name == null) return null;
        String s = sharedPreferences.getString(name, null);
        if (s == null) return null;
        Gson gson = new Gson();
        // Gson rebuilds the object from its JSON fields, so this only finds beans written by
        // updateBeanCacheInSharedPreferences under the same simple class name.
        return gson.fromJson(s, containerClass);
    }


    public static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
            // previous object rather than appending to it.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If opening failed, oos or fos is still null; the empty catches absorb that
            // NullPointerException as well as any close error.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除文件
     * @param context
     * @param fileName
     */
    public static void deleteObject(Context context,String fileName){
        // getFilesDir is the directory openFileOutput writes to, so this removes files made by
        // saveObject; the delete result is ignored.
        String filePath = context.getFilesDir().getPath() + "/"
                + fileName;
        File file= new File(filePath);
        if (file.exists()){
            file.delete();
        }
    }

    public static Serializable readObject(Context context, String file) {
        // Returns null for a missing file or a null context, since isExistDataCache reports false
        // for both.
        if (!isExistDataCache(context, file))    //检查是否有该缓存文件
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            //反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 判断缓存是否存在
     *
     * @param context
     * @param cachefile
     * @return
     */
    public static boolean isExistDataCache(Context context, String cachefile) {
        if (context == null) return false;
        boolean exist = false;
        // getFileStreamPath resolves the name inside the same private directory used by
        // openFileInput and openFileOutput.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }


}
