/*
 * Connects an RxJava request stream to a BaseView and an optional progress dialog. onStart reports
 * doStart with the function code and, when enabled, shows a ProgressDialog on the main thread.
 * Each item goes to the abstract onRequestResult. Errors and completion dismiss the dialog and
 * then report doError or doComplete. Errors pass the forced-upgrade check first and then
 * handlerError, and they reach doError only if neither consumed them.
 */
package com.sollatix.redesign.observers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.sollatix.redesign.base.BaseView;
import com.sollatix.redesign.widget.ProgressDialog;
import com.obdero.extern.network.RequestExceptionHandler;

/**
 * Description:
 * <p>
 * 注意响应Code值的handle处理
 */
public abstract class HttpResObserver<T> extends BaseObserver<T> {

    /**
     * Owner of the progress dialog; set only by the constructors that take the show flag.
     */
    private Activity mHostActivity;

    private Dialog progressDialog;

    private boolean showProgress = false;

    private Handler progressHandler;

    private BaseView mBaseView;
    /**
     * Echoed back to the view in every doStart, doError and doComplete call so one view can tell
     * its requests apart.
     */
    private int mFunCode;

    /**
     * @param hostView 接收请求开始、错误、完成回调的视图
     * @param funCode  回调时传回的功能编号
     */
    public HttpResObserver(BaseView hostView, int funCode) {
        mBaseView = hostView;
        mFunCode = funCode;
    }

    public HttpResObserver(Activity activity, boolean show, BaseView hostView, int funCode) {
        this.showProgress = show;
        this.mHostActivity = activity;
        mBaseView = hostView;
        mFunCode = funCode;
    }

    /**
     * No view and no progress: results reach only onRequestResult and any overrides.
     */
    public HttpResObserver() {
    }

    public HttpResObserver(Activity activity, boolean show) {
        this.showProgress = show;
        this.mHostActivity = activity;
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
        onRequestResult(t);
        // The progress dialog is closed after each item, and again on completion.
        onDismiss();
    }

    public abstract void onRequestResult(T t);

    @Override
    protected void onStart() {
        if (mBaseView != null) {
            mBaseView.doStart(mFunCode);
        }
        if (showProgress) {
            // Dialog creation is posted to the main looper because onStart runs on whichever
            // thread subscribes.
            progressHandler = new Handler(Looper.getMainLooper());
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(mHostActivity);
                    progressDialog.show();
                }
            });

        }
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is closed before the upgrade check, so it is gone even when that check ends
        // handling early.
        onDismiss();
        if (APIForceUpdate.checkErrorAPICode(e)) {
            return;
        }
        // handleException converts the raw throwable into a RequestThrowable whose message is what
        // doError receives.
        RequestExceptionHandler.RequestThrowable throwable = RequestExceptionHandler.handleException(e);
        if (!handlerError(throwable)) {
            if (mBaseView != null) {
                mBaseView.doError(mFunCode, throwable.message);
            }
        }
    }

    @Override
    public void onComplete() {
        onDismiss();
        if (mBaseView != null) {
            mBaseView.doComplete(mFunCode);
        }
    }


    /**
     * 处理具体的错误异常，
     * 返回 true 表示已自行处理，
     * 否则交给 BaseView 的 doError 处理
     *
     * @param ex
     * @return
     */
    public boolean handlerError(RequestExceptionHandler.RequestThrowable ex) {

        // By default nothing is consumed, so every error that passes the upgrade check reaches
        // doError.
        return false;
    }

    private void onDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
