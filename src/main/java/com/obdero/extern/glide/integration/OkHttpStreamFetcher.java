/*
 * Fetches a GlideUrl for Glide over OkHttp asynchronously. loadData builds a GET carrying the
 * URL's headers, gets a client with this fetcher's timeout, and enqueues the call with this object
 * as its callback. OkHttp then calls onFailure or onResponse on its own thread, and these report
 * to the Glide callback stored by loadData. The stream and body of a response stay open until
 * Glide calls cleanup. cancel can arrive from another thread at any time, which is why call is
 * volatile.
 */
package com.obdero.extern.glide.integration;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide 通过 OkHttp 获取网络图片数据：按 GlideUrl 的地址和请求头发起 GET，
 * 成功时把响应体作为 InputStream 交给 Glide，失败时报告 {@link HttpException}。
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    private static final String TAG = "OkHttpFetcher";

    /**
     * One client per timeout value would leak connections, so the connection pool and dispatcher
     * of this base client are shared and only the timeouts differ.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final GlideUrl url;
    private final int timeout;
    private InputStream stream;
    private ResponseBody responseBody;
    private DataCallback<? super InputStream> callback;
    private volatile Call call;

    /**
     * @param timeout connect, read and write timeout in milliseconds
     */
    public OkHttpStreamFetcher(GlideUrl url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        Request request = requestBuilder.build();
        // Stored before enqueue, because the OkHttp callbacks may run on another thread right away
        // and read it.
        this.callback = callback;
        // OkHttp treats a timeout of 0 as no timeout at all.
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        call = client.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e);
        }
        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is kept before the success check, so cleanup closes it even when the answer is
        // reported as a failure.
        responseBody = response.body();
        // A non-2xx status, or a missing body, is reported as an HttpException carrying the status
        // message and code.
        if (response.isSuccessful() && responseBody != null) {
            long contentLength = responseBody.contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        // Closes the stream first and then the body; either may be null when the call failed.
        // Clearing callback stops this fetcher from keeping Glide's callback reachable.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // Read into a local because call is volatile and set on another thread; cancel before
        // loadData does nothing.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came from the network.
        return DataSource.REMOTE;
    }
}
