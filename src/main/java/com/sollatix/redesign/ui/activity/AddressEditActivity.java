/*
 * Adds or edits a consignee address. A parcelable under the "address" extra switches the screen to
 * edit mode: fields are prefilled and a delete action is shown. Without it the screen adds a new
 * address. Province, city and area data load from a local database on an IO thread and are
 * published to three index-aligned lists on the main thread; the area picker refuses to open until
 * they are filled. Saving builds an AddressEntity from the inputs, validates it, posts it, and on
 * success returns it to the caller as the result.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.db.CitySQLManger;
import com.sollatix.demo.entity.cityEntity.AreaEntity;
import com.sollatix.demo.entity.cityEntity.CityEntity;
import com.sollatix.demo.entity.cityEntity.ProvinceEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends BaseActivity {
    public static final String TAG = "AddressEditActivity";

    //省数据
    private List<ProvinceEntity> options1Items = new ArrayList<>();
    //市数据
    private List<List<CityEntity>> options2Items = new ArrayList<>();
    //区数据
    private List<List<List<AreaEntity>>> options3Items = new ArrayList<>();


    private EditText mReceiverNameEt, mPhoneEt, mDetailedAddressEt, mPostCodeEt;
    private TextView mAreaTv;
    private Switch mDefaultAddressSwitch;
    private Button mSaveBtn;

    /**
     * Null means add mode. Otherwise it supplies the prefill values and the address id sent on
     * save.
     */
    private AddressEntity mOldAddress;

    /**
     * Set only by the picker callback. selectedAreaId comes from the old address or the picker and
     * must be non-empty to pass checkValid.
     */
    private String selectedAddress;
    private String selectedAreaId;


    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        //设置白色状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // This is read before the layout is set, so findView can already choose between add and
        // edit mode.
        mOldAddress = getIntent().getParcelableExtra("address");

    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_address_edit;
    }


    @Override
    public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));

        mReceiverNameEt = findViewById(R.id.et_receiver_name);
        mPhoneEt = findViewById(R.id.et_phone);
        mAreaTv = findViewById(R.id.tv_area);
        mDetailedAddressEt = findViewById(R.id.et_detailed_address);
        mPostCodeEt = findViewById(R.id.et_zipcode);
        mDefaultAddressSwitch = findViewById(R.id.switch_default_address);
        mSaveBtn = findViewById(R.id.btn_save);


        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        mAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the picker.
                hideInputMethod(v);
                showAreaSetting();
            }
        });

        if (mOldAddress == null) {
            //添加新地址
            setTopTitle(StringUtils.getString(R.string.add_newAddress));
        } else {
            //修改地址
            setTopTitle(StringUtils.getString(R.string.modify_address));
            // Delete shows a toast and finishes with RESULT_OK and no data intent. A successful
            // save, by contrast, attaches the address.
            setOverflow(StringUtils.getString(R.string.delete), ContextCompat.getColor(this, R.color.one_level_color), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(StringUtils.getString(R.string.deleted));
                    setResult(RESULT_OK);
                    finish();
                }
            });

            mReceiverNameEt.setText(mOldAddress.getConsigneeName());
            mPhoneEt.setText(mOldAddress.getConsigneePhone());
            mAreaTv.setText(mOldAddress.getNodeFullName());
            // Prefilling the area id lets an address whose area was not re-picked still pass
            // validation.
            selectedAreaId = mOldAddress.getAreaId();
            mDetailedAddressEt.setText(mOldAddress.getConsigneeAddr());
            mPostCodeEt.setText(mOldAddress.getPostCode());
            // isDefault uses 1 for the default address. Any other value leaves the switch off.
            mDefaultAddressSwitch.setChecked(mOldAddress.isDefault() == 1);
        }

        // Loading starts as soon as the views are bound. The picker checks that it has finished
        // before opening.
        initCityData();

    }

    @Override
    public void startWork() {

    }

    /**
     * init city data
     */
    private void initCityData() {
        final List<ProvinceEntity> provinces = new ArrayList<>();
        final List<List<CityEntity>> cities = new ArrayList<>();
        final List<List<List<AreaEntity>>> areas = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                List<ProvinceEntity> provinceEntities = CitySQLManger.getInstance().queryProvince();
                // The lists are filled locally and handed to the fields on the main thread.
                provinces.addAll(provinceEntities);
                for (ProvinceEntity provinceEntity : provinceEntities) {
                    List<CityEntity> cityEntities = provinceEntity.getCityEntities();
                    // A province with no cities gets one city with an empty name, so each province
                    // has at least one city column entry and the three lists stay index-aligned.
                    if (cityEntities.size() == 0) {
                        CityEntity cityEntity = new CityEntity();
                        cityEntity.setAreaName("");
                        cityEntities.add(cityEntity);
                    }
                    cities.add(cityEntities);

                    // Holds one area list per city of this province, in the same order as
                    // cityEntities. areas[i][j] therefore matches cities[i][j].
                    List<List<AreaEntity>> city = new ArrayList<>();
                    for (CityEntity cityEntity : cityEntities) {
                        List<AreaEntity> areaEntities = cityEntity.getAreaEntities();
                        // The same empty-name placeholder is used for a city with no areas, so
                        // every city offers at least one area row.
                        if (areaEntities.size() == 0) {
                            AreaEntity areaEntity = new AreaEntity();
                            areaEntity.setAreaName("");
                            areaEntities.add(areaEntity);
                        }
                        city.add(areaEntities);
                    }
                    areas.add(city);
                }
                // A single value is emitted and no completion follows. The subscriber ignores the
                // value and publishes the filled lists.
                emitter.onNext(new Boolean(true));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The fields are replaced whole on the main thread. Until then they are
                        // the empty lists created at declaration, and showAreaSetting refuses to
                        // open.
                        options1Items = provinces;
                        options2Items = cities;
                        options3Items = areas;
                    }
                });

    }

    /**
     * show Area Setting dialog
     */
    private void showAreaSetting() {
        // Any empty level means loading has not finished, or the database returned no provinces. A
        // toast is shown and no picker opens.
        if (options1Items.isEmpty() || options2Items.isEmpty() || options3Items.isEmpty()) {
            ToastUtils.makeText(AddressEditActivity.this, StringUtils.getString(R.string.data_loading), Toast.LENGTH_SHORT).show();
            return;
        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddressEditActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            // The three positions index the parallel lists. For example, (2, 0, 1) reads province
            // options1Items[2], city options2Items[2][0] and area options3Items[2][0][1]. Their
            // names are joined with no separator, so a placeholder area adds nothing.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items.get(options1).get(options2).get(options3).getPickerViewText();

                selectedAddress = tx;
                // The area id comes from the third-level entry only. The province and city ids are
                // not kept.
                selectedAreaId = options3Items.get(options1).get(options2).get(options3).getAreaId();
                mAreaTv.setText(selectedAddress);
            }
        })


                .setTitleText(StringUtils.getString(R.string.select_city))
                .setDividerColor(0xFF000000)
                .setTextColorCenter(0xFF000000) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // The lists must have matching shapes, which initCityData ensures with its placeholders.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    private void onSave() {
        // The entity is built from the current inputs and sent only if checkValid passes.
        AddressEntity addressEntity = generateAddressFromInput();

        if (checkValid(addressEntity)) {
            saveConsigneeAddr(addressEntity);
        }
    }

    private void saveConsigneeAddr(final AddressEntity addressEntity) {
        RetrofitManger.saveConsigneeAddr(addressEntity, new HttpResObserver<NetResponse>() {
            @Override
            public void onRequestResult(NetResponse netResponse) {
                // A callResult of 1 means success. Otherwise the server's error message is
                // appended to the save_fail text; a null response shows that text alone.
                if (netResponse == null || netResponse.getCallResult() != 1) {
                    String msg = StringUtils.getString(R.string.save_fail);
                    if (netResponse != null) {
                        msg += netResponse.getErrorMsg();
                    }
                    Logger.e(TAG, String.valueOf(netResponse));
                    showToast(msg);
                } else {
                    showToast(StringUtils.getString(R.string.save_success));

                    Intent intent = new Intent();
                    // The cast selects the Parcelable overload of putExtra. The caller reads the
                    // address under the same "address" key this screen reads on entry.
                    intent.putExtra("address", (Parcelable) addressEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                // Request errors show the throwable's message and log it instead of a save_fail
                // message.
                showToast(requestThrowable.message);
                Logger.e(TAG, requestThrowable);
                return true;
            }
        });
    }

    private AddressEntity generateAddressFromInput() {
        AddressEntity addr = new AddressEntity();
        addr.setPostCode(mPostCodeEt.getText().toString().trim());
        addr.setConsigneePhone(mPhoneEt.getText().toString().trim());

        addr.setConsigneeAddr(mDetailedAddressEt.getText().toString().trim());
        // Area and node full name both take the text on the area view. In edit mode without a new
        // pick, that is the old address's node full name.
        addr.setArea(mAreaTv.getText().toString().trim());
        addr.setNodeFullName(mAreaTv.getText().toString().trim());
        addr.setAreaId(selectedAreaId);
        // An existing address keeps its id. A new address, or an old one with no id, is sent with
        // "0".
        if (mOldAddress != null && mOldAddress.getAddrId() != null) {
            addr.setAddrId(mOldAddress.getAddrId());
        } else {
            addr.setAddrId("0");
        }
        addr.setConsigneeName(mReceiverNameEt.getText().toString().trim());
        // The switch is stored as 1 for the default address and 0 otherwise.
        addr.setDefault(mDefaultAddressSwitch.isChecked() ? 1 : 0);
        return addr;
    }


    /**
     * Checks run in a fixed order: name, phone present, phone format, area text and area id,
     * detailed address, postcode. The first failure shows its own toast and returns false, so each
     * save attempt reports at most one problem.
     */
    private boolean checkValid(AddressEntity address) {
        if (TextUtils.isEmpty(address.getConsigneeName())) {
            showToast(StringUtils.getString(R.string.input_receiver_name));
            return false;
        }

        if (TextUtils.isEmpty(address.getConsigneePhone())) {
            showToast(StringUtils.getString(R.string.input_phoneNum));
            return false;
        } else {
            // A phone number that is present must also pass Validate.isMobilephone.
            if (!Validate.isMobilephone(address.getConsigneePhone())) {
                showToast(StringUtils.getString(R.string.input_valid_phoneNum));
                return false;
            }
        }

        // Area text alone is not enough; an area id from the old address or the picker is required
        // too.
        if (TextUtils.isEmpty(address.getArea()) || TextUtils.isEmpty(address.getAreaId())) {
            showToast(StringUtils.getString(R.string.input_area));
            return false;
        }

        if (TextUtils.isEmpty(address.getConsigneeAddr())) {
            showToast(StringUtils.getString(R.string.input_right_address));
            return false;
        }

        if (TextUtils.isEmpty(address.getPostCode())) {
            showToast(StringUtils.getString(R.string.input_postCode));
            return false;
        }

        return true;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }
}
