/*
 * Declares the device screen contract: the BIND and UNBIND action codes, the view callbacks for
 * scan, bind, user match and channel results, and the presenter calls that produce them.
 * DevicePresenterImpl implements the presenter side and reports each result back through
 * IDeviceView.
 */
package com.sollatix.demo.contract.account;

import com.albetra.bluetooth.library.search.SearchResult;
import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BindPreInfo;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.medical.model.Department;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.model.Patienter;

public interface IDeviceContract {

    /**
     * The bind action codes; only BIND makes the presenter clear the stored local device first.
     */
    int BIND = 1;
    int UNBIND = 2;

    /**
     * A marker annotation with no members and no retention set, so it labels the action parameter
     * but the compiler does not limit it to BIND or UNBIND.
     */
    @interface BindAction {}

    interface IDeviceView extends IView {

        void onParseSearchResult(BleDevice bleDevice);

        void onCheckUserMachError(Throwable throwable);

        void onCheckUserMach(BindPreInfo bindPreInfo);

        void onBindSuccess(boolean success);

        void onQueryBindInfo(BleDevice mBleDevice, BindCurInfo response);

        void onSubmitCurrentConnectInfo(MqttChannel data, String msg);
    }

    interface IDevicePrestener {

        /**
         * 查询绑定信息
         */
        void queryBindInfo(BleDevice bleDevice);

        void bind(BleDevice bleDevice, @BindAction int action);

        /**
         * 校验用户是否匹配
         *
         * @param sn
         */
        void checkUserMach(String sn);


        void parseSearchResult(SearchResult searchResult);

        void submitCurrentConnectInfo(Department department, Patienter patienter);
    }
}
