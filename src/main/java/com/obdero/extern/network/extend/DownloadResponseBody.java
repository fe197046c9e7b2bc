package com.obdero.extern.network.extend;

import com.obdero.extern.network.callback.DownloadInterceptorCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that passes the original body through and reports, after every chunk read,
 * the URL, the body's content length and the number of bytes read so far.
 */
public final class DownloadResponseBody extends ResponseBody {

    private final String url;
    private final ResponseBody responseBody;
    private final DownloadInterceptorCallback callback;
    private BufferedSource bufferedSource;

    private DownloadResponseBody(String url, ResponseBody responseBody, DownloadInterceptorCallback callback) {
        this.url = url;
        this.responseBody = responseBody;
        this.callback = callback;
    }

    /**
     * Wraps body; a null body stays null, and without a callback the body is returned as is.
     */
    public static ResponseBody create(String url, ResponseBody body, DownloadInterceptorCallback callback) {
        if (body == null || callback == null) {
            return body;
        }
        return new DownloadResponseBody(url, body, callback);
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(counting(responseBody.source()));
        }
        return bufferedSource;
    }

    @Override
    public void close() {
        responseBody.close();
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            private long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                    callback.callback(url, contentLength(), totalBytesRead);
                }
                return bytesRead;
            }
        };
    }
}
