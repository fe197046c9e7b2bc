/*
 * Pairs a request for a single health entry by id with the view callback that receives it.
 */
package com.sollatix.demo.contract.healthy;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.HealthyEntity;

public interface IHealthyInfoContract {
    interface IHealthyInfoPresenter{
        void getHealthyInfo(String kbId);
    }

    interface IHealthyInfoView extends IView{
        void onHealthyInfoCallback(HealthyEntity entiy);
    }
}
