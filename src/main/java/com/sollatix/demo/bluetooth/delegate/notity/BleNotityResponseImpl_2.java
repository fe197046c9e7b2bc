/*
 * Sends commands to the device one at a time and waits for a matching notification before sending
 * the next. addCommand queues a command in comparator order, and excuteNextCommand writes the head
 * of the queue only while no command is in flight. A notification that the current command accepts
 * clears the in-flight flag. nextCommand may then return a follow-up, which is written at once and
 * skips the queue; otherwise subsequent runs and the queue moves on. A TIMEOUT message on a
 * private HandlerThread resends the command or queues its timeout command. The queue,
 * currentCommand and the flag are shared between the Bluetooth callbacks and that thread, guarded
 * by a fair ReentrantLock and synchronized methods. After notify is enabled, the password command
 * goes first, and a TIME_CHECK follow-up later triggers the connection-parameter and storage
 * commands.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.albetra.bluetooth.library.connect.response.BleWriteResponse;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.bluetooth.delegate.command.Command;
import com.sollatix.demo.bluetooth.delegate.command.CommandType;
import com.sollatix.demo.bluetooth.delegate.command.ConnectParamsSetterCommand;
import com.sollatix.demo.bluetooth.delegate.command.FlashStorageCommand;
import com.sollatix.demo.bluetooth.delegate.command.PasswordCommand;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.ECGMode;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 为了设备的命令下发的稳定性，默认所有下发的命令都需要收到命令才发送下一个命令
 */

public class BleNotityResponseImpl_2 extends BaseNotifyResponse implements BleNotifyResponse, Handler.Callback {

    private static final String TAG = "Notity2";
    private static volatile BleNotityResponseImpl_2 instance;

    /**
     * True from a write until a matching notify, a write failure or a timeout; while it is true,
     * excuteNextCommand does nothing.
     */
    private boolean hasCommandExcuted = false;
    /**
     * It must be reentrant: timeout() holds it while calling addCommand, which locks it again
     * through excuteNextCommand.
     */
    private Lock lock = new ReentrantLock(true);
    private LinkedList<Command> commands = new LinkedList<>();
    private Command currentCommand;
    /**
     * Makes the password sequence start only once per instance; clear() resets it.
     */
    private Boolean hasResponsed = false;

    private static final int TIMEOUT = 0;
    private static final int REAL_CONNECT = 1;

