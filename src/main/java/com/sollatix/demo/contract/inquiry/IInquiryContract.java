/*
 * Declares the inquiry view and presenter pair; in the shown implementation getOrders answers
 * through onOrderResult and getDoctors through onDoctorResult.
 */
package com.sollatix.demo.contract.inquiry;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.entity.OrderEntity;

import java.util.List;

public interface IInquiryContract {

    interface IInquiryView extends IView{
        void onOrderResult(List<OrderEntity> orders);

        void onDoctorResult(List<DoctorEntity1> doctorBeans);

        void onChatResult();
    }

    interface IInquiryPresenter{
        void getOrders();

        void getDoctors(int pageIndex);

        void getChats();
    }
}
