/*
 * Stores, per time-period key, a set of low-amplitude end indices in the "settings"
 * SharedPreferences and submits them to the server one at a time. saveLowAmplitudeEndIndex adds
 * indices to the set. submitLowAmplitudeIndex sends the index at the current submit counter, taken
 * in ascending value order, with a derived start. Each SUCCESS response advances the counter
 * stored under key + "_submitIndex". Once the counter reaches the set size, the next submit call
 * removes both entries.
 */
package com.sollatix.redesign.bluetooth.char4;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.ApiErrorCode;
import com.obdero.extern.network.NetResponse;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description:心电仪数据上传时，会有一部分心电仪数据是低幅度的数据，我们会记录这些起止序号，存在本地，然后后台提交到remote server
 */

@Deprecated
public class LowAmplitudeManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LowAmplitudeManager instance;

    public static LowAmplitudeManager getInstance() {
        if (instance == null) {
            synchronized (LowAmplitudeManager.class) {
                if (instance == null) {
                    instance = new LowAmplitudeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fair lock around the read-modify-write of an index set and around its removal;
     * submitLowAmplitudeIndex reads without it.
     */
    private ReentrantLock LOCK = new ReentrantLock(true);

    /**
     * 存本地，有耗时行为.
     *
     * @param key   某个时间段的id(这里是时间戳)
     * @param index 低幅度的数据的序号
     */
    public void saveLowAmplitudeEndIndex(Context context, String key, int index) {
        // Reading, adding and writing back under the lock stops two concurrent saves from dropping
        // each other's additions; a repeated index adds nothing because the values form a set.
        try {
            LOCK.lock();
            ArraySet<String> indexValues = getLowAmplitudeEndIndex(context, key);
            if (indexValues == null) {
                indexValues = new ArraySet<>();
            }
            indexValues.add(String.valueOf(index));
            update(context, key, indexValues);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * @param context
     * @param key         这里是某个时间段的开始时间戳
     * @param indexValues
     */
    private void update(Context context, String key, ArraySet<String> indexValues) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet(key, indexValues);
        // apply() commits asynchronously, so the method returns before the value reaches disk.
        edit.apply();
    }

    /**
     * 获取本地记录的有问题的数据的序号
     *
     * @param context
     * @param key 某个时间段的id(这里是时间戳)
     * @return
     */
    private ArraySet<String> getLowAmplitudeEndIndex(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Set<String> stringSet = sharedPreferences.getStringSet(key, null);
        // An empty stored set is treated like a missing one. The returned set is a copy because
        // the set from getStringSet must not be modified.
        if (stringSet == null || stringSet.size() == 0) {
            return null;
        }
        return new ArraySet<>(stringSet);
    }


    /**
     * 刷新上次记录最后提交的有问题的数据的序号
     *
     * @param context
     * @param key
     * @param keyIndex 记录最后提交的有问题的数据的序号
     */
    private void updateLowSubmitIndex(Context context, String key, int keyIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(generate(key), keyIndex);
        edit.apply();
    }

    /**
     * 获取上次记录最后提交的有问题的数据的序号
     *
     * @param context
     * @param key
     * @return
     */
    private int getLowSubmitIndex(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to 0, meaning nothing under this key has been submitted yet.
        return sharedPreferences.getInt(generate(key), 0);
    }


    private void removeLowAmplitudeEndIndex(Context context, String key) {
        // Returns without removing anything when the lock is held, leaving both entries in place
        // for a later submit call.
        if (LOCK.isLocked()) {
            return;
        }
        try {
            LOCK.lock();
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            edit.remove(generate(key));
            edit.apply();
        } finally {
            LOCK.unlock();
        }
    }

    private String generate(String key) {
        return key + "_submitIndex";
    }

    /**
     * 提交问题序号到远程服务器
     *
     * @param key 某个时间段的id(这里是时间戳)
     * @param ecgId 某段心电仪数据的id
     */
    public void submitLowAmplitudeIndex(final String key, final long ecgId) {
        ArraySet<String> lowAmplitudeEndIndex = getLowAmplitudeEndIndex(AppContext.mAppContext, key);
        final int submitIndex = getLowSubmitIndex(AppContext.mAppContext, key);
        // The counter records successful submissions, so a counter at or above the set size means
        // every stored index was sent; a missing set also ends here.
        if (lowAmplitudeEndIndex == null || lowAmplitudeEndIndex.size() <= submitIndex) {
            // 已经全部传送完了，然后删除指定key的缓存
            removeLowAmplitudeEndIndex(AppContext.mAppContext, key);
            return;
        }
        /**
         * 获取待提交问题数据的终点序号.
         */
        // The set orders by hash, so the indices are sorted by value; a later, larger index then
        // comes after those already submitted.
        int[] endIndices = new int[lowAmplitudeEndIndex.size()];
        for (int i = 0; i < endIndices.length; i++) {
            endIndices[i] = Integer.parseInt(lowAmplitudeEndIndex.valueAt(i));
        }
        // After sorting, the counter selects indices by position in ascending value order.
        Arrays.sort(endIndices);
        int endIndex = endIndices[submitIndex];
        // The start is 75 * 60 * 100 = 450000 below the end and is clamped at 0. Example: end
        // 500000 gives start 50000, and end 300000 gives 0.
        int startIndex = endIndex - 75 * 60 * 100;
        if (startIndex <= 0) {
            startIndex = 0;
        }
        // Only a SUCCESS result advances the counter; after any other result, the next call sends
        // the same index again.
        HttpResObserver<NetResponse> httpResObserver = new HttpResObserver<NetResponse>() {
            @Override
            public void onRequestResult(NetResponse result) {
                Logger.d("submitLowAmplitudeIndex", "key = " + key + ",ecgId = " + ecgId + ",result = " + result.getCallResult());
                if (result.getCallResult() == ApiErrorCode.SUCCESS) {
                    // 传送成功，则提交后+1
                    updateLowSubmitIndex(AppContext.mAppContext, key, submitIndex + 1);
                }
            }
        };

        // The request is asynchronous and the counter changes only in the callback, so a second
        // call made before the response arrives resends the same index.
        RetrofitManger.submitLowAmplitudeIndex(ecgId, startIndex, endIndex, httpResObserver);

    }

}
