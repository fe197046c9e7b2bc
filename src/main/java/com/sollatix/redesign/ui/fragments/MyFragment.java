/*
 * Builds the account page: a header with the stored user's name, phone and avatar, two tappable
 * counters for vouchers and points, and a list of menu cells that each open another screen. init
 * wires every cell to the single onClick, which dispatches on the view id. The counters start at 0
 * and are refreshed from the user-info request on each resume and each time the fragment is shown
 * again after being hidden. The lab entry is gated by a password dialog until the user id is
 * recorded as verified in cached preferences. checkUserMachs reconciles the local device with the
 * server's bindings and, when none fits, goes to Bluetooth device selection, which first needs
 * camera permission.
 */
package com.sollatix.redesign.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.belreza.HandHolderActivity;
import com.test.FactoryModelActivity;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.base.BaseFragment;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.UserMachs;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.DeviceBindCheck;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.FragmentContainerActivity;
import com.sollatix.redesign.ui.activity.FAQActivity;
import com.sollatix.redesign.ui.activity.HealthArchivesActivity;
import com.sollatix.redesign.ui.activity.MyScoreActivity;
import com.sollatix.redesign.ui.activity.MyVoucherActivity;
import com.sollatix.redesign.ui.activity.SettingActivity;
import com.sollatix.redesign.ui.activity.ShopActivity;
import com.sollatix.redesign.ui.activity.UserGuideActivity2;
import com.sollatix.redesign.ui.exchange.ExchangeActivity;
import com.sollatix.redesign.ui.fragments.report.ReportFragment;
import com.sollatix.redesign.zxLab.InputDialog;
import com.sollatix.redesign.zxLab.ui.ZxLabActivity;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.CellEachView;

import java.util.List;

