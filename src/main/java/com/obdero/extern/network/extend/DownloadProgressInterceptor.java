/*
 * Adds itself to an OkHttp chain and lets the call proceed. It then swaps the response body for
 * the one DownloadResponseBody.create builds from the original body, the request URL and the
 * shared callback.
 */
package com.obdero.extern.network.extend;

import com.obdero.extern.network.callback.DownloadInterceptorCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Download progress
 */

public class DownloadProgressInterceptor implements Interceptor {

    private DownloadInterceptorCallback mCallback;

    private DownloadProgressInterceptor(DownloadInterceptorCallback callback) {
        this.mCallback = callback;
    }

    public static DownloadProgressInterceptor create(DownloadInterceptorCallback callback) {
        return new DownloadProgressInterceptor(callback);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The full URL string is what gets passed on as the identifier for this download.
        String uuid = request.url().toString();
        Response originalResponse = chain.proceed(request);
        return originalResponse.newBuilder()
                .body(DownloadResponseBody.create(uuid, originalResponse.body(), mCallback))
                .build();
    }
}
