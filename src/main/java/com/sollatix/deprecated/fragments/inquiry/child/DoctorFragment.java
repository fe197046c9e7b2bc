/*
 * Shows doctors in pages: a refresh asks the presenter for page 1 and replaces the list, a
 * load-more asks for the next page and appends it, and tapping a row opens DoctorInfoActivity with
 * that doctor. The load flag, set when a request starts, tells onDoctorResult which of the two to
 * do.
 */
package com.sollatix.deprecated.fragments.inquiry.child;

import android.content.Intent;
import android.view.View;

import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.DoctorInfoActivity;
import com.sollatix.deprecated.fragments.inquiry.adapter.DoctorAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DoctorFragment extends BasePagerFragment {

    private static final String TAG = "DoctorFragment";

    private DoctorAdapter mAdapter;

    private List<DoctorEntity1> doctors = new ArrayList<>();

    /**
     * Refresh resets the page to 1. Load more asks for the next page and increments it only when a
     * result arrives, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * True when the last request was a load-more and false for a refresh; only onDoctorResult
     * reads it.
     */
    private boolean load = false;

    @Override
    public void onbind(View rootView) {
        super.onbind(rootView);

        // The adapter holds the same doctors list instance, so clearing or appending to it and
        // then calling notifyDataSetChanged updates the rows.
        mAdapter = new DoctorAdapter(mContext, doctors);

        mAdapter.setOnRecycleViewItemClickListener(this);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onRefreshStart() {
        pageIndex = 1;
        load = false;
        mPresenter.getDoctors(pageIndex);
    }

    @Override
    protected void onLoadMoreStart() {
        load = true;
        mPresenter.getDoctors(pageIndex + 1);
    }

    @Override
    public void onDoctorResult(List<DoctorEntity1> entities) {
        // A null result is logged and dropped, leaving the list and pageIndex as they were.
        if (entities == null) {
            Logger.e(TAG, "onDoctorResult: entities == null");
            return;
        }
        // With pageIndex 3, a load-more asked for page 4; its result moves pageIndex to 4 and is
        // appended, while a refresh result clears the list first.
        if (load) pageIndex++;
        if (!load) doctors.clear();
        doctors.addAll(entities);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecycleViewItemClick(View view, int position) {
        Intent intent = new Intent(mContext, DoctorInfoActivity.class);
        DoctorEntity1 doctor = doctors.get(position);
        intent.putExtra("doctor", doctor);
        mContext.startActivity(intent);
    }
}
