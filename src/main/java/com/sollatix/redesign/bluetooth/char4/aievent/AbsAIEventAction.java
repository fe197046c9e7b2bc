/*
 * Shared flow for AI heart events. process records the event code, the event time in seconds and
 * the type record. It then checks that event checking is on (eventCheck 1) in the user's first
 * device record, loads the last-event cache, uploads and notifies when the rules allow, and saves
 * the cache. canUpload and canNotify change the cache in place, so the final save keeps the new
 * times and code history. Subclasses change only the upload rule, the time slot they use and, in
 * one case, the notify rule.
 */
package com.sollatix.redesign.bluetooth.char4.aievent;

import android.content.Intent;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.AIEvent;
import com.sollatix.redesign.entity.AIEventNotifyPayLoad;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.MainActivity;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.Date;
import java.util.List;

public abstract class AbsAIEventAction implements IAIEventAction {
    public static final String TAG = "AbsAIEventAction";
    protected int eventCodeId; // 事件ID
    protected int currentOccurTimeStamp; // 当前心跳事件出现的时间
    protected AIEvent lastAIEvent; // 上一次AI事件缓存记录
    protected TypeEntity typeEntity; // AI事件类型记录

    @Override
    public void process(int codeId, int occurTimeStamp, TypeEntity typeEntity) {
        // The async callback restores these fields from this call's values before it reads them.
        final int eventCode = codeId;
        final int eventOccurTime = occurTimeStamp;
        final TypeEntity eventType = typeEntity;
        this.eventCodeId = codeId;
        this.currentOccurTimeStamp = occurTimeStamp;
        this.typeEntity = typeEntity;
        // With no cached device record, the user info is fetched first and the whole flow runs in
        // the callback; with one, the flow runs at once on this thread.
        if (BluetoothForwardService.userMachs == null) {
            RetrofitManger.userInfo(new HttpResObserver<UserInfoEntity>() {
                @Override
                public void onRequestResult(UserInfoEntity result) {
                    List<UserMachs> userMachs = result.getUserMachs();
                    // An empty device list ends the flow after logging, so no event is uploaded or
                    // shown.
                    if (userMachs == null || userMachs.size() == 0) {
                        Logger.e(TAG, "userInfo()called error:userMachs is empty.");
                    } else {
                        // Only the first device record decides; an eventCheck other than 1 drops
                        // the event with no log.
                        if (userMachs.get(0).getEventCheck() == 1) {
                            AbsAIEventAction.this.eventCodeId = eventCode;
                            AbsAIEventAction.this.currentOccurTimeStamp = eventOccurTime;
                            AbsAIEventAction.this.typeEntity = eventType;
                            // getLastAIEvent must run before canUpload and canNotify, which read
                            // lastAIEvent's arrays, and setLastAIEvent must run after them so
                            // their changes are stored.
                            getLastAIEvent();
                            if (canUpload()) {// 更新服务端
                                doUpload();
                            }
                            if (canNotify()) {// 通过通知栏通知
                                doNotify();
                            }
                            setLastAIEvent();
                        }
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "userInfo()called error:", throwable);
                    return true;
                }
            });
        } else {
            if (BluetoothForwardService.userMachs.getEventCheck() == 1) {
                getLastAIEvent();
                if (canUpload()) {// 更新服务端
                    doUpload();
                }
                if (canNotify()) {// 通过通知栏通知
                    doNotify();
                }
                setLastAIEvent();
            }
        }
    }

    @Override
    public boolean canUpload() {
        return true;
    }

    @Override
    public AIEvent getLastAIEvent() {
        // Loaded from shared preferences only on first use and passed through AIEvent.check; later
        // calls return the kept value.
        if (lastAIEvent == null) {
            lastAIEvent = SpCacheManager.findBeanCacheInSharedPreferences(AppContext.mAppContext, AIEvent.class);
            lastAIEvent = AIEvent.check(lastAIEvent);
        }
        return lastAIEvent;
    }

