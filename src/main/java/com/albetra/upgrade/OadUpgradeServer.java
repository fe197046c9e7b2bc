/*
 * Drives a firmware upgrade over BLE for one device, chosen by MAC address, through Android's GATT
 * client and reports each step to an UpgradeListener. Callers use it in this order: newInstance,
 * setSourceBin, registerUpgradeListener, then openUpgradeProcess. openUpgradeProcess connects,
 * finds the OAD service, caches its identify and block characteristics and turns on their
 * notifications. Once onConnectComplete fires, startUpgradeProcess writes the identify value.
 * Blocks from the DataProvider are then written without response, paced by block notifications
 * that carry the index the device wants next and by write callbacks that carry the index just
 * written. When writing ends the link drops after one second, and the disconnect path reports
 * either success or a disconnect.
 */
package com.albetra.upgrade;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.albetra.bluetooth.library.utils.Version;
import com.sollatix.demo.utils.log.Logger;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 描述：deeper固件升级管理服务
 * <p>
 * 升级需要先调用{@link #setSourceBin(Loader)}方法进行初始化并提供升级文件资源
 */

public class OadUpgradeServer extends BluetoothGattCallback implements Handler.Callback {

    private final static String TAG = "OadUpgradeServer";
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns on notifications for its characteristic.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * connectState goes DISCONNECT to CONNECTING in openUpgradeProcess, to CONNECTED only in
     * deadWorkOk once notifications are set up, and back to DISCONNECT in onDisConnect or when the
     * adapter turns on again.
     */
    private static final int STATE_DISCONNECT = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * 25,000 ms; re-armed after each block notification that does not finish the upgrade, and on
     * expiry handleMessage reports UPGRADE_FAIL.
     */
    private static final int BLOCK_NOTIFY_TIMEOUT = 1000 * 25;//块返回超时判断（毫秒）
    /**
     * Writing continues only while mWriterIndex - mPreBlockIndex < 5: written 12 with the device
     * at 8 gives 4, so another block goes out; written 13 gives 5, so writing waits for the next
     * notification.
     */
    private static final int INTERVAL = 5;//当前块indexBlock和底层返回indexBlock的最大差值

    private Context mContext;

    private UUID mOadServiceUUID;
    private UUID mBlockUUID;
    private UUID mIdentifyUUID;

    private String mBleMacAddress;

    private int connectState = STATE_DISCONNECT;

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattService mOadService;
    private BluetoothGattCharacteristic mIdentifyCharacter;
    private BluetoothGattCharacteristic mBlockCharacter;

    private UpgradeListener mUpgradeListener;
    /**
     * Supplies the identify value, block payloads, rewinds, completion checks and progress;
     * created once per instance and reset by each startUpgradeProcess.
     */
    private final DataProvider mDataProvider;

    /**
     * True from startUpgradeProcess until the last block write is acknowledged, a disconnect, or
     * stopUpgrading; gates the write callback and, together with writerComplete, the notification
     * handler.
     */
    private boolean mUpgrading = false;
    private short mPreBlockIndex = -1;//底层返回的块索引值
    private short mWriterIndex = 0;//app层写入的块索引值

    /**
     * Set when a repeated notification index caused a rewind; while set, onCharacteristicWrite
     * stops chaining writes, and the next changed index clears it and resumes writing.
     */
    private Boolean hasResetBlockIndex = false;//在指定索引写完后，是否重置过app层的块索引值
    private Boolean writerComplete = false;//是否写入完成
    /**
     * Keeps at most one block write outstanding in writerCharBlock; cleared by
     * onCharacteristicWrite or when a write cannot be started.
     */
    private Boolean mDeviceBusy = false;//写入未回调前，标记底层繁忙
    /**
     * Guards the rewind decisions that the notification and write callbacks both make.
     */
    private final Object mIndexLock = new Object();

    /**
     * The handler thread runs the block timeout, the delayed service discovery and disconnect, and
     * the reconnect after Bluetooth turns on.
     */
    private HandlerThread ht = null;
    private Handler mHandler;

    /**
     * The handler thread is started before the receiver is registered because the receiver posts
     * to mHandler; if initialize fails, mBtAdapter stays null and isBluetoothOpened, connect and
     * openBluetooth return false.
     */
    private OadUpgradeServer(Context context, UUID oadServiceUUID, UUID blockUUID, UUID identifyUUID, String bleMacAddress) {
        mContext = context;
        mOadServiceUUID = oadServiceUUID;
        mBlockUUID = blockUUID;
        mIdentifyUUID = identifyUUID;
        mBleMacAddress = bleMacAddress;
        mDataProvider = new DataProvider();
        ht = new HandlerThread("oadUpgrade_ht");
        ht.start();
        mHandler = new Handler(ht.getLooper(), this);
        mContext.registerReceiver(statusReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initialize();
    }

    public static OadUpgradeServer newInstance(Context context, UUID oadServiceUUID, UUID blockUUID, UUID identifyUUID, String bleMacAddress) {
        return new OadUpgradeServer(context, oadServiceUUID, blockUUID, identifyUUID, bleMacAddress);
    }

    /**
     * Only the block-timeout message (what == -1) has an effect; every message is reported as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == -1) {//块返回超时消息
            mHandler.removeMessages(-1);
            if (mUpgradeListener != null) mUpgradeListener.onUpgradeStatus(UpgradeListener.UPGRADE_FAIL);
        }
        return true;
    }

    /**
     * Reacts only to the adapter reaching STATE_ON, so an openUpgradeProcess call made while
     * Bluetooth was off, which only enabled the adapter, is carried on here.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "onReceive: action = " + action);
            if (TextUtils.isEmpty(action)) return;
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (s == BluetoothAdapter.STATE_ON) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Forces DISCONNECT so openUpgradeProcess starts a fresh connection
                            // even if an earlier attempt was left CONNECTING while the adapter was
                            // off.
                            connectState = STATE_DISCONNECT;
                            openUpgradeProcess();
                        }
                    });
                }
            }
        }
    };

    /**
     * Every state other than a successful connect, including a connect attempt that ends with an
     * error status, goes through onDisConnect, which closes the GATT and reports the result.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Logger.d(TAG, "onConnectionStateChange() called with: status = [" + status + "], newState = [" + newState + "],writerComplete = [" + writerComplete + "]");
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // Service discovery is delayed by 500 ms and runs on the handler thread rather than
            // inside this callback.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    discoverServices();
                }
            }, 500);
        } else {
            onDisConnect(gatt);//断开
        }
    }

    /**
     * A discovery error drops the link; a device lacking the OAD service or either characteristic
     * is reported as MODE_NORMAL and is not disconnected here.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        Logger.d(TAG, "onServicesDiscovered() called with: status = [" + status + "]");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (validOadServer(gatt)) {//有升级服务
                // Starts the descriptor-write chain that onDescriptorWrite continues.
                setCharacteristicNotification(mIdentifyCharacter);
            } else {//没得oad服务
                if (mUpgradeListener != null) mUpgradeListener.onUpgradeStatus(UpgradeListener.MODE_NORMAL);
            }
        } else {
            disconnect();
        }
    }

    /**
     * Each finished descriptor write retries enabling notifications, first on the identify and
     * then on the block characteristic. setCharacteristicNotification returns true only when it
     * started a new descriptor write, so when neither starts one the setup counts as done and
     * deadWorkOk marks the connection ready.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.d(TAG, "onDescriptorWrite() called with: status = [" + status + "]");
        if (setCharacteristicNotification(mIdentifyCharacter)) return;
        if (setCharacteristicNotification(mBlockCharacter)) return;
        deadWorkOk();
    }

    /**
     * Block notifications carry the index the device expects next. Comparing it with the previous
     * notification's index shows whether the device moved on or is asking for the same block
     * again; in the second case the DataProvider is rewound to that index and writing restarts
     * from there.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean block = checkBlockCharacteristic(characteristic);
        Logger.v(TAG, "onCharacteristicChanged() called with,block = " + block + ",mUpgrading = " + mUpgrading + ",writerComplete = " + writerComplete);
        // Notifications still count after writing finished (writerComplete), so the final index
        // can confirm completion.
        if (!mUpgrading && !writerComplete) return;
        if (block) {
            // Any block notification cancels the pending timeout; it is re-armed below unless this
            // notification finishes the upgrade.
            mHandler.removeMessages(-1);
            byte[] values = characteristic.getValue();
            // The index is built from the first two bytes of the value, passed as byte 1 then byte
            // 0.
            short nextIndex = ByteHelper.buildUint16(values[1], values[0]);
            Logger.v(TAG, "onCharacteristicChanged() called with,mWriterIndex = " + mWriterIndex + ",mPreBlockIndex = " + mPreBlockIndex + ",nextIndex = " + nextIndex);
            // The same index twice means the device did not move past nextIndex.
            if (mPreBlockIndex == nextIndex) {
                synchronized (mIndexLock) {
                    // First repeat: record the rewind, clear writerComplete so the completion
                    // checks no longer pass, rewind the provider to nextIndex and resend.
                    if (!hasResetBlockIndex) {//还未重置index值
                        hasResetBlockIndex = true;
                        synchronized (writerComplete) {
                            if (writerComplete) {//指定索引位置已经写完
                                writerComplete = false;//让底层继续处理...
                            }
                        }
                        mDataProvider.resetBlockIndex(nextIndex);
                        writerCharBlock();
                    } else {//已经重置过了，底层未响应我们的重置动作
                        // Repeat after a rewind: rewind again only when the last written index
                        // equals the stuck index; otherwise wait for more writes or notifications.
                        if (mWriterIndex == mPreBlockIndex) {//底层停在那个地方不动
                            mDataProvider.resetBlockIndex(nextIndex);
                            writerCharBlock();
                        }
                    }
                }
            } else {//上次的索引值不为原来的，底层有响应动作
                synchronized (mIndexLock) {
                    // The device moved on after a rewind, so the pause held in
                    // onCharacteristicWrite ends here and writing resumes.
                    if (hasResetBlockIndex) {//已经重置过了，底层未响应我们的重置动作
                        hasResetBlockIndex = false;
                        writerCharBlock();
                    }
                }
                // Short values are subtracted as int. At the first notification after reset,
                // mPreBlockIndex is still -1 and mWriterIndex is 0, so the gap is 0 - (-1) = 1.
                // When both calls here run, the busy flag normally makes the second one a no-op.
                if ((mWriterIndex - mPreBlockIndex) < INTERVAL) {//两者相差不大，继续写入
                    writerCharBlock();
                }
            }
            Logger.v(TAG, "onCharacteristicChanged: isUpgradeFinished = " + mDataProvider.isUpgradeFinished(mPreBlockIndex));
            // Updated only after the comparisons above, which therefore used the previous
            // notification's index; progress and completion use the new one.
            mPreBlockIndex = nextIndex;
            if (mUpgradeListener != null) {
                // Full progress is reported only when writing has ended and the provider says this
                // index finishes the upgrade; otherwise the timeout restarts and fractional
                // progress is sent.
                if (writerComplete && mDataProvider.isUpgradeFinished(mPreBlockIndex)) {
                    mUpgradeListener.onProgress(1F);
                } else {
                    mHandler.sendEmptyMessageDelayed(-1, BLOCK_NOTIFY_TIMEOUT);
                    mUpgradeListener.onProgress(mDataProvider.getBlockProgress(mPreBlockIndex));
                }
            }
        }
    }

    /**
     * Write callbacks on the block characteristic drive the next write, and the first two bytes of
     * the written value give the index just written; identify writes only clear the busy flag.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.v(TAG, "onCharacteristicWrite() called with: status = [" + status + "],mUpgrading = " + mUpgrading);
        synchronized (this) {
            // Cleared before the mUpgrading check, so a stopped upgrade does not leave
            // writerCharBlock blocked.
            mDeviceBusy = false;
        }
        if (!mUpgrading) return;
        if (checkBlockCharacteristic(characteristic)) {
            byte[] values = characteristic.getValue();
            mWriterIndex = ByteHelper.buildUint16(values[1], values[0]);
            // Once the provider reports every block written, mUpgrading drops so later write
            // callbacks return early, and the link is dropped after 1000 ms; checkUpgradeResult
            // then decides success on disconnect.
            writerComplete = mDataProvider.isWriterFinished();
            mUpgrading = !writerComplete;
            Logger.v(TAG, "onCharacteristicWrite: writerComplete = " + writerComplete + ",mWriterIndex = " + mWriterIndex);
            if (writerComplete) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disconnect();
                    }
                }, 1000);
            } else {
                synchronized (mIndexLock) {
                    if ((mWriterIndex - mPreBlockIndex) < INTERVAL) {//两者相差不大，继续写入
                        // While a rewind is pending, writing pauses here and is resumed from
                        // onCharacteristicChanged.
                        if (!hasResetBlockIndex) {//写入索引位置(已写索引 - 底层接收索引值) < 5
                            writerCharBlock();
                        } else {
                            Logger.w(TAG, "onCharacteristicWrite: notify返回某个索引值写入失败，暂停写入，等待唤醒,mPreBlockIndex = " + mPreBlockIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * 开启升级过程[__第一步__]
     */
    public synchronized void openUpgradeProcess() {
        // If Bluetooth is off it only enables the adapter, and the receiver re-runs this method on
        // STATE_ON. It acts only from DISCONNECT, so repeated calls while connecting or connected
        // do nothing.
        Logger.d(TAG, "openUpgradeProcess() called");
        if (!isBluetoothOpened()) {//蓝牙是否是开启
            openBluetooth();
            return;
        }
        if (connectState == STATE_DISCONNECT) {
            if (mUpgradeListener != null) mUpgradeListener.onConnectStart();
            // Any GATT left from an earlier session is closed before connecting again.
            closeGatt();
            connectState = STATE_CONNECTING;
            // connect returns true without creating a GATT when the manager reports the device as
            // not disconnected; closeGatt has just nulled mBluetoothGatt, so that case also falls
            // back to DISCONNECT.
            if (!connect() || mBluetoothGatt == null) connectState = STATE_DISCONNECT;
        }
    }

    /**
     * 设置升级资源文件
     *
     * @return true:表示升级初始化成功.
     */
    public boolean setSourceBin(Loader loader) {
        // The result comes straight from DataProvider.setSourceBinLoader.
        return mDataProvider.setSourceBinLoader(loader);
    }

    /**
     * 开始升级资源发送[__第二步__]
     */
    public void startUpgradeProcess() {
        // CONNECTED is set only by deadWorkOk, after notifications are enabled.
        if (connectState != STATE_CONNECTED) {
            Logger.w(TAG, "startUpgradeProcess: 心电仪还未进入升级状态...");
            return;
        }
        if (mUpgrading) {
            Logger.w(TAG, "startUpgradeProcess: now upgrading,no need start...");
            return;
        }
        // State is reset before the identify write. Block writes start only when the first block
        // notification arrives, because the write callback ignores the identify characteristic.
        reset();
        writerCharIdentify();
    }

    /**
     * 注册升级监听器
     */
    public void registerUpgradeListener(UpgradeListener upgradeListener) {
        mUpgradeListener = upgradeListener;
    }

    /**
     * 销毁升级功能（若程序退出，建议手动调用此方法）
     */
    public void destroy() {
        // The disconnect is asynchronous; quitting the handler thread afterwards drops its pending
        // work, such as the timeout and any scheduled disconnect.
        closeUpgradeProcess();
        mContext.unregisterReceiver(statusReceiver);
        ht.quit();
    }

    /**
     * 手动关闭升级功能
     */
    public void closeUpgradeProcess() {
        Logger.d(TAG, "closeUpgradeProcess() called");
        // Only requests the disconnect; GATT close and listener reporting follow from
        // onConnectionStateChange.
        disconnect();
    }

    /**
     * The start values -1 and 0 make the first gap 1, within INTERVAL.
     */
    private void reset() {
        mDataProvider.reset();
        mUpgrading = true;
        mPreBlockIndex = -1;
        mWriterIndex = 0;
        writerComplete = false;
        mDeviceBusy = false;
        hasResetBlockIndex = false;
    }

    /**
     * Clearing mUpgrading and the timeout stops block writing and the fail report; the cache
     * refresh uses the callback's GATT and falls back to the stored one.
     */
    private void onDisConnect(BluetoothGatt gatt) {
        Logger.d(TAG, "onDisConnect() called with...");
        connectState = STATE_DISCONNECT;
        mUpgrading = false;
        mHandler.removeMessages(-1);
        boolean refreshResult = false;
        if (gatt != null) {
            refreshResult = refreshDeviceCache(gatt);
        } else if (mBluetoothGatt != null) {
            refreshResult = refreshDeviceCache(mBluetoothGatt);
        }
        Logger.v(TAG, "onDisConnect: refreshResult = " + refreshResult);
        checkUpgradeResult();
    }

    /**
     * Success needs both writerComplete and the provider confirming the last notified index;
     * anything else, including a rewind that cleared writerComplete, is reported as onDisConnect
     * rather than UPGRADE_FAIL.
     */
    private void checkUpgradeResult() {
        Logger.d(TAG, "checkUpgradeResult() called");
        closeGatt();
        if (writerComplete && mDataProvider.isUpgradeFinished(mPreBlockIndex)) {
            Logger.v(TAG, "checkUpgradeResult: oad upgrade success.");
            if (mUpgradeListener != null) mUpgradeListener.onUpgradeStatus(UpgradeListener.UPGRADE_SUCCESS);
        } else {
            Logger.v(TAG, "checkUpgradeResult: oad upgrade error.");
            if (mUpgradeListener != null) mUpgradeListener.onDisConnect();
        }
    }

    /**
     * A null characteristic, a null block UUID or any other UUID all count as not the block
     * characteristic.
     */
    private boolean checkBlockCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null && mBlockUUID != null) {
            UUID characteristicUuid = characteristic.getUuid();
            return characteristicUuid != null && characteristicUuid.equals(mBlockUUID);
        }
        return false;
    }

    private void writerCharIdentify() {
        writeCharacteristicWithNoRsp(mIdentifyCharacter, mDataProvider.getIdentifyValues());
    }

    /**
     * Being synchronized and checking the busy flag keeps the notification and write callbacks
     * from starting two block writes at once; a null block from the provider writes nothing and
     * leaves the flag clear.
     */
    private synchronized void writerCharBlock() {
        if (mDeviceBusy) return;
        byte[] block = mDataProvider.getBlockValues();
        if (block != null) {
            mDeviceBusy = true;
            if (!writeCharacteristicWithNoRsp(mBlockCharacter, block)) mDeviceBusy = false;
        }
    }

    /**
     * Reached once no notification is left to enable; on Lollipop and later a high connection
     * priority asks for a shorter connection interval during the block transfer.
     */
    private void deadWorkOk() {
        Logger.d(TAG, "deadWorkOk: prepare start upgrade state...");
        connectState = STATE_CONNECTED;
        if (mBluetoothGatt != null && Version.isLollipop())
            mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        if (mUpgradeListener != null) mUpgradeListener.onConnectComplete();
    }

    /**
     * Both the adapter and the current GATT must exist, so after closeGatt every GATT operation
     * that checks here returns false.
     */
    private boolean checkGatt() {
        if (mBtAdapter == null) {
            Logger.e(TAG, "checkGatt: BluetoothAdapter not initialized");
            return false;
        }
        if (mBluetoothGatt == null) {
            Logger.e(TAG, "checkGatt: BluetoothGatt not created");
            return false;
        }
        return true;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    private boolean initialize() {
        // A false result leaves mBtAdapter null, which makes the adapter-dependent methods give up
        // early.
        Logger.d(TAG, "initialize() called...");
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e(TAG, "initialize: get service BluetoothManager error.");
                return false;
            }
        }

        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            Logger.e(TAG, "initialize: get adapter BluetoothAdapter error.");
            return false;
        }
        return true;
    }

    /**
     * 连接指定地址的设备
     *
     * @return Return true if the connection is initiated successfully.
     */
    private boolean connect() {
        Logger.d(TAG, "connect() called...");
        if (!isBluetoothOpened()) {
            Logger.w(TAG, "connect: 未打开蓝牙...");
            if (mUpgradeListener != null) mUpgradeListener.onUpgradeStatus(UpgradeListener.BLE_OFF);
            return false;
        }
        if (mBtAdapter == null || TextUtils.isEmpty(mBleMacAddress)) {
            Logger.e(TAG, "connect: BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        BluetoothDevice mBleDevice = mBtAdapter.getRemoteDevice(mBleMacAddress);

        if (mBleDevice == null) {
            Logger.e(TAG, "connect: get BluetoothDevice error:macAddress = [" + mBleMacAddress + "]");
            return false;
        }

        // Only a device the manager reports as fully disconnected gets a new connectGatt;
        // otherwise true is returned and no GATT is created.
        int state = mBluetoothManager.getConnectionState(mBleDevice, BluetoothProfile.GATT);

        boolean isDisconnected = state == BluetoothProfile.STATE_DISCONNECTED;

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.

        Logger.v(TAG, "connect: mBleDevice[" + mBleDevice + "] isDisconnected:" + isDisconnected);
        if (isDisconnected) {
            // On Marshmallow and later the LE transport is requested explicitly.
            if (Version.isMarshmallow()) {
                mBluetoothGatt = mBleDevice.connectGatt(mContext, false, OadUpgradeServer.this, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mBleDevice.connectGatt(mContext, false, OadUpgradeServer.this);
            }
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    private void disconnect() {
        Logger.d(TAG, "disconnect() called");
        // Nothing happens without a GATT; a device already disconnected gets no disconnect call,
        // so no state callback follows and the GATT waits for the next closeGatt.
        if (mBluetoothGatt == null) return;
        if (mBtAdapter == null || TextUtils.isEmpty(mBleMacAddress)) {
            Logger.e(TAG, "disconnect: BluetoothAdapter not initialized or unspecified address.");
            return;
        }
        BluetoothDevice mBleDevice = mBtAdapter.getRemoteDevice(mBleMacAddress);
        if (mBleDevice == null) {
            Logger.e(TAG, "connect: get BluetoothDevice error:macAddress = [" + mBleMacAddress + "]");
            return;
        }

        int state = mBluetoothManager.getConnectionState(mBleDevice, BluetoothProfile.GATT);

        Logger.v(TAG, "disconnect: connectionState = " + state);
        if (state != BluetoothProfile.STATE_DISCONNECTED) {//断开会主动执行关闭工作
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    private void closeGatt() {
        Logger.d(TAG, "close() called,mBluetoothGatt = [" + mBluetoothGatt + "]");
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Nulling the field makes later checkGatt calls fail and lets openUpgradeProcess build a
        // fresh GATT.
        mBluetoothGatt = null;
    }

    /**
     * 寻找服务
     */
    private boolean discoverServices() {
        Logger.d(TAG, "discoverServices() called");
        // True only means discovery started; the outcome arrives in onServicesDiscovered.
        if (!checkGatt()) return false;
        return mBluetoothGatt.discoverServices();
    }

    /**
     * 刷新设备缓存
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Calls the hidden BluetoothGatt.refresh through reflection so cached services are dropped
        // before the next connection; any exception gives false.
        Logger.d(TAG, "refreshDeviceCache() called ....");
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                refresh.setAccessible(true);
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception localException) {
            Logger.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * 是否包含升级服务
     */
    private boolean validOadServer(BluetoothGatt oadgatt) {
        Logger.d(TAG, "validOadServer() called with");
        // Caches the service and both characteristics into fields that notification setup and
        // writes use; a failure part-way can leave the earlier fields set.
        mOadService = oadgatt.getService(mOadServiceUUID);
        if (mOadService == null) {
            Logger.w(TAG, "validOadServer: not find oad service.");
            return false;
        }
        mIdentifyCharacter = mOadService.getCharacteristic(mIdentifyUUID);
        if (mIdentifyCharacter == null) {
            Logger.w(TAG, "validOadServer: character identify get error.");
            return false;
        }
        mBlockCharacter = mOadService.getCharacteristic(mBlockUUID);
        if (mBlockCharacter == null) {
            Logger.w(TAG, "validOadServer: character block get error.");
            return false;
        }
        return true;
    }

    /**
     * 通知是否开启
     */
    private boolean isNotificationEnabled(BluetoothGattCharacteristic character) {
        // Returns false for a null characteristic, no GATT, or no configuration descriptor.
        if (character == null) return false;
        if (!checkGatt()) return false;
        BluetoothGattDescriptor clientConfig = character.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) return false;
        return clientConfig.getValue() == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }

    /**
     * 开启通知,待开启之后请使用{@link #isNotificationEnabled(BluetoothGattCharacteristic)}做检测
     */
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic character) {
        // Returns true only when a new descriptor write was started; already enabled, a refused
        // local enable or a failed write all return false, which onDescriptorWrite treats as
        // nothing left to do for that characteristic.
        if (!checkGatt()) return false;
        if (character == null) {
            Logger.e(TAG, "setCharacteristicNotification: character == null");
            return false;
        }
        boolean result = false;
        if (!isNotificationEnabled(character)) {
            result = mBluetoothGatt.setCharacteristicNotification(character, true);
            if (result) result = writeDescriptor(character);
        }
        return result;
    }

    /**
     * 写入描述UUID
     */
    private boolean writeDescriptor(BluetoothGattCharacteristic character) {
        // When the characteristic has no configuration descriptor, a new one with that UUID is
        // built and written instead.
        BluetoothGattDescriptor clientConfig = character.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig != null) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig = new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE);
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * 写入特征信息
     *
     * @param characteristic 待写入的特征
     * @param values         待写入的数据
     * @return 写入是否成功
     */
    private boolean writeCharacteristicWithNoRsp(BluetoothGattCharacteristic characteristic, byte[] values) {
        // Writes without response; true means the stack accepted the write, and its completion
        // still arrives in onCharacteristicWrite.
        if (!checkGatt()) return false;
        if (values == null) {
            Logger.e(TAG, "writeCharacteristicWithNoRsp: values == null");
            return false;
        }
        if (characteristic == null) {
            Logger.e(TAG, "writeCharacteristicWithNoRsp: character == null");
            return false;
        }
        characteristic.setValue(values);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Only STATE_ON counts as open; the turning-on and turning-off states count as closed.
     */
    private boolean isBluetoothOpened() {
        if (mBtAdapter == null) {
            Logger.e(TAG, "isBluetoothOpened: BluetoothAdapter not initialized ");
            return false;
        }
        if (mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
            return true;
        }
        return false;
    }

    /**
     * enable() only starts turning the adapter on; the STATE_ON broadcast carries the process on.
     */
    private boolean openBluetooth() {
        if (mBtAdapter == null) {
            Logger.e(TAG, "openBluetooth: BluetoothAdapter not initialized ");
            return false;
        }
        return mBtAdapter.enable();
    }

    public boolean isUpgrading() {
        return mUpgrading;
    }

    /**
     * Only clears the flag: write callbacks stop chaining blocks and notifications are ignored
     * unless writing had completed, while the connection stays open.
     */
    public void stopUpgrading() {
        mUpgrading = false;
    }
}
