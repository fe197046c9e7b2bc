/*
 * Lists one day's ECG segment records for the currently selected kin. onbind reads the day from
 * the arguments, falling back to today, and builds an adapter over the same list instance as
 * mData. onLoad asks for storage permission, then requests that day's segments from the server,
 * writes them to the local database inside a transaction task and replaces the list contents in
 * place. Tapping a row opens the history detail screen; server records whose upload status is not
 * 1 are first resolved to a matching local database row.
 */
package com.sollatix.redesign.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.hjq.permissions.Permission;
import com.sollatix.demo.R;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.ServerECGDataSQLManger;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.ECGHistoryDetailActivity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.adapter.SegmentsAdapter;
import com.obdero.custom.recycleview.LuckyAnimRecycleView;
import com.obdero.custom.recycleview.LuckyDecoration;
import com.obdero.custom.recycleview.LuckyItemToucListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 分段心电数据列表
 */
public class SegmentListFragment extends AbsFragment implements LuckyItemToucListener.OnItemClickListener {
    public static final String TAG = "SegmentListFragment";

    /**
     * Pattern of the default date built in onbind; mDate is sent to the server exactly as stored.
     */
    public static final String DATE_PATTERN = "yyyyMMdd";

    //DATA
    private List<ECGData> mData = new ArrayList<>();
    /**
     * Day whose segments are loaded, taken in onbind from the "date" argument.
     */
    private String mDate;
    private SegmentsAdapter mAdapter;


    private LuckyAnimRecycleView mSegmentList;

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_segment_list;
    }

    @Override
    public void onLoad() {
        User localUser = XUser.getLocalUser(mActivity);
        // Without a stored user nothing is requested and a toast asks for a new login.
        if (null == localUser) {
            showToast(StringUtils.getString(R.string.account_error_reLogin));
            return;
        }
        Logger.d(TAG, "[分段数据列表]开始加载数据 userId=" + localUser.getUserId() + " ,date=" + mDate);
        // Loading goes ahead only after a grant; a denial does nothing and the list stays as it
        // was.
        ZXPermission.requestWithTipDialog(mActivity, StringUtils.getString(R.string.storage_permission),
                Permission.Group.STORAGE, new ZXPermission.OnPermissionCallback() {
                    @Override
                    public void onGranted(boolean isAllGranted) {
                        // Segments are requested for the selected kin's frUserId, not the
                        // logged-in user id printed in the log line above.
                        RetrofitManger.loadRepEcgs(XUser.getCurrentSelectedKin().getFrUserId(), mDate, new HttpResObserver<List<NetECGSegmentData>>() {
                            @Override
                            public void onRequestResult(final List<NetECGSegmentData> result) {
                                Logger.d(TAG, "[分段数据列表]数据加载完成，数据数量为：" + result.size());
                                // An empty result returns before touching the database or the
                                // list, so an earlier list stays on screen.
                                if (result.isEmpty()) return;
                                ServerECGDataSQLManger.getInstance().beginTransactionTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServerECGDataSQLManger.getInstance().insert(result, false);
                                    }
                                });
                                // Cleared and refilled rather than reassigned, because the adapter
                                // was built with this same list instance and would never see a new
                                // one.
                                mData.clear();
                                mData.addAll(result);
                                mAdapter.notifyDataChanged(false);
                            }
                        });
                    }

                    @Override
                    public void onDenied(boolean hasAlwaysDenied) {
                    }
                });
    }

    @Override
    public void onbind(View rootView) {
        // Requires arguments to be set. A missing or empty date falls back to today, written with
        // ASCII digits.
        mDate = getArguments().getString("date");
        if (TextUtils.isEmpty(mDate)) {
            mDate = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
        }
        mSegmentList = (LuckyAnimRecycleView) rootView.findViewById(R.id.history_data_list);
        // Decoration with color 0 and size 0, added before the layout manager and adapter are
        // attached.
        mSegmentList.addItemDecoration(new LuckyDecoration.Builder(getContext()).setColor(0).setSize(0).build());
        mSegmentList.setHasFixedSize(true);
        mSegmentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives mData itself, so the in-place updates in onLoad reach it.
        mAdapter = new SegmentsAdapter(mActivity, mData);
        mSegmentList.setAdapter(mAdapter);
        mSegmentList.setOnItemClickListener(this);
    }

    @Override
    public void unbind() {
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The position indexes mData directly, the same list the adapter shows.
        final ECGData ecgData = mData.get(position);
        //新设计的上传数据项是NetECGSegmentData，本地库项是ECGSegmentData
        if (ecgData instanceof NetECGSegmentData) {
            //判断数据是否是网络上传数据
            NetECGSegmentData netECGSegmentData = (NetECGSegmentData) ecgData;
            // A server record with upload status other than 1 is opened through a local row
            // matched on user id, device serial and start timestamp; with no match a toast is
            // shown and nothing opens.
            if (netECGSegmentData.getUploadstatus() != 1) {
                List<ECGSegmentData> queryList = LocalECGSegmentDataSQLManger.getInstance().query("user_id=? and device_sn=? and start_timestamp=?", new String[]{String.valueOf(netECGSegmentData.getUserId
                        ()), netECGSegmentData.getDeviceSn(), String.valueOf(netECGSegmentData.getStartTimestamp())}, null, null);
                if (queryList.size() == 0) {
                    showToast(StringUtils.getString(R.string.other_phone_upload_not_load));
                } else {
                    //跳转详情页
                    Intent intent = new Intent(getActivity(), ECGHistoryDetailActivity.class);
                    // The detail screen gets the first local match, while waveFilter and
                    // annoIndexBased come from the tapped server record.
                    intent.putExtra("dbData", queryList.get(0));
                    intent.putExtra("waveFilter", ecgData.getWaveFilter());
                    intent.putExtra("annoIndexBased", ecgData.isAnnoIndexBased());
                    getActivity().startActivity(intent);
                }
                // Returns so the launch below does not run a second time.
                return;
            }
        }
        //跳转详情页
        Intent intent = new Intent(getActivity(), ECGHistoryDetailActivity.class);
        // Local records, and server records with upload status 1, pass the tapped item itself.
        intent.putExtra("dbData", ecgData);
        intent.putExtra("waveFilter", ecgData.getWaveFilter());
        intent.putExtra("annoIndexBased", ecgData.isAnnoIndexBased());
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is set only in onbind; this guard skips the refresh while it is still null.
        if (mAdapter != null)
            mAdapter.notifyDataChanged(false);
    }
}
