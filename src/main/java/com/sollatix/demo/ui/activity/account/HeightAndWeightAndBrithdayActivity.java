/*
 * Collects birth year, height and weight from three wheel pickers into the User passed in through
 * the intent, then forwards that User to the health-info input screen together with three lists of
 * options fetched by HealthArchivesPresenter. The Next button proceeds at once when all three
 * lists are loaded; otherwise it requests each missing list. onData stores each reply and advances
 * by itself as soon as the last missing list arrives. A finish result coming back from the next
 * screen is passed on to this screen's caller.
 */
package com.sollatix.demo.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.widgets.wheel.FFWheel;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.business.healthinfo.HealthArchivesContract;
import com.sollatix.redesign.business.healthinfo.HealthArchivesPresenter;
import com.sollatix.redesign.ui.activity.HealthInfoInputActivity;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 身高体重
 */
public class HeightAndWeightAndBrithdayActivity extends FFBaseActivity implements CancelAdapt,HealthArchivesContract.View {


    private static final String TAG = "HeightAndWeightAndBrith";
    /**
     * Bound to this view in init; fetched lists come back through onData.
     */
    HealthArchivesPresenter mPresenter;
    /**
     * Read from the "User" extra and changed in place by the wheel callbacks; it is not
     * null-checked, so the extra must be present.
     */
    User mUser;
    /**
     * Type codes used with the presenter: 2 symptom, 1 medical, 3 habits. The lists start empty
     * and onData replaces them.
     */
    private ArrayList<TypeEntity> mSymptomList = new ArrayList<>();
    private ArrayList<TypeEntity> mMedicalList = new ArrayList<>();
    private ArrayList<TypeEntity> mHabitsList = new ArrayList<>();
    TextView mTvBirthday;
    TextView mTvHeight;
    TextView mTvWeight;

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setBackButtonDrawableId() {
        return R.drawable.back;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_height_and_weight_and_birthday;
    }

    @Override
    public void init() {
        mPresenter = new HealthArchivesPresenter();
        mPresenter.bindView(this);
        mUser = getIntent().getParcelableExtra("User");

        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvHeight = findViewById(R.id.tv_height);
        mTvWeight = findViewById(R.id.tv_weight);
        FFWheel bWheelView = findViewById(R.id.wh_birthday);
        // Only the year is chosen, so the stored date is the year with a fixed "-01-01": 1985
        // becomes "1985-01-01".
        bWheelView.setCurrentNumCallback(num -> {
            int currentYear = (int) num;
            mTvBirthday.setText(String.valueOf(currentYear));
            mUser.setBirthDate(String.valueOf(currentYear) +  "-01-01");
            Logger.v(TAG, "[心管家账号注册]设置生日:" + mUser.getBirthDate());
        });

        FFWheel hWheelView = findViewById(R.id.wh_height);
        hWheelView.setCurrentNumCallback(num -> {
            int height = (int) num;

            mTvHeight.setText(String.valueOf(height));
            mUser.setHeight(height);
            Logger.v(TAG, "[心管家账号注册]设置身高:" + mUser.getHeight());

        });
        FFWheel wWheelView = findViewById(R.id.wh_weight);
        wWheelView.setCurrentNumCallback(num -> {
            int weight = (int) num;
            mTvWeight.setText(String.valueOf(weight));
            mUser.setWeight(weight);
            Logger.v(TAG, "[心管家账号注册]设置体重:" + mUser.getWeight());
        });

        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allDataReady()){
                    nextStep();
                }else {
                    // Each empty list is requested on its own, so a press with two lists missing
                    // sends two fetches.
                    if(mSymptomList == null || mSymptomList.isEmpty()){
                        mPresenter.fetchData(2);
                    }
                    if(mMedicalList == null || mMedicalList.isEmpty()){
                        mPresenter.fetchData(1);
                    }
                    if(mHabitsList == null || mHabitsList.isEmpty()){
                        mPresenter.fetchData(3);
                    }
                }
            }
        });
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public void doStart(int funCode) {

    }

    @Override
    public void doComplete(int funCode) {

    }

    @Override
    public void doError(int funCode, CharSequence errorMsg) {

    }

    @Override
    public void onData(int type, ArrayList<TypeEntity> data) {
        // Readiness is captured before the assignment so that nextStep fires only on the
        // not-ready-to-ready change. For example, if medical and habits are loaded and type 2
        // arrives, wasReady is false and the check after it is true, so the next screen opens
        // once. Later replies while ready do not open it again.
        boolean wasReady = allDataReady();
        // An unknown type is ignored; null data leaves that list counted as not ready.
        switch (type) {
            case 2:
                mSymptomList = data;
                break;
            case 3:
                mHabitsList = data;
                break;
            case 1:
                mMedicalList = data;
                break;
        }

        if(!wasReady && allDataReady()){
            nextStep();
        }
    }

    @Override
    public void onUpdateUserSuccess(User user) {

    }

    @Override
    public void onUserInfo(User user) {

    }

    @Override
    public void onMessage(String msg) {

    }


    /**
     * Null and empty both count as missing; the first missing list found returns false.
     */
    private boolean allDataReady(){
        if(mHabitsList == null || mHabitsList.isEmpty()){
            Logger.v(TAG,"[心管家账号注册]数据还没有全部获取到");
            return false;
        }

        if(mMedicalList == null || mMedicalList.isEmpty()){
            Logger.v(TAG,"[心管家账号注册]数据还没有全部获取到");
            return false;
        }

        if(mSymptomList == null || mSymptomList.isEmpty()){
            Logger.v(TAG,"[心管家账号注册]数据还没有全部获取到");
            return false;
        }

        Logger.v(TAG,"[心管家账号注册]数据已全部获取到，ok，下一步了！！！");
        return true;
    }

    private void nextStep(){
        // The next screen reads these extra keys, and the lists are passed as Parcelable array
        // lists.
        Intent intent = new Intent(this, HealthInfoInputActivity.class);
        intent.putExtra("title", StringUtils.getString(R.string.healthy_info));
        intent.putParcelableArrayListExtra("medical", mMedicalList);
        intent.putParcelableArrayListExtra("habits", mHabitsList);
        intent.putParcelableArrayListExtra("symptom", mSymptomList);
        intent.putExtra("User", mUser);

        // The result is handled in onActivityResult by its result code only; request code 1001 is
        // not checked there.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the finish code back to this screen's caller and closes, so the whole chain of
        // registration screens closes together.
        if (resultCode == UIHelper.RESULT_CODE_ACTIVITY_FINISH) {
            setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());
            finish();
        }
    }
}
