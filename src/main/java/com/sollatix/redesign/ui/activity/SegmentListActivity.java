/*
 * Hosts a single SegmentListFragment that shows raw data for the date the caller passes in the
 * "date" intent extra. findView sets the title and, on a first launch only, adds the fragment with
 * that date in its arguments; startWork does nothing.
 */
package com.sollatix.redesign.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.ui.fragments.SegmentListFragment;

/**
 * 原始数据界面
 */

public class SegmentListActivity extends BaseActivity {

    /**
     * Assigned only when findView creates the fragment; a recreated activity leaves it unset.
     */
    SegmentListFragment fragment;

    @Override
    public int setLayoutId() {
        return R.layout.activity_one_fragment;
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.raw_data));
        // A recreated activity gets its fragment back from the saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) return;
        // getStringExtra returns null when the caller sent no "date", and that null is passed on
        // to the fragment unchanged.
        String recordDate = getIntent().getStringExtra("date");
        Bundle bundle = new Bundle();
        bundle.putString("date",recordDate);
        //创建一个Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        //创建一个事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
         fragment= new SegmentListFragment();
        // The date reaches the fragment only through its arguments bundle.
        fragment.setArguments(bundle);
        // Added in findView when the container holds no fragment yet.
        transaction.add(R.id.fragment_container, fragment);
        //提交事务
        transaction.commit();
    }

    @Override
    public void startWork() {

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }
}
