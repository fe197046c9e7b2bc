/*
 * Binds doctor screens to the doctor presenter contract: each fragment takes its presenter from
 * DoctorPresenterImpl.newInstance() and serves as its own view.
 */
package com.sollatix.redesign.ui.doctor;

import com.sollatix.redesign.base.BaseContractFragment;
import com.sollatix.redesign.business.doctors.DoctorContract;
import com.sollatix.redesign.business.doctors.DoctorPresenterImpl;

public abstract class BaseDoctorFragment extends BaseContractFragment<DoctorContract.Presenter,DoctorContract.View> implements DoctorContract.View {
    @Override
    public DoctorContract.Presenter newPInstance() {
        return DoctorPresenterImpl.newInstance();
    }

    @Override
    public DoctorContract.View newVInstance() {
        return this;
    }

}