/**
 * 我的界面
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for the error messages written by the user-info requests.
     */
    private static final String TAG = "MyFragment";
    /**
     * Request code for the health archives screen, which is started for a result; it differs from
     * IMAGE_PICKER (1638).
     */
    private static final int HEALTH_ARCHIVES = 1639;

    private ImageView mAvatarIv;
    private TextView mUsernameTv;
    private ImageView mGenerIv;
    private TextView mAreaTv;
    private TextView mTicketCountTv;
    private TextView mPointCountTv;
    private CellEachView mPeripheralCell;
    private CellEachView mHealthArchivesCell;
    private CellEachView mUserFeedbackCell;
    private CellEachView mEngModeCell;
    private CellEachView mShopCell;
    private CellEachView mMyRedemptionCodeCell;
    private TextView mTitleTv;
    /**
     * Request code used when opening the image grid from the avatar case in onClick.
     */
    private static final int IMAGE_PICKER = 1638;
    /**
     * Created lazily on first use by showInputDialog and then reused, so its callback is
     * registered only once.
     */
    private InputDialog mInputDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored; this fragment inflates its own layout and returns that
        // view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(getActivity(), R.layout.design_fragment_myself, null);
        // init runs here on the freshly inflated view, so every field is set before onResume reads
        // mPeripheralCell.
        init(view);
        return view;
    }

    @Override
    public void init(View view) {
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mTitleTv.setText(StringUtils.getString(R.string.mine));

        mAvatarIv = (ImageView) view.findViewById(R.id.riv_avatar);
        mUsernameTv = (TextView) view.findViewById(R.id.tv_username);
        mGenerIv = (ImageView) view.findViewById(R.id.iv_gender);
        // The gender icon is hidden here; setting its image later in this method does not change
        // its visibility.
        mGenerIv.setVisibility(View.GONE);
        mAreaTv = (TextView) view.findViewById(R.id.tv_area);
        mTicketCountTv = (TextView) view.findViewById(R.id.tv_ticket_count);
        mPointCountTv = (TextView) view.findViewById(R.id.tv_point_count);
        // Both counters show 0 until refreshScoreAndVouchersCount replaces them.
        mTicketCountTv.setText(getTicketCountCharSequence(0));
        mPointCountTv.setText(getPointCountCharSequence(0));
        mTicketCountTv.setOnClickListener(this);
        mPointCountTv.setOnClickListener(this);
        mPeripheralCell = (CellEachView) view.findViewById(R.id.cell_peripheral);
        mHealthArchivesCell = (CellEachView) view.findViewById(R.id.cell_health_archives);
        mUserFeedbackCell = (CellEachView) view.findViewById(R.id.cell_user_feedback);
        mEngModeCell = (CellEachView) view.findViewById(R.id.cell_eng_mode);
        // The engineering mode cell is shown only outside market mode; its click listener is
        // attached below in both cases.
        mEngModeCell.setVisibility(AppMode.isMarketMode() ? View.GONE : View.VISIBLE);
        mShopCell = (CellEachView) view.findViewById(R.id.cell_shop);
        mMyRedemptionCodeCell = (CellEachView) view.findViewById(R.id.cell_redemption_code);
        mPeripheralCell.setOnClickListener(this);
        mHealthArchivesCell.setOnClickListener(this);
        mUserFeedbackCell.setOnClickListener(this);
        mEngModeCell.setOnClickListener(this);
        mShopCell.setOnClickListener(this);
        mMyRedemptionCodeCell.setOnClickListener(this);
        // These cells are looked up only to attach the listener; onClick tells them apart by id.
        view.findViewById(R.id.cell_app_userguide).setOnClickListener(this);
        view.findViewById(R.id.cell_user_setting).setOnClickListener(this);
        view.findViewById(R.id.cell_ppg).setOnClickListener(this);
        view.findViewById(R.id.cell_report).setOnClickListener(this);
        view.findViewById(R.id.handHolderCell).setOnClickListener(this);
        User localUser = XUser.getLocalUser(AppContext.mAppContext);
        // Without a stored user the header keeps its layout defaults, but every listener above is
        // already attached, so the menu still works.
        if (localUser == null) return;
        // Falls back to the phone number when the user name is null or empty.
        mUsernameTv.setText(TextUtils.isEmpty(localUser.getUserName()) ? localUser.getUserTel() : localUser.getUserName());
        mAreaTv.setText(localUser.getUserTel());
        // Gender code 1 selects the male icon; any other value, including 0, selects the female
        // icon.
        mGenerIv.setImageResource(localUser.getUserGender() == 1 ? R.mipmap.ic_male : R.mipmap.ic_female);
        // Loads the stored user's avatar URL through Glide with the shared avatar options.
        Glide.with(getContext()).load(XUser.getLocalUser(getContext()).getUserAvatar()).apply(GlideRequestOptions.AVATAR_OPTIONS).into(mAvatarIv);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.riv_avatar:
                Intent intent = new Intent(getContext(), ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
                break;
            case R.id.tv_ticket_count:
                startActivity(new Intent(getActivity(), MyVoucherActivity.class));
                break;
            case R.id.tv_point_count:
                startActivity(new Intent(getActivity(), MyScoreActivity.class));
                break;
            case R.id.cell_peripheral:
                // Passes the locally stored device, which is null when none is bound, as onResume
                // also expects.
                DeviceBindCheck.check(getContext(), XUser.getLocalDevice(getContext()));
                break;
            case R.id.cell_health_archives:
                // Started for a result under HEALTH_ARCHIVES rather than with a plain
                // startActivity.
                startActivityForResult(new Intent(getActivity(), HealthArchivesActivity.class), HEALTH_ARCHIVES);
                break;
            case R.id.cell_user_feedback:
                startActivity(new Intent(getActivity(), FAQActivity.class));
                break;
            case R.id.cell_eng_mode:
                startActivity(new Intent(getActivity(), FactoryModelActivity.class));
                break;
            case R.id.cell_redemption_code:
                startActivity(new Intent(getActivity(), ExchangeActivity.class));
                break;
            case R.id.cell_shop:
                startActivity(new Intent(getActivity(), ShopActivity.class));
                break;
            case R.id.cell_app_userguide:
                startActivity(new Intent(getActivity(), UserGuideActivity2.class));
                break;
            case R.id.cell_user_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.cell_ppg:
                // The cached set holds user ids as strings, so the numeric id is concatenated with
                // "" before the lookup; a hit skips the password dialog.
                if (SpCacheManager.getZXLabNoPasswordUserSet(getActivity()).contains(XUser.getUserId(getContext()) + "")) {
                    startActivity(new Intent(getActivity(), ZxLabActivity.class));
                } else {
                    showInputDialog();
                }
                break;
            case R.id.cell_report:
                // The report list runs as a fragment hosted by the generic container activity
                // instead of its own activity.
                FragmentContainerActivity.start(getContext(), ReportFragment.class);
                break;
            case R.id.handHolderCell:
                startActivity(new Intent(getActivity(), HandHolderActivity.class));
                break;
        }
    }

    /**
     * Reuses one dialog; on a passed verification the user id is added to the no-password set, so
     * the next tap on the lab cell opens the lab directly. A failed verification opens nothing.
     */
    private void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = new InputDialog(getActivity());
            mInputDialog.setCallback(new InputDialog.Callback() {
                @Override
                public void onVerificationPassed(boolean verificationPassed) {
                    if (verificationPassed) {
                        SpCacheManager.addZXLabNoPasswordUser(getContext(), XUser.getUserId(getContext()) + "");
                        startActivity(new Intent(getActivity(), ZxLabActivity.class));
                    }
                }
            });
        }
        mInputDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cell label follows the binding: no local device shows the bind prompt, otherwise the
        // label for the bound device. It is re-read on every resume, so a binding made on another
        // screen shows up on return.
        mPeripheralCell.setCoreText(StringUtils.getString(XUser.getLocalDevice(getContext()) == null ? R.string.bind_cardGuard : R.string.mine_cardGuard));
        refreshScoreAndVouchersCount();
    }

    /**
     * Showing and hiding through fragment transactions does not call onResume, so the counters are
     * refreshed here whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshScoreAndVouchersCount();
        }
    }

    /**
     * Fetches user info and writes the voucher count and score into the two counters. A null
     * result or an error only logs, and the counters keep whatever they showed before.
     */
    private void refreshScoreAndVouchersCount() {
        RetrofitManger.userInfo(new HttpResObserver<UserInfoEntity>() {
            @Override
            public void onRequestResult(UserInfoEntity result) {
                if (result == null) {
                    Logger.e(TAG, "refreshScoreAndVouchersCount result==null");
                    return;
                }
                // The score is a long and the voucher count an int, matching the parameter types
                // of the two formatters.
                long score = result.getScore();
                int voucherCount = result.getVoucherCount();
                mTicketCountTv.setText(getTicketCountCharSequence(voucherCount));
                mPointCountTv.setText(getPointCountCharSequence(score));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "refreshScoreAndVouchersCount e=" + e.getMessage());
            }
        });
    }

    /**
     * Checks the local device against the server's list of bindings for the logged-in user, then
     * opens either the peripheral screen or Bluetooth device selection.
     */
    private void checkUserMachs(final BleDevice localDevice) {
        RetrofitManger.userInfo(new HttpObserver<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity entity) {
                List<UserMachs> userMachs = entity.getUserMachs();
                User localUser = XUser.getLocalUser(getContext());
                // With no stored user a toast asks for a new login and no screen is opened.
                if (localUser == null) {
                    showToast(StringUtils.getString(R.string.account_expired_reLogin));
                    return;
                }
                long userId = localUser.getUserId();
                boolean machExist;
                // No local device: the first server binding whose user id matches the logged-in
                // user is stored as the local device (serial, MAC, user id), the cell label is
                // updated and the peripheral screen opens; no match, or a null list, leads to
                // device selection.
                if (localDevice == null) {
                    machExist = false;
                    if (userMachs != null) {
                        for (UserMachs machs : userMachs) {
                            if (machs.getUserId() == userId) {
                                BleDevice bleDevice = new BleDevice();
                                bleDevice.setSn(machs.getMachSn());
                                bleDevice.setMacAddress(machs.getMachMac());
                                bleDevice.setUserId(machs.getUserId());
                                XUser.setLocalDevice(getContext(), bleDevice);
                                ToastUtils.makeText(getContext(), StringUtils.getString(R.string.sync_to_latest_bind_device) + bleDevice.getSn(), Toast.LENGTH_SHORT).show();
                                //同步完之后,跳转到我的心卫士
                                machExist = true;
                                mPeripheralCell.setCoreText(StringUtils.getString(R.string.mine_cardGuard));
                                break;
                            }
                        }
                    }

                    if (machExist) {
                        UIHelper.startMyPeripheralActivity(getContext());
                    } else {
                        toBluetoothDeviceSelectActivity();
                    }
                } else {
                    // With a local device, a binding must match both the user id and the serial
                    // number; otherwise the user is told by toast, the local binding is cleared
                    // and device selection opens.
                    String sn = localDevice.getSn();
                    machExist = false;
                    if (userMachs != null) {
                        for (UserMachs machs : userMachs) {
                            String machSn = machs.getMachSn();
                            if (userId == machs.getUserId() && sn.equals(machSn)) {
                                machExist = true;
                                break;
                            }
                        }
                    }

                    if (machExist) {
                        UIHelper.startMyPeripheralActivity(getContext());
                    } else {
                        ToastUtils.makeText(getContext(), sn + StringUtils.getString(R.string.unBinded_reBind), Toast.LENGTH_SHORT).show();
                        // Cleared before navigating, so screens opened next see no bound device.
                        XUser.unBindLocalDevice(getContext());
                        toBluetoothDeviceSelectActivity();
                    }
                }
            }

            @Override
            public boolean onException(Throwable throwable) {
                // A failed request still opens the peripheral screen, whatever the local binding
                // is.
                UIHelper.startMyPeripheralActivity(getContext());
                return true;
            }
        });
    }

    private void showToast(String msg) {
        ToastUtils.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void toBluetoothDeviceSelectActivity() {
        // Device selection needs camera permission; without it only the request is made, with
        // request code 2, and the selection screen is not opened here.
        boolean cameraPermission = checkPermission(Manifest.permission.CAMERA);
        if (!cameraPermission) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        } else
            UIHelper.startBluetoothSelectionActivity(getContext());
    }

    /**
     * True only when the permission is currently granted to the host activity.
     */
    public boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read; an empty array counts as denied and shows the
        // camera-permission toast.
        boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (success) {
            UIHelper.startBluetoothSelectionActivity(getContext());
        } else {
            showToast(StringUtils.getString(R.string.camera_permission_need_to_bind));
        }
    }

    /**
     * Builds the voucher counter: the number at 1.6x size, the unit at 0.8x in the same color,
     * then a line break and the label at normal size. A negative count shows "--", so 5 gives "5"
     * plus the unit above the label, and -1 gives "--".
     */
    private CharSequence getTicketCountCharSequence(int count) {
        String tickets;
        if (count >= 0) {
            tickets = count + "";
        } else {
            tickets = "--";
        }
        return new SpanUtils(AppContext.mAppContext)
                .append(tickets).setForegroundColor(0xFFFE4F20).setFontProportion(1.6f)
                .append(" " + StringUtils.getString(R.string.unit_zhang)).setForegroundColor(0xFFFE4F20).setFontProportion(0.8f)
                .append("\n" + StringUtils.getString(R.string.voucher))
                .create();
    }

    /**
     * Same layout as the voucher counter, with the point colors and strings; takes a long because
     * the score is a long.
     */
    private CharSequence getPointCountCharSequence(long count) {
        String points;
        if (count >= 0) {
            points = count + "";
        } else {
            points = "--";
        }
        return new SpanUtils(AppContext.mAppContext)
                .append(points).setForegroundColor(0xFFFDC728).setFontProportion(1.6f)
                .append(" " + StringUtils.getString(R.string.point)).setForegroundColor(0xFFFDC728).setFontProportion(0.8f)
                .append("\n" + StringUtils.getString(R.string.reward_point))
                .create();
    }
}
