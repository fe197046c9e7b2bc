/*
 * Provides the shared pull-to-refresh list screen for the inquiry pages: onbind wires a pull frame
 * and a vertical RecyclerView, and the frame's handler turns a pull down into onRefreshStart and a
 * pull up into onLoadMoreStart. Subclasses implement those two methods by asking mPresenter for
 * data. The presenter answers through the view callbacks, where onComplete closes the pull header
 * or footer and resets action, and subclasses override only the result callback they need. onLoad
 * starts the first fetch with an automatic refresh. mContext is set in onAttach, so onAttach must
 * have run before onbind builds the list with it.
 */
package com.sollatix.deprecated.fragments.inquiry.child;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.contract.inquiry.IInquiryContract;
import com.sollatix.demo.contract.inquiry.IInquiryPresenterImpl;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.entity.OrderEntity;
import com.sollatix.demo.ui.RecycleViewDivider;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.knowledge.common.OnRecycleViewItemClickListener;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

@Deprecated
public abstract class BasePagerFragment extends AbsFragment implements OnRecycleViewItemClickListener, IInquiryContract.IInquiryView {

    /**
     * action records which pull is in progress: the handler sets ACTION_REFRESH or
     * ACTION_LOADMORE, and onComplete sets it back to ACTION_NO.
     */
    protected static final int ACTION_NO = 0;
    protected static final int ACTION_REFRESH = 1;
    protected static final int ACTION_LOADMORE = 2;
    protected Context mContext;

    protected FixClashPtrFrameLayout mPtrClassicFrameLayout;
    protected RecyclerView mRecyclerView;

    protected IInquiryPresenterImpl mPresenter;

    public BasePagerFragment() {
        // An empty Bundle is set at construction, so getArguments returns a bundle that callers
        // can fill before the fragment is attached.
        Bundle bundle = new Bundle();
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance with this fragment as its view, so
        // every later pull goes through the same presenter.
        mPresenter = new IInquiryPresenterImpl(this);
    }

    protected int action = ACTION_NO;

    @Override
    public void onbind(View rootView) {
        mPtrClassicFrameLayout = (FixClashPtrFrameLayout) rootView.findViewById(R.id.ptrClassicFrameLayout);

        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                action = ACTION_LOADMORE;
                onLoadMoreStart();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                action = ACTION_REFRESH;
                onRefreshStart();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list, not the frame's content view, is checked for whether it can still
                // scroll, so load-more starts only when the RecyclerView has reached its end.
                return super.checkCanDoLoadMore(frame, mRecyclerView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mRecyclerView, header);
            }
        });

        // mRecyclerView is assigned after the handler is installed; the handler reads the field
        // only when a pull is checked, by which time it is set.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));

    }

    protected abstract void onLoadMoreStart();

    protected abstract void onRefreshStart();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_basepager_layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onLoad() {
        // The refresh is posted to run 100 ms later rather than at once, and autoRefresh(true)
        // shows the header and, through the handler set in onbind, calls onRefreshStart.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    public void onError(String message) {
        ToastUtils.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
        // action goes back to ACTION_NO whether the finished pull was a refresh or a load-more,
        // and refreshComplete closes whichever header or footer is open.
        action = ACTION_NO;
        mPtrClassicFrameLayout.refreshComplete();
    }

    @Override
    public void onDoctorResult(List<DoctorEntity1> entities) {

    }

    @Override
    public void onChatResult() {

    }

    @Override
    public void onOrderResult(List<OrderEntity> entities) {

    }

    @Override
    public void unbind() {

    }
}
