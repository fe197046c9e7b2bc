/*
 * Looks up the most recent unfinished ECG segment for a logged-in user's bound device in the local
 * database and delivers it to the transfer view. One RxJava chain drops a null user, runs the
 * query on the IO scheduler and switches to the main thread before calling the view. At most one
 * segment is emitted, and every outcome ends in either onError or onComplete on the view, so the
 * view can tell "nothing found" (completion without a segment) apart from a result.
 */
package com.sollatix.demo.contract.report;

import com.sollatix.demo.R;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TransferPresenterImpl implements ITransferContract.ITransferPresenter {

    private ITransferContract.ITransferView mView;
    /**
     * Shared database manager obtained once in the constructor and queried on the IO thread.
     */
    private LocalECGSegmentDataSQLManger segmentManger;

    public TransferPresenterImpl(ITransferContract.ITransferView iView) {
        this.mView = iView;
        segmentManger=LocalECGSegmentDataSQLManger.getInstance();
    }

    @Override
    public void loadLastUnFinishedDownloadData(User loginUser) {
        // A null user is filtered out, which leaves an empty stream, so the view then gets only
        // onComplete.
        Observable
                .just(loginUser)
                .filter(new Predicate<User>() {
                    @Override
                    public boolean test(User loginUser) throws Exception {
                        return loginUser != null;
                    }
                })
                .flatMap(new Function<User, Observable<ECGSegmentData>>() {
                    @Override
                    public Observable<ECGSegmentData> apply(User user) throws Exception {
                        String userid = String.valueOf(user.getUserId());
                        BleDevice bleDevice=user.getBleDevice();
                        // A user with no bound device has no serial to match, so nothing is
                        // emitted instead of querying with a null argument.
                        if(bleDevice==null) {
                            return Observable.empty();
                        }
                        String deviceSn = bleDevice.getSn();
                        // Matches rows for this user and device whose segment_status is 0, the
                        // value this lookup treats as unfinished.
                        String where = "user_id=? and device_sn=? and segment_status=?";
                        String[] args = {String.valueOf(userid), deviceSn, String.valueOf(0)};
                        // Ordering by _id descending with limit "0,1" returns at most one row, the
                        // most recently inserted match.
                        List<ECGSegmentData> list = segmentManger.query(where, args, "_id desc", "0,1");

                        if (list.size() > 0) {
                            return Observable.just(list.get(0));
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ECGSegmentData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ECGSegmentData segmentData) {
                        // The null checks let a cleared view skip the callbacks, although the
                        // subscription itself is not disposed here.
                        if (mView != null) {
                            mView.onloadLastUnFinishedDownloadData(segmentData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            // The error text is a localized prefix followed by the exception
                            // message, for example a failed query's message appended after the
                            // load-error string.
                            mView.onError(StringUtils.getString(R.string.load_error) + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mView != null) {
                            mView.onComplete();
                        }
                    }
                });
    }
}
