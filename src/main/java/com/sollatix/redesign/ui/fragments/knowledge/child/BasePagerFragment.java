/*
 * Base for the paged knowledge lists. It builds a RecyclerView whose CommonAdapter shows a
 * CustomBanner as header, and it routes pull-to-refresh and load-more from the frame layout to the
 * abstract onRefreshStart and onLoadMoreStart. Subclasses share its state: the presenter, the
 * action flag, bodyEnties as the adapter's backing list, and headerEnties for the banner. mContext
 * comes from onAttach and the presenter from onCreate. onLoad starts the first refresh, and
 * onStart and onStop drive the banner's autoplay.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.knowledge.CommonAdapter;
import com.sollatix.redesign.ui.fragments.knowledge.banner.CustomBanner;
import com.sollatix.redesign.ui.fragments.knowledge.common.OnRecycleViewItemClickListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.DefaultTransformer;
import com.obdero.extern.FixClashPtrFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerFragment extends AbsFragment implements
        CustomBanner.OnBannerItemListener, IHealthyContract.IHealthyView, OnRecycleViewItemClickListener {


    /**
     * Values of action, which subclasses read to tell a refresh result from a load-more result.
     */
    protected static final int ACTION_NO = 0;
    protected static final int ACTION_REFRESH = 1;
    protected static final int ACTION_LOADMORE = 2;
    protected HealthyPresenterImpl mHealthyImpl;
    protected FixClashPtrFrameLayout mPtrClassicFrameLayout;
    protected int action = ACTION_NO;
    protected CustomBanner mBanner;
    protected RecyclerView mRecyclerView;
    protected ArrayList<HealthyEntity> bodyEnties;
    protected ArrayList<HealthyEntity> headerEnties;
    private CommonAdapter mCommonAdapter;
    private Context mContext;
    private static final String TAG = "BasePagerFragment";

    public BasePagerFragment() {
        // An empty Bundle is set so getArguments returns a bundle even when the creator passes
        // none.
        setArguments(new Bundle());
        // The lists are created once and only changed in place, since the adapter keeps a
        // reference to bodyEnties.
        bodyEnties = new ArrayList<>();
        headerEnties = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reports back through the IHealthyView methods that subclasses implement.
        mHealthyImpl = new HealthyPresenterImpl(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onbind(View rootView) {
        mPtrClassicFrameLayout = (FixClashPtrFrameLayout) rootView.findViewById(R.id
                .ptrClassicFrameLayout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));
        View header_view = View.inflate(mContext, R.layout.header, null);
        mBanner = header_view.findViewById(R.id.banner);
        // RecyclerView layout params are used because the banner becomes the adapter's header row.
        // Its height is a quarter of the screen height, so 1920 gives 480.
        mBanner.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                .MATCH_PARENT, LocalDisplay.getScreenH(mContext) / 4));
        mCommonAdapter = new CommonAdapter(mContext, bodyEnties);
        mCommonAdapter.setHeaderView(mBanner);
        mCommonAdapter.setOnRecycleViewItemClickListener(this);
        mRecyclerView.setAdapter(mCommonAdapter);
        mBanner.setIndicatorGravity(7).setBannerAnimation(DefaultTransformer.class)
                .setBannerStyle(5).setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The path is whatever the banner received, here the image URL strings from
                // CustomBanner.updateData.
                Glide.with(context).load(path).into(imageView);
            }
        });
        mBanner.setOnBannerItemListener(this);


        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                BasePagerFragment.this.onLoadMoreStart();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BasePagerFragment.this.onRefreshStart();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list itself, not the content view passed in, decides from its scroll
                // position whether load-more or refresh may start.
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
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 100 ms later from the frame layout's queue; autoRefresh makes the
                // frame call onRefreshBegin, and so onRefreshStart.
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 100);

    }

    protected abstract void onRefreshStart();

    protected abstract void onLoadMoreStart();

    protected abstract String getChannel();

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay starts only once the banner has entities; onStop stops it unconditionally.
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
    public int getLayoutId() {
        return R.layout.fragment_basepager_layout;
    }


    @Override
    public void unbind() {

    }

    public void refreshComplete() {
        mPtrClassicFrameLayout.refreshComplete();
    }

    public void updateContent(List<HealthyEntity> entiys, boolean clear) {
        if (clear) {
            // When clear is true the list is replaced for a refresh; when false a load-more page
            // is appended, so 10 rows plus 10 gives 20. The whole adapter is then redrawn.
            bodyEnties.clear();
        }

        bodyEnties.addAll(entiys);
        mCommonAdapter.notifyDataSetChanged();
    }

    public HealthyEntity getEntiyByPosition(int position) {
        // The position is a list index with no header offset; out-of-range values are logged and
        // give null, which callers treat as no item.
        if (position >= 0 && position < bodyEnties.size()) {
            return bodyEnties.get(position);
        }
        Logger.e(TAG, "getEntiyByPosition: position = " + position);
        return null;
    }
}
