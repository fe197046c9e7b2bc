/*
 * A two-step account sign-up screen. Step one collects name, phone and password and either checks
 * an SMS code through the presenter or, when the no-code box is ticked, asks the user to confirm
 * the phone number. Both paths end in onCheckVerifyCode, which switches to step two. Step two
 * collects gender, age or birthday and an area, then shows a confirmation dialog that registers
 * the account. On success it stores the user, logs in and opens device selection. The area comes
 * from the cached address, the location callback or the three-level picker, and whichever writes
 * last wins.
 */
package com.sollatix.medical.account;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.map.geolocation.TencentLocation;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.contract.account.AbsVerifyCodePresenterImpl;
import com.sollatix.demo.contract.account.IVerifyCodeContract;
import com.sollatix.demo.db.CitySQLManger;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.cityEntity.AreaEntity;
import com.sollatix.demo.entity.cityEntity.CityEntity;
import com.sollatix.demo.entity.cityEntity.ProvinceEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.Locationer;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.Address;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.widget.UserInfoConfirmDialog;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;
import com.obdero.extern.network.SubDataEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the form state in mNewSignUpUser and selectedAreaId/selectedAddress across both steps;
 * step tells onBackPressed which layout is showing.
 */
public class SignUpActivity extends BaseActivity implements IVerifyCodeContract.IVerifyCodeView, Locationer.LocationCallback {
    public final static String TAG = "SignUpActivity";
    private LinearLayout layout_sign_up_input_code;
    private View msgCodeDivider;
    private CheckBox noCodeCheckBox;
    private View mStepOneLayout;
    private EditText mSignUpUsernameEt;
    private EditText mSignUpPhoneEt;
    private EditText mSignUpPasswordEt;
    private EditText mSignUpCodeEt;
    private TextView mGetCodeTv;
    private Button mNextBtn;

    private View mStepTwoLayout;
    private Button mSignUpBtn;
    private TextView mSignUpAreaTv;
    private TextView mSignUpBirthdayTv;
    private RadioGroup mSignUpGenderGroup;
    private EditText mSignUpInputAge;

    /**
     * Filled in two stages: checkCode sets password, name and phone, and signUp adds gender, age,
     * birth date, address, area id and user type before it is sent to the server.
     */
    private User mNewSignUpUser = new User();
    private AbsVerifyCodePresenterImpl presenter;
    /**
     * Subscription of the running resend countdown; startCountDown disposes any previous one so
     * two timers never update the button together.
     */
    private Disposable mCountDowner;
    /**
     * Seconds the get-code button stays disabled after a request.
     */
    private final int COUNT_DOWN_TIME = 60;

    /**
     * 1 while the first layout is visible, 2 after toStepTwo; toStepOne sets it back to 1.
     */
    private int step = 1;
    private Locationer mLocationer;

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public int setLayoutId() {
        return R.layout.medical_sign_up_activity;
    }

