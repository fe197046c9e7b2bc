/*
 * Shows a server-paged list of sale orders with pull-to-refresh and load-more, filtered by the
 * status each subclass returns from loadStatus. The same list instance is shared with the adapter,
 * and every load, diff and delete mutates it in place before notifying the adapter. Pages are
 * requested by the id of the last order held, with Integer.MAX_VALUE asking for the first page.
 * Becoming visible or resuming either reloads the first page quietly or starts an animated auto
 * refresh. Deleting an order needs confirmation in a dialog, then a server call, and only then
 * removes the row.
 */
package com.sollatix.redesign.ui.order.recorder;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.Order;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.recycleview.LuckyAnimRecycleView;
import com.obdero.extern.network.RequestExceptionHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

public abstract class BaseRecorderFragment extends AbsFragment implements OrderAdapter.onItemOverFlowClickerListener {

    private OrderAdapter orderAdapter;
    /**
     * This list is handed to OrderAdapter, so it must be changed in place and never reassigned.
     */
    private List<Order>  orders       = new ArrayList<>();
    /**
     * Passed to notifyDataChanged after each successful load and reset afterwards. differ sets it
     * whenever it fills an empty list.
     */
    private boolean      anim         = false;//用来区分是否执行动画
    private Boolean      isLoading    = false;
    private final Object loadingLock  = new Object();
    /**
     * Chooses between appending the results and running differ. It is cleared in both the success
     * and the error callbacks.
     */
    private boolean      isLoadMore   = false;
    private View         emptyView;
    private static final String TAG = "BaseRecorderFragment";

    private LuckyAnimRecycleView   recycleView;
    private PtrClassicFrameLayout  mPtrClassicFrameLayout;
    @Override
    public void onbind(View rootView) {
        emptyView = rootView.findViewById(R.id.emptyView);
        mPtrClassicFrameLayout = rootView.findViewById(R.id.ptrClassicFrameLayout);
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(mPtrDefaultHandler2);
        recycleView = rootView.findViewById(R.id.recorderList);
        recycleView.setEmptyView(emptyView);
        recycleView.addItemDecoration(getDefaultDivider());
        recycleView.setLayoutManager(new LinearLayoutManager(mActivity));
        orderAdapter = new OrderAdapter(mActivity,orders);
        recycleView.setAdapter(orderAdapter);
        orderAdapter.setOverFlowClickerListener(this);
    }

    private final PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            // The list is cleared here, so differ will see it as empty and refill it whole.
            anim = orders.size() == 0;
            orders.clear();
            load(Integer.MAX_VALUE);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            isLoadMore = true;
            // The last order's id acts as the paging cursor. An empty list falls back to the first
            // page.
            if(orders.size() > 0){
                Order order = orders.get(orders.size() - 1);
                load(order.getOrderId());
            }else{
                load(Integer.MAX_VALUE);
            }
        }
    };

    @Override
    public void onLoad() {
    }

    @Override
    public void onDeleteOrder(final int position) {
        // Positions outside the list are logged and ignored.
        if(position < 0 || position >= orders.size()){
            Logger.e(TAG, "validate position = " + position);
            return;
        }
        new PromptDialog
                .Builder()
                .setContext(mActivity)
                .setTitleStr(StringUtils.getString(R.string.delete_order))
                .setPromptInfoText(StringUtils.getString(R.string.deleted_no_recover))
                .setPositiveText(StringUtils.getString(R.string.go_on))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        delete(position);
                    }
                })
                .create().show();
    }

    private void delete(final int position) {
        // The Order object is captured, not its index. The callback looks the index up again
        // because a refresh may have changed the list during the request.
        final Order order = orders.get(position);
        RetrofitManger.delSaleOrder(order.getOrderId(), new HttpResObserver<Object>() {
            @Override
            public void onRequestResult(Object result) {
                int index = orders.indexOf(order);
                // An order that is already gone is not removed, but the success toast and the
                // delayed refresh still run.
                if(index >= 0){
                    orders.remove(index);
                    AutoSize.autoConvertDensityOfGlobal(mActivity);
                    orderAdapter.notifyItemRemoved(index);
                }
                showToast(StringUtils.getString(R.string.order_delete_success));
                notifyDataSet();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                return true;
            }
        });
    }


    private void notifyDataSet() {
        // The full refresh waits 800 ms, presumably so the single-row removal is shown first.
        recycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                orderAdapter.notifyDataChanged(false);
            }
        }, 800);
    }

    @Override
    public void onPayOrder(int position) {
        if(position< 0 || position >= orders.size()){
            Logger.e(TAG, "validate position = " + position);
            return;
        }
        Order order = orders.get(position);
    }

    private DividerItemDecoration getDefaultDivider(){
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,DividerItemDecoration.VERTICAL);

        GradientDrawable divider = new GradientDrawable();
        // The divider is 1 px wide, and its height comes from the border padding dimension.
        divider.setSize(1,getResources().getDimensionPixelSize(R.dimen.design_common_padding_border_v));
        divider.setColor(0xfff8f8f8);
        dividerItemDecoration.setDrawable(divider);
        return dividerItemDecoration;
    }

    private void load(int preOrderID){
        RetrofitManger.getSaleOrders(preOrderID,loadStatus(),new HttpResObserver<List<Order>>(){
            @Override
            public void onRequestResult(List<Order> result) {
                // The pull indicator is stopped on both success and error, so it never stays
                // spinning.
                mPtrClassicFrameLayout.refreshComplete();
                if(isLoadMore){
                    orders.addAll(result);
                }else{
                    differ(result);
                }
                isLoadMore = false;
                orderAdapter.notifyDataChanged(anim);
                isLoading = false;
                anim = false;
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                mPtrClassicFrameLayout.refreshComplete();
                isLoadMore = false;
                isLoading = false;
                return true;
            }
        });
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        synchronized (loadingLock){
            // onUIVisible and onResume both mark a load as started and then call refreshLoad.
            isLoading = true;
            refreshLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (loadingLock){
            isLoading = true;
            refreshLoad();
        }
    }

    private void refreshLoad(){
        // A filled list is reloaded without animation, and differ decides whether to replace it.
        // An empty list triggers an auto refresh 10 ms later, which goes through onRefreshBegin.
        // Before onbind has run, the flag is simply cleared.
        if(orders.size() > 0){
            load(Integer.MAX_VALUE);
        }else{
            if(mPtrClassicFrameLayout!=null){
                mPtrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim = true;
                        mPtrClassicFrameLayout.autoRefresh(true);
                    }
                },10);
            }else{
                isLoading = false;
            }
        }
    }

    private void differ(List<Order> diffs){
        if(orders.size() == 0){
            anim = true;
            orders.addAll(diffs);
        }else{
            boolean differ = false;
            // Ids are compared position by position over the shorter list. With current [9,8,7]
            // and new [9,8] nothing differs, so 7 stays. With new [10,9,8] index 0 differs, so the
            // whole list is replaced. Extra new items after a matching prefix are not added.
            for(int i = 0, len = Math.min(diffs.size(),orders.size()); i < len;i++){
                Order main = orders.get(i);
                Order diff = diffs.get(i);
                if(main.getOrderId() != diff.getOrderId()){
                    differ = true;
                    break;
                }
            }
            if(differ){
                orders.clear();
                orders.addAll(diffs);
            }
        }
    }

    @Override
    public int getLayoutId(){
        return R.layout.design_fragment_order_recorder_layout;
    }
    @Override
    public void unbind() {
    }
    /**
     * The returned status is sent with every getSaleOrders request, so each subclass shows one
     * category of orders.
     */
    public abstract int loadStatus();
}
