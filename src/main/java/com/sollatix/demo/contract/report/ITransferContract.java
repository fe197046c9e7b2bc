/*
 * Declares the transfer contract: given a user, the presenter looks up an unfinished downloaded
 * ECG segment and hands it to the view.
 */
package com.sollatix.demo.contract.report;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;

public interface ITransferContract {

    public interface ITransferPresenter {
         void loadLastUnFinishedDownloadData(User user);
    }

    public interface ITransferView extends IView {
         void onloadLastUnFinishedDownloadData(ECGSegmentData segmentData);
    }
}
