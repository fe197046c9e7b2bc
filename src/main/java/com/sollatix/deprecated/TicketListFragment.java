/*
 * Offers five buttons for 1, 3, 7, 14 and 30 days. A tap puts that count in a Bundle under "days"
 * and shows a SelectReportDateFragment in fragment_container. onLoad starts a voucher-list request
 * through RetrofitManger. The toolbar's navigation arrow forwards to the host activity's back
 * handling.
 */
package com.sollatix.deprecated;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.fragments.SelectReportDateFragment;

import java.util.List;

/**
 * 已弃用-决策咨询选择时间
 */
@Deprecated
public class TicketListFragment extends AbsFragment implements View.OnClickListener {

    /**
     * A single next fragment is created lazily and reused for every tap, so all buttons lead to
     * the same instance.
     */
    private SelectReportDateFragment mNextFragment;

    @Override
    public int getLayoutId() {
        return R.layout.deprecated_fragment_ticket_list;
    }

    @Override
    public void onbind(View rootView) {
        rootView.findViewById(R.id.btn_1_day).setOnClickListener(this);
        rootView.findViewById(R.id.btn_3_day).setOnClickListener(this);
        rootView.findViewById(R.id.btn_7_day).setOnClickListener(this);
        rootView.findViewById(R.id.btn_14_day).setOnClickListener(this);
        rootView.findViewById(R.id.btn_30_day).setOnClickListener(this);
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the system back key by delegating to the
                // activity.
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onLoad() {
        loadVouchers();
    }

    @Override
    public void unbind() {
    }

    /**
     * 获取决策咨询列表
     */
    private void loadVouchers() {
        RetrofitManger.loadVouchers(new HttpResObserver<List<VoucherEntity>>() {
            @Override
            public void onRequestResult(List<VoucherEntity> result) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void next(int days) {
        // The null check makes the first tap create the fragment and later taps reuse it.
        if (mNextFragment == null)
            mNextFragment = new SelectReportDateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("days", days);
        // New arguments replace the old ones on every call, so the last tap decides the value.
        // Tapping 3 and then 14 leaves "days" at 14.
        mNextFragment.setArguments(bundle);
        startToFragment(mActivity, R.id.fragment_container, mNextFragment);
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the five buttons falls to default and changes nothing.
        switch (v.getId()) {
            case R.id.btn_1_day:
                next(1);
                break;

            case R.id.btn_3_day:
                next(3);
                break;

            case R.id.btn_7_day:
                next(7);
                break;

            case R.id.btn_14_day:
                next(14);
                break;

            case R.id.btn_30_day:
                next(30);
                break;

            default:
                break;
        }
    }
}
