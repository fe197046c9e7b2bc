/*
 * Shows and edits the signed-in user's health profile. startWork asks the presenter for the user,
 * and onUserInfo stores it in mUser, fills the cells via bindData and requests three tag lists
 * that onData turns back into selections. Each cell opens a picker, an action sheet or a child
 * activity that writes straight into mUser and updates the cell's text, and child results come
 * back through onActivityResult. The submit button checks name and birth date, then hands mUser to
 * the presenter. In medical mode it first shows a confirmation dialog when name or gender changed.
 * Until mUser is set, every click is refused with a loading toast.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.db.CitySQLManger;
import com.sollatix.demo.entity.Avatar;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.cityEntity.AreaEntity;
import com.sollatix.demo.entity.cityEntity.CityEntity;
import com.sollatix.demo.entity.cityEntity.ProvinceEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.base.BaseContractActivity;
import com.sollatix.redesign.business.healthinfo.HealthArchivesContract;
import com.sollatix.redesign.business.healthinfo.HealthArchivesPresenter;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.extern.glide.GlideImageLoader;
import com.obdero.extern.network.RequestExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HealthArchivesActivity extends BaseContractActivity<HealthArchivesContract.Presenter, HealthArchivesContract.View> implements View.OnClickListener, HealthArchivesContract.View {

    /**
     * Log tag used by every Logger call in this activity.
     */
    public static final String TAG = "HealthArchivesActivity";

    /**
     * 选择图片request code
     */
    private static final int IMAGE_PICKER = 1911;
    /**
     * 健康信息选择
     */
    private static final int HEALTH_INFO_SELECTED = 2184;
    /**
     * 修改姓名
     */
    private static final int MODIFY_NAME = 2457;

    private RoundedImageView mAvatarIv;
    private CellEachView mNameCell;
    private CellEachView mGenderCell;
    private CellEachView mAreaCell;
    private CellEachView mBirthdayCell;
    private CellEachView mHeightCell;
    private CellEachView mWeightCell;
    private CellEachView mMedicalHistoryCell;
    private CellEachView mSymptomCell;
    private CellEachView mHabitsCell;
    private Button mSubmitBtn;
    /**
     * 症状状态，用于在查看或修改时显示
     */
    private ArrayList<TypeEntity> mSymptomList = new ArrayList<>();
    /**
     * 病历状态，用于在查看或修改时显示
     */
    private ArrayList<TypeEntity> mMedicalList = new ArrayList<>();
    /**
     * 生活习惯状态
     */
    private ArrayList<TypeEntity> mHabitsList = new ArrayList<>();

    /**
     * Current selections for each tag category. They are rebuilt from mUser's stored code strings
     * in onData, replaced whole by the child activity's result in setHealthInfoData, and sent back
     * to that activity as its starting selection.
     */
    private ArrayList<TypeEntity> mSymptomSelctedList = new ArrayList<>();
    private ArrayList<TypeEntity> mMedicalSelctedList = new ArrayList<>();
    private ArrayList<TypeEntity> mHabitsSelctedList = new ArrayList<>();


    /**
     * Three parallel picker levels: options2Items.get(p) holds the cities of province p, and
     * options3Items.get(p).get(c) holds the areas of city c in province p. The picker's three
     * indices therefore address all lists at once. They stay empty until initCityDta's subscriber
     * swaps in the loaded lists.
     */
    private List<ProvinceEntity> options1Items = new ArrayList<>();
    private List<List<CityEntity>> options2Items = new ArrayList<>();
    private List<List<List<AreaEntity>>> options3Items = new ArrayList<>();
    /**
     * Last chosen area id and the joined province, city and area name; both are also copied into
     * mUser when chosen.
     */
    private String selectedAreaId;
    private String selectedAddress;
    /**
     * Working copy that every picker edits in place and that submit sends whole. It is null until
     * onUserInfo runs, which is what onClick checks.
     */
    private User mUser;
    /**
     * Medical-mode snapshot of the loaded name, gender, address and birth date; submit compares it
     * against mUser to list what changed.
     */
    private User oldUser;

    @Override
    public int setLayoutId() {
        return R.layout.activity_health_archives;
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
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        // Medical mode uses a white toolbar (see setToolbarColor), so it takes the dark back icon;
        // the other mode takes the light one.
        if (AppMode.isMedical()) {
            return R.drawable.abc_ic_ab_back_material_black;
        } else {
            return R.drawable.abc_ic_ab_back_material_white;
        }
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        if (AppMode.isMedical()) {
            //医疗版本黑色
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }

    /**
     * Medical mode forces a white toolbar; the other mode keeps the base class color.
     */
    @Override
    public int setToolbarColor() {
        if (AppMode.isMedical()) {
            return ContextCompat.getColor(this, R.color.white);
        }
        return super.setToolbarColor();
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.HealthArchives));

        // avatarContainer must be looked up here, before medical() runs, because medical hides it.
        avatarContainer = findViewById(R.id.avatar_container);
        mAvatarIv = (RoundedImageView) findViewById(R.id.riv_avatar);
        mNameCell = (CellEachView) findViewById(R.id.cell_name);
        mGenderCell = (CellEachView) findViewById(R.id.cell_gender);
        mAreaCell = (CellEachView) findViewById(R.id.cell_area);
        mBirthdayCell = (CellEachView) findViewById(R.id.cell_birthday);
        mHeightCell = (CellEachView) findViewById(R.id.cell_height);
        mWeightCell = (CellEachView) findViewById(R.id.cell_weight);
        mMedicalHistoryCell = (CellEachView) findViewById(R.id.cell_medical_history);
        mSymptomCell = (CellEachView) findViewById(R.id.cell_symptom);
        mHabitsCell = (CellEachView) findViewById(R.id.cell_habits);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);

        // Every clickable row routes to the single onClick switch, keyed by view id.
        mAvatarIv.setOnClickListener(this);
        mNameCell.setOnClickListener(this);
        mGenderCell.setOnClickListener(this);
        mAreaCell.setOnClickListener(this);
        mBirthdayCell.setOnClickListener(this);
        mHeightCell.setOnClickListener(this);
        mWeightCell.setOnClickListener(this);
        mMedicalHistoryCell.setOnClickListener(this);
        mSymptomCell.setOnClickListener(this);
        mHabitsCell.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        // Runs after all views are found because it hides several of them.
        medical();
    }


    /**
     * In medical mode only the name, gender, area and birthday rows stay visible. The avatar row,
     * the height, weight and tag rows, and the d1 to d4 dividers between them are hidden, and the
     * title takes the level-one color. The layout is left unchanged otherwise.
     */
    private void medical() {
        if (AppMode.isMedical()) {
            avatarContainer.setVisibility(View.GONE);
            mHeightCell.setVisibility(View.GONE);
            mWeightCell.setVisibility(View.GONE);
            mMedicalHistoryCell.setVisibility(View.GONE);
            mSymptomCell.setVisibility(View.GONE);
            mHabitsCell.setVisibility(View.GONE);

            findViewById(R.id.d1).setVisibility(View.GONE);
            findViewById(R.id.d2).setVisibility(View.GONE);
            findViewById(R.id.d3).setVisibility(View.GONE);
            findViewById(R.id.d4).setVisibility(View.GONE);

            setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        }
    }

    /**
     * Built by initTimePicker from bindData, so it exists only once a user has loaded.
     * showBirthdaySetting relies on onClick's null check of mUser for that.
     */
    TimePickerView mTimePicker;
    private View avatarContainer;

    /**
     * Builds a year-month-day picker bounded by the fixed start set here and the current day,
     * opening on the user's stored birth date. A pick stores the date in mUser and shows the same
     * text in the birthday cell.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance(Locale.CHINA);
        startDate.set(1900, 0, 1);
        mTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Uses the same yyyy-MM-dd pattern that getCalendar parses, so bindData and a
                // later reopening read back exactly the chosen day.
                String birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
                mUser.setBirthDate(birthDate);
                mBirthdayCell.setSubText(birthDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字
                .setTitleText(StringUtils.getString(R.string.startDate))
                .setTitleSize(20)
                .setCancelText(StringUtils.getString(R.string.caceled))
                .setSubmitText(StringUtils.getString(R.string.makeSure))
                .setLineSpacingMultiplier(1.8f)
                .setRangDate(startDate, Calendar.getInstance(Locale.CHINA))
                .setDate(getCalendar(mUser.getBirthDate()))
                .build();
    }

    /**
     * Turns a yyyy-MM-dd string into a Calendar for the picker's initial date. An empty or
     * unparseable value falls back to the current time instead of failing, so the picker always
     * has a starting point. SimpleDateFormat.parse needs only a leading match, so text after the
     * date part, such as a time, is ignored.
     */
    private Calendar getCalendar(String date) {
        if (TextUtils.isEmpty(date)) {
            return Calendar.getInstance(Locale.CHINA);
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.e(TAG, "getCalendar() ParseException", e);
            return Calendar.getInstance(Locale.CHINA);
        }
    }


    /**
     * Sets up the shared ImagePicker instance for one image at a time, cropped with a circular
     * 800×800 px frame and saved at 182×182 px. It runs from bindData, which comes before any
     * avatar click can get through onClick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);//是否显示拍照
        imagePicker.setCrop(true);//是否裁剪
        imagePicker.setSaveRectangle(true);
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);//裁剪框的宽度   px
        imagePicker.setFocusHeight(800);//裁剪框的高度   px

        imagePicker.setOutPutX(182);//保存文件的宽度   px
        imagePicker.setOutPutY(182);//保存文件的高度   px
    }

    @Override
    public void startWork() {
        // The answer comes back through onUserInfo; nothing else loads until then.
        mPresenter.getUserInfo();
    }

    /**
     * Copies mUser into the visible cells, then prepares the city lists, the date picker and the
     * image picker that the edit actions need. Gender 1 shows as male and any other value as
     * female. Height and weight get their unit appended even when they are zero.
     */
    public void bindData() {
        mNameCell.setSubText(mUser.getUserName());
        mGenderCell.setSubText(StringUtils.getString(mUser.getUserGender() == 1 ? R.string.male : R.string.female));
        mAreaCell.setSubText(mUser.getAddress());

        String birthDate = mUser.getBirthDate();
        if (!TextUtils.isEmpty(birthDate)) {
            // Longer values, such as a date followed by a time part, are cut to their first ten
            // characters, the yyyy-MM-dd part.
            if (birthDate.length() > 10) {
                mBirthdayCell.setSubText(birthDate.substring(0, 10));
            } else {
                mBirthdayCell.setSubText(birthDate);
            }
        } else {
            mBirthdayCell.setSubText("");
        }

        mHeightCell.setSubText(mUser.getHeight() + StringUtils.getString(R.string.cm));
        mWeightCell.setSubText(mUser.getWeight() + StringUtils.getString(R.string.kg));


        // The avatar shown is read from the locally stored user rather than from mUser.
        Glide.with(this).load(XUser.getLocalUser(this).getUserAvatar()).apply(GlideRequestOptions.AVATAR_OPTIONS).into(mAvatarIv);

        initCityDta();
        initTimePicker();
        initImagePicker();
    }

    @Override
    public void onClick(View v) {
        // Every row edits mUser directly, so nothing may open before onUserInfo has supplied it.
        if (mUser == null) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.data_loading), Toast.LENGTH_SHORT).show();
            Logger.w(TAG, "[健康档案]档案还没有加载完成，暂时不能点击修改");
            return;
        }
        switch (v.getId()) {
            case R.id.riv_avatar: //头像修改
                showAvatarSetting();
                break;
            case R.id.cell_name://姓名修改
                showUsernameSetting();
                break;
            case R.id.cell_gender://性别
                showGenderSetting();
                break;
            case R.id.cell_area: //地区
                showAreaSetting();
                break;
            case R.id.cell_birthday: //生日
                showBirthdaySetting();
                break;
            case R.id.cell_height: //身高
                showHeightSetting();
                break;
            case R.id.cell_weight: //体重
                showWeightSetting();
                break;
            case R.id.cell_medical_history://病历
                toHealthInfoInputActivity(StringUtils.getString(R.string.medical_history));
                break;
            case R.id.cell_symptom://症状
                toHealthInfoInputActivity(StringUtils.getString(R.string.symptom));
                break;
            case R.id.cell_habits://习惯
                toHealthInfoInputActivity(StringUtils.getString(R.string.habits));
                break;
            case R.id.btn_submit: //提交
                submit();
                break;
        }
    }

    /**
     * Name and birth date are required; every other field is sent as it is. Outside medical mode,
     * or without a snapshot, mUser is sent right away.
     */
    private void submit() {
        if (this.mUser == null) {
            Logger.w(TAG, "[健康档案]submit发生错误：mUser为空");
            return;
        }

        if (TextUtils.isEmpty(mUser.getUserName())) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.name_must_input), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mUser.getBirthDate())) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.birthDate_must_input), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppMode.isMedical() && oldUser != null) {
            SpanUtils spanUtils = new SpanUtils(this);
            boolean modify = false;

            // Only name and gender are compared; the address and birth date copied into oldUser
            // are not listed. Gender 1 reads as male and any other value as female, matching the 1
            // and 0 that showGenderSetting stores.
            if (TextUtils.isEmpty(oldUser.getUserName()) || !oldUser.getUserName().equals(mUser.getUserName())) {
                spanUtils.append("姓名： " + oldUser.getUserName() + " 修改为 " + mUser.getUserName() + "\n");
                modify = true;
            }
            if (oldUser.getUserGender() != mUser.getUserGender()) {
                spanUtils.append("性别： " + (oldUser.getUserGender() == 1 ? "男" : "女") + " 修改为 " + ((mUser.getUserGender() == 1 ? "男" : "女")) + "\n");
                modify = true;
            }

            // When something changed, the update waits for the dialog's positive button, and
            // dismissing the dialog sends nothing. With no change, the update goes out directly.
            if (modify) {
                spanUtils.append("\n注意：本功能仅是为了修正注册用户时录入信息出错的情况。若你需要更换用户，请先退出登录后重新为新用户注册账号。").setForegroundColor(Color.RED);

                PromptDialog promptDialog = new PromptDialog.Builder()
                        .setContext(mContext)
                        .setTitleStr("您本次修改信息如下")
                        .setPromptInfoText(spanUtils.create())
                        .setContentGravity(Gravity.START)
                        .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                            @Override
                            public void onClickListener(View view) {
                                mPresenter.updateUserInfo(mUser);
                            }
                        }).create();
                promptDialog.show();
            } else {
                mPresenter.updateUserInfo(mUser);
            }
        } else {
            mPresenter.updateUserInfo(mUser);
        }

    }


    /**
     * Both sheet items launch ImageGridActivity for a result under IMAGE_PICKER; the camera item
     * also sets the TAKE extra. Cancel reaches neither branch, so nothing starts.
     */
    private void showAvatarSetting() {
        Logger.v(TAG, "[健康档案]开始修改头像");
        AlertView alertView = new AlertView(StringUtils.getString(R.string.change_avatar), null,
                StringUtils.getString(R.string.canceled), null,
                new String[]{StringUtils.getString(R.string.from_album),
                        StringUtils.getString(R.string.from_camera)},
                HealthArchivesActivity.this, AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        Intent intent = new Intent(HealthArchivesActivity.this, ImageGridActivity.class);
                        if (position == 0) {
                            Logger.v(TAG, "[健康档案]从相册中选择");
                            startActivityForResult(intent, IMAGE_PICKER);
                        } else if (position == 1) {
                            Logger.v(TAG, "[健康档案]进入拍照");
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, IMAGE_PICKER);
                        }
                    }
                });
        alertView.show();
    }

    /**
     * The current name goes to ModifyNameActivity under the name extra. It comes back under the
     * same key in onActivityResult for MODIFY_NAME.
     */
    private void showUsernameSetting() {
        Logger.v(TAG, "[健康档案]开始修改姓名");
        if (mUser != null) {
            Intent intent = new Intent(mContext, ModifyNameActivity.class);
            intent.putExtra("name", mUser.getUserName());
            startActivityForResult(intent, MODIFY_NAME);
        }
    }

    /**
     * Stores gender 1 for the first sheet item and 0 for the second; cancel leaves mUser
     * unchanged.
     */
    private void showGenderSetting() {
        Logger.v(TAG, "[健康档案]开始修改性别");
        AlertView alertView = new AlertView(StringUtils.getString(R.string.select_sex), null, StringUtils.getString(R.string.canceled), null,
                new String[]{"男", "女"},
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Logger.v(TAG, "[健康档案]选择了男");
                    mUser.setUserGender(1);
                    mGenderCell.setSubText(StringUtils.getString(R.string.male));
                } else if (position == 1) {
                    Logger.v(TAG, "[健康档案]选择了女");
                    mUser.setUserGender(0);
                    mGenderCell.setSubText(StringUtils.getString(R.string.female));
                }
            }
        });
        alertView.show();
    }

    private void showAreaSetting() {
        // initCityDta's subscriber fills the three lists together, so an empty one means loading
        // has not finished yet.
        if (options1Items.isEmpty() || options2Items.isEmpty() || options3Items.isEmpty()) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.data_loading), Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            // The address text joins the three level names with no separator, and the stored id
            // comes from the third level. For a province or city without children, that third
            // level is a placeholder entry created in initCityDta.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedAddress = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                selectedAreaId = options3Items.get(options1).get(options2).get(options3).getAreaId();

                mUser.setAreaId(selectedAreaId);
                mUser.setAddress(selectedAddress);
                mAreaCell.setSubText(selectedAddress);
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

    private void showBirthdaySetting() {
        mTimePicker.show();
    }

    /**
     * Offers heights from 1 to 250 cm: list index i holds i+1, so a pick at index options1 stores
     * options1+1, and a stored height h reopens at index h−1. An unset height (zero or less) opens
     * at index 164, which shows 165 cm.
     */
    private void showHeightSetting() {
        Logger.v(TAG, "[健康档案]开始修改身高");

        List<String> heightList = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            heightList.add(i + 1 + StringUtils.getString(R.string.cm));
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                int h = options1 + 1;
                mUser.setHeight(h);
                mHeightCell.setSubText(h + StringUtils.getString(R.string.cm));
            }
        })
                .setTitleText(StringUtils.getString(R.string.your_height))
                .setDividerColor(Color.BLACK)
                .setLineSpacingMultiplier(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem
                        ().getDisplayMetrics()))
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(heightList);//一级选择器
        int height = mUser.getHeight();
        if (height > 0) {
            pvOptions.setSelectOptions(height - 1);
        } else {
            pvOptions.setSelectOptions(164);
        }
        pvOptions.show();
    }

    /**
     * Uses the same scheme as height, with 200 entries: index i shows i+1 kg, and a stored weight
     * w reopens at index w−1. An unset weight opens at index 59, shown as 60 kg.
     */
    private void showWeightSetting() {
        Logger.v(TAG, "[健康档案]开始修改体重");
        //选项1
        final List<String> weightList = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            weightList.add(i + 1 + StringUtils.getString(R.string.kg));
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mUser.setWeight(options1 + 1);
                // The cell text comes from the list entry itself, which already carries the unit.
                mWeightCell.setSubText(weightList.get(options1));
            }
        })
                .setTitleText(StringUtils.getString(R.string.your_weight))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setLineSpacingMultiplier(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem
                        ().getDisplayMetrics()))
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(weightList);//一级选择器
        int weight = mUser.getWeight();
        if (weight > 0) {
            pvOptions.setSelectOptions(weight - 1);
        } else {
            pvOptions.setSelectOptions(59);
        }
        pvOptions.show();
    }

    /**
     * An image picker result is recognised by ImagePicker's own result code before the request
     * code is checked. The other two requests need RESULT_OK and a data intent, and every other
     * combination is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "[健康档案]onActivityResult requestCode=" + requestCode + " ,resultCode=" + resultCode);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    // Only the first item is used, matching the single-image mode set in
                    // initImagePicker.
                    final File file = new File(images.get(0).path);
                    Logger.i(TAG, "[健康档案]选择的图片为：" + file.getAbsolutePath());
                    // Uploads the cropped file, and on success shows the new URL at once. When the
                    // URL is non-empty it is written to mUser and to the stored local user, and
                    // RESULT_OK tells the caller the avatar changed. The success toast shows even
                    // when no URL came back.
                    RetrofitManger.uploadAvatar(file, new HttpObserver<Avatar>() {
                        @Override
                        public boolean onException(Throwable throwable) {
                            showToast(RequestExceptionHandler.handleException(throwable).message);
                            return true;
                        }

                        @Override
                        public void onSuccess(Avatar avatar) {
                            Glide.with(HealthArchivesActivity.this).load(avatar.getUserAvatar()).into(mAvatarIv);
                            User user = XUser.getLocalUser(AppContext.mAppContext);
                            if (user != null && mUser != null) {
                                if (!TextUtils.isEmpty(avatar.getUserAvatar())) {
                                    mUser.setUserAvatar(avatar.getUserAvatar());
                                    user.setUserAvatar(avatar.getUserAvatar());
                                    XUser.setLocalUser(AppContext.mAppContext, user);
                                    setResult(RESULT_OK);
                                }
                            }
                            showToast(StringUtils.getString(R.string.upload_avatar_success));
                        }
                    });
                } else {
                    Logger.w(TAG, "[健康档案]选择图片失败：可能没有选择图片");
                }
            } else {
                Logger.w(TAG, "[健康档案]选择图片失败:data==null或者requestCode=" + requestCode);
            }
        } else if (requestCode == HEALTH_INFO_SELECTED) {
            if (resultCode == RESULT_OK && data != null) {
                setHealthInfoData(data);
            }
        } else if (requestCode == MODIFY_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned name is trimmed, and a blank result leaves the current name
                // unchanged.
                String name = data.getStringExtra("name").trim();
                if (!TextUtils.isEmpty(name)) {
                    mUser.setUserName(name);
                    mNameCell.setSubText(name);
                }
            }
        } else {
            Logger.w(TAG, "[健康档案]onActivityResult 未知requestCode:" + requestCode);
        }
    }

    /**
     * Replaces all three selection lists with what HealthInfoInputActivity returned, whichever
     * category was opened. Each list is written into mUser as a comma-joined id string. A missing
     * or empty list shows -- and clears that field in mUser.
     */
    public void setHealthInfoData(Intent data) {
        mHabitsSelctedList = data.getParcelableArrayListExtra("selected_habits");
        mSymptomSelctedList = data.getParcelableArrayListExtra("selected_symptom");
        mMedicalSelctedList = data.getParcelableArrayListExtra("selected_medical");
        if (mHabitsSelctedList != null && !mHabitsSelctedList.isEmpty() && mUser != null) {
            mHabitsCell.setSubText(getCodeNameString(mHabitsSelctedList));
            mUser.setHabits(listToString(mHabitsSelctedList));
        } else {
            mHabitsCell.setSubText("--");
            mUser.setHabits("");
        }

        if (mSymptomSelctedList != null && !mSymptomSelctedList.isEmpty() && mUser != null) {
            mSymptomCell.setSubText(getCodeNameString(mSymptomSelctedList));
            mUser.setSymptom(listToString(mSymptomSelctedList));
        } else {
            mSymptomCell.setSubText("--");
            mUser.setSymptom("");
        }
        if (mMedicalSelctedList != null && !mMedicalSelctedList.isEmpty() && mUser != null) {
            mMedicalHistoryCell.setSubText(getCodeNameString(mMedicalSelctedList));
            mUser.setMedical(listToString(mMedicalSelctedList));
        } else {
            mMedicalHistoryCell.setSubText("--");
            mUser.setMedical("");
        }
    }

    /**
     * Joins the entries' code names with commas for display, with no trailing comma: names A and B
     * give A,B. Null or empty input gives --.
     */
    private String getCodeNameString(List<TypeEntity> list) {
        if ((list == null) || (list.isEmpty())) {
            return "--";
        }

        StringBuffer sb = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i).getCodeName());
            if (i != len - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Refuses to open until onData has delivered all three option lists. The child gets every full
     * list, every current selection and a title naming the category to show. It answers under
     * HEALTH_INFO_SELECTED.
     */
    private void toHealthInfoInputActivity(String currentType) {
        if (mMedicalList == null || mMedicalList.isEmpty() || mSymptomList == null || mSymptomList.isEmpty()
                || mHabitsList == null || mHabitsList.isEmpty()) {
            ToastUtils.makeText(this, StringUtils.getString(R.string.data_no_loaded), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, HealthInfoInputActivity.class);
        intent.putExtra("title", currentType);
        intent.putParcelableArrayListExtra("medical", mMedicalList);
        intent.putParcelableArrayListExtra("habits", mHabitsList);
        intent.putParcelableArrayListExtra("symptom", mSymptomList);
        intent.putParcelableArrayListExtra("selected_medical", mMedicalSelctedList);
        intent.putParcelableArrayListExtra("selected_habits", mHabitsSelctedList);
        intent.putParcelableArrayListExtra("selected_symptom", mSymptomSelctedList);
        startActivityForResult(intent, HEALTH_INFO_SELECTED);
        Logger.v(TAG, "[健康档案]进入健康信息录入界面");
    }

    // 通过rxjava异步加载城市数据
    private void initCityDta() {
        final List<ProvinceEntity> provinceItems = new ArrayList<>();
        final List<List<CityEntity>> cityItems = new ArrayList<>();
        final List<List<List<AreaEntity>>> areaItems = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<ProvinceEntity> provinceEntities = CitySQLManger.getInstance().queryProvince();
                // This runs on an io thread and fills local lists only. The subscriber hands all
                // three to the picker fields together on the main thread. showAreaSetting refuses
                // to open until all three are non-empty.
                provinceItems.addAll(provinceEntities);
                for (ProvinceEntity p : provinceEntities) {
                    List<CityEntity> cityEntities = p.getCityEntities();
                    // A province with no cities gets one empty-named city, and a city with no
                    // areas gets one empty-named area. Every level of the three-level picker
                    // therefore has at least one entry under any index chosen above it. The
                    // placeholders are added to the entity's own child list.
                    if (cityEntities.size() == 0) {
                        CityEntity cityEntity = new CityEntity();
                        cityEntity.setAreaName("");
                        cityEntities.add(cityEntity);
                    }
                    cityItems.add(cityEntities);
                    List<List<AreaEntity>> tmpList = new ArrayList<>();
                    for (CityEntity c : cityEntities) {
                        List<AreaEntity> areaEntities = c.getAreaEntities();
                        if (areaEntities.size() == 0) {
                            AreaEntity areaEntity = new AreaEntity();
                            areaEntity.setAreaName("");
                            areaEntities.add(areaEntity);
                        }
                        tmpList.add(areaEntities);
                    }
                    areaItems.add(tmpList);
                }
                // The emitted value carries no data. It only marks that loading finished.
                e.onNext(new Boolean(true));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        options1Items = provinceItems;
                        options2Items = cityItems;
                        options3Items = areaItems;
                    }
                });


    }


    @Override
    public void onMessage(String msg) {
        ToastUtils.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public HealthArchivesContract.Presenter newPInstance() {
        // Each activity creates its own presenter; the view side is this activity itself.
        return new HealthArchivesPresenter();
    }

    @Override
    public HealthArchivesContract.View newVInstance() {
        return this;
    }

    @Override
    public void onUserInfo(User user) {
        // A null user is ignored, so mUser stays unset and every click is still refused.
        if (user != null) {
            this.mUser = user;
            if (AppMode.isMedical()) {
                // The snapshot is taken only in medical mode, so submit's change check runs only
                // there.
                if (oldUser == null) {
                    oldUser = new User();
                }
                oldUser.setUserName(this.mUser.getUserName());
                oldUser.setUserGender(this.mUser.getUserGender());
                oldUser.setAddress(this.mUser.getAddress());
                oldUser.setBirthDate(this.mUser.getBirthDate());
            }

            // 2：症状，1：病历，3：习惯
            mPresenter.fetchData(HealthArchivesPresenter.TYPE_SYMPTHONS);
            mPresenter.fetchData(HealthArchivesPresenter.TYPE_MEDICAL_HISTORY);
            mPresenter.fetchData(HealthArchivesPresenter.TYPE_HABITS);
            // onData reads the user's stored code strings, so mUser has to be assigned before the
            // three requests above. bindData then fills the cells and builds the pickers.
            bindData();
        }
    }

    @Override
    public void onData(int type, ArrayList<TypeEntity> data) {
        // Each category is handled on its own, so the three lists may arrive separately. Each list
        // replaces its option list and rebuilds that category's selection from the matching code
        // string in mUser.
        switch (type) {
            case HealthArchivesPresenter.TYPE_MEDICAL_HISTORY:
                this.mMedicalList = data;
                setSelectedState(mMedicalHistoryCell, data, mMedicalSelctedList, mUser.getMedical());
                break;
            case HealthArchivesPresenter.TYPE_SYMPTHONS:
                this.mSymptomList = data;
                setSelectedState(mSymptomCell, data, mSymptomSelctedList, mUser.getSymptom());
                break;
            case HealthArchivesPresenter.TYPE_HABITS:
                this.mHabitsList = data;
                setSelectedState(mHabitsCell, data, mHabitsSelctedList, mUser.getHabits());
                break;
        }
    }

    @Override
    public void onUpdateUserSuccess(User user) {
        ToastUtils.makeText(this, StringUtils.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
        // The toast and finish happen either way; only a non-null returned user sets RESULT_OK for
        // the caller.
        if (user == null) {
            Logger.e(TAG, "onUpdateUserSuccess user==null");
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Joins code ids with commas and drops the trailing one: ids 3 and 7 give "3,7". Null or empty
     * input gives an empty string, which setSelectedState reads as no selection.
     */
    private String listToString(ArrayList<TypeEntity> data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (TypeEntity entity : data) {
            buffer.append(entity.getCodeId()).append(",");
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * 设置选中的图签状态
     *
     * @param cell     CellEachView
     * @param source   所有图签集合
     * @param selected 已经选中的图签集合
     * @param code     符号分割已经拼接好的图签code集合
     */
    private void setSelectedState(CellEachView cell, ArrayList<TypeEntity> source, ArrayList<TypeEntity> selected, String code) {
        // With no stored codes or no options, the cell shows --. The previous selection list stays
        // as it was, because the return comes before clear.
        if (TextUtils.isEmpty(code) || source == null || source.isEmpty()) {
            cell.setSubText("--");
            return;
        }
        selected.clear();

        // Each stored id is matched as a string, ignoring case, against every option's code id, so
        // the selection follows the stored id order. An id with no match is dropped. For code
        // "3,7" and options listed as 7 then 3, the selection becomes 3 then 7.
        String[] ids = code.split(",");
        for (String id : ids) {
            for (TypeEntity entity : source) {
                if (id.equalsIgnoreCase("" + entity.getCodeId())) {
                    selected.add(entity);
                }
            }
        }
        cell.setSubText(getCodeNameString(selected));
    }
}
