/*
 * Shows a pull-to-refresh list of HealthyEntity items fetched from the server, with one title per
 * row, and opens an item's detail screen on tap. onLoad starts an automatic refresh. The refresh
 * handler clears the shared list bodyEnties and redraws it, then loadData requests one page of up
 * to 100 rows and appends the result before closing the refresh spinner. Loading more is turned
 * off, so each refresh rebuilds the whole list from that single request. getChannel supplies the
 * subTypeId request value and is protected so a subclass can pick another section.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.recycleview.LuckyAnimRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康手册
 */
public class HealthyBookFragment extends AbsFragment {

    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    private LuckyAnimRecycleView luckyDataListView;
    private HealthyBookAdapter healthyBookAdapter;
    /**
     * Backing list shared by the adapter and the click handler. Only onRefreshBegin clears it, and
     * only loadData's result callback fills it.
     */
    protected ArrayList<HealthyEntity> bodyEnties = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_healthybook_layout;
    }

    @Override
    public void onbind(View variableView) {
        mPtrClassicFrameLayout = variableView.findViewById(R.id.ptrClassicFrameLayout);
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        // mPtrDefaultHandler2 is a field initializer, so it already exists here even though it is
        // declared further down.
        mPtrClassicFrameLayout.setPtrHandler(mPtrDefaultHandler2);
        luckyDataListView = variableView.findViewById(R.id.luckyDataListView);
        luckyDataListView.setLayoutManager(new LinearLayoutManager(getContext()));
        healthyBookAdapter = new HealthyBookAdapter(getContext(),bodyEnties);
        luckyDataListView.setAdapter(healthyBookAdapter);

        luckyDataListView.setOnItemClickListener((parent, view, position) -> {
            // The click position indexes bodyEnties directly. This works because the adapter
            // renders that same list in the same order.
            HealthyEntity entity = bodyEnties.get(position);
            UIHelper.startInfoActivity(getContext(),entity);
        });
    }

    @Override
    public void unbind() {

    }

    private static class HealthyBookAdapter extends LuckyRecyleAdapter<HealthyEntity,LuckyViewHolder>{

        public HealthyBookAdapter(Context context, List<HealthyEntity> datas) {
            super(context, datas);
        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.fragment_konwleage_home_item_layout;
        }

        @Override
        public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
            return new LuckyViewHolder(itemView);
        }

        @Override
        public void convertBindViewHolder(LuckyViewHolder holder, int position) {
            // Each row shows only the entity's kbTitle; no other field is bound.
            holder.setText(R.id.item_title, mDatas.get(position).getKbTitle());
        }
    }



    @Override
    public void onLoad() {
        // Defers autoRefresh by 10 ms through the view's message queue instead of calling it
        // inline. autoRefresh then fires onRefreshBegin, which does the actual load.
        mPtrClassicFrameLayout.postDelayed(()->mPtrClassicFrameLayout.autoRefresh(true),10);
    }

    private final PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {

        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Clearing and notifying before the request leaves the list empty while it runs, so
            // results are never stacked onto a previous load.
            bodyEnties.clear();
            healthyBookAdapter.notifyDataChanged();
            loadData();
        }

        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            // Returning false keeps the footer load-more from ever starting, which is why
            // onLoadMoreBegin is empty.
            return false;
        }
    };

    private void loadData(){
        String channel = getChannel();
        HashMap<String, String> map = getBaseMap(channel);
        // Page 1 with 100 rows is the only page ever requested, so at most 100 items are shown.
        map.put("page","1");
        map.put("rows","100");
        map.put("isSlideShow","0");
        RetrofitManger.getContentData(map, new HttpResObserver<List<HealthyEntity>>() {
            @Override
            public void onRequestResult(List<HealthyEntity> list) {
                bodyEnties.addAll(list);
                healthyBookAdapter.notifyDataChanged();
                mPtrClassicFrameLayout.refreshComplete();
            }
        });

    }

    private HashMap<String, String> getBaseMap(String channel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src","2");
        map.put("sort","top_order");
        map.put("order","asc");
        map.put("kbTypeId","1");
        // This is the only value that differs per subclass; every other key is the same for all
        // channels.
        map.put("subTypeId",channel);
        map.put("beanStyleName","true");
        return map;
    }

    /**
     * 这是后台的参数 划分区间
     *
     * @return 数字参数
     */
    protected String getChannel(){
        return "5";
    }

}
