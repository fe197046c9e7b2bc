/*
 * Shows the kin entries bound to the user in one of two modes, active or passive, chosen by the
 * fragment argument. Becoming visible or a swipe-to-refresh calls load, which uses the isLoading
 * flag under loadingLock to let only one request run at a time. The request for the current mode
 * fills the shared kinBindInfos list through observer() and refreshes KinAdapter. The adapter
 * draws each row from its status and the mode, and row taps open the agree screen or the unbind
 * screen.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.base.container.CMFragmentActivity;
import com.sollatix.redesign.base.container.FragmentEntity;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.KinRealtimeEcgActivity;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲友圈列表界面
 */
public class KinListFragment extends AbsFragment {
    private static final String TAG = "KinListFragment";
    private LuckyRecycleView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public static final String LOAD_CODE = "loadCode";
    /**
     * Mode values stored under LOAD_CODE. Active is used whenever the argument is missing.
     */
    public static final int LOAD_ACTIVE = 0;
    public static final int LOAD_PASSIVE = 1;
    //0主动，1被动
    private int loadCode = LOAD_ACTIVE;
    private KinAdapter kinAdapter;
    /**
     * The adapter gets this same list instance as its data. The observer clears and refills it in
     * place so the adapter sees the change, and item clicks index into it by adapter position.
     */
    private List<KinBindInfo> kinBindInfos = new ArrayList<>();
    /**
     * Only read or written while holding loadingLock. load sets it and both observer callbacks
     * clear it. Until one of those callbacks runs, every later load call returns without sending a
     * request.
     */
    private Boolean isLoading = false;
    private final Object loadingLock = new Object();

    /**
     * Puts the mode into the fragment arguments so that onCreate can read it back, including when
     * the system recreates the fragment.
     */
    public static KinListFragment newInstance(int loadCode) {
        KinListFragment fragment = new KinListFragment();
        Bundle args = new Bundle();
        args.putInt(LOAD_CODE, loadCode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Falls back to active mode if there are no arguments or the key is absent.
        this.loadCode = arguments != null ? arguments.getInt(LOAD_CODE, LOAD_ACTIVE) : LOAD_ACTIVE;
    }

    @Override
    public void onbind(View rootView) {
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.kinList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Only the realtime action does anything. Without a device serial it shows a toast;
        // otherwise it opens the live ECG activity. The check-data action is empty.
        kinAdapter = new KinAdapter(loadCode, R.layout.item_kinlist_layout, kinBindInfos, new KinAdapter.OnOperationCallback() {
            @Override
            public void onRealtime(KinBindInfo kinBindInfo) {
                if (TextUtils.isEmpty(kinBindInfo.getDeviceSn())) {
                    showToast(StringUtils.getString(R.string.unbind_device));
                } else {
                    Intent intent = new Intent(mActivity, KinRealtimeEcgActivity.class);
                    // The extra key is the class's simple name, which is the same key
                    // KinRealtimeEcgFragment uses to read the entry from its arguments.
                    intent.putExtra(KinBindInfo.class.getSimpleName(), kinBindInfo);
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void onCheckData(KinBindInfo kinBindInfo) {
            }

        });
        kinAdapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.inclue_empty_kin_list_layout, recyclerView, false);
        // In passive mode the empty-list view hides its add prompt, so the user only sees the
        // empty message.
        if (loadCode == LOAD_PASSIVE) {
            emptyView.findViewById(R.id.click_add).setVisibility(View.GONE);
        }
        kinAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(kinAdapter);

        kinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //已绑定才能跳转到详情界面
                KinBindInfo kinBindInfo = kinBindInfos.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("phoneUserInfo", kinBindInfo);
                // A status of 0 opens the agree screen only in passive mode, so tapping such a row
                // in active mode does nothing. Any other status opens the unbind screen in both
                // modes.
                if (kinBindInfo.getFrStatus() == 0) {
                    //未绑定
                    if (loadCode == LOAD_PASSIVE) {
                        CMFragmentActivity.addFragmentToActivity(mActivity, FragmentEntity.newInstance(StringUtils.getString(R.string.kin_link), KinLinkAgreeFragment.class), bundle, true);
                    }
                } else {
                    CMFragmentActivity.addFragmentToActivity(mActivity, FragmentEntity.newInstance("", KinUnbindFragment.class), bundle, true);
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same guard. If a request is already pending,
                // this call is dropped and the pending request's callback stops the spinner.
                load();
            }
        });
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        // Reloads each time the fragment becomes visible, so returning from the agree or unbind
        // screens shows fresh statuses.
        load();
    }