    /**
     * Binds every view and routes all clicks through multiClickListener; must run before
     * startWork, which relies on mLocationer and the views set here.
     */
    @Override
    public void findView() {
        setTopTitleWithColor("注册", Color.parseColor("#0C2455"));

        mLocationer = Locationer.getInstance(this);

        mStepOneLayout = findViewById(R.id.layout_sign_up_1);
        mSignUpUsernameEt = (EditText) findViewById(R.id.et_sign_up_username);
        mSignUpPhoneEt = (EditText) findViewById(R.id.et_sign_up_phone);
        mSignUpPasswordEt = (EditText) findViewById(R.id.et_sign_up_password);
        mSignUpCodeEt = (EditText) findViewById(R.id.et_sign_up_code);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mNextBtn = (Button) findViewById(R.id.btn_next);

        mStepTwoLayout = findViewById(R.id.layout_sign_up_2);
        mSignUpBtn = (Button) findViewById(R.id.btn_sign_up);
        mSignUpAreaTv = (TextView) findViewById(R.id.tv_sign_up_input_area);
        mSignUpBirthdayTv = (TextView) findViewById(R.id.tv_sign_up_input_birthday);
        mSignUpGenderGroup = (RadioGroup) findViewById(R.id.rg_sign_up_gender);
        mSignUpInputAge = (EditText) findViewById(R.id.tv_sign_up_input_age);
        noCodeCheckBox = (CheckBox) findViewById(R.id.noCodeCheckBox);
        layout_sign_up_input_code = (LinearLayout) findViewById(R.id.layout_sign_up_input_code);
        msgCodeDivider = findViewById(R.id.msgCodeDivider);

        //点击事件绑定
        mGetCodeTv.setOnClickListener(multiClickListener);
        mNextBtn.setOnClickListener(multiClickListener);
        mSignUpBtn.setOnClickListener(multiClickListener);
        mSignUpBirthdayTv.setOnClickListener(multiClickListener);
        mSignUpAreaTv.setOnClickListener(multiClickListener);

        // INVISIBLE rather than GONE, so the code row keeps its space and the layout does not
        // shift when the box is toggled.
        noCodeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                layout_sign_up_input_code.setVisibility(View.INVISIBLE);
                msgCodeDivider.setVisibility(View.INVISIBLE);
            } else {
                layout_sign_up_input_code.setVisibility(View.VISIBLE);
                msgCodeDivider.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Order matters: the presenter must exist before any code request. The cached address is shown
     * first and the location fix started afterwards, so a later successful fix replaces the cached
     * text.
     */
    @Override
    public void startWork() {
        presenter = new AbsVerifyCodePresenterImpl<>(this);
        initTimePicker();
        // Loads the province/city/district lists on a background thread; the area picker stays
        // blocked until isPrepareCompleted turns true.
        initCityDta();
        useCacheAddress();
        mLocationer.setmLocationCallback(this);
        mLocationer.startLocation();
    }

    /**
     * Stops location updates and disposes the countdown so neither keeps calling back into this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationer.stopLocation();
        stopCountDown();
        resetGetVerifyBtn();
    }

    /**
     * Builds the picker lazily if it was not created yet, so a birthday click works even before
     * startWork finished.
     */
    private void showBirthdaySetting() {
        if (mTimePicker == null) {
            initTimePicker();
        }
        mTimePicker.show();
    }

    TimePickerView mTimePicker;

    /**
     * Day-precision date picker that writes the choice as yyyy-MM-dd into the birthday text;
     * signUp sends that text unchanged as the birth date.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance(Locale.CHINA);
        // Lower bound of the selectable range; the upper bound is the current day, so future
        // birthdays cannot be chosen.
        startDate.set(1900, 0, 1);

        //时间选择器
        mTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                mSignUpBirthdayTv.setText(simpleDateFormat.format(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setTitleText(StringUtils.getString(R.string.startDate))
                .setTitleSize(20)
                .setCancelText(StringUtils.getString(R.string.caceled))
                .setSubmitText(StringUtils.getString(R.string.makeSure))
                .setLineSpacingMultiplier(1.8f)
                .setRangDate(startDate, Calendar.getInstance(Locale.CHINA))
                .setDate(Calendar.getInstance(Locale.CHINA))
                .build();
    }

    /**
     * Requests an SMS code only for a number that passes Validate.isMobilephone; the number is
     * stored on the user at once and overwritten again by checkCode.
     */
    private void getCode() {
        String phoneNum = mSignUpPhoneEt.getText().toString().trim();
        if (Validate.isMobilephone(phoneNum)) {
            presenter.getVerifyCode(phoneNum, "1");
            // Disabled here and re-enabled only by resetGetVerifyBtn when the countdown ends or
            // the presenter reports an error.
            mGetCodeTv.setEnabled(false);
            mNewSignUpUser.setUserTel(phoneNum);
            startCountDown();
        } else {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.phoneNum_input_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ticks once per second starting immediately, with results delivered on the main thread
     * because they change the button text.
     */
    private void startCountDown() {
        if (mCountDowner != null) {
            mCountDowner.dispose();
            mCountDowner = null;
        }
        mCountDowner = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Tick 0 shows 60, tick 59 shows 1, and tick 60 gives 0, which stops the
                        // timer and restores the button, so the lockout lasts sixty seconds.
                        int countDownSecond = (int) (COUNT_DOWN_TIME - aLong);
                        if (countDownSecond > 0) {
                            mGetCodeTv.setText(countDownSecond + StringUtils.getString(R.string.second));
                        } else {
                            stopCountDown();
                            resetGetVerifyBtn();
                        }
                    }
                });
    }

