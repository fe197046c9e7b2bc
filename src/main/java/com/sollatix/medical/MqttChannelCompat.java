/*
 * Opens and closes a telemetry channel whose state lives in one MqttChannel cached in
 * SharedPreferences through SpCacheManager. Opening either builds the channel from the server's
 * latest check order or asks the server for a new one. Both open paths end in
 * notifyMqttChannelBuild, which writes the cache and broadcasts the built state through
 * RtcMqttCompat. Closing either tells the server through endAndApplyRep or stopRtRec, or only
 * clears the cache and broadcasts the closed state. Every outcome reaches OnMqttChannelListener
 * with code 0 for success or -1 for failure.
 */
package com.sollatix.medical;

import android.content.Context;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.CloseModel;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

public class MqttChannelCompat {

    private static final String TAG = "MqttChannelCompat";

    public interface OnMqttChannelListener {
        /**
         * @param code: 0表示成功，-1表示失败
         */
        void onMqttChannel(int code, String message);
    }

    public interface OnCloseListener {
        void onClose(CloseModel closeModel);
    }

    public interface OnMqttChannelNeedCloseCallback {
        void onCloseCallback();
    }

    /**
     * The cache is written before the broadcast, so receivers that read SharedPreferences see the
     * new channel. The listener always gets code 0 here because nothing in this method can fail.
     */
    public static void notifyMqttChannelBuild(Context context, MqttChannel mqttChannel, OnMqttChannelListener listener) {
        //mqttChannel->SharePreference
        SpCacheManager.updateBeanCacheInSharedPreferences(context, mqttChannel);
        RtcMqttCompat.broadcastMqttChannelBuildState(true, mqttChannel);
        if (listener != null) listener.onMqttChannel(0, "心电遥测功能已开启！");
    }

    /**
     * firstBuild is set only when the new channel differs from the cached one by
     * MqttChannel.equals. Re-applying the same check order therefore leaves the flag unset.
     */
    public static void doMqttChannelByCheckOrder(Context context, CheckOrder checkOrder, final OnMqttChannelListener listener) {
        MqttChannel mqttChannel = MqttChannel.fillWithCheckOrder(checkOrder);
        if (!mqttChannel.equals(SpCacheManager.findBeanCacheInSharedPreferences(context, MqttChannel.class))) {
            mqttChannel.setFirstBuild(true);
        }
        notifyMqttChannelBuild(context, mqttChannel, listener);
    }

    public static void doingCheckOrder(final Context context, final OnMqttChannelListener listener) {
        RetrofitManger.doingCheckOrder("1", new HttpResObserver<List<CheckOrder>>() {
            @Override
            public void onRequestResult(List<CheckOrder> checkOrder) {
                // An empty list counts as a failure and nothing is cached or broadcast.
                if (checkOrder.size() == 0) {
                    Logger.e(TAG, "[医疗版_心电遥测]doingCheckOrder()called error:未获取到有效遥测检查单信息");
                    if (listener != null) listener.onMqttChannel(-1, "未获取到有效遥测检查单信息");
                } else {
                    // When there are several check orders, the last element of the list is used.
                    // For three orders, the one at index 2 builds the channel.
                    doMqttChannelByCheckOrder(context, checkOrder.get(checkOrder.size() - 1), listener);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[医疗版_心电遥测]doingCheckOrder()called error:\n", throwable);
                if (listener != null) {
                    listener.onMqttChannel(-1, throwable.message);
                }
                return true;
            }
        });
    }

    public static void requestMqttChannel(final Context context, User mUser, HospitalDevice mHospitalDevice, final OnMqttChannelListener listener) {
        Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannel()called...");
        RetrofitManger.upRtRec2(mUser, mHospitalDevice, new HttpResObserver<MqttChannel>() {
            @Override
            public void onRequestResult(MqttChannel mqttChannel) {
                // A channel requested from the server is always marked as a first build. The
                // check-order path instead compares against the cache.
                mqttChannel.setFirstBuild(true);
                Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannel()called success:" + mqttChannel);
                notifyMqttChannelBuild(context, mqttChannel, listener);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[医疗版_心电遥测]requestMqttChannel()called error:\n", throwable);
                int errorCode = throwable.code;
                if (listener != null) {
                    listener.onMqttChannel(-1, throwable.message);
                }
                return true;
            }
        });
    }

    /**
     * Uses the application context instead of a caller's, so it can run from callbacks that hold
     * no Context. Broadcasting false with null tells receivers that no channel exists.
     */
    public static void clearMqttChannelCache() {
        SpCacheManager.clearBeanCacheInSharedPreferences(AppContext.mAppContext, MqttChannel.class);
        RtcMqttCompat.broadcastMqttChannelBuildState(false, null);
    }

    /**
     * closeCallback runs before any request is made, so it fires even when the server call later
     * fails. A positive checkId selects endAndApplyRep. Zero or a negative value falls back to
     * stopRtRec with the recId.
     */
    public static void closeMqttChannel(CloseModel closeModel, int rtRecEndReason, OnMqttChannelListener listener, OnMqttChannelNeedCloseCallback closeCallback) {
        if (closeCallback != null) closeCallback.onCloseCallback();
        Logger.d(TAG, "[医疗版_心电遥测]closeMqttChannel()called:" + closeModel);
        if (closeModel.getCheckId() > 0) {
            RetrofitManger.endAndApplyRep(closeModel, new HttpResObserver<Object>() {
                @Override
                public void onRequestResult(Object o) {
                    Logger.d(TAG, "[医疗版_心电遥测]endAndApplyRep()called success:" + o);
                    // On this path only the listener is told of success. The cached channel is not
                    // touched here.
                    if (listener != null) listener.onMqttChannel(0, "心电遥测功能已关闭！");
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "[医疗版_心电遥测]endAndApplyRep()called error:\n", throwable);
                    if (listener != null) {
                        listener.onMqttChannel(-1, throwable.message);
                    }
                    return true;
                }
            });
        } else {
            RetrofitManger.stopRtRec(closeModel.getRecId(), rtRecEndReason, new HttpResObserver<NetResponse>() {
                @Override
                public void onRequestResult(NetResponse netResponse) {
                    Logger.d(TAG, "[医疗版_心电遥测]stopRtRec()called success:" + netResponse);
                    // The cache is cleared and the closed state is broadcast before the listener
                    // hears success.
                    clearMqttChannelCache();
                    if (listener != null) {
                        listener.onMqttChannel(0, "心电遥测功能已关闭！");
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "[医疗版_心电遥测]closeMqttChannel()called error:\n", throwable);
                    if (listener != null) {
                        listener.onMqttChannel(-1, throwable.message);
                    }
                    return true;
                }
            });
        }
    }