    @Override
    public void unbind() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_list_layout;
    }


    /**
     * Builds a new observer for every request. The success path and the error path both stop the
     * refresh spinner and clear isLoading, so the next load can proceed.
     */
    private HttpResObserver<List<KinBindInfo>> observer() {
        return new HttpResObserver<List<KinBindInfo>>() {

            @Override
            public void onRequestResult(List<KinBindInfo> result) {
                kinBindInfos.clear();
                // Replaces the whole list rather than merging. For example, 3 old entries and 2
                // returned ones leave exactly those 2.
                kinBindInfos.addAll(result);
                mSwipeRefreshLayout.setRefreshing(false);
                kinAdapter.notifyDataSetChanged();
                synchronized (loadingLock) {
                    isLoading = false;
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, throwable);
                mSwipeRefreshLayout.setRefreshing(false);
                com.obdero.custom.utils.ToastUtils.makeText(mActivity, throwable.message);
                synchronized (loadingLock) {
                    isLoading = false;
                }
                return true;
            }
        };
    }

    /**
     * The check-and-set of isLoading happens inside the lock, so two close calls cannot both start
     * a request. The network call itself is made after the lock is released.
     */
    private void load() {


        synchronized (loadingLock) {
            Logger.v(TAG, "load()called:loadCode = " + loadCode + ",isLoading = " + isLoading);
            if (isLoading) {
                return;
            }
            isLoading = true;
        }
        if (loadCode == LOAD_ACTIVE) { //主动关爱
            // Both modes send the same filter string and differ only in the endpoint they call.
            RetrofitManger.getFrActiveUsers(observer(), "0,1");
        } else if (loadCode == LOAD_PASSIVE) { //被动关爱
            RetrofitManger.getFrPassiveUsers(observer(), "0,1");
        }

    }

    /**
     * Binds each entry to a row. It keeps its own copy of the mode because waiting labels, action
     * buttons and the relationship field all depend on it.
     */
    private static final class KinAdapter extends BaseQuickAdapter<KinBindInfo, BaseViewHolder> {

        interface OnOperationCallback {
            void onRealtime(KinBindInfo kinBindInfo);

            void onCheckData(KinBindInfo kinBindInfo);
        }

        private final int loadCode;
        private final OnOperationCallback onOperationCallback;

        public KinAdapter(int loadCode, int layoutResId, List<KinBindInfo> data, OnOperationCallback onOperationCallback) {
            super(layoutResId, data);
            this.loadCode = loadCode;
            this.onOperationCallback = onOperationCallback;
        }

        @Override
        protected void convert(BaseViewHolder helper, final KinBindInfo item) {
            helper.setText(R.id.kin_name, item.getFrUserName());
            helper.setText(R.id.kin_relation, item.getRelationship());
            // Status 0 hides the action buttons and shows a waiting label, whose text depends on
            // the mode. Any other status hides the label, and only active mode shows the buttons.
            if (item.getFrStatus() == 0) {
                helper.setVisible(R.id.waitAgree, true);
                helper.setVisible(R.id.bottomBtnGroup, false);
                helper.setText(R.id.waitAgree, StringUtils.getString(loadCode == LOAD_ACTIVE ? R.string.wait_agree : R.string.wait_confirm));
            } else {
                helper.setVisible(R.id.waitAgree, false);
                if (loadCode == LOAD_ACTIVE) {
                    helper.setVisible(R.id.bottomBtnGroup, true);
                    // The listeners are attached on every bind, so each one captures the item
                    // currently in this recycled row and not one bound earlier.
                    helper.setOnClickListener(R.id.realtimeBtn, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (onOperationCallback != null) {
                                onOperationCallback.onRealtime(item);
                            }
                        }
                    });
                    helper.setOnClickListener(R.id.checkDataBtn, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (onOperationCallback != null) {
                                onOperationCallback.onCheckData(item);
                            }
                        }
                    });
                }
            }
            // The relationship is shown only in active mode, whatever the status.
            helper.setVisible(R.id.kin_relation, loadCode == LOAD_ACTIVE);
            // With no device serial the row shows a no-device message; otherwise the serial is
            // formatted into the bound-device string.
            if (TextUtils.isEmpty(item.getDeviceSn())) {
                helper.setText(R.id.kin_bind_device, StringUtils.getString(R.string.kin_bind_no_device));
            } else {
                helper.setText(R.id.kin_bind_device, StringUtils.getString(R.string.kin_bind_device, item.getDeviceSn()));
            }
            // Loads the avatar URL with the shared avatar request options into this row's image
            // view.
            Glide.with(mContext)
                    .load(item.getUserAvatar())
                    .apply(GlideRequestOptions.AVATAR_OPTIONS).into(((ImageView) helper.getView(R.id.kin_avatar)));

        }
    }


}