    /**
     * Restores the original label and clickability; called on countdown end, presenter error and
     * destroy.
     */
    private void resetGetVerifyBtn() {
        mGetCodeTv.setText(StringUtils.getString(R.string.get_code));
        mGetCodeTv.setEnabled(true);
    }

    /**
     * Disposes the timer but keeps the reference; startCountDown disposes it again harmlessly
     * before replacing it.
     */
    private void stopCountDown() {
        if (mCountDowner == null) {
            return;
        }
        mCountDowner.dispose();
    }

    /**
     * Validates step one in a fixed order (name, phone, password, code) and stops at the first
     * failure with a toast, so only one error is shown at a time.
     */
    private void checkCode() {
        String vCode = mSignUpCodeEt.getText().toString().trim();
        String pwd = mSignUpPasswordEt.getText().toString().trim();
        String userName = mSignUpUsernameEt.getText().toString().trim();
        String mobilePhone = mSignUpPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.makeText(mContext, "请填写您的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mobilePhone) || !Validate.isMobilephone(mobilePhone)) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.phoneNum_input_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_password), Toast.LENGTH_SHORT).show();
            return;
        } else if (pwd.length() < 6 || pwd.length() > 12) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.password_valid_len), Toast.LENGTH_SHORT).show();
            return;
        } else if (noCodeCheckBox.isChecked() == false && TextUtils.isEmpty(vCode)) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_code), Toast.LENGTH_SHORT).show();
            return;
        }
        mNewSignUpUser.setPassword(pwd);
        mNewSignUpUser.setUserName(userName);
        mNewSignUpUser.setUserTel(mobilePhone);
        // Both branches reach onCheckVerifyCode: directly from the dialog's positive button, or
        // from the presenter once the server accepts the code.
        if (noCodeCheckBox.isChecked()) {
            //免验证码时，让用户确认手机号码的准确性；
            PromptDialog.Builder builder = new PromptDialog.Builder();
            builder.setContext(SignUpActivity.this).setTitleStr("已输入手机号确认")
                    .setPromptInfoText(mobilePhone).setNegativeText("重新输入").setContentTextSize(35).setTitleColor(Color.RED)
                    .setOnPositiveClickListener(v -> {      //已输入手机号进行确认

                        // 进入下一步操作，不校验验证码
                        onCheckVerifyCode();
                    })
                    .create().show();

        } else {
            //不免验证码时，校验验证码的准确性；
            presenter.checkVerifyCode(mNewSignUpUser.getUserTel(), "1", vCode);
        }

    }

    /**
     * Validates step two, fills the rest of the user and defers the network call until the user
     * accepts the confirmation dialog.
     */
    private void signUp() {
        int gender;
        // Female maps to 0 and male to 1; with neither button checked, sign-up stops.
        if (mSignUpGenderGroup.getCheckedRadioButtonId() == R.id.rb_female) {
            gender = 0;
        } else if (mSignUpGenderGroup.getCheckedRadioButtonId() == R.id.rb_male) {
            gender = 1;
        } else {
            showToast("性别有问题");
            return;
        }
        mNewSignUpUser.setUserGender(gender);
        String input_age_value = mSignUpInputAge.getText().toString();
        String birthdayValue = mSignUpBirthdayTv.getText().toString().trim();
        // At least one of age or birthday is needed, and a non-empty birthday always takes
        // precedence over a typed age.
        if (TextUtils.isEmpty(input_age_value) && TextUtils.isEmpty(birthdayValue)) {
            showToast("请输入您的年龄或者选择出生日期");
            return;
        } else if (!TextUtils.isEmpty(birthdayValue)) {
            //优先使用生日日期
            mNewSignUpUser.setBirthDate(birthdayValue);
            // Age is sent as 0 when the birth date is given explicitly.
            mNewSignUpUser.setAge(0);
        } else {
            try {
                int age = Integer.parseInt(input_age_value);
                // Ages of 120 or more are refused; a non-numeric entry makes parseInt throw and is
                // caught below.
                if (age >= 120) {
                    showToast("您输入的年龄过大，请选择出生日期");
                    return;
                } else {
                    mNewSignUpUser.setAge(age);
                    int year = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
                    // Derives a placeholder birth date on the first of January: age 30 gives the
                    // year thirty years before the current one, followed by -01-01.
                    String defaultBirth = (year - age) + "-01-01";
                    mNewSignUpUser.setBirthDate(defaultBirth);
                }
            } catch (Exception e) {
                showToast("年龄输入有误，请重新输入");
                return;
            }
        }

        // Both the visible text and the area id must be non-empty, because the area can be set by
        // three different sources.
        String address = mSignUpAreaTv.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showToast("请先选择您所在的城市");
            return;
        }
        if (TextUtils.isEmpty(selectedAreaId)) {
            showToast("请先选择您所在的城市");
            return;
        }
        mNewSignUpUser.setAddress(address);
        mNewSignUpUser.setAreaId(selectedAreaId);
        // The user type is always 2 for accounts created here.
        mNewSignUpUser.setUserType(2);
        // Only the positive action of the confirmation dialog caches the address and registers;
        // dismissing it leaves the form as it was.
        new UserInfoConfirmDialog(this, mNewSignUpUser, v -> {
            Logger.d(TAG, "[心管家账号注册]即将注册的新账号信息为：" + mNewSignUpUser);
            cacheAddress();
            register();
        }).show();
    }

    /**
     * Saves the area id and text so useCacheAddress can prefill the area on the next visit.
     */
    private void cacheAddress() {
        Address address = new Address();
        address.setAreaId(mNewSignUpUser.getAreaId());
        address.setInfo(mNewSignUpUser.getAddress());
        SpCacheManager.updateBeanCacheInSharedPreferences(this, address);
    }

    /**
     * Reads the saved address if any and shows it. Runs at startup and again when a location fix
     * is incomplete.
     */
    private void useCacheAddress() {
        Address address = SpCacheManager.findBeanCacheInSharedPreferences(this, Address.class);
        Logger.d(TAG, "[心管家账号注册]useCacheAddress()called:"+address);
        if (address != null) {
            selectedAddress = address.getInfo();
            selectedAreaId = address.getAreaId();
            runOnUiThread(() -> mSignUpAreaTv.setText(selectedAddress));
        }
    }

    /**
     * Sends the sign-up request. On success it stores the user locally, logs in and opens device
     * selection, whose result arrives in onActivityResult.
     */
    private void register() {
        Map<String, String> paramMap = new HashMap<>();
        // Put before putAll, so a key of the same name from the user bean would replace this empty
        // value.
        paramMap.put("code", "");
        paramMap.putAll(BeanUtils.beanToMap(mNewSignUpUser, "en."));
        RetrofitManger.signIn(paramMap, new HttpObserver<SubDataEntity<User>>() {
            @Override
            public void onSuccess(SubDataEntity<User> userInfoEntity) {
                Logger.i(TAG, "[心管家账号注册]onSuccess");
                if (userInfoEntity != null) {
                    User user = userInfoEntity.getSubData1();
                    if (user != null) {
                        // The returned user gets the password typed here, so the locally stored
                        // user carries it for the automatic login that follows.
                        user.setPassword(mNewSignUpUser.getPassword());
                        XUser.setLocalUser(mContext, user);

                        //注册完成后就登录
                        SpCacheManager.setAccountFirstSignIn(AppContext.mAppContext, true);
                        // Runs after the first-sign-in flag is set, so that flag is already stored
                        // when login starts.
                        LoginHelper.getInstance().autoLogin(AppContext.mAppContext);
                        //注册成功，跳转到设备选择页面
                        UIHelper.startBluetoothSelectionActivityForResult(SignUpActivity.this);
                    } else {
                        Logger.e(TAG, "[心管家账号注册]onSuccess: user == null");
                    }
                } else {
                    Logger.e(TAG, "[心管家账号注册]onSuccess: userInfoEntity == null");
                }
            }

            // Shows the exception message as a toast, so the user sees the server or network error
            // text directly.
            @Override
            public boolean onException(Throwable throwable) {
                Logger.e(TAG, "[心管家账号注册]onException,throwable=" + throwable.getMessage());
                ToastUtils.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onComplete() {

    }

    /**
     * Presenter failure for either requesting or checking a code; the button is released at once
     * instead of waiting out the countdown.
     */
    @Override
    public void onError(String msg) {
        ToastUtils.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        stopCountDown();
        resetGetVerifyBtn();
    }

    @Override
    public void onGetVerifyCode() {
        ToastUtils.makeText(mContext, StringUtils.getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    /**
     * On step two, Back returns to the first layout with its inputs intact instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (step == 2) {
            toStepOne();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reached both from the presenter after a successful check and directly after the phone
     * confirmation dialog; the "code valid" toast appears only in the first case.
     */
    @Override
    public void onCheckVerifyCode() {
        if (noCodeCheckBox.isChecked() == false) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.code_valid), Toast.LENGTH_SHORT).show();
        }
        toStepTwo();
    }

    private void toStepOne() {
        step = 1;
        mStepOneLayout.setVisibility(View.VISIBLE);
        mStepTwoLayout.setVisibility(View.GONE);
    }

    /**
     * Hides step one with GONE so only the step-two form takes space, and changes the title.
     */
    private void toStepTwo() {
        step = 2;
        mStepOneLayout.setVisibility(View.GONE);
        mStepTwoLayout.setVisibility(View.VISIBLE);
        setTopTitle("准确填写资料，报告更准确");
    }


    //以下为省市联动
    private List<ProvinceEntity> options1Items = new ArrayList<>();
    private List<List<CityEntity>> options2Items = new ArrayList<>();
    private List<List<List<AreaEntity>>> options3Items = new ArrayList<>();
    /**
     * Set on the main thread once the background load has filled all three lists; the area click
     * checks it before opening the picker.
     */
    private boolean isPrepareCompleted = false;//选择地址的数据准备

    //选择省市区后的回调给的信息
    private String selectedAreaId = "";
    private String selectedAddress = "";

    /**
     * 初始化城市数据
     */
    private void initCityDta() {
        // Builds three parallel lists indexed as [province][city][district], which is the shape
        // setPicker expects for the cascading picker.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<ProvinceEntity> provinceEntities = CitySQLManger.getInstance().queryProvince();
                options1Items = provinceEntities;
                for (ProvinceEntity provinceEntity : options1Items) {
                    List<CityEntity> cityEntities = provinceEntity.getCityEntities();
                    // A province without cities gets one city with an empty name, so
                    // options2Items.get(i) always has an entry at index 0 for each province.
                    if (cityEntities.size() == 0) {
                        CityEntity cityEntity = new CityEntity();
                        cityEntity.setAreaName("");
                        cityEntities.add(cityEntity);
                    }
                    options2Items.add(cityEntities);
                    List<List<AreaEntity>> areaEntities = new ArrayList<>();
                    for (CityEntity cityEntity : cityEntities) {
                        List<AreaEntity> areaEntityList = cityEntity.getAreaEntities();
                        // The same padding one level down: each city keeps at least one district,
                        // so any selected city index resolves in options3Items.
                        if (areaEntityList.size() == 0) {
                            AreaEntity areaEntity = new AreaEntity();
                            areaEntity.setAreaName("");
                            areaEntityList.add(areaEntity);
                        }
                        areaEntities.add(areaEntityList);
                    }
                    options3Items.add(areaEntities);
                }
                // Emits once and never completes; the single true value is all the subscriber
                // needs.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        isPrepareCompleted = aBoolean;
                    }
                });
    }

    /**
     * Builds a new picker on each click and loads it from the lists prepared in initCityDta.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Joins the three display names with no separator, the same format onLocation
                // builds.
                selectedAddress = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items
                        .get(options1).get(options2).get(options3).getPickerViewText();

                // The area id comes from the district level only; province and city ids are not
                // used.
                selectedAreaId = options3Items
                        .get(options1).get(options2).get(options3).getAreaId();

                mSignUpAreaTv.setText(selectedAddress);
            }
        })
                .setTitleText(StringUtils.getString(R.string.select_city))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Result code 1000 means device selection finished. This screen opens the main screen, passes
     * 1000 on to its own caller and closes; other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1000) {
            //设备选择完成，进入主界面
            UIHelper.startMainActivity(mContext);
            setResult(1000, new Intent());
            finish();
        }
    }

    /**
     * Single dispatcher for all clickable views, built on OnMultiClickListener.
     */
    private final OnMultiClickListener multiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Hides the soft keyboard first, so a picker or dialog is not covered by it.
            hideInputMethod(v);
            switch (v.getId()) {
                case R.id.tv_get_code: {     //获取验证码
                    getCode();
                    break;
                }
                case R.id.btn_next: {        //注册下一步
                    checkCode();
                    break;
                }
                case R.id.btn_sign_up: {
                    signUp();
                    break;
                }
                case R.id.tv_sign_up_input_area: {
                    //给予地址选择选择器
                    if (isPrepareCompleted) {
                        // Opens the picker only after the city data is ready; otherwise a waiting
                        // toast is shown.
                        showPickerView();
                    } else {
                        showToast(StringUtils.getString(R.string.wait_getting_data));
                    }
                    break;
                }
                case R.id.tv_sign_up_input_birthday: {
                    //生日日期选择器
                    showBirthdaySetting();
                    break;
                }
            }
        }
    };

    /**
     * Handles a location fix. Location stops after the first result, and the fix replaces any
     * cached or picked area if both address and city code are present.
     */
    @Override
    public void onLocation(TencentLocation tencentLocation) {
        // Stopped on the first callback, so the address is set once and later position changes do
        // not overwrite what the user edits.
        mLocationer.stopLocation();

        String province = tencentLocation.getProvince();
        String city = tencentLocation.getCity();
        String region = tencentLocation.getDistrict();
        StringBuilder addressBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            addressBuilder.append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            addressBuilder.append(city);
        }
        if (!TextUtils.isEmpty(region)) {
            addressBuilder.append(region);
        }
        selectedAddress = addressBuilder.toString();
        // The city code becomes the area id; unlike picker selections, it is not a district-level
        // id from the area lists.
        selectedAreaId = tencentLocation.getCityCode();
        // If either part is missing, the incomplete fix is logged, sent to the crash reporter,
        // cleared, and replaced by the cached address when one exists.
        if (TextUtils.isEmpty(selectedAddress) || TextUtils.isEmpty(selectedAreaId)) {
            String log = "tencent定位sdk回调数据异常：selectedAddress=" + selectedAddress
                    + " ,selectedAreaId=" + selectedAreaId;
            Logger.w(TAG, "[心管家账号注册]" + log);
            CrashReport.postCatchedException(new Throwable(log));
            selectedAddress = "";
            selectedAreaId = "";
            useCacheAddress();
        } else {
            // Posted to the UI thread because the view is updated from inside the location
            // callback.
            runOnUiThread(() -> mSignUpAreaTv.setText(selectedAddress));
        }
        Logger.v(TAG, "[心管家账号注册]onLocation()called:selectedAddress = " + selectedAddress + ",selectedAreaId = " + selectedAreaId);
    }
}