    public static void closeMqttChannel(Context context, MqttChannel mqttChannel, int rtRecEndReason, OnMqttChannelListener listener, OnMqttChannelNeedCloseCallback closeCallback) {
        // end reasons 7 and 8 only clear the local cache without calling the server
        if (rtRecEndReason == 7 || rtRecEndReason == 8) {
            clearMqttChannelCache();
            if (listener != null) listener.onMqttChannel(0, "心电遥测功能已关闭！");
        } else {
            // The callback is invoked here and null is passed on, so the delegated overload does
            // not call it a second time. The callback is skipped entirely for end reasons 7 and 8.
            if (closeCallback != null) closeCallback.onCloseCallback();
            closeMqttChannel(CloseModel.from(mqttChannel), rtRecEndReason, listener, null);
        }
    }

    /**
     * Closes by recId alone. It neither reads the cache nor calls endAndApplyRep, and clears the
     * cache only when the server succeeds.
     */
    public static void closeMqttChannelByStopRtRecApi(String recId, int rtRecEndReason, OnMqttChannelListener listener) {
        RetrofitManger.stopRtRec(recId, rtRecEndReason, new HttpResObserver<NetResponse>() {
            @Override
            public void onRequestResult(NetResponse netResponse) {
                Logger.d(TAG, "[医疗版_心电遥测]closeMqttChannelByStopRtRecApi()called success:" + netResponse);
                clearMqttChannelCache();
                if (listener != null) {
                    listener.onMqttChannel(0, "心电遥测功能已关闭！");
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[医疗版_心电遥测]closeMqttChannelByStopRtRecApi()called error:\n", throwable);
                if (listener != null) {
                    listener.onMqttChannel(-1, throwable.message);
                }
                return true;
            }
        });
    }

    public static void closeMqttChannel(Context context, int rtRecEndReason, OnMqttChannelListener listener) {
        closeMqttChannel(context, rtRecEndReason, listener, null);
    }

    public static void closeMqttChannel(final Context context, int rtRecEndReason, final OnMqttChannelListener listener, OnMqttChannelNeedCloseCallback closeCallback) {
        MqttChannel mqttChannel = SpCacheManager.findBeanCacheInSharedPreferences(context, MqttChannel.class);
        Logger.d(TAG, "[医疗版_心电遥测]closeMqttChannel()called:mqttChannel=[" + mqttChannel + "]");
        // A missing cached channel counts as already closed and reports code 0. No server call is
        // made and no close callback runs.
        if (mqttChannel == null) {
            Logger.d(TAG, "[医疗版_心电遥测]closeMqttChannel()called:心电遥测通道不存在，直接按成功处理");
            if (listener != null) {
                listener.onMqttChannel(0, "心电遥测通道不存在！");
            }
            return;
        }
        closeMqttChannel(context, mqttChannel, rtRecEndReason, listener, closeCallback);
    }
}
