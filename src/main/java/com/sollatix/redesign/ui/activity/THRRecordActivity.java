/*
 * Shows a pull-to-refresh list of THRRecorder entries. startWork binds THRAdapter to the recorders
 * list and posts an automatic refresh. The refresh handler clears recorders and calls load with
 * the current time, while load-more calls load only when the list is empty. Rows are inflated from
 * design_thr_record_item and wrapped in THRViewHolder.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.THRRecorder;
import com.obdero.custom.recycleview.LuckyAnimRecycleView;
import com.obdero.custom.recycleview.LuckyItemToucListener;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class THRRecordActivity extends BaseActivity {

    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private LuckyAnimRecycleView luckyDataListView;
    private THRAdapter mAdapter;

    private List<THRRecorder> recorders = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_historysymptoms_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.history_record));
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(mPtrDefaultHandler2);

        luckyDataListView = (LuckyAnimRecycleView) findViewById(R.id.luckyDataListView);
    }

    @Override
    public void startWork() {
        luckyDataListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new THRAdapter(this, recorders);
        luckyDataListView.setAdapter(mAdapter);
        luckyDataListView.setOnItemClickListener(new LuckyItemToucListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View childView, int position) {

            }
        });

        // Posting delays the automatic refresh by 10 ms, so it runs after startWork has attached
        // the adapter and findView has set the handler.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 10);
    }

    /**
     * Takes a millisecond timestamp; both handler callbacks pass System.currentTimeMillis().
     */
    private void load(final long time) {
    }

    private final PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Clearing first means each refresh starts from an empty list before load runs.
            recorders.clear();
            load(System.currentTimeMillis());
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            // Load-more requests data only when nothing is loaded yet; with entries present it
            // does nothing.
            if (recorders.size() <= 0) {
                load(System.currentTimeMillis());
            }
        }
    };

    /**
     * Adapter over THRRecorder items: the base class receives the context and list, and this
     * subclass supplies the row layout and holder type.
     */
    private static final class THRAdapter extends LuckyRecyleAdapter<THRRecorder, THRAdapter.THRViewHolder> {

        THRAdapter(Context _Context, List<THRRecorder> _DataList) {
            super(_Context, _DataList);
        }

        @Override
        public THRViewHolder convertCreateViewHolder(View ItemView, int _ViewType) {
            return new THRViewHolder(ItemView);
        }

        @Override
        public void convertBindViewHolder(THRViewHolder _Holder, int _Position) {


        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.design_thr_record_item;
        }

        class THRViewHolder extends LuckyViewHolder {

            public THRViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
