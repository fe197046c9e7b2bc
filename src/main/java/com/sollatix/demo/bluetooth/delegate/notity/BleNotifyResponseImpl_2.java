/*
 * Runs the char2 command channel as a one-at-a-time queue. Commands are kept sorted by
 * Command.comparator, and the head is written with writeNoRsp. hasCommandExcuted then blocks
 * further writes until a matching notify, a failed write or a timeout on the private handler
 * thread releases it. A matching reply goes to the command's nextCommand, and any follow-up is
 * written at once, ahead of the queue. A successful subscription starts the chain with a password
 * command, and a TIME_CHECK follow-up schedules the REAL_CONNECT step that queues connection
 * setup.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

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
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * char2 字段的 notify 回调，按队列逐条写入蓝牙指令并处理指令结果与超时
 */
public class BleNotifyResponseImpl_2 extends BaseNotifyResponse implements BleNotifyResponse, Handler.Callback {

    private static final String TAG = "Notity2";

    /**
     * Read only by testConnectInterval, which expects three values (interval, slaveLatency,
     * timeOut per its log).
     */
    private int[] connectParams;
    private Command currentCommand;
    /**
     * True from writeNoRsp until a reply, a failed write or a timeout. While it is true,
     * excuteNextCommand writes nothing, which keeps one command in flight.
     */
    private boolean hasCommandExcuted = false;
    /**
     * Fair lock around the queue and the current command, shared by BLE callbacks and the handler
     * thread. Because it is reentrant, timeout() can call addCommand while holding it.
     */
    private Lock lock = new ReentrantLock(true);
    private LinkedList<Command> commands = new LinkedList<>();
    /**
     * Lets the password step start once per instance; clear sets it back to false.
     */
    private Boolean hasResponsed = false;

    private HandlerThread handlerThread;
    private Handler myLooperHandler;
    /**
     * Message codes for myLooperHandler: TIMEOUT fires when a written command gets no reply within
     * its timeOut(), and REAL_CONNECT fires 500 ms after a TIME_CHECK command is written.
     */
    private static final int TIMEOUT = 0;
    private static final int REAL_CONNECT = 1;

