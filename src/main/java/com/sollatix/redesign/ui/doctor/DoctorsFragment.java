/*
 * Shows a paged, pull-to-refresh list of doctors. The pull handler calls onRefreshStart or
 * onLoadMoreStart, which set isLoadMore and ask the presenter for a page. The presenter answers
 * through onGetDoctors, which replaces or extends the shared doctors list, and through doComplete
 * or doError, which end the pull animation. onLoad needs the views that onbind looked up, because
 * it sets the adapter on the recycler view and starts the first refresh. Tapping a row opens the
 * doctor info screen with that row's entity.
 */
package com.sollatix.redesign.ui.doctor;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.deprecated.DoctorInfoActivity;
import com.sollatix.redesign.ui.adapter.doctor.DoctorsAdapter;
import com.obdero.custom.recycleview.LuckyItemToucListener;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

public class DoctorsFragment extends BaseDoctorFragment implements LuckyItemToucListener.OnItemClickListener, DoctorsAdapter.CommunicateCallback {

    private FixClashPtrFrameLayout mPtrClassicFrameLayout;
    private LuckyRecycleView luckyRecycleView;
    private DoctorsAdapter doctorsAdapter;
    /**
     * The same list is handed to the adapter in onLoad and is only changed in place, never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<DoctorEntity1> doctors = new ArrayList<>();
    /**
     * Page numbers start at 1. Refresh resets to 1, and a load-more's page moves it on when it arrives.
     */
    private int pagerIndex = 1;
    /**
     * Set by the two start methods and read by onGetDoctors to choose between clearing the list
     * and appending to it.
     */
    private boolean isLoadMore = false;

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_ptrlist_layout;
    }

    @Override
    public void onbind(View rootView) {
        luckyRecycleView = rootView.findViewById(R.id.mListRecycleView);
        luckyRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        luckyRecycleView.setOnItemClickListener(this);
        mPtrClassicFrameLayout = rootView.findViewById(R.id.ptrClassicFrameLayout);
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onLoadMoreStart();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes the recycler view instead of the content view the frame supplies, so the
                // check is made on the list itself; the refresh check below does the same.
                return super.checkCanDoLoadMore(frame, luckyRecycleView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, luckyRecycleView, header);
            }


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefreshStart();
            }
        });
    }

    @Override
    public void unbind() {

    }

    private void onRefreshStart() {
        pagerIndex = 1;
        isLoadMore = false;
        // Page 1 with isLoadMore false makes onGetDoctors clear the old rows before adding the new
        // ones.
        mPresenter.getDoctors(pagerIndex);

    }

    private void onLoadMoreStart() {
        // Asks for the next page; the index moves on only when that page arrives.
        isLoadMore = true;
        mPresenter.getDoctors(pagerIndex + 1);

    }

    @Override
    public void onLoad() {
        doctorsAdapter = new DoctorsAdapter(getContext(), doctors,this);
        luckyRecycleView.setAdapter(doctorsAdapter);
        // After a 50 ms delay, autoRefresh starts a refresh as if the user had pulled, which leads
        // to onRefreshStart, so the first page loads by the same path as a manual refresh.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 50);
    }

    @Override
    public void onItemClick(RecyclerView rv, View view, int position) {
        Intent intent = new Intent(mActivity, DoctorInfoActivity.class);                //跳转到医生信息界面
        // position indexes doctors directly, which matches the rows because the adapter was built
        // on this same list.
        intent.putExtra("doctor",doctors.get(position));
        startActivity(intent);
    }

    @Override
    public void onChatDoctor(int position) {

    }

    @Override
    public void onCallDoctor(int position) {
        // Out-of-range positions are ignored; for a valid row, calling is not offered and only a
        // toast is shown.
        if(position>=0&&position<doctors.size()){
            showToast(getString(R.string.function_forbiden));
        }
    }

    @Override
    public void onGetDoctors(List<DoctorEntity1> doctorEntity1s) {
        // A null page leaves the list, the page index and the adapter as they are.
        if(doctorEntity1s!=null){
            if(!isLoadMore){
                doctors.clear();
            } else {
                // Worked example: after a refresh pagerIndex is 1; a load-more asks for page 2,
                // and when it arrives pagerIndex becomes 2, so the next load-more asks for page 3.
                // A load-more that fails leaves the index at 1.
                pagerIndex++;
            }
            doctors.addAll(doctorEntity1s);
            // Reapplies AutoSize's global density conversion for the activity before the rows are
            // rebound.
            AutoSize.autoConvertDensityOfGlobal(getActivity());
            doctorsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doStart(int funCode) {

    }

    @Override
    public void doComplete(int funCode) {
        // Ends the header or footer animation, whichever one is running.
        mPtrClassicFrameLayout.refreshComplete();
    }

    @Override
    public void doError(int funCode, CharSequence errorMsg) {
        mPtrClassicFrameLayout.refreshComplete();
        showToast(errorMsg);
    }
}
