/*
 * Lets the user pick symptoms, habits and medical history as tags from three lists passed in the
 * intent, with earlier choices preselected, and then either returns the picks or registers an
 * account with them. findView must run first, because it sets up mInflater and the three layouts.
 * startWork then builds one SymptorsAdapter per list and maps the "selected_*" extras onto tag
 * positions by codeId. The save button branches on whether a "User" extra was supplied: without
 * one, save sends the picks back as TypeEntity lists; with one, signIn stores them on the user as
 * comma-separated codeIds and posts the registration. After registration succeeds, UIHelper starts
 * another screen for a result, and a 1000 result code from it leads to the main activity.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.ui.adapter.symptors.SymptorsAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.SubDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthInfoInputActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "HealthInfoInputActivity";

    private TagFlowLayout mSymptorsLayout;
    private TagFlowLayout mHabitsLayout;
    private TagFlowLayout mMedicalHistoryLayout;

    private ArrayList<TypeEntity> mSymptomData;
    private ArrayList<TypeEntity> mHabitsData;
    private ArrayList<TypeEntity> mMedicalHistoryData;

    private SymptorsAdapter mSymptomAdatper;
    private SymptorsAdapter mHabitsAdatper;
    private SymptorsAdapter mMedicalHistoryAdatper;

    private LayoutInflater mInflater;

    private Button mSaveBtn;

    /**
     * Non-null only when the launching intent carries a "User" extra, and this decides between
     * save and signIn.
     */
    private User mUser;

    @Override
    public int setLayoutId() {
        return R.layout.activity_health_info_input;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        mInflater = LayoutInflater.from(mContext);
        setTopTitle(getIntent().getStringExtra("title"));
        mUser = getIntent().getParcelableExtra("User");
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mSaveBtn.setOnClickListener(this);
        mMedicalHistoryLayout = (TagFlowLayout) findViewById(R.id.layout_medical_history);
        mSymptorsLayout = (TagFlowLayout) findViewById(R.id.layout_symptons);
        mHabitsLayout = (TagFlowLayout) findViewById(R.id.layout_habits);
    }

    @Override
    public void startWork() {
        Intent intent = getIntent();
        // Any of these extras may be absent; setSelectedState skips a list that is null or empty.
        mSymptomData = intent.getParcelableArrayListExtra("symptom");
        mHabitsData = intent.getParcelableArrayListExtra("habits");
        mMedicalHistoryData = intent.getParcelableArrayListExtra("medical");

        mSymptomAdatper = new SymptorsAdapter(mInflater, mSymptomData);
        mMedicalHistoryAdatper = new SymptorsAdapter(mInflater, mMedicalHistoryData);
        mHabitsAdatper = new SymptorsAdapter(mInflater, mHabitsData);

        mMedicalHistoryLayout.setAdapter(mMedicalHistoryAdatper);
        mSymptorsLayout.setAdapter(mSymptomAdatper);
        mHabitsLayout.setAdapter(mHabitsAdatper);

        // The "selected_*" keys are the same ones save writes, so a list returned by save can be
        // passed back in unchanged to restore the same picks.
        setSelectedState(mSymptomAdatper, mSymptomData, intent.getParcelableArrayListExtra("selected_symptom"));
        setSelectedState(mMedicalHistoryAdatper, mMedicalHistoryData, intent.getParcelableArrayListExtra("selected_medical"));
        setSelectedState(mHabitsAdatper, mHabitsData, intent.getParcelableArrayListExtra("selected_habits"));
    }

    /**
     * Matches entries by codeId rather than by identity, and records positions in totalData: with
     * codeIds [4, 9, 12] and selected entries 12 and 4, the set is {0, 2}. Selected entries that
     * match nothing are ignored, and a codeId that appears twice in totalData selects both
     * positions.
     */
    private void setSelectedState(SymptorsAdapter adapter, ArrayList<TypeEntity> totalData, ArrayList<Parcelable> selectedData) {
        if (totalData == null || totalData.isEmpty()) {
            return;
        }
        if (selectedData == null || selectedData.isEmpty()) {
            return;
        }
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < totalData.size(); i++) {
            int id = totalData.get(i).getCodeId();
            for (Parcelable entity : selectedData) {
                // Each selected entry is cast to TypeEntity, so anything else in the list throws
                // ClassCastException.
                if (id == ((TypeEntity)entity).getCodeId()) {
                    set.add(i);
                }
            }
        }
        // Applied only when both lists are non-empty; otherwise the adapter keeps its initial
        // selection.
        adapter.setSelectedList(set);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            if (mUser == null) {
                save();
            } else {
                signIn();
            }

        }
    }

    private void save() {
        Intent intent = new Intent();
        // Each list is rebuilt from the layout's selected positions at the moment of saving, not
        // from the selection passed in at start.
        intent.putParcelableArrayListExtra("selected_habits", selectedTypeEntity(mHabitsLayout, mHabitsData));
        intent.putParcelableArrayListExtra("selected_symptom", selectedTypeEntity(mSymptorsLayout, mSymptomData));
        intent.putParcelableArrayListExtra("selected_medical", selectedTypeEntity(mMedicalHistoryLayout, mMedicalHistoryData));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void signIn() {

        // Each category is converted and set on mUser before the map is built, so beanToMap sees
        // the new values.
        String habitsString = listToString(selectedTypeEntity(mHabitsLayout, mHabitsData));
        mUser.setHabits(habitsString);
        Logger.v(TAG, "[心管家账号注册]设置Habits:" + mUser.getHabits());

        String symptomString = listToString(selectedTypeEntity(mSymptorsLayout, mSymptomData));
        mUser.setSymptom(symptomString);
        Logger.v(TAG, "[心管家账号注册]设置Symptom:" + mUser.getSymptom());

        String medicalString = listToString(selectedTypeEntity(mMedicalHistoryLayout, mMedicalHistoryData));
        mUser.setMedical(medicalString);
        Logger.v(TAG, "[心管家账号注册]设置Medical:" + mUser.getMedical());

        Map<String, String> userMap = new HashMap<>();
        // The fixed "src" and "code" entries go in first, so any identical key produced by
        // beanToMap would replace them.
        userMap.put("src", "2");
        userMap.put("code", "");
        userMap.putAll(BeanUtils.beanToMap(mUser, "en."));
        RetrofitManger.signIn(userMap, new HttpObserver<SubDataEntity<User>>() {
            @Override
            public void onSuccess(SubDataEntity<User> userInfoEntity) {
                Logger.i(TAG, "[心管家账号注册]onSuccess");
                if (userInfoEntity == null) {
                    Logger.e(TAG, "[心管家账号注册]onSuccess: userInfoEntity == null");
                    return;
                }
                User user = userInfoEntity.getSubData1();
                if (user == null) {
                    Logger.e(TAG, "[心管家账号注册]onSuccess: user == null");
                    return;
                }
                // The returned user gets the locally entered password before it is stored.
                user.setPassword(mUser.getPassword());
                // After the local user is stored, the steps run in this order: mark the account as
                // signing in for the first time, call autoLogin, then start the next screen for a
                // result.
                XUser.setLocalUser(mContext, user);

                SpCacheManager.setAccountFirstSignIn(AppContext.mAppContext, true); // 标识账户是否第一次登录
                LoginHelper.getInstance().autoLogin(AppContext.mAppContext);

                UIHelper.startBluetoothSelectionActivityForResult(HealthInfoInputActivity.this);
            }

            @Override
            public boolean onException(Throwable throwable) {
                // On failure the message is logged and shown as a short toast, and this screen
                // stays open.
                Logger.e(TAG, "[心管家账号注册]onException," +
                        "throwable=" + throwable.getMessage());
                ToastUtils.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    /**
     * 把选中的症状、家族史、不良习惯转换为字符串
     * @param list
     */
    private String listToString(ArrayList<TypeEntity> list) {
        // Null or empty input gives an empty string, which is the value stored on the user when
        // nothing is selected.
        if (list == null || list.isEmpty()) {
            return "";
        }
        // Appends "id," for each entity and then drops the final comma: codeIds 3 and 7 build
        // "3,7," and return "3,7".
        StringBuffer stringBuffer = new StringBuffer();
        for (TypeEntity typeEntity : list) {
            stringBuffer.append(typeEntity.getCodeId());
            stringBuffer.append(",");
        }
        String ids = stringBuffer.toString();

        return ids.substring(0, ids.length() - 1);
    }

    private ArrayList<TypeEntity> selectedTypeEntity(TagFlowLayout tagFlowLayout, List<TypeEntity> totalData) {
        // Each selected position is used as an index into totalData, so the positions must come
        // from an adapter built on this same list.
        Set<Integer> selectedIdList = tagFlowLayout.getSelectedList();
        ArrayList<TypeEntity> selectedSymptomList = new ArrayList<>();
        for (Integer integer : selectedIdList) {
            selectedSymptomList.add(totalData.get(integer));
        }
        return selectedSymptomList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1000 is acted on: the main activity starts, 1000 is passed on to this
        // screen's caller, and this screen finishes; any other result leaves it open.
        if (resultCode == 1000) {
            UIHelper.startMainActivity(mContext);
            setResult(1000, new Intent());
            finish();
        }
    }
}