    /**
     * Passes the write result to the current command. On failure it cancels the pending TIMEOUT,
     * so the timeout path and the error path cannot both advance the queue.
     */
    private final BleWriteResponse mBleWriteResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code, byte[] value) {
            if (currentCommand != null) {
                Logger.d(TAG, "[蓝牙指令]写入" +  currentCommand.description() + "结果:code = " + code);
                currentCommand.writerResponse(currentCommand.commandType(), code);
            }
            if (code != Constants.REQUEST_SUCCESS){
                Handler handler = myLooperHandler;
                if (handler != null) {
                    handler.removeMessages(TIMEOUT);
                }
                writerError();
            }
            Logger.d(TAG,"[蓝牙指令]写入命令[" +  StringUtils.byteToString(value) + "]结果:code = " + code);
        }
    };

    /**
     * Limits testConnectInterval to one parameter switch until setHasTimeOutTested() or clear()
     * resets it.
     */
    private boolean hasTimeOutTested = false;
    private HandlerThread handlerThread;

    private Handler myLooperHandler;

    private BleNotityResponseImpl_2(@NonNull String macAddress, @NonNull UUID service,
                                    @NonNull UUID character, @NonNull NotityCallback callback) {
        super(macAddress, service, character, callback);
        // Timeout and REAL_CONNECT messages run on this thread rather than on the caller's thread;
        // clear() stops it.
        handlerThread = new HandlerThread("BleNotityResponseImpl2_handlerThread");
        handlerThread.start();
        myLooperHandler = new Handler(handlerThread.getLooper(),this);
    }

    /**
     * As in the other notify classes, the arguments only matter for the first creation.
     */
    public static BleNotityResponseImpl_2 getInstance(@NonNull String macAddress, @NonNull UUID service,
                                                      @NonNull UUID character, @NonNull NotityCallback callback){
        if (instance == null) {
            synchronized (BleNotityResponseImpl_2.class) {
                if (instance == null) {
                    instance = new BleNotityResponseImpl_2(macAddress, service, character, callback);
                }
            }
        }
        return instance;
    }


    /**
     * Drops queued commands and pending TIMEOUT and REAL_CONNECT messages, so a new connection
     * starts with an empty queue.
     */
    private void init(){
        try{
            lock.lock();
            currentCommand = null;
            hasCommandExcuted = false;
            commands.clear();
            myLooperHandler.removeCallbacksAndMessages(null);
        }finally {
            lock.unlock();
        }

    }




    public static BleNotityResponseImpl_2 getInstance(){
        return instance;
    }


    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[蓝牙指令]onResponse char2 字段notity 设置结果: code = " + code + ",retryCount = " + retryCount);
        if (code != Constants.REQUEST_SUCCESS){
            retryNotify(this, "char2");
        }else {
            synchronized (hasResponsed) {
                if (hasResponsed) {//表明此连接已经校验过密码了
                    return;
                }
                hasResponsed = true;
                Logger.d(TAG, "[蓝牙指令]开始校验密码...");
                // Resets the inherited retry counter to 5.
                retryCount = 5;
                //每次连接上设备之后都必须清除指令的缓存，废除缓存的数据信息
                init();
                //连接上设备之后，第一步就是发送密码校验
                addCommand(new PasswordCommand());
            }
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        Logger.d(TAG, "[蓝牙指令]onNotify:[" + StringUtils.byteToString(value) + "]");
        try{
            lock.lock();
            // A non-matching notification leaves the command in flight, so the excuteNextCommand
            // call below returns without writing.
            if (currentCommand != null && currentCommand.match(value)){
                hasCommandExcuted = false;
                matchValue(currentCommand.getValueBody(value));
            }
        }finally {
            lock.unlock();
        }
        // If a follow-up was just written, the flag is set again and this returns at once;
        // otherwise the next queued command is sent.
        excuteNextCommand();

    }

    /**
     * 同步每次只执行一个命令
     * @param command
     */
    public synchronized void addCommand(Command command){
        if (command != null) {
            command.setMacAddress(macAddress);
            command.setmCallback(callback);
            try{
                lock.lock();
                commands.add(command);
                Collections.sort(commands,Command.comparator());
            }finally {
                lock.unlock();
            }
        }
        excuteNextCommand();

    }

    private void excuteNextCommand(){
        try{
            lock.lock();
            if (hasCommandExcuted) {
                return;
            }
            // Cleared even when the queue is empty, so a late notification matches nothing.
            currentCommand = null;
            //从队列中获取下一条命令继续执行
            if (commands.size() > 0) {
                currentCommand = commands.removeFirst();
            }
            if (currentCommand != null) {
                writeNoRsp(currentCommand);
            }
        }finally {
            lock.unlock();
        }

    }

    /**
     * Sets the flag before writing and replaces any earlier TIMEOUT. Every caller passes
     * currentCommand, so the delay comes from the command just written. After clear() the handler
     * is null: nothing is written and the flag stays set.
     */
    private void writeNoRsp(Command command){
        hasCommandExcuted = true;
        if (myLooperHandler != null) {
            myLooperHandler.removeMessages(TIMEOUT);
            Logger.d(TAG, "[蓝牙指令]写入" + command.description() + "到设备[" + macAddress + "].");
            mBleInstanceClient.writeNoRsp(macAddress, service, character, command.getCommand(), mBleWriteResponse);
            myLooperHandler.sendEmptyMessageDelayed(TIMEOUT, currentCommand.timeOut());
        }
    }

    /**
     * 根据匹配的body结果做出对应的动作
     * @param body 数据body
     */
    private void matchValue(byte[] body){
        Command next = currentCommand.nextCommand(currentCommand.commandType(),body);
        performNextCommand(next);
    }

    /**
     * 执行下一步指令动作，如果为null则执行当前指令的后续逻辑
     */
    private void performNextCommand(Command next){
        // A non-null follow-up becomes the current command and is written at once. TIME_CHECK
        // schedules REAL_CONNECT 500 ms later. DOWNLOADED_POINTER tells the callback that data can
        // be downloaded. With no follow-up, the current command finishes through subsequent.
        if (next != null) {
            Logger.d(TAG, "[蓝牙指令]performNextCommand()called:" + next.description());
            currentCommand = next;
            currentCommand.setMacAddress(macAddress);
            currentCommand.setmCallback(callback);
            writeNoRsp(currentCommand);
            if (currentCommand.commandType() == CommandType.TIME_CHECK){
                myLooperHandler.sendEmptyMessageDelayed(REAL_CONNECT,500);
            }else if (currentCommand.commandType() == CommandType.DOWNLOADED_POINTER){
                if (callback != null){
                    callback.callback(BluetoothForwardService.DATA_CAN_DOWNLOADED);
                }
            }
        } else {
            currentCommand.subsequent(currentCommand.commandType());
        }
    }

    /**
     * For PASSWORD_VERIFY the queue stops: the flag is cleared, but nothing is sent until another
     * addCommand or notification calls excuteNextCommand.
     */
    private void writerError(){//命令执行错误
        hasCommandExcuted = false;
        if (currentCommand != null && currentCommand.commandType() == CommandType.PASSWORD_VERIFY){
            //密码指令写入失败时停止继续执行
        }else {
            excuteNextCommand();
        }
    }


    /**
     * A resend needs both resend() and canResend(). Otherwise the command's timeout command is
     * queued, and a null one simply advances the queue. The early return in the resend branch
     * still unlocks in finally but skips the backlog check. NEXTPACKAGE_POINTER, or no current
     * command, just moves to the next queued command.
     */
    private synchronized void timeout(){
        if (currentCommand != null && currentCommand.commandType() != CommandType.NEXTPACKAGE_POINTER) {
            try{
                lock.lock();
                boolean needResend = currentCommand.resend() && currentCommand.canResend();
                Logger.w(TAG, "[蓝牙指令]" + currentCommand.description() + "发送" + currentCommand.timeOut() + "毫秒之后还未收到notify,canResend = " + needResend);
                if (needResend) {
                    hasCommandExcuted = false;
                    writeNoRsp(currentCommand);
                    return;
                } else {
                    hasCommandExcuted = false;
                    addCommand(currentCommand.getTimeOutCommand(currentCommand.commandType()));
                }
            }finally {
                lock.unlock();
            }
            // The connection-parameter check runs only once the connection counts as real.
            if (BluetoothForwardService.isRealConnected()){
                testConnectInterval();
            }
        }else {
            hasCommandExcuted = false;
            excuteNextCommand();
        }
    }

    /**
     * 检测命令执行是否正常
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message, including unknown codes.
        switch (msg.what){
            case TIMEOUT://发送消息之后多长时间未收到返回
                timeout();
                break;
            case REAL_CONNECT://收到连接验证指令之后500毫秒
                Logger.d(TAG, "[蓝牙指令]心电仪连接验证完毕，开始设置连接参数:hasCallback = " + (callback != null));
                addCommand(new ConnectParamsSetterCommand());
                if (callback != null){
                    callback.callback(BluetoothForwardService.REAL_CONNECT);
                }
                //只有实时测量才需要查询容量
                if (!ECGMode.isMonitorMode()) {
                    Logger.d(TAG, "[蓝牙指令]心电仪连接验证完毕，开始查询心电仪存储量大小....");
                    addCommand(new FlashStorageCommand());
                }
                break;
        }
        return true;
    }

    /**
     * Nulls the handler so later writes do nothing, and nulls the instance so the next
     * getInstance(...) creates a new handler thread. Any exception is only logged.
     */
    public void clear(){
        try{
            clearParams();
            commands.clear();
            myLooperHandler.removeCallbacksAndMessages(null);
            myLooperHandler = null;
            handlerThread.quitSafely();
            handlerThread = null;
            hasResponsed = false;
            hasTimeOutTested = false;
            instance = null;
        }catch (Exception e){
            Logger.e(TAG,e);
        }
    }

    /**
     * 指令积压过多时检测连接参数是否正常，并切换到下一级连接参数
     */
    private void testConnectInterval(){
        // Runs only when more than 10 commands are waiting and exactly three connection parameters
        // are known.
        if (hasTimeOutTested) {
            return;
        }
        if (commands.size() > 10 && connectParams != null && connectParams.length == 3){
            hasTimeOutTested = true;
            int currentIndex = SpCacheManager.getConnectParamsIntervalIndex(AppContext.mAppContext);
            Logger.d(TAG,"testConnectInterval() called:commands.size() = " + commands.size() + ",currentIndex = " + currentIndex+ "当前连接参数: interval = " + connectParams[0]
                    + ",slaveLatency = " + connectParams[1]
                    + ",timeOut = " + connectParams[2]);//如果commands的指令超过10条就表明可能异常了
            // Example: stored index 2, interval 40 gives max(2, 4) = 4 and stores 5; with interval
            // 30 it stores 3. A ConnectParamsSetterCommand is then queued to apply the change.
            if (connectParams[0] >= 39) {
                currentIndex = Math.max(currentIndex, 4);//level从4开始循环
                SpCacheManager.setSelectedConnectParams(AppContext.mAppContext, currentIndex + 1);
            } else {
                SpCacheManager.setSelectedConnectParams(AppContext.mAppContext, currentIndex + 1);
            }
            //重新发送一个连接参数设置指令
            addCommand(new ConnectParamsSetterCommand());
            // Reported to Bugly as a caught exception, with account info, index and parameters;
            // nothing is thrown here.
            CrashReport.postCatchedException(new ConnectIrrationalParamsException(BLEProcessHelper.getAccountInfo() + "," + "CConnectIntervalindex = " + currentIndex +  "蓝牙命令写入异常时连接参数: interval = " + connectParams[0]
                    + ",slaveLatency = " + connectParams[1]
                    + ",timeOut = " + connectParams[2]));
        }


    }

    /**
     * Read in the order interval, slave latency, timeout, as the log labels show.
     */
    private int[] connectParams;

    public void setConnectParams(int[] connectParams){
        this.connectParams = connectParams;
    }

    /**
     * Clears the flag, so the next backlog can switch parameters again.
     */
    public void setHasTimeOutTested(){
        hasTimeOutTested = false;
    }


    private static final  class ConnectIrrationalParamsException extends Exception{
        public ConnectIrrationalParamsException(String reason) {
            super(reason);
        }
    }

}
