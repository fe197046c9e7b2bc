/*
 * RxJava transformer that writes each downloaded ResponseBody into a fixed target file. It emits
 * that file on success or an ApiException with FILE_SAVE_FAIL on failure. Copying and subscription
 * run on the I/O scheduler, and results are delivered on the Android main thread.
 */
package com.obdero.extern.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class DownloadTransformer implements ObservableTransformer<ResponseBody, File> {

    /**
     * Every body passing through one transformer is written to this same file, so each later
     * response overwrites the previous contents.
     */
    private File mFile;

    public DownloadTransformer(File file) {
        mFile = file;
    }

    @Override
    public ObservableSource<File> apply(Observable<ResponseBody> upstream) {
        // flatMap turns each body into an inner source that, on subscription, copies it and then
        // signals exactly once: onNext plus onComplete, or onError.
        return upstream.flatMap(new Function<ResponseBody, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final ResponseBody body) throws Exception {
                return new ObservableSource<File>() {
                    @Override
                    public void subscribe(Observer<? super File> observer) {
                        // Set only after the full copy and flush; any exception in the copy leaves
                        // it false.
                        boolean success = false;
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            // 4096-byte buffer; only the bytes actually read are written, so a
                            // final partial chunk of, say, 1000 bytes writes 1000, not 4096.
                            byte[] fileReader = new byte[4096];
                            inputStream = body.byteStream();
                            outputStream = new FileOutputStream(mFile);
                            int read = 0;
                            while ((read = inputStream.read(fileReader)) != -1) {
                                outputStream.write(fileReader, 0, read);
                            }
                            outputStream.flush();
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Either stream may still be null if byteStream() or the
                                // FileOutputStream constructor threw, hence the null checks.
                                if (null != inputStream) {
                                    inputStream.close();
                                }
                                if (null != outputStream) {
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a failed close counts as a failed save
                                success = false;
                            }
                        }
                        // Decided after the finally block, so a close that throws also turns the
                        // result into an error.
                        if (success) {
                            observer.onNext(mFile);
                            observer.onComplete();
                        } else {
                            // No message is passed, so the exception text comes from
                            // getApiExceptionMessage for FILE_SAVE_FAIL.
                            observer.onError(new ApiException(ApiErrorCode.FILE_SAVE_FAIL));
                        }
                    }
                };
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
