/*
 * Loads the user's profile, submits profile edits and fetches option lists. `updateUserInfo` sends
 * `src` plus the user's properties as a map from `BeanUtils`. It then copies eleven fields of the
 * returned user into the locally stored user, saves it, and only then notifies the view.
 * `fetchData` maps three type constants to type codes and returns each list through `onData` with
 * the same type. Every callback checks for a detached view before calling it, because responses
 * arrive after the request returns.
 */
package com.sollatix.redesign.business.healthinfo;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.SubDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desection Describe: 健康档案的
 */

public class HealthArchivesPresenter extends HealthArchivesContract.Presenter {


    public static final String TAG = "HealthArchivesPresenter";

    @Override
    public void getUserInfo() {
        RetrofitManger.userInfo(new HttpObserver<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity userInfoEntity) {
                // The user is taken from the response before the view check, so it is read even if
                // the result is later dropped.
                User user = userInfoEntity.getUser();
                if (checkViewNull()){
                    Logger.e(TAG, "getUserInfo()， mView == null");
                    return;
                }
                mView.onUserInfo(user);
            }
        });
    }

    /**
     * 1、将用户信息上传到服务器
     * 2、服务器上传下来的信息保存到本地
     */
    @Override
    public void updateUserInfo(User user) {


        Map<String, Object> params = new HashMap<>();
        params.put("src", "2");
        // The bean's entries are merged after `src`, so any key they share would replace that
        // value.
        Map<String, String> beanMap = BeanUtils.beanToMap(user, "en.");
        params.putAll(beanMap);

        Logger.d(TAG, "向服务器提交修改用户信息，参数如下：");
        // Logs each outgoing parameter at debug level.
        for (Map.Entry<String, Object> entry : params.entrySet()) {

            Logger.d(TAG, "key="+entry.getKey()+" ,value="+entry.getValue());
        }

        RetrofitManger.updateUserInfo(params, new HttpObserver<SubDataEntity<User>>() {
            @Override
            public void onSuccess(SubDataEntity<User> userSubDataEntity) {

                // A null response still counts as success: the view gets
                // `onUpdateUserSuccess(null)` and the local user is left unchanged.
                if (userSubDataEntity == null){
                    Logger.e(TAG, "更新UserInfo成功，但响应信息不正常：userSubDataEntity == null");
                    if (checkViewNull()){
                        Logger.e(TAG, "updateUserInfo()， mView == null");
                        return;
                    }
                    mView.onUpdateUserSuccess(null);
                    return;
                }

                User user = userSubDataEntity.getSubData1();
                // A null user is only logged. Flow goes on, the local merge is skipped, and the
                // view receives null.
                if (user == null){
                    Logger.e(TAG, "更新UserInfo成功，但响应信息不正常：user == null");
                }

                // The local user is updated field by field, not replaced, so any field not in this
                // list keeps its stored value.
                User localUser = XUser.getLocalUser(AppContext.mAppContext);
                if (localUser != null && user != null){
                    localUser.setAddress(user.getAddress());
                    localUser.setAreaId(user.getAreaId());
                    localUser.setBirthDate(user.getBirthDate());
                    localUser.setHabits(user.getHabits());
                    localUser.setHeight(user.getHeight());
                    localUser.setMedical(user.getMedical());
                    localUser.setSymptom(user.getSymptom());
                    localUser.setUserAvatar(user.getUserAvatar());
                    localUser.setUserGender(user.getUserGender());
                    localUser.setUserName(user.getUserName());
                    localUser.setWeight(user.getWeight());

                    // The merged user is saved before the view is told, so a view that reads the
                    // local user in its callback sees the new values.
                    XUser.setLocalUser(AppContext.mAppContext, localUser);
                }

                if (checkViewNull()){
                    Logger.e(TAG, "updateUserInfo()， mView == null");
                    return;
                }
                mView.onUpdateUserSuccess(user);
            }
        });
    }

    /**
     * These are the values `fetchData` accepts and passes back in `onData`.
     */
    public static final int TYPE_MEDICAL_HISTORY = 1;
    public static final int TYPE_SYMPTHONS = 2;
    public static final int TYPE_HABITS = 3;

    /**
     * 根据类别获取对应数据
     * @param type
     */
    @Override
    public void fetchData(int type) {

        // Any other type matches no case, so no request is made and no callback follows.
        switch (type){
            case TYPE_MEDICAL_HISTORY:
                fetchSymptomData("CD214", TYPE_MEDICAL_HISTORY);
                break;
            case TYPE_SYMPTHONS:
                fetchSymptomData("CD203", TYPE_SYMPTHONS);
                break;
            case TYPE_HABITS:
                fetchSymptomData("CD215", TYPE_HABITS);
                break;
        }
    }

    /**
     * 获取症状数据、习惯数据
     * @param type
     */
    private void fetchSymptomData(String name, final int type) {

        // `name` is the type code sent to the server. `type` is final so the anonymous observer
        // can capture it and pass it back unchanged.
        RetrofitManger.getTypeNameByTypeNo(name, new HttpResObserver<List<TypeEntity>>(mView,6) {
            @Override
            public void onRequestResult(List<TypeEntity> entities) {
                if (checkViewNull()){
                    Logger.e(TAG, "fetchSymptomData() mView == null");
                    return;
                }
                // The cast requires the delivered list to be an `ArrayList`; any other `List`
                // would throw `ClassCastException` here.
                mView.onData(type, (ArrayList<TypeEntity>) entities);
            }
        });
    }
}
