/*
 * Lists report types for the user to pick before choosing report dates. loadReportTypeData builds
 * one row per category-1 goods item whose name contains a fixed phrase. If nothing matches, it
 * falls back to five default rows and reports the miss. fetchVoucherData then fetches the user's
 * vouchers and swaps each one into the row with the same goods name id. Tapping a row opens
 * SelectReportDateFragment with that row's days and its first voucher id, or 0 when it has none.
 */
package com.sollatix.redesign.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class AnalysisReportTypeSelectFragment extends AbsFragment {
    public static final String TAG = "AnalysisReportTypeSelectFragment";

    private RecyclerView mReportTypeList;
    private ReportTypeListAdapter mAdapter;
    /**
     * Created on the first tap and reused for later ones, with fresh arguments each time.
     */
    private SelectReportDateFragment mNextFragment;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_analysis_report_type_select;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onbind(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mReportTypeList = rootView.findViewById(R.id.report_type_list) ;
        mReportTypeList.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ReportTypeListAdapter(R.layout.layout_report_type_list_item,new ArrayList<>()) ;
        mReportTypeList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row is either a placeholder built from goods or a server voucher that setData
                // put in its place.
                VoucherEntity goodsEntity = (VoucherEntity) adapter.getData().get(position);
                List<VoucherEntity.Detail> detailList = goodsEntity.getDetail();
                if(detailList!=null&&!detailList.isEmpty()){
                    VoucherEntity.Detail detail = detailList.get(0) ;
                    // Only the first voucher's id is passed; any others in the detail list are
                    // ignored.
                    next(goodsEntity.getGoodsNameDay(),detail.getVoucherId());
                }else{
                    Logger.v(TAG,"没有报告券，会继续走下去，一直到提交报告的时候，要求用户购买报告券");
                    // The row has no voucher, so voucher id 0 is passed and the flow still goes on
                    // to date selection.
                    next(goodsEntity.getGoodsNameDay(),0);
                }
            }
        });
        loadReportTypeData();
    }

    private void initReportType() {
        List<VoucherEntity> voucherList = new ArrayList<>();
        // Fallback rows with ids 1 to 5, which setData matches by goods name id.
        for (int i = 1; i <= 5; i++) {
            VoucherEntity goodsEntity = new VoucherEntity() ;
            goodsEntity.setGoodsNameId(i);
            goodsEntity.setGoodsNameDay(goodsEntity.getDefaultDays());
            goodsEntity.setDetail(new ArrayList<>());
            voucherList.add(goodsEntity);
        }
        mAdapter.setNewData(voucherList);
    }

    private void loadReportTypeData() {
        RetrofitManger.loadGoods(new HttpResObserver<List<GoodsEntity>>() {
            @Override
            public void onRequestResult(List<GoodsEntity> result) {
                List<VoucherEntity> goodsEntityList = new ArrayList<>();
                for (GoodsEntity goodsEntity : result) {
                    String goodsName = goodsEntity.getName();
                    // Keeps only category 1 goods whose name is non-empty and contains the phrase.
                    // Each match becomes a row with default days and an empty detail list, so it
                    // can be tapped before any vouchers arrive.
                    if(goodsEntity.getCategoryId()==1&&!TextUtils.isEmpty(goodsName)&&goodsName.contains("心脏检查")){
                        VoucherEntity goodsEntity2 = new VoucherEntity() ;
                        goodsEntity2.setGoodsNameId(goodsEntity.getGoodNameId());
                        goodsEntity2.setGoodsNameDay(goodsEntity2.getDefaultDays());
                        goodsEntity2.setDetail(new ArrayList<>());
                        goodsEntityList.add(goodsEntity2);
                    }
                }
                // With no match, the five default rows keep the screen usable, and the full server
                // list is reported for diagnosis.
                if(goodsEntityList.isEmpty()){
                    initReportType();
                    recordError(goodsEntityList, result);
                }else{
                    mAdapter.setNewData(goodsEntityList);
                }
                // Runs in both branches; the adapter is never empty at this point, so
                // fetchVoucherData goes straight to the voucher request instead of calling back
                // into this method.
                fetchVoucherData();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                return true;
            }
        });
    }

    /**
     * Joins each goods item's toString with "---", logs the text, and sends it to Bugly as a
     * caught exception prefixed with the account info, so it is reported without a crash.
     */
    private void recordError(List<VoucherEntity> voucherList, List<GoodsEntity> result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("result数据如下:");
        if(result.size()>0){
            for (GoodsEntity goodsEntity : result) {
                stringBuilder.append(goodsEntity);
                stringBuilder.append("---");
            }
        }
        Logger.e(TAG, "voucherList.size=" + voucherList.size() +" ,result.size="+result.size() +" ,"+stringBuilder.toString());
        Throwable throwable = new Throwable(BLEProcessHelper.getAccountInfo()+"voucherList.size=" + voucherList.size() +" ,result.size="+result.size() +" ,"+stringBuilder.toString());
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public void unbind() {

    }

    @Override
    public void onMoreWork() {
        // Refreshes only the vouchers; if the rows never loaded, fetchVoucherData loads them
        // first.
        fetchVoucherData();
    }

    private void fetchVoucherData(){
        //获取用户报告券数据
        if(mAdapter.getData().isEmpty()){
            loadReportTypeData();
        }else{
            RetrofitManger.loadVouchers(new HttpResObserver<List<VoucherEntity>>() {
                @Override
                public void onRequestResult(List<VoucherEntity> result) {
                    // A null or empty voucher list leaves the rows unchanged.
                    if(result!=null&&!result.isEmpty()){
                        for (VoucherEntity goodsEntity : result) {
                            setData(goodsEntity);
                        }
                        // A single notify after all replacements, since setData edits the
                        // adapter's list without notifying.
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                    Logger.e(TAG, "获取报告券失败:", throwable);
                    showToast(throwable.message);
                    return true;
                }
            });
        }
    }

    private void setData(VoucherEntity goodsEntity) {
        int id = goodsEntity.getGoodsNameId() ;
        // Ids 1 to 5 replace the row with the same goods name id. Other ids, or ids with no
        // matching row, are dropped.
        if(id>0&&id<6){
            List<VoucherEntity> data = mAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                // Worked example: with two vouchers of id 3, the second replaces the first, so the
                // last one in the server list wins.
                if (data.get(i).getGoodsNameId() == id) {
                    data.set(i, goodsEntity);
                    break;
                }
            }
        }
    }

    private void next(int days,long voucherId) {
        if(mNextFragment==null){
            mNextFragment = new SelectReportDateFragment() ;
        }
        // A new Bundle on each call gives the reused fragment the latest row's days and voucher
        // id.
        Bundle arg = new Bundle() ;
        arg.putInt("days",days);
        arg.putLong("voucher_id",voucherId);
        mNextFragment.setArguments(arg);
        startToFragment(mActivity,R.id.fragment_container,mNextFragment);
    }
}
