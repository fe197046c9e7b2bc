/*
 * Turns Bluetooth scan results into BleDevice entries for the view and runs the device network
 * calls: bind or unbind, user match check and the real-time channel request. parseSearchResult
 * drops a result unless its service UUIDs or device name match known values, then requires a MAC
 * address in update mode or an SN otherwise. Network results come back through HttpObserver
 * callbacks, which re-check mView before reporting. Observers held in fields are cancelled by
 * dispose.
 */
package com.sollatix.demo.contract.account;

import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.albetra.bluetooth.library.parse.ScanRecord;
import com.albetra.bluetooth.library.search.SearchResult;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BindPreInfo;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.ManufacturerUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.Department;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.model.Patienter;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.observers.ResourceObserver;

import java.util.List;

public class DevicePresenterImpl implements IDeviceContract.IDevicePrestener {
    private static final String TAG = "DevicePresenterImpl";

    private IDeviceContract.IDeviceView mView;
    private Context                     mContext;

    /**
     * Held so dispose can cancel them; each checkUserMach call overwrites the field, so only the
     * latest observer is kept.
     */
    private ResourceObserver<BindPreInfo> checkUserMach;
    private ResourceObserver<BindCurInfo> queryBindInfo;

    public DevicePresenterImpl(IDeviceContract.IDeviceView view) {
        this.mView = view;
        // Uses the application-wide context from AppContext rather than the view, so the presenter
        // does not hold on to a screen.
        this.mContext = AppContext.mAppContext;
    }

    @Override
    @Deprecated
    public void queryBindInfo(final BleDevice bleDevice) {
    }

    @Override
    public void bind(final BleDevice bleDevice, final int action) {
        // For BIND the stored local device is cleared before the request is sent, so it stays
        // cleared even if binding then fails.
        if (action == IDeviceContract.BIND) {
            XUser.setLocalDevice(mContext, null);
        }

        RetrofitManger.bindDevice(bleDevice, action, new HttpObserver<Object>(mView) {

            @Override
            public void onSuccess(Object o) {
                Logger.d(TAG, "[设备绑定]onSuccess() called with: o = [" + o + "]");
                if (DevicePresenterImpl.this.mView == null) return;
                DevicePresenterImpl.this.mView.onBindSuccess(true);
            }

            @Override
            public boolean onException(Throwable throwable) {
                // Default handling runs first; after that, the view is told binding failed, and
                // false is returned to the caller of this hook.
                super.onException(throwable);
                if (DevicePresenterImpl.this.mView != null) {
                    DevicePresenterImpl.this.mView.onBindSuccess(false);
                }
                return false;
            }
        });
    }