    @Override
    public void setLastAIEvent() {
        if (lastAIEvent != null) {
            // 持久化存储
            SpCacheManager.updateBeanCacheInSharedPreferences(AppContext.mAppContext, lastAIEvent);
        }
    }

    /**
     * Slot in lastOccurTime that a subclass uses for its upload throttle: Tachycardia uses 0,
     * Bradycardia 1 and LongPause 2.
     */
    protected int lastOccurTimeEventArrayIndex() {
        return 0;
    }

    @Override
    public boolean canNotify() {
        // Both sides are in seconds; the event time is multiplied by 1000 only when it is turned
        // into a Date.
        final long currentOccurTimestamp = System.currentTimeMillis() / 1000;
        // 事件发生在6小时内，且距该类事件上次通知超过3小时，才通知
        if (currentOccurTimestamp - currentOccurTimeStamp < 6 * 3600) {
            final long[] lastNotifyTime = lastAIEvent.getLastNotifyTime();
            // lastNotifyTime has one slot per event code at index eventCodeId - 1, so codes start
            // at 1. For example, code 6 last notified 11000 s ago passes (11000 > 10800) and its
            // slot is set to now; 10800 s ago does not pass.
            if (currentOccurTimestamp - lastNotifyTime[eventCodeId - 1] > 3 * 3600/*间隔3小时*/) {
                lastNotifyTime[eventCodeId - 1] = currentOccurTimestamp;
                return true;
            }
        }
        return false;
    }

    @Override
    public String notifyMsg() {
        // A type record from the bpm code computer takes priority; the fixed texts below are used
        // only when it is null, and an unknown code gives an empty message.
        if (typeEntity != null) {
            // The template is filled with the formatted time, the event title and the advice text.
            return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), typeEntity.getCodeString(), typeEntity.getRemark());
        }
        switch (eventCodeId) {
            case 1:// 心跳>200次/分钟
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳非常快（高于200次/分钟）", "请注意休息！请停止饮酒或剧烈运动。如感身体不适，请尽快咨询医生。");
            case 2:// 心跳>180次/分钟
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳很快（高于180次/分钟）", "请注意休息！切忌大量饮酒。如感身体不适，请咨询医生。");
            case 3:// 心跳>150次/分钟
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳较快（高于150次/分钟）", "请不要大量饮酒或咖啡，注意休息。");
            case 4:// 心跳<40次/分钟
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳较慢（低于40次/分钟）", "请注意！如感身体不适，请咨询医生。");
            case 5:// 长停顿
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳异常", "请注意！如感身体不适，请尽快咨询医生。");
            case 6:// 房颤（心跳不规律）
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳不规律", "请注意！如感身体不适，请尽快咨询医生。");
            case 7:
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳非常快(高于200bpm)", "请注意。");
            case 8:
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "心跳很快(160~200bpm)", "请注意。");
            case 9:
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "出现持续心跳加快", "请注意。");
            case 10:
                return StringUtils.getString(R.string.ai_notify_msg, timeStampFormat(), "出现心跳加快", "请注意。");
            default:
                return "";
        }
    }

    private void doNotify() {
        // 启动应用
        Intent intent = new Intent(AppContext.mAppContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The payload carries the event's own day as yyyy-MM-dd, not the day of the notification.
        intent.putExtra("payload", AIEventNotifyPayLoad.create(FFDateUtils.format(new Date(currentOccurTimeStamp * 1000L), "yyyy-MM-dd")).toString());
        NotiHelper.sendNormalNoti(AppContext.mAppContext, intent, notifyMsg(), (int) (System.currentTimeMillis() / 1000));
    }

    private void doUpload() {

        // Sends the event code and the event time in seconds to the server.
        RetrofitManger.saveScreenNotice(eventCodeId, currentOccurTimeStamp);
    }

    protected String timeStampFormat() {
        // Formats the event time, given in seconds, as hour and minute for the notification text.
        return FFDateUtils.format(new Date(currentOccurTimeStamp * 1000L), "HH点mm分");
    }
}
