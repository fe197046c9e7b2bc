/*
 * Fetches one health knowledge entry by id and hands it to the view. The presenter keeps the view
 * it was built with and uses it both for the callback and for HttpObserver's handling.
 */
package com.sollatix.demo.contract.healthy;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;
import com.obdero.extern.cache.dynamic.DynamicKey;
import com.obdero.extern.network.SubDataEntity;

import java.util.HashMap;

@Deprecated
public class HealthyInfoPresenterImpl implements IHealthyInfoContract.IHealthyInfoPresenter {

    private IHealthyInfoContract.IHealthyInfoView mView;

    public HealthyInfoPresenterImpl(IHealthyInfoContract.IHealthyInfoView view) {
        mView = view;
    }

    @Override
    public void getHealthyInfo(String kbId) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("src", "2");
        maps.put("keyId", kbId);
        // The dynamic key joins the current user's phone number and kbId with '&', so each user
        // and entry pair gets its own key; for example, phone 123 and id 9 give "123&9".
        RetrofitManger.getHealthyInfo(
                maps,
                DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&" + kbId),
                new HttpObserver<SubDataEntity<HealthyEntity>>(mView) {
                    @Override
                    public void onSuccess(SubDataEntity<HealthyEntity> kbEntiy) {
                        // Only the first sub-entry of the response is forwarded to the view.
                        mView.onHealthyInfoCallback(kbEntiy.getSubData1());
                    }
                }
        );
    }
}
