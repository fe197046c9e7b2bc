/*
 * Fetches inquiry data for one view and pushes each result to it. Doctors come asynchronously from
 * a paged network request. Orders come synchronously from a bundled JSON asset parsed with Gson.
 */
package com.sollatix.demo.contract.inquiry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.entity.OrderEntity;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.JSONUtil;

import java.util.List;

public class IInquiryPresenterImpl implements IInquiryContract.IInquiryPresenter {

    private IInquiryContract.IInquiryView mView;

    public IInquiryPresenterImpl(IInquiryContract.IInquiryView view) {
        this.mView = view;
    }

    @Override
    public void getDoctors(int pageIndex) {
        // The view is also handed to the observer's constructor. The success branch still checks
        // mView for null before delivering.
        RetrofitManger.getDoctors(pageIndex, new HttpObserver<List<DoctorEntity1>>(mView) {
            @Override
            public void onSuccess(List<DoctorEntity1> doctorEntities) {
                if (mView != null) {
                    mView.onDoctorResult(doctorEntities);
                }
            }
        });
    }

    @Override
    public void getOrders() {
        // Orders are read from a bundled JSON asset
        String json = JSONUtil.parseJson(AppContext.mAppContext, "order.json");
        // The anonymous TypeToken subclass keeps the generic List<OrderEntity> type, so Gson
        // builds OrderEntity elements.
        List<OrderEntity> list = new Gson().fromJson(json, new TypeToken<List<OrderEntity>>() {
        }.getType());
        // mView is used without a null check, and onComplete follows the result at once because
        // the read is synchronous.
        mView.onOrderResult(list);
        mView.onComplete();
    }

    @Override
    public void getChats() {

    }
}
