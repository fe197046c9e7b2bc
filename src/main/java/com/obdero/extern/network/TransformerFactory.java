/*
 * Supplies RxJava 2 transformers for network streams. One moves subscription to the IO scheduler
 * and delivery to the Android main thread. Two unwrap response wrappers into their payload, and
 * one copies a response body into a file. The response-code transformer turns server error codes
 * into ApiException errors, with message text taken from the response's action errors or messages.
 * Subscribers therefore see either a payload and completion, or onError.
 */
package com.obdero.extern.network;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

import okhttp3.ResponseBody;

public final class TransformerFactory {

    private static final String TAG = "TransformerFactory";

    /**
     * IO线程中加载，主线程中观察
     */
    private static final ObservableTransformer schedulersTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // subscribeOn runs the upstream, including the network call, on the IO pool, and
            // observeOn hands every item and terminal event to the main thread.
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // One raw instance serves every element type; the unchecked cast holds because apply only
        // changes threads and never touches items.
        return (ObservableTransformer<T, T>) schedulersTransformer;
    }


    /**
     * 解析NetResponse：callResult为1时发送data，其他情况按requestCode转为ApiException
     */
    public static <R> ObservableTransformer<NetResponse<R>, R> dataTransformer1(final int requestCode) {
        return new ObservableTransformer<NetResponse<R>, R>() {
            @Override
            public ObservableSource<R> apply(Observable<NetResponse<R>> observable) {
                return observable
                        .flatMap(new Function<NetResponse<R>, ObservableSource<R>>() {
                            @Override
                            public ObservableSource<R> apply(final NetResponse<R> netResponse) throws Exception {
                                // Each response becomes its own Observable through create, so the
                                // emitter can choose between emitting data, completing or failing;
                                // flatMap merges these into the output stream.
                                return Observable.create(new ObservableOnSubscribe<R>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<R> e) throws Exception {
                                        int errorCode = netResponse.getCallResult();
                                        final R data = netResponse.getData();
                                        Log.v("Okhttp", "callResult = " + errorCode + ",requestCode = " + requestCode);
                                        switch (errorCode) {
                                            // Success with null data emits no item, only completion.
                                            case ApiErrorCode.SUCCESS:
                                                if (data != null) {
                                                    e.onNext(data);
                                                }
                                                e.onComplete();
                                                break;
                                            // Code 1001 is resolved by requestCode. Codes 18 and
                                            // 10 fail with the first action message or a fixed
                                            // fallback, code 3 does the same with its own
                                            // fallback, and code 48 fails with a fixed message.
                                            // Any other request code is treated as success.
                                            case 1001:
                                                if (requestCode == 18 || requestCode == 10) {
                                                    String msg = null;
                                                    String[] actionMessages = netResponse.getActionMessages();
                                                    if (actionMessages != null && actionMessages.length > 0) {
                                                        msg = actionMessages[0];
                                                    } else {
                                                        msg = "心电仪已被绑定";
                                                    }
                                                    ApiException exception = new ApiException(errorCode, msg);
                                                    if (requestCode == 10 && (data instanceof Serializable))
                                                        exception.put("checkUserMach", (Serializable) data);
                                                    e.onError(exception);
                                                } else if (requestCode == 3) {
                                                    String msg = null;
                                                    String[] actionMessages = netResponse.getActionMessages();
                                                    if (actionMessages != null && actionMessages.length > 0) {
                                                        msg = actionMessages[0];
                                                    } else {
                                                        msg = "注册失败：未知错误";
                                                    }
                                                    e.onError(new ApiException(errorCode, msg));

                                                } else if (requestCode == 48) {
                                                    e.onError(new ApiException(errorCode, "账户不存在"));
                                                } else {
                                                    // Example: requestCode 5 with callResult 1001 and
                                                    // non-null data emits the data and then completes.
                                                    if (data != null) {
                                                        e.onNext(data);
                                                    }
                                                    e.onComplete();
                                                }
                                                break;
                                            default:
                                                // Every callResult other than success and 1001 ends
                                                // the stream with an error built from the response
                                                // text.
                                                handlerRequestError(e, netResponse);
                                                break;
                                        }

                                    }
                                });
                            }
                        });
            }
        };
    }

    /**
     * The message prefers the first action error. It falls back to the first action message when
     * that is null or empty, so actionErrors [""] with actionMessages ["x"] yields "x". If both
     * arrays are null or empty, the exception carries a null message and the raw callResult as its
     * code.
     */
    private static <R> void handlerRequestError(ObservableEmitter<R> e, NetResponse<R> netResponse) {
        String errorMsg = null;
        String[] actionErrors = netResponse.getActionErrors();
        if (actionErrors != null && actionErrors.length > 0) {
            errorMsg = actionErrors[0];
        }
        if (TextUtils.isEmpty(errorMsg)) {
            String[] actionMessages = netResponse.getActionMessages();
            if (actionMessages != null && actionMessages.length > 0) {
                errorMsg = actionMessages[0];
            }
        }

        e.onError(new ApiException(netResponse.getCallResult(), errorMsg));
    }

    /**
     * Builds the error without reading any response, always using the unknown-error code and a
     * fixed message.
     */
    private static void handlerRequestError(ObservableEmitter e) {
        String errorMsg = "错误码未知";
        e.onError(new ApiException(ApiErrorCode.ERROR_UNKONW, errorMsg));
    }

    /**
     * Writes each ResponseBody into the given file and emits that same File, or fails with
     * FILE_SAVE_FAIL. Every body overwrites the same target file.
     */
    public static ObservableTransformer<ResponseBody, File> downloadTransformer(final File file) {
        return new ObservableTransformer<ResponseBody, File>() {
            @Override
            public ObservableSource<File> apply(Observable<ResponseBody> upstream) {
                return upstream.flatMap(new Function<ResponseBody, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(ResponseBody responseBody) throws Exception {
                        // Wrapping the body in just and map lets an exception thrown by the copy
                        // reach subscribers as onError instead of escaping flatMap.
                        return Observable.just(responseBody)
                                .map(new Function<ResponseBody, File>() {
                                    @Override
                                    public File apply(ResponseBody body) throws Exception {
                                        boolean flag = false;
                                        InputStream is = null;
                                        byte[] buf = new byte[1024];
                                        FileOutputStream fos = null;
                                        try {
                                            is = body.byteStream();
                                            fos = new FileOutputStream(file);
                                            // Copies in 1024-byte chunks, flushing after each
                                            // write; the loop ends when read returns -1 at end of
                                            // stream.
                                            for (int len; (len = is.read(buf)) > 0; ) {
                                                fos.write(buf, 0, len);
                                                fos.flush();
                                            }
                                            flag = true;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // On any failure the partial file is removed and flag
                                            // stays false, so the exception is thrown only after
                                            // the streams are closed.
                                            file.delete();
                                        } finally {
                                            // The finally block closes the output stream, input
                                            // stream and body on both the success and the failure
                                            // path.
                                            close(fos, is, body);
                                        }
                                        if (!flag) {
                                            throw new ApiException(ApiErrorCode.FILE_SAVE_FAIL);
                                        }
                                        return file;
                                    }
                                });
                    }
                });
            }
        };
    }

    /**
     * Closes each non-null argument in order, and returns true only when no close threw an
     * IOException.
     */
    private static boolean close(Closeable... cls) {
        boolean flag = false;
        try {
            for (Closeable c : cls) {
                if (c != null) {
                    c.close();
                }
            }
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (Closeable c : cls) {
                c = null;
            }
        }
        return flag;
    }

    /**
     * Maps each SubDataEntity to its first sub-data value.
     */
    public static <R> ObservableTransformer<SubDataEntity<R>, R> dataTransformer2() {
        return new ObservableTransformer<SubDataEntity<R>, R>() {

            @Override
            public ObservableSource<R> apply(Observable<SubDataEntity<R>> upstream) {
                return upstream.map(new Function<SubDataEntity<R>, R>() {
                    @Override
                    public R apply(SubDataEntity<R> subDataEntity) throws Exception {
                        // A null entity becomes a NullPointerException with this message, which
                        // map delivers as onError; a null getSubData1 result also errors, because
                        // RxJava 2 map rejects null values.
                        Objects.requireNonNull(subDataEntity, "dataTransformer2()called:subDataEntity == null.");
                        return subDataEntity.getSubData1();
                    }
                });
            }
        };
    }


}