    @Override
    public void checkUserMach(String sn) {
        // The field is assigned inside the argument, so dispose can reach this observer as soon as
        // the request is made.
        RetrofitManger.checkUserMach(sn, checkUserMach = new HttpObserver<BindPreInfo>(mView) {
            @Override
            public void onSuccess(BindPreInfo bindPreInfo) {
                if (DevicePresenterImpl.this.mView == null) return;
                DevicePresenterImpl.this.mView.onCheckUserMach(bindPreInfo);
            }

            // Returns true in both branches; the view only hears of the error when it is still
            // set.
            @Override
            public boolean onException(Throwable throwable) {
                if (DevicePresenterImpl.this.mView != null) {
                    DevicePresenterImpl.this.mView.onCheckUserMachError(throwable);
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public void parseSearchResult(SearchResult result) {
        ScanRecord record = ScanRecord.parseFromBytes(result.scanRecord);

        // Scan bytes that do not parse end the method without telling the view.
        if (record == null) { return; }

        BleDevice bleDevice = new BleDevice();
        bleDevice.setMacAddress(result.getAddress());//获取当前扫描设备的地址作为唯一标识
        bleDevice.setName(result.getName());
        bleDevice.setLastScannedTime(System.currentTimeMillis());
        bleDevice.setLastSignalStrength(result.rssi);
        // Update mode starts off and is switched on later only by the second UUID or by the exact
        // name kolhaus (ECG0.0).
        bleDevice.setUpdateMode(false);//默认非升级模式
        //判断是否是自己服务器需要的数据,不是的话直接过滤掉
        boolean isLegal = false;
        List<ParcelUuid> serviceUuids = record.getServiceUuids();
        if (serviceUuids != null) {
            // The loop does not break, so every UUID is checked; a list holding only the first
            // UUID marks the device legal but leaves it out of update mode.
            for (ParcelUuid uuid : record.getServiceUuids()) {
                if (uuid.toString().equals("04261100-a37d-e411-bedb-d4f51378eeee")
                        || uuid.toString().equals("f000ffc0-a37d-e411-bedb-d4f51378eeee")) {
                    isLegal = true;
                }
                if (uuid.toString().equals("f000ffc0-a37d-e411-bedb-d4f51378eeee")) {
                    bleDevice.setUpdateMode(true);
                }
            }
        }
        // A name match also makes the device legal, even with no UUIDs: a device named CardioLink
        // X with no UUIDs passes here, stays out of update mode, and must then have an SN.
        if (!TextUtils.isEmpty(record.getDeviceName()) && (record.getDeviceName().equals("Heart ECG Sensor")
                || record.getDeviceName().contains("CardioLink")
                || record.getDeviceName().equals("kolhaus (ECG0.0)"))) {
            isLegal = true;
            if (record.getDeviceName().equals("kolhaus (ECG0.0)")) {
                bleDevice.setUpdateMode(true);
            }
        }
        if (!isLegal) {
            return;
        }
        // The SN check below reads bleDevice after ManufacturerUtils.parse has been given the
        // record.
        ManufacturerUtils.parse(record, bleDevice);
        Logger.v(TAG, "[设备绑定]parseSearchResult: " + bleDevice);

        // Update-mode devices must have a MAC address, and all other devices must have an SN; a
        // device lacking the one its mode needs is logged and dropped.
        if (bleDevice.isUpdateMode()) {
            if (TextUtils.isEmpty(bleDevice.getMacAddress()))//升级模式无地址，过滤掉
            {
                Logger.d(TAG, "[设备绑定]bleDevice updateMode==1,bleDevice.getMacAddress() is empty");
                return;
            }
        } else {
            if (TextUtils.isEmpty(bleDevice.getSn())) {//非升级模式SN码为空，过滤掉
                Logger.d(TAG, "[设备绑定]bleDevice updateMode==" + bleDevice.isUpdateMode() + ",bleDevice.getMacAddress() is empty");
                return;
            }
        }
        // Only results that pass every filter above reach the view.
        if (mView != null) {
            mView.onParseSearchResult(bleDevice);
        }


    }

    @Override
    public void submitCurrentConnectInfo(Department department, Patienter patienter) {
        // On success the view gets the channel and a fixed success message; on failure it gets
        // null and the message from RequestExceptionHandler.
        RetrofitManger.upRtRec(department, patienter, new HttpObserver<MqttChannel>(mView) {

            @Override
            public void onSuccess(MqttChannel channel) {

                if (DevicePresenterImpl.this.mView == null) return;

                DevicePresenterImpl.this.mView.onSubmitCurrentConnectInfo(channel, "实时通道建立成功。");
            }

            @Override
            public boolean onException(Throwable t) {

                // With no view, the error is not converted or reported, but the method still
                // returns true.
                if (DevicePresenterImpl.this.mView == null) return true;

                RequestExceptionHandler.RequestThrowable throwable = RequestExceptionHandler.handleException(t);
                DevicePresenterImpl.this.mView.onSubmitCurrentConnectInfo(null, throwable.message);
                return true;
            }
        });
    }

    /**
     * The null checks let this run before any request has started.
     */
    public void dispose() {
        if (queryBindInfo != null) {
            queryBindInfo.dispose();
        }

        if (checkUserMach != null) {
            checkUserMach.dispose();
        }
    }
}
