/*
 * Pairs a view that receives the doctor list with a presenter that requests doctors by an integer
 * type. The presenter is bound to its view through `BasePresenter`.
 */
package com.sollatix.redesign.business.doctors;

import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.redesign.base.BasePresenter;
import com.sollatix.redesign.base.BaseView;

import java.util.List;

/**
 * @Desection Describe: 获取医生团队的契约类
 */

public interface DoctorContract {

    interface View extends BaseView{

        void onGetDoctors(List<DoctorEntity1> doctors);
    }

    abstract class Presenter extends BasePresenter<DoctorContract.View>{

        public abstract void getDoctors(int type);
    }
}
