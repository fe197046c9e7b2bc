/*
 * Checks which remote ECG telemetry check order applies to a bound device before MQTT streaming
 * starts, by chaining up to three requests: in-progress orders of the given type, then the
 * device's organisation config from machCompCheckOrderConfig, then overtime orders that were never
 * ended. queryCheckOrder only reports the outcome as a status code. startRemoteMqttWithOrderCheck
 * turns each outcome into UI: a toast, a prompt dialog, the order editor, or an MQTT channel
 * request. Both take the last element of any non-empty order list. The UI paths share one
 * OnMqttRemoteActionListener: onMessage(text) shows progress, onMessage(null) releases the loading
 * state, and onConfirm lets the user press the start button again.
 */
package com.sollatix.medical;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;

import cn.cylatro.foolishframework.base.FFBaseActivity;

import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.CloseModel;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;
import java.util.Objects;

/**
 * 开启远程心电遥测前的检查单校验
 */
public class MqttWithCheckOrderInterceptor {

    private static final String TAG = "MqttWithCheckOrderInter";

    public static final String REMOTE_MQTT_ORDER_TYPE = "1";

    public static final String DYNAMIC_ORDER_TYPE = "2";

    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 2;

    /**
     * Sends exactly one onCallback per query on every path. A non-empty in-progress list gives
     * STATUS_DOING with its last order. Otherwise a blank bindSn gives STATUS_ERROR. A device
     * config whose getIsRemoteRep() is not 1 gives STATUS_EMPTY. When the flag is 1, the overtime
     * list decides the result: empty gives STATUS_EMPTY, non-empty gives STATUS_OVERTIME with its
     * last order. Any request failure gives STATUS_ERROR with a null order.
     */
    public static void queryCheckOrder(String type, String bindSn, OnCheckOrderGetterCallback onCallback) {
        Logger.d(TAG, "[getCheckOrder] doingCheckOrder()call start,orderType = " + type + ",deviceSn = " + bindSn);
        RetrofitManger.doingCheckOrder(type, new HttpResObserver<List<CheckOrder>>() {
            @Override
            public void onRequestResult(List<CheckOrder> datas) {
                // With no in-progress order, the fallback needs the device serial for
                // machCompCheckOrderConfig, so a blank or null bindSn ends here as an error and
                // makes no further request.
                if (datas.size() == 0) {
                    if (TextUtils.isEmpty(bindSn)) {
                        onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_ERROR);
                    } else {
                        RetrofitManger.machCompCheckOrderConfig(bindSn, new HttpResObserver<HospitalDevice>() {
                            @Override
                            public void onRequestResult(HospitalDevice device) {
                                Logger.d(TAG, "[getCheckOrder] machCompCheckOrderConfig()call success,result = " + device);
                                // Overtime orders are looked up only when the device config flag
                                // equals 1. Any other value means there is nothing to end first,
                                // so the caller may create a new order.
                                if (device.getIsRemoteRep() == 1) {
                                    Logger.d(TAG, "[getCheckOrder] overtimeCheckOrder()call start...");
                                    RetrofitManger.overtimeCheckOrder(new HttpResObserver<List<CheckOrder>>() {
                                        @Override
                                        public void onRequestResult(List<CheckOrder> result) {
                                            Logger.d(TAG, "[getCheckOrder] overtimeCheckOrder()call success,result.size = " + result.size());
                                            if (result.size() == 0) {
                                                onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_EMPTY);
                                            } else {
                                                // With three overtime orders returned, this passes
                                                // result.get(2), the last one, together with
                                                // STATUS_OVERTIME.
                                                onCallback.onCallback(result.get(result.size() - 1), OnCheckOrderGetterCallback.STATUS_OVERTIME);
                                            }
                                        }

                                        @Override
                                        public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                                            Logger.e(TAG, "[医疗版_心电遥测][getCheckOrder]overtimeCheckOrder,超时未结束检查单接口:", e);
                                            onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_ERROR);
                                            return true;
                                        }
                                    });
                                } else {
                                    onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_EMPTY);
                                }
                            }

                            @Override
                            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                                Logger.e(TAG, "[医疗版_心电遥测][getCheckOrder]machCompCheckOrderConfig,设备对应机构检查单相关配置获取接口:", e);
                                onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_ERROR);
                                return true;
                            }
                        });
                    }
                } else {
                    // For example, a list of two in-progress orders returns datas.get(1) with
                    // STATUS_DOING.
                    onCallback.onCallback(datas.get(datas.size() - 1), OnCheckOrderGetterCallback.STATUS_DOING);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, "[医疗版_心电遥测][getCheckOrder]doingCheckOrder,进行中检查单请求失败:", e);
                onCallback.onCallback(null, OnCheckOrderGetterCallback.STATUS_ERROR);
                return true;
            }
        });
    }

    /**
     * 开启远程mqtt数据流获取数据
     */
    public static void startRemoteMqttWithOrderCheck(FFBaseActivity activity,
                                                     String type, String bindSn,
                                                     OnMqttRemoteActionListener messageListener) {
        // Runs the same request chain as queryCheckOrder, but acts on the result directly. An
        // in-progress order goes to the doingCheckOrder dialog, an overtime order to the
        // overtimeCheckOrder dialog, and every "no order" outcome opens the editor with a null
        // order. Each request failure toasts the error message, clears loading and re-enables the
        // button.
        Logger.d(TAG, "[startRemoteMqttWithOrderCheck] doingCheckOrder()call start," +
                "orderType = " + type + ",deviceSn = " + bindSn);
        RetrofitManger.doingCheckOrder(type, new HttpResObserver<List<CheckOrder>>() {
            @Override
            public void onRequestResult(List<CheckOrder> result) {
                Logger.d(TAG, "[startRemoteMqttWithOrderCheck] doingCheckOrder()call success," +
                        "result.size = " + result.size());
                // No in-progress order and no device serial: the user is told no valid ECG device
                // number was found, and the flow stops without further requests.
                if (result.size() == 0) {
                    if (TextUtils.isEmpty(bindSn)) {
                        errorDialog(activity, "未获取有效心电仪设备号");
                        // 释放loading
                        messageListener.onMessage(null);
                        // 允许用户再按钮
                        messageListener.onConfirm();
                    } else {
                        Logger.d(TAG, "[startRemoteMqttWithOrderCheck] machCompCheckOrderConfig()call start...");
                        RetrofitManger.machCompCheckOrderConfig(bindSn, new HttpResObserver<HospitalDevice>() {
                            @Override
                            public void onRequestResult(HospitalDevice result) {
                                Logger.d(TAG, "[startRemoteMqttWithOrderCheck] machCompCheckOrderConfig()call success,result = " + result);
                                if (result.getIsRemoteRep() == 1) {
                                    Logger.d(TAG, "[startRemoteMqttWithOrderCheck] overtimeCheckOrder()call start...");
                                    RetrofitManger.overtimeCheckOrder(new HttpResObserver<List<CheckOrder>>() {
                                        @Override
                                        public void onRequestResult(List<CheckOrder> result) {
                                            Logger.d(TAG, "[startRemoteMqttWithOrderCheck] overtimeCheckOrder()call success,result.size = " + result.size());
                                            if (result.size() == 0) {
                                                // The flag is 1 but no overtime order exists, so the
                                                // editor opens with no order to create one.
                                                // editCheckOrder releases loading itself.
                                                editCheckOrder(activity, null, messageListener);
                                            } else {
                                                // The last overtime order is offered for ending
                                                // before a new one is created.
                                                overtimeCheckOrder(activity, result.get(result.size() - 1), messageListener);
                                            }
                                        }

                                        @Override
                                        public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                                            Logger.e(TAG, "[医疗版_心电遥测][startRemoteMqttWithOrderCheck]overtimeCheckOrder,超时未结束检查单接口:", e);
                                            errorDialog(activity, e.message);

                                            // 释放loading
                                            messageListener.onMessage(null);
                                            // 允许用户再按钮
                                            messageListener.onConfirm();
                                            return true;
                                        }
                                    });
                                } else {
                                    // The flag is not 1, so the overtime lookup is skipped and the
                                    // editor opens directly for a new order.
                                    editCheckOrder(activity, null, messageListener);
                                }
                            }

                            @Override
                            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                                Logger.e(TAG, "[医疗版_心电遥测][startRemoteMqttWithOrderCheck]machCompCheckOrderConfig,设备对应机构检查单相关配置获取接口:", e);
                                errorDialog(activity, e.message);
                                // 释放loading
                                messageListener.onMessage(null);
                                // 允许用户再按钮
                                messageListener.onConfirm();
                                return true;
                            }
                        });
                    }
                } else {
                    // bindSn is passed along so doingCheckOrder can tell whether the in-progress
                    // order belongs to this device or to another one.
                    doingCheckOrder(activity, result.get(result.size() - 1), bindSn, messageListener);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, "[医疗版_心电遥测][startRemoteMqttWithOrderCheck]doingCheckOrder,进行中检查单请求失败:", e);
                errorDialog(activity, e.message);

                // 释放loading
                messageListener.onMessage(null);
                // 允许用户再按钮
                messageListener.onConfirm();
                return true;
            }
        });
    }

    /**
     * 存在进行中的检查单
     */
    private static void doingCheckOrder(FFBaseActivity activity, CheckOrder checkOrder, String bindSn,
                                        OnMqttRemoteActionListener messageListener) {
        // Needs cached hospital info for bindSn before showing any order dialog. If that info is
        // missing, only an acknowledge prompt is shown, and its button releases loading and
        // re-enables the start button.
        Logger.d(TAG, "[医疗版_心电遥测]doingCheckOrder()called: orderMachSn = " + checkOrder.getMachSn()
                + ",bindSn = " + bindSn);

        HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(activity, bindSn);
        if (hospitalDevice == null) {
            new PromptDialog.Builder()
                    .setContext(activity)
                    .setPromptInfoText("未获取到有效的医院信息，无法编辑住院信息及开启心电遥测功能。" +
                            "\n解决办法：可通过重新绑定或更换设备来获取医院信息。")
                    .setContentGravity(Gravity.START)
                    .setNegativeBtnEnable(false)
                    .setPositiveText("我已知道")
                    .setOnPositiveClickListener(v -> {
                        // 取消操作

                        // 释放loading
                        messageListener.onMessage(null);
                        // 允许用户再按钮
                        messageListener.onConfirm();
                    })
                    .create()
                    .show();
            // The early return keeps the check-order dialog from opening without hospital data,
            // which the else branch below needs to set a serial on and build a new order from.
            return;
        }

        SpanUtils spanUtils = dialogMessage(activity, checkOrder, "检查单信息：");
        // The order counts as this device's only when its serial is non-empty and equal to bindSn.
        // Serials "A1" and "A1" match. An empty order serial never matches, even when bindSn is
        // also empty.
        boolean isSame = !TextUtils.isEmpty(checkOrder.getMachSn()) && checkOrder.getMachSn().equals(bindSn);
        DialogInterface.OnPositiveButtonListener onPositiveButtonListener;
        DialogInterface.OnNegativeButtonListener onNegativeButtonListener;
        DialogInterface.OnNeutralButtonListener onNeutralButtonListener;
        String positiveButtonStr, neutralButtonStr, negativeButtonStr;

        // Same device: "continue using" starts the MQTT channel from the existing order, and
        // "modify" opens the editor prefilled with it. There is no third choice.
        if (isSame) {
            // 当前操作设备对应的存在开启中的检查单
            spanUtils.append("已存在")
                    .append("进行中的遥测检查单")
                    .setForegroundColor(Color.RED)
                    .append(",是否确认”继续使用“?");

            onPositiveButtonListener = v -> {
                // 当前操作端对应的检查单跟当前待操作端一致
                // 继续操作

                // 开启心电遥测
                MqttChannelCompat.doMqttChannelByCheckOrder(activity, checkOrder, new MqttChannelCompat.OnMqttChannelListener() {
                    // Loading is released and the button re-enabled whatever errorCode and code
                    // the channel reports.
                    @Override
                    public void onMqttChannel(int errorCode, String code) {
                        // 释放loading
                        messageListener.onMessage(null);
                        // 允许用户再按钮
                        messageListener.onConfirm();
                    }
                });
            };

            positiveButtonStr = "继续使用";
            // A null neutral listener makes showDialog disable the neutral button, so the empty
            // text is never shown.
            onNeutralButtonListener = null;
            neutralButtonStr = "";
            onNegativeButtonListener = v -> {
                // 修改检查单信息
                editCheckOrder(activity, checkOrder, messageListener);
            };
            negativeButtonStr = "修改更新";
        } else {
            // 需要为当前绑定设备添加检查单
            hospitalDevice.setMachSn(bindSn);
            // The order belongs to another device. The cached device object gets the current
            // serial above, and copies the order's data via fill only when the user chooses
            // "continue monitoring". requestMqttChannelWithAddCheckOrder then saves the order and
            // requests a channel.
            onPositiveButtonListener = v -> {
                // 添加检查单
                hospitalDevice.fill(checkOrder);
                messageListener.onMessage("正在获取心电遥测通道号");
                requestMqttChannelWithAddCheckOrder(activity, hospitalDevice, messageListener);
            };
            positiveButtonStr = "继续监测";

            // Opens the editor with the existing order so inpatient details such as bed number can
            // be changed first.
            onNeutralButtonListener = v -> {
                // 修改住院信息
                editCheckOrder(activity, checkOrder, messageListener);
            };
            neutralButtonStr = "修改信息";

            // Cancel only releases loading and re-enables the button, with no network call.
            onNegativeButtonListener = v -> {

                // 取消操作
                // 释放loading
                messageListener.onMessage(null);
                // 允许用户再按钮
                messageListener.onConfirm();
            };
            negativeButtonStr = "取消";

            // Appends the currently bound device's serial in red below the order details, so the
            // two serials can be compared.
            spanUtils.append("当前绑定设备信息：").setBold()
                    .appendLine();
            spanUtils.append("设备号: ")
                    .append(bindSn)
                    .setForegroundColor(android.graphics.Color.RED)
                    .append("\n");
            // The department line is added only when the cached department id differs from the
            // order's. Objects.equals counts two null ids as equal, so in that case the line is
            // left out.
            if (!Objects.equals(hospitalDevice.getDeptId(), checkOrder.getDeptId())) {
                spanUtils.append("科室: ")
                        .append(hospitalDevice.getDeptName())
                        .setForegroundColor(android.graphics.Color.RED)
                        .append("\n\n");
            }
            spanUtils.append("注意事项:\n")
                    .setBold() // 粗体
                    .setFontSize(12, true);

            // The two numbered notes explain which button edits inpatient info and which keeps
            // monitoring with the bound device. They must match the button texts set above.
            spanUtils.append("1.若需要")
                    .setFontSize(12, true)
                    .append("修改用户床位号").setForegroundColor(android.graphics.Color.RED)
                    .setFontSize(12, true)
                    .append("等住院信息，请点击下方“修改信息”按钮\n").setFontSize(12, true);
            spanUtils.append("2.若需要")
                    .setFontSize(12, true)
                    .append("使用当前绑定设备继续监测")
                    .setForegroundColor(android.graphics.Color.RED)
                    .setFontSize(12, true)
                    .append(",请点击下方“继续监测”按钮\n").setFontSize(12, true);
        }

        // Both branches assigned all six button texts and listeners above, so one shared dialog
        // call serves either case.
        showDialog(activity, "开启心电遥测", spanUtils.create(),
                positiveButtonStr, neutralButtonStr, negativeButtonStr,
                onPositiveButtonListener, onNeutralButtonListener, onNegativeButtonListener, messageListener);
    }

    private static void overtimeCheckOrder(FFBaseActivity activity, CheckOrder checkOrder,
                                           OnMqttRemoteActionListener messageListener) {
        // Offers to end the overtime order and create a new one. "End and create" calls
        // endRepCheckOrder, cancel releases loading, and the neutral button is disabled by the
        // null listener.
        Logger.d(TAG, "overtimeCheckOrder()called:" + checkOrder);
        // A null title makes dialogMessage skip the bold header line, so the dialog starts
        // directly with the device serial.
        SpanUtils spanUtils = dialogMessage(activity, checkOrder, null);
        spanUtils.append("已存在")
                .append("超时的遥测检查单")
                .setForegroundColor(Color.RED)
                .append("，是否”结束并新建“?");

        showDialog(activity, "开启心电遥测", spanUtils.create(),
                "结束并新建", null, "取消",
                // 结束并新建
                v -> endRepCheckOrder(activity, checkOrder, messageListener),
                null,
                v -> {
                    // 取消操作

                    // 释放loading
                    messageListener.onMessage(null);
                    // 允许用户再按钮
                    messageListener.onConfirm();
                }, messageListener);
    }

    /**
     * 编辑检查单
     */
    private static void editCheckOrder(Activity activity, CheckOrder checkOrder, OnMqttRemoteActionListener messageListener) {
        // Loading is released and the button re-enabled before the editor opens, because no later
        // callback on this path clears them. The order is null on "create new" paths and the
        // existing order on "modify" paths.
        Logger.v(TAG, "editCheckOrder():" + checkOrder);
        // 释放loading
        messageListener.onMessage(null);
        // 允许用户再按钮
        messageListener.onConfirm();

        UIHelper.editCheckOrder(activity, checkOrder);
    }

    private static void errorDialog(Activity activity, String message) {
        // Shows the message as a toast through ToastUtils. No dialog is created, despite the
        // method name.
        ToastUtils.makeText(activity, message);
    }

    /**
     * 结束并申请远程评估单
     */
    private static void endRepCheckOrder(Activity activity, CheckOrder checkOrder, OnMqttRemoteActionListener messageListener) {
        // Ends the given overtime order by its id with endAndApplyRep. On success, the editor
        // opens with a null order so a fresh one can be created. On failure, the error is toasted,
        // loading is released and the button re-enabled.
        Logger.d(TAG, "[startRemoteMqttWithOrderCheck] endRepCheckOrder()call start...");
        CloseModel closeModel = CloseModel.create();
        closeModel.setCheckId(checkOrder.getId());
        RetrofitManger.endAndApplyRep(closeModel, new HttpResObserver<Object>() {
            @Override
            public void onRequestResult(Object result) {
                Logger.d(TAG, "[startRemoteMqttWithOrderCheck] endRepCheckOrder()call success.");
                editCheckOrder(activity, null, messageListener);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, "[医疗版_心电遥测]endRepCheckOrder,结束检查单:", e);
                errorDialog(activity, e.message);

                // 释放loading
                messageListener.onMessage(null);
                // 允许用户再按钮
                messageListener.onConfirm();
                return true;
            }
        });
    }

    private static void showDialog(Activity activity, String titleText, SpannableStringBuilder spanTexts,
                                   String positiveButtonStr,
                                   String neutralButtonStr,
                                   String negativeButtonStr,
                                   DialogInterface.OnPositiveButtonListener onPositiveButtonListener,
                                   DialogInterface.OnNeutralButtonListener onNeutralButtonListener,
                                   DialogInterface.OnNegativeButtonListener onNegativeButtonListener,
                                   OnMqttRemoteActionListener messageListener) {
        // Clears the progress message first so loading is not left showing under the dialog.
        // onConfirm is not called here; each button listener handles it for its own choice.
        messageListener.onMessage(null);
        // 显示dialog
        new PromptDialog.Builder()
                .setContext(activity)
                .setContentGravity(Gravity.START)
                .setTitleStr(titleText)
                // 设置相关
                .setTitleTextSize(22)
                .setPromptInfoText(spanTexts)
                .setPositiveText(positiveButtonStr)
                .setNegativeText(negativeButtonStr)
                .setNeutralText(neutralButtonStr)
                // 设置监听
                .setOnPositiveClickListener(onPositiveButtonListener)
                .setOnNegativeClickListener(onNegativeButtonListener)
                .setOnNeutralListener(onNeutralButtonListener)
                .setNeutralBtnEnable(onNeutralButtonListener != null)
                .create()
                .show();
    }

    private static SpanUtils dialogMessage(Activity activity, CheckOrder checkOrder, String titleText) {
        // Builds the order summary shared by both dialogs and returns the builder so callers can
        // append more spans. A null title skips the bold heading line.
        SpanUtils spanUtils = new SpanUtils(activity);
        if (titleText != null) {
            spanUtils.append(titleText)
                    .setBold()
                    .appendLine();
        }
        // A pacemaker value of 1 is shown as implanted, and any other value as not implanted. The
        // trailing blank line separates this summary from the caller's appended text.
        spanUtils.append("设备号: ").append(checkOrder.getMachSn()).append("\n")
                .append("科室: ").append(checkOrder.getDeptName()).append("\n")
                .append("申请医生: ").append(checkOrder.getPrescriberName()).append("\n")
                .append("住院号: ").append(checkOrder.getHospitalNumber()).append("\n")
                .append("床位号: ").append(checkOrder.getBedNumber()).append("\n")
                .append("起搏器：").append(checkOrder.getIsPacemaker() == 1 ? "植入" : "未植入").append("\n")
                .append("计划摘机: ").append(checkOrder.getOrderEndTime()).append("\n\n");
        return spanUtils;
    }

    /**
     * 根据检查单信息(checkOrder)添加检查单
     * <li>1。请求新建检查单
     * <li>2。获取mqtt动态通道号
     */
    public static void requestMqttChannelWithAddCheckOrder(FFBaseActivity activity, HospitalDevice hospitalDevice,
                                                           OnMqttRemoteActionListener messageListener) {
        // A device id of 0L shows the "creating order" message; any other id shows "updating
        // order". The same addCheckOrder request is sent in both cases.
        messageListener.onMessage(hospitalDevice.getId() == 0L ? "正在新建遥测检查单" : "正在更新遥测检查单");
        // 先添加检查单
        RetrofitManger.addCheckOrder(hospitalDevice, new HttpResObserver<Object>() {
            @Override
            public void onRequestResult(Object result) {
                Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannelWithAddCheckOrder.addCheckOrder()called success!next" +
                        " doingCheckOrder() called...");
                // The channel number is requested only after addCheckOrder succeeds, so
                // MqttChannelCompat.doingCheckOrder can find the order just saved.
                messageListener.onMessage("正在获取心电遥测通道号");
                FFBaseActivity activity1 = activity;
                MqttChannelCompat.doingCheckOrder(activity, (errorCode, message) -> {
                    Logger.d(TAG, "[医疗版_心电遥测]requestMqttChannelWithAddCheckOrder.doingCheckOrder()called: code = " + errorCode + ",message = " + message);

                    // The result is handled one second later through the activity's safeHandler,
                    // then loading is cleared. An errorCode of -1 only toasts the message and does
                    // not call onConfirm. Any other code re-enables the button.
                    activity1.safeHandler().postDelayed(() -> {
                        // 释放loading
                        messageListener.onMessage(null);
                        if (errorCode == -1) {
                            ToastUtils.makeText(activity1, message);
                        } else {
                            // 允许用户再按钮
                            messageListener.onConfirm();
                        }
                    }, 1000L);
                });
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                // 释放loading
                messageListener.onMessage(null);
                Logger.e(TAG, "[医疗版_心电遥测]requestMqttChannelWithAddCheckOrder.addCheckOrder()called error:", e);
                ToastUtils.makeText(activity, e.message);
                return super.handlerError(e);
            }
        });
    }

    /**
     * 请求检查单回调
     * <li>{@link #STATUS_EMPTY } 无远程评估单,可申请(检查单未开启)</li>
     * <li>{@link #STATUS_DOING } 进行中的评估单</li>
     * <li>{@link #STATUS_ERROR } 查询检查单异常</li>
     * <li>{@link #STATUS_OVERTIME } 超时评估单</li>
     */
    public interface OnCheckOrderGetterCallback {

        int STATUS_EMPTY = 0;
        int STATUS_DOING = 1;
        int STATUS_OVERTIME = 2;
        int STATUS_ERROR = -1;

        /**
         * As produced by queryCheckOrder, checkOrder is null for STATUS_EMPTY and STATUS_ERROR.
         * For STATUS_DOING and STATUS_OVERTIME it is the last order of the returned list.
         */
        void onCallback(CheckOrder checkOrder, int checkState);

    }

    /**
     * 检查当前检查单发送远程mqtt监听(实时返回信息,最终关闭loading,并且允许用户按钮)
     */
    public interface OnMqttRemoteActionMessageListener {

        /**
         * Non-null text shows progress, such as while the channel number is requested. Every path
         * in this class passes null to release the loading state.
         */
        void onMessage(String message);

    }

    /**
     * 检查当前检查单发送远程mqtt监听(实时返回信息,最终关闭loading,并且允许用户按钮)
     */
    public interface OnMqttRemoteActionListener extends OnMqttRemoteActionMessageListener {

        /**
         * Lets the user press the start button again. Most paths call it after cancel, request
         * errors, opening the editor, or an MQTT channel result.
         */
        void onConfirm();

    }

}
