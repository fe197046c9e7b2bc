/*
 * Defines the health-archive screen. The presenter loads the profile, submits edits and fetches
 * option lists, and each result comes back through the matching view callback. `fetchData` passes
 * its type on to `onData`, so one callback can route several lists.
 */
package com.sollatix.redesign.business.healthinfo;

import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.redesign.base.BasePresenter;
import com.sollatix.redesign.base.BaseView;

import java.util.ArrayList;

public interface HealthArchivesContract {

    interface View extends BaseView{

        void onUserInfo(User user);

        void onUpdateUserSuccess(User users);

        void onMessage(String message);

        void onData(int type, ArrayList<TypeEntity> data);
    }

    abstract class Presenter extends BasePresenter<HealthArchivesContract.View>{

        public abstract void getUserInfo();

        public abstract void updateUserInfo(User user);

        public abstract void fetchData(int type);
    }
}
