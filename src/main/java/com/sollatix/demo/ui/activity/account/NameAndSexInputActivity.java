/*
 * Collects a new user's name, gender, birth year and province/city/district, then sends them to
 * the sign-up call once the user confirms in a dialog. The User arrives as an intent extra, and
 * every input writes straight into it. A background query from the local city database fills three
 * index-aligned lists for the area picker, and a flag opens the picker once they are ready. If
 * location permission is granted, the first location fix fills the address, but only when the user
 * has not picked one. A successful sign-up stores the user, logs in and opens Bluetooth device
 * selection for a result; when that screen finishes with the finish code, the main screen opens
 * and this one closes.
 */
package com.sollatix.demo.ui.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.widgets.wheel.FFWheel;

import com.bigkoo.pickerview.OptionsPickerView;
import com.tencent.map.geolocation.TencentLocation;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.CitySQLManger;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.cityEntity.AreaEntity;
import com.sollatix.demo.entity.cityEntity.CityEntity;
import com.sollatix.demo.entity.cityEntity.ProvinceEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.FunnyBaseActivity;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.Locationer;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.widget.UserInfoConfirmDialog;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.SubDataEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Implementing LocationCallback lets the activity pass itself to Locationer, whose fixes arrive in
 * onLocation.
 */
public class NameAndSexInputActivity extends FunnyBaseActivity implements CancelAdapt, Locationer.LocationCallback {
    public static final String TAG = "NameAndSexInputActivity";
    private EditText etName;
    private TextView tvFemale;
    private TextView tvMale;
    private ImageView ivFemale;
    private ImageView ivMale;
    private User mUser;
    private View llFemale;
    private View llMale;
    private TextView mTvBirthday;
    private Locationer mLocationer;
    /**
     * Picker data kept index-aligned: options2Items.get(i) holds the cities of province i, and
     * options3Items.get(i).get(j) holds the areas of city j in that province.
     */
    private List<ProvinceEntity> options1Items = new ArrayList<>();
    private List<List<CityEntity>> options2Items = new ArrayList<>();
    private List<List<List<AreaEntity>>> options3Items = new ArrayList<>();
    /**
     * Filled either by the picker or by a location fix; while it is empty, Next is refused.
     */
    private String selectedAddress;//选中的地址 省市区
    private String selectedAreaId;//选中的地区id
    private TextView selectedAreaTv;
    /**
     * Set to true on the main thread only after all three option lists are built; it gates opening
     * the picker.
     */
    private boolean isPrepareCompleted = false;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Created before the layout so that init and onDestroy can both use it.
        mLocationer = Locationer.getInstance(this);
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        // The caller must put a User parcelable under "User"; if it is absent, the next line
        // throws a NullPointerException.
        mUser = intent.getParcelableExtra("User");
        // Gender starts at 1, the same value the male tap sets; the female tap sets 0.
        mUser.setUserGender(1);
        Logger.v(TAG, "[心管家账号注册]设置性别:" + mUser.getUserGender());
        FFWheel wheel = findViewById(R.id.wh_birthday);
        mTvBirthday = findViewById(R.id.tv_birthday);
        // Only a year is picked; month and day are fixed. A wheel default of 1990 shows "1990" and
        // stores "1990-01-01", and each wheel change repeats this.
        int defNum = (int) wheel.getDefNum();
        mTvBirthday.setText(String.valueOf(defNum));
        mUser.setBirthDate(defNum + "-01-01");
        wheel.setCurrentNumCallback(num -> {
            int year = (int) num;
            mTvBirthday.setText(String.valueOf(year));
            mUser.setBirthDate(year + "-01-01");
        });
        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etName is assigned further down in init, but this listener runs only on a click
                // after init returns, so it is set by then.
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.realLength(name) < 4 || StringUtils.realLength(name) > 20) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.name_len_low), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(selectedAddress)) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.select_address), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Written to mUser only after validation passes, so the confirm dialog and
                // register both see the final values.
                mUser.setUserName(name);
                mUser.setAreaId(selectedAreaId);
                mUser.setAddress(selectedAddress);

                // register runs only from the dialog's positive button; dismissing the dialog
                // sends nothing.
                UserInfoConfirmDialog dialog = new UserInfoConfirmDialog(NameAndSexInputActivity.this, mUser, new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        register();
                    }
                });
                dialog.show();
            }
        });
        ivMale = findViewById(R.id.iv_male);
        ivFemale = findViewById(R.id.iv_avatar);
        tvMale = findViewById(R.id.tv_male);
        tvFemale = findViewById(R.id.tv_female);
        llFemale = findViewById(R.id.ll_female);
        llMale = findViewById(R.id.ll_male);
        etName = findViewById(R.id.et_name);
        llFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the female row swaps both icons and text colours to highlight it and
                // sets gender to 0.
                ivMale.setImageDrawable(getResources().getDrawable(R.drawable.male));
                tvMale.setTextColor(getResources().getColor(R.color.text_color_gray));
                ivFemale.setImageDrawable(getResources().getDrawable(R.drawable.female_color));
                tvFemale.setTextColor(getResources().getColor(R.color.pink));
                mUser.setUserGender(0);
                Logger.v(TAG, "[心管家账号注册]设置性别:" + mUser.getUserGender());
            }
        });
        llMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the male row reverses the highlight and sets gender back to 1.
                ivMale.setImageDrawable(getResources().getDrawable(R.drawable.male_color));
                tvMale.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivFemale.setImageDrawable(getResources().getDrawable(R.drawable.female));
                tvFemale.setTextColor(getResources().getColor(R.color.text_color_gray));
                mUser.setUserGender(1);
                Logger.v(TAG, "[心管家账号注册]设置性别:" + mUser.getUserGender());
            }
        });

        //选择地区
        findViewById(R.id.selectArea_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the background load has finished, a toast asks the user to wait, so the
                // picker never opens on empty or half-built lists.
                if (isPrepareCompleted) {
                    showPickerView();
                } else {
                    ToastUtils.makeText(NameAndSexInputActivity.this, StringUtils.getString(R.string.wait_getting_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectedAreaTv = (TextView) findViewById(R.id.selectedArea_tv);

        //初始化城市数据
        initCityDta();

        //定位
        ZXPermission.locationPermission(this, true, new ZXPermission.OnPermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                // Location starts only when permission is granted; on denial the address must come
                // from the picker.
                if (granted) {
                    // The callback is registered before starting, so the first fix reaches
                    // onLocation.
                    mLocationer.setmLocationCallback(NameAndSexInputActivity.this);
                    mLocationer.startLocation();
                }
            }

            @Override
            public void onDenied(boolean denied) {

            }
        });

    }


    @Override
    public int setLayoutId() {
        return R.layout.activity_name_and_sex_input;
    }

    private void register() {
        Map<String, String> map = new HashMap<>();

        // The verification code is sent empty.
        map.put("code", "");//验证码没有可以为空
        // putAll runs after the code entry, so a same-named key from the bean map would replace
        // it.
        map.putAll(BeanUtils.beanToMap(mUser, "en."));

        RetrofitManger.signIn(map, new HttpObserver<SubDataEntity<User>>() {
            @Override
            public void onSuccess(SubDataEntity<User> userInfoEntity) {
                Logger.i(TAG, "[心管家账号注册]onSuccess");
                // These null cases only log, and the user stays on this screen without a message.
                if (userInfoEntity != null) {
                    User user = userInfoEntity.getSubData1();
                    if (user != null) {
                        // The password is copied from the form's User onto the server's User
                        // before it is saved locally.
                        user.setPassword(mUser.getPassword());
                        //保存用户信息
                        XUser.setLocalUser(mContext, user);
                        SpCacheManager.setAccountFirstSignIn(AppContext.mAppContext, true);
                        /**
                         * 登陆心管家,后跳转至蓝牙设备选择页面
                         */
                        LoginHelper.getInstance().autoLogin(AppContext.mAppContext);
                        // Started for a result, which onActivityResult handles.
                        UIHelper.startBluetoothSelectionActivityForResult(NameAndSexInputActivity.this);
                    } else {
                        Logger.e(TAG, "[心管家账号注册]onSuccess: user == null");
                    }
                } else {
                    Logger.e(TAG, "[心管家账号注册]onSuccess: userInfoEntity == null");
                }
            }

            @Override
            public boolean onException(Throwable throwable) {
                // Logs the error message and also shows it to the user as a toast.
                Logger.e(TAG, "[心管家账号注册]onException,throwable="+throwable.getMessage());
                ToastUtils.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    @Override
    public void onLocation(TencentLocation location) {
        // Stopped on the first fix, so only one location update is used.
        mLocationer.stopLocation();
        // Runs only while no address is set, so a location fix never overwrites an address the
        // user has already picked.
        if (TextUtils.isEmpty(selectedAddress)) {
            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            StringBuilder adds = new StringBuilder();
            if (!TextUtils.isEmpty(province)) {
                adds.append(province);
            }
            if (!TextUtils.isEmpty(city)) {
                adds.append(city);
            }
            if (!TextUtils.isEmpty(district)) {
                adds.append(district);
            }
            selectedAddress = adds.toString();
            // The id here is the location's city code, while the picker stores the id of the
            // chosen district.
            selectedAreaId = location.getCityCode();
            Logger.d(TAG, "[心管家账号注册]onLocation()called:selectedAddress = " + selectedAddress + ",selectedAreaId = " + selectedAreaId);
            // Both parts must be present. For example, a fix with a province but no city code
            // resets both to empty, so Next still asks for an address.
            if (!TextUtils.isEmpty(selectedAddress) && !TextUtils.isEmpty(selectedAreaId)) {
                // The TextView is updated through runOnUiThread, because view changes must happen
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedAreaTv.setText(selectedAddress);
                    }
                });
            } else {
                selectedAddress = "";
                selectedAreaId = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped again here, in case no fix arrived while the activity was alive.
        mLocationer.stopLocation();
    }

    private void initCityDta() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                List<ProvinceEntity> provinceEntityList = CitySQLManger.getInstance().queryProvince();
                // Province list is replaced on the io thread, while city and area lists are
                // appended to; the flag stays false until this finishes.
                options1Items = provinceEntityList;

                Iterator<ProvinceEntity> it = provinceEntityList.iterator();
                while (it.hasNext()) {
                    ProvinceEntity provinceEntity = it.next();
                    List<CityEntity> cityEntities = provinceEntity.getCityEntities();
                    // A province without cities gets one blank-named city, and a city without
                    // areas gets one blank area. Every column therefore has at least one entry,
                    // and the indexes stay aligned. These placeholders are added into the
                    // entities' own lists.
                    if (cityEntities.size() == 0) {
                        CityEntity temp = new CityEntity();
                        temp.setAreaName("");
                        cityEntities.add(temp);
                    }
                    options2Items.add(cityEntities);
                    List<List<AreaEntity>> temp = new ArrayList<>();
                    for (CityEntity entity : cityEntities) {
                        List<AreaEntity> areaEntities = entity.getAreaEntities();
                        if (areaEntities.size() == 0) {
                            AreaEntity temp2 = new AreaEntity();
                            temp2.setAreaName("");
                            areaEntities.add(temp2);
                        }
                        temp.add(areaEntities);
                    }
                    options3Items.add(temp);
                }
                // Emits true only after every province has been processed; the consumer then sets
                // the ready flag on the main thread.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                isPrepareCompleted = aBoolean;
            }
        });
    }

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedAddress = options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(options2).getPickerViewText() +
                        options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                // The area id is taken from the district level.
                selectedAreaId = options3Items.get(options1).get(options2).get(options3).getAreaId();
                selectedAreaTv.setText(selectedAddress);
                Logger.v(TAG, "[心管家账号注册]selectedAreaId:" + selectedAreaId);
            }
        })
                .setTitleText(StringUtils.getString(R.string.select_city))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // The three lists must stay parallel, or the picker's indexes would not match the lookups
        // in onOptionsSelect.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the finish code from the started screen acts here; other results are ignored. This
        // screen then opens the main screen and passes the same code to its own caller before
        // closing.
        if (resultCode == UIHelper.RESULT_CODE_ACTIVITY_FINISH) {
            UIHelper.startMainActivity(mContext);
            setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());
            finish();
        }
    }
}