    private final BleWriteResponse mBleWriteResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code, byte[] values) {
            // Read once: the queue's thread can clear currentCommand while this runs. The command
            // that was written gets the code before a failure moves the queue on.
            final Command command = currentCommand;
            if (command != null) {
                Logger.d(TAG, "[蓝牙指令]写入" + command.description() + "结果:" + "code = " + code);
                command.writerResponse(command.commandType(), code);
            }
            // A failed write cancels the timeout and moves on to the next queued command. A write that
            // fails because the link was just lost answers after clear() has dropped the handler.
            if (code != Constants.REQUEST_SUCCESS) {
                if (myLooperHandler != null) myLooperHandler.removeMessages(TIMEOUT);
                writerError();
            }
            Logger.d(TAG, "[蓝牙指令]写入命令[" + StringUtils.byteToString(values) + "]结果:code = " + code);
        }
    };

    /**
     * The handler runs on its own thread with this object as its callback, so timeouts and
     * REAL_CONNECT are processed in handleMessage on that thread.
     */
    private BleNotifyResponseImpl_2(String macAddress, UUID service, UUID character, NotityCallback callback) {
        super(macAddress, service, character, callback);
        handlerThread = new HandlerThread("BleNotityResponseImpl2_handlerThread");
        handlerThread.start();
        myLooperHandler = new Handler(handlerThread.getLooper(), this);
    }

    private static volatile BleNotifyResponseImpl_2 instance;

    /**
     * The arguments are used only on first creation; later calls return the existing instance
     * unchanged.
     */
    public static BleNotifyResponseImpl_2 getInstance(String macAddress, UUID service, UUID character, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_2.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_2(macAddress, service, character, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Drops queued commands, the in-flight flag and any pending TIMEOUT or REAL_CONNECT messages,
     * so the password command starts from an empty queue.
     */
    private void init() {
        try {
            lock.lock();
            currentCommand = null;
            hasCommandExcuted = false;
            commands.clear();
            myLooperHandler.removeCallbacksAndMessages(null);
        } finally {
            lock.unlock();
        }
    }

    public static BleNotifyResponseImpl_2 getInstance() {
        return instance;
    }

    /**
     * A failed subscription goes to retryNotify. The first success resets the retry budget,
     * empties the queue and queues PasswordCommand. Later successes are ignored until clear.
     */
    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[蓝牙指令]onResponse char2 字段notity 设置结果: code = " + code + ",retryCount = " + retryCount);
        if (code != Constants.REQUEST_SUCCESS) {//设置失败时重试notify
            retryNotify(this, "char2");
        } else {
            synchronized (hasResponsed) {
                if (hasResponsed) {
                    return;
                }
                hasResponsed = true;
                Logger.d(TAG, "[蓝牙指令]开始校验密码...");
                retryCount = 5;
                init();
                addCommand(new PasswordCommand());
            }
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        Logger.d(TAG, "[蓝牙指令]onNotify:[" + StringUtils.byteToString(value) + "]");
        try {
            lock.lock();
            // A notification that doesn't match leaves the flag set, so the excuteNextCommand call
            // below returns without writing.
            if (currentCommand != null && currentCommand.match(value)) {//表示成功
                hasCommandExcuted = false;
                // If matchValue writes a follow-up, the flag is set again and the call below does
                // nothing. Otherwise the next queued command is written. If the queue is empty,
                // currentCommand becomes null, so a still-pending TIMEOUT later finds no command
                // and only resets the flag.
                matchValue(currentCommand.getValueBody(value));
            }
        } finally {
            lock.unlock();
        }
        excuteNextCommand();
    }

    /**
     * A null command is not queued but still advances the queue, which timeout() relies on when
     * getTimeOutCommand returns null. Sorting sets the order by Command.comparator rather than by
     * insertion; Collections.sort is stable, so equal commands keep their order.
     */
    public synchronized void addCommand(Command command) {
        if(command != null) {
            command.setMacAddress(macAddress);
            command.setmCallback(callback);
            try {
                lock.lock();
                commands.add(command);
                Collections.sort(commands, Command.comparator());
            } finally {
                lock.unlock();
            }
        }
        excuteNextCommand();
    }

    /**
     * Pops the head only when nothing is in flight; an empty queue leaves currentCommand null.
     */
    private void excuteNextCommand() {
        try {
            lock.lock();
            if (hasCommandExcuted) return;
            currentCommand = null;
            if (commands.size() > 0) {
                currentCommand = commands.removeFirst();
            }
            if (currentCommand != null) {
                writeNoRsp(currentCommand);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each call cancels the previous timeout before arming a new one, so at most one TIMEOUT is
     * pending. Every caller passes currentCommand, which is why the delay is read from it. After
     * clear the handler is null, so nothing is written, yet the flag stays set.
     */
    private void writeNoRsp(Command command) {
        hasCommandExcuted = true;
        if (myLooperHandler != null) {
            myLooperHandler.removeMessages(TIMEOUT);
            Logger.d(TAG, "[蓝牙指令]写入" + command.description() + "到设备[" + macAddress + "].");
            mBleInstanceClient.writeNoRsp(macAddress, service, character, command.getCommand(), mBleWriteResponse);
            myLooperHandler.sendEmptyMessageDelayed(TIMEOUT, currentCommand.timeOut());
        }
    }

    private void matchValue(byte[] body) {
        Command next = currentCommand.nextCommand(currentCommand.commandType(), body);
        performNextCommand(next);
    }

    /**
     * A follow-up replaces currentCommand and is written straight away, ahead of anything queued.
     * A TIME_CHECK follow-up schedules REAL_CONNECT 500 ms later, and a DOWNLOADED_POINTER
     * follow-up sends DATA_CAN_DOWNLOADED to the callback. With no follow-up, the finished
     * command's subsequent() runs instead, for example after a WriterPointerCommand whose pointer
     * span is 1000.
     */
    private void performNextCommand(Command next) {
        if (next != null) {
            Logger.d(TAG, "[蓝牙指令]performNextCommand()called:" + next.description());
            currentCommand = next;
            currentCommand.setMacAddress(macAddress);
            currentCommand.setmCallback(callback);
            writeNoRsp(currentCommand);
            if (currentCommand.commandType() == CommandType.TIME_CHECK) {
                myLooperHandler.sendEmptyMessageDelayed(REAL_CONNECT, 500);
            } else if (currentCommand.commandType() == CommandType.DOWNLOADED_POINTER) {
                if (callback != null) {
                    callback.callback(BluetoothForwardService.DATA_CAN_DOWNLOADED);
                }
            }
        } else {
            currentCommand.subsequent(currentCommand.commandType());
        }
    }

    /**
     * Called after a failed write, once its timeout has already been cancelled. When the password
     * write fails, the queue is not advanced and stays idle until the next addCommand or notify.
     */
    private void writerError() {
        hasCommandExcuted = false;

        if (null != currentCommand && currentCommand.commandType() == CommandType.PASSWORD_VERIFY) {
            return;
        }

        excuteNextCommand();
    }

    /**
     * A NEXTPACKAGE_POINTER command or an empty slot is never resent: the flag is cleared and the
     * queue moves on. Any other command is rewritten only when both resend() and canResend()
     * agree. Otherwise the result of getTimeOutCommand is queued, and the queue still advances
     * when that result is null. The resend path returns before isRealConnected() is called.
     */
    private synchronized void timeout() {
        if (currentCommand != null && currentCommand.commandType() != CommandType.NEXTPACKAGE_POINTER) {
            try {
                lock.lock();
                boolean resend = currentCommand.resend() && currentCommand.canResend();
                Logger.w(TAG, "[蓝牙指令]" + currentCommand.description() + "发送"
                        + currentCommand.timeOut() + "毫秒之后还未收到notify,canResend = " + resend);
                if (resend) {
                    hasCommandExcuted = false;
                    writeNoRsp(currentCommand);
                    return;
                } else {
                    hasCommandExcuted = false;
                    addCommand(currentCommand.getTimeOutCommand(currentCommand.commandType()));
                }
            } finally {
                lock.unlock();
            }

            BluetoothForwardService.isRealConnected();
        } else {
            hasCommandExcuted = false;
            excuteNextCommand();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TIMEOUT:
                timeout();
                break;
            case REAL_CONNECT:
                Logger.d(TAG, "[蓝牙指令]心电仪连接验证完毕，开始设置连接参数:hasCallback = " + (callback != null));
                // Connection parameters are queued first, and the storage size is queried next
                // unless the app runs in monitor mode; both pass through the queue's ordering.
                addCommand(new ConnectParamsSetterCommand());

                if (callback != null) {
                    callback.callback(BluetoothForwardService.REAL_CONNECT);
                }

                if (!AppMode.isMonitorMode()) {
                    Logger.d(TAG, "[蓝牙指令]心电仪连接验证完毕，开始查询心电仪存储量大小....");
                    addCommand(new FlashStorageCommand()); //查询存储空间
                }
                break;
        }
        return true;
    }

    /**
     * Stops the handler thread and drops the singleton, so the next getInstance call builds a new
     * instance with a fresh thread. Any exception during teardown is only logged.
     */
    public void clear() {
        try {
            clearParams();
            commands.clear();
            myLooperHandler.removeCallbacksAndMessages(null);
            myLooperHandler = null;
            handlerThread.quitSafely();
            handlerThread = null;
            hasResponsed = false;
            hasTimeOutTested = false;
            instance = null;
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * One-shot guard for testConnectInterval, cleared again by clear and setHasTimeOutTested.
     */
    private boolean hasTimeOutTested = false;

    /**
     * Acts once, and only when more than ten commands are queued and connectParams holds three
     * values. It stores the next interval index and queues the connection parameters again. With
     * an interval of 39 or more, the index is first raised to at least 4: index 2 with interval 40
     * stores 5, while index 2 with interval 30 stores 3. The parameters are then reported as a
     * caught exception.
     */
    private void testConnectInterval() {
        if (hasTimeOutTested) return;
        if (commands.size() > 10 && connectParams != null && connectParams.length == 3) {
            hasTimeOutTested = true;
            int currentIndex = SpCacheManager.getConnectParamsIntervalIndex(AppContext.mAppContext);
            Logger.d(TAG, "testConnectInterval() called:commands.size() = " + commands.size() + ",currentIndex = " + currentIndex
                    + "当前连接参数: interval = " + connectParams[0] + ",slaveLatency = " + connectParams[1] + ",timeOut = " + connectParams[2]);
            if (connectParams[0] >= 39) {
                currentIndex = Math.max(currentIndex, 4);
                SpCacheManager.setSelectedConnectParams(AppContext.mAppContext, currentIndex + 1);
            } else {
                SpCacheManager.setSelectedConnectParams(AppContext.mAppContext, currentIndex + 1);
            }
            addCommand(new ConnectParamsSetterCommand());
            CrashReport.postCatchedException(new ConnectIrrationalParamsException(BLEProcessHelper.getAccountInfo() + ",CConnectIntervalindex = " + currentIndex
                    + "蓝牙命令写入异常时连接参数: interval = " + connectParams[0] + ",slaveLatency = " + connectParams[1] + ",timeOut = " + connectParams[2]));
        }
    }

    public void setConnectParams(int[] connectParams) {
        this.connectParams = connectParams;
    }

    /**
     * Clears the guard so testConnectInterval can act again.
     */
    public void setHasTimeOutTested() {
        hasTimeOutTested = false ;
    }

    private static final class ConnectIrrationalParamsException extends Exception {

        public ConnectIrrationalParamsException(String message) {
            super(message);
        }
    }
}
