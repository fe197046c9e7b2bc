/*
 * Builds a pull-to-refresh list page: a RecyclerView whose first row is an image banner, fed by a
 * HealthyPresenterImpl that onCreate creates with this fragment as its view. onbind wires up the
 * layout, adapter, banner and refresh handler. onLoad then starts an automatic refresh, and the
 * pull gestures call the abstract onRefreshStart and onLoadMoreStart. Subclasses answer presenter
 * callbacks through updateContent and refreshComplete. Banner auto-play follows onStart and
 * onStop.
 */
package com.sollatix.deprecated.fragments.heart.child;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.healthy.HealthyPresenterImpl;
import com.sollatix.demo.contract.healthy.IHealthyContract;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.ui.RecycleViewDivider;
import com.sollatix.demo.utils.LocalDisplay;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.fragments.common.OnRecycleViewItemClickListener;
import com.sollatix.deprecated.fragments.heart.CommonAdapter;
import com.sollatix.deprecated.fragments.heart.banner.CustomBanner;
import com.sollatix.redesign.base.AbsFragment;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.DefaultTransformer;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BasePagerFragment extends AbsFragment implements CustomBanner.OnBannerItemListener,
        IHealthyContract.IHealthyView, OnRecycleViewItemClickListener {

    /**
     * Records which request is in flight; subclasses set it before calling the presenter, so the
     * content callback knows whether to replace or append.
     */
    protected static final int ACTION_NO = 0;
    protected static final int ACTION_REFRESH = 1;
    protected static final int ACTION_LOADMORE = 2;
    protected int action = ACTION_NO;

    private static final String TAG = "BasePagerFragment";

    protected HealthyPresenterImpl mHealthyImpl;

    private Context mContext;

    protected CustomBanner mBanner;
    private CommonAdapter mCommonAdapter;
    protected FixClashPtrFrameLayout mPtrClassicFrameLayout;
    protected RecyclerView mRecyclerView;

    /**
     * CommonAdapter reads this same list, so it is changed in place, and updateContent notifies
     * the adapter.
     */
    protected ArrayList<HealthyEntity> bodyEnties = new ArrayList<>();
    protected ArrayList<HealthyEntity> headerEnties = new ArrayList<>();

    public BasePagerFragment() {
        super();
        // Gives each instance an empty arguments Bundle, so getArguments() returns a Bundle rather
        // than null.
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHealthyImpl = new HealthyPresenterImpl(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for inflating and sizing views in onbind, which therefore has to run after attach.
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_basepager_layout;
    }

    @Override
    public void onbind(View root) {
        mPtrClassicFrameLayout = (FixClashPtrFrameLayout) root.findViewById(R.id.ptrClassicFrameLayout);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));

        View banner_layout = View.inflate(mContext, R.layout.header, null);
        mBanner = (CustomBanner) banner_layout.findViewById(R.id.banner);
        // The banner is a quarter of the screen height; for example, a screen height of 1920 gives
        // 480.
        mBanner.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, LocalDisplay
                .getScreenH(mContext) / 4));

        mCommonAdapter = new CommonAdapter(mContext, bodyEnties);
        // The banner view itself, not its inflated parent layout, becomes the adapter's header at
        // row 0.
        mCommonAdapter.setHeaderView(mBanner);
        mCommonAdapter.setOnRecycleViewItemClickListener(this);
        mRecyclerView.setAdapter(mCommonAdapter);

        // Images are fetched with Glide from the path updateData passed, which is the entity's
        // logo address.
        mBanner.setIndicatorGravity(7).setBannerAnimation(DefaultTransformer.class)
                .setBannerStyle(5).setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        Glide.with(context).load(path).into(imageView);
                    }
                });

        mBanner.setOnBannerItemListener(this);

        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onLoadMoreStart();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefreshStart();
            }

            // Both checks test the RecyclerView rather than the content view the layout passes, so
            // the list's scroll position decides whether a pull can start.
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mRecyclerView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mRecyclerView, header);
            }

        });
    }

    @Override
    public void onLoad() {
        // Posted on the layout with a 100 ms delay rather than called at once; autoRefresh goes
        // through the handler's onRefreshBegin, so the first load runs as an ordinary refresh.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play starts only when the banner already holds entries from an earlier load.
        if (mBanner.canStart()) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    public void unbind() {

    }

    protected abstract void onRefreshStart();

    protected abstract void onLoadMoreStart();

    protected abstract String getChannel();

    public void refreshComplete() {
        mPtrClassicFrameLayout.refreshComplete();
    }

    /**
     * With refresh true the list is replaced, otherwise appended; for example, 10 rows plus a
     * load-more of 10 gives 20.
     */
    public void updateContent(List<HealthyEntity> entiys, boolean refresh) {
        if (refresh) {
            bodyEnties.clear();
        }
        bodyEnties.addAll(entiys);
        mCommonAdapter.notifyDataSetChanged();

    }

    /**
     * Positions come from CommonAdapter's tag, already shifted past the header; out-of-range
     * values are logged and return null.
     */
    public HealthyEntity getEntiyByPosition(int position) {
        if (position >= 0 && position < bodyEnties.size()) {
            return bodyEnties.get(position);
        }
        Logger.e(TAG, "getEntiyByPosition: position = " + position);
        return null;
    }
}
