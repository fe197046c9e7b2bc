package com.sollatix.redesign.business.doctors;

import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.observers.HttpResObserver;

import java.util.List;

public class DoctorPresenterImpl extends DoctorContract.Presenter{

    private DoctorPresenterImpl(){
    }

    /**
     * The constructor is private, so each call here is the only way to get a new presenter.
     */
    public static DoctorPresenterImpl newInstance(){
        return new DoctorPresenterImpl();
    }

    @Override
    public void getDoctors(int type){
        // The observer gets the view and a code of 9, and it delivers the parsed list to
        // `onRequestResult`.
        RetrofitManger.getDoctors(type, new HttpResObserver<List<DoctorEntity1>>(mView,9) {
            @Override
            public void onRequestResult(List<DoctorEntity1> doctors) {

                // The view may have been detached before the response arrived, so the result is
                // then dropped.
                if (mView != null){
                    mView.onGetDoctors(doctors);
                }
            }
        });
    }
}
