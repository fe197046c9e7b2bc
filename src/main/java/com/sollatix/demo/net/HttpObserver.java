/*
 * Adapts BaseObserver for network calls. Each onNext value is forwarded to the abstract onSuccess,
 * and termination is reported to an optional IView. Errors pass through three handlers in order:
 * APIForceUpdate.checkErrorAPICode, then the subclass's onException, then the message from
 * RequestExceptionHandler shown by the view. Handling stops at the first that claims the error.
 * Both terminal callbacks dispose the observer before anything else runs.
 */
package com.sollatix.demo.net;

import com.sollatix.demo.contract.IView;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.APIForceUpdate;
import com.sollatix.redesign.observers.BaseObserver;
import com.obdero.extern.network.RequestExceptionHandler;

import java.io.File;

/**
 * @Description: 自定义的RxJava Observer订阅者，内置一些回调方法，轻量级接口封装
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class HttpObserver<T> extends BaseObserver<T> {
    private static final String TAG = "HttpObserver";
    // Null for the no-argument and file constructors, so the view callbacks are skipped for those.
    private IView mView;
    // Set only by the file constructor; deleteTempFile passes it to FileUtils.deleteFile.
    private File tempFile;

    public HttpObserver(IView view) {
        mView = view;
    }

    public HttpObserver(){}

    public HttpObserver(File file){
        this.tempFile=file;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
        // 直接回调成功
        onSuccess(t);
    }

    @Override
    public final void onError(Throwable e) {
        Logger.e(TAG, "onError: " + e.getMessage());
        if (!isDisposed())
            dispose();
        if(APIForceUpdate.checkErrorAPICode(e)){
            return;
        }
        if (onException(e)) {
            return;
        }
        RequestExceptionHandler.RequestThrowable throwable = RequestExceptionHandler.handleException(e);
        if (mView != null) {
            mView.onError(throwable.message);
        }

    }

    @Override
    public void onComplete() {
        if (!isDisposed())
            dispose();
        if (mView != null) {
            mView.onComplete();
        }
        // Runs after the view's onComplete; the default implementation does nothing.
        onCompleted();
    }

    public abstract void onSuccess(T bean);

    public void onCompleted(){

    }

    /** 删除临时文件 */
    public void deleteTempFile() {
        FileUtils.deleteFile(tempFile);
    }

    /**
     * 优先由子类自行处理异常，返回 true 表示已处理，不再走默认的错误提示
     */
    public boolean onException(Throwable t) {
        return false;
    }
}
