package com.obdero.extern.network;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * Turns whatever a request stream failed with into a RequestThrowable: a code, a text for the
 * user, the server's callResult (for server answers) and the original throwable.
 * <p>
 * For a server answer (ApiException) code and callResult are the callResult. Client-side failures
 * get the codes below; UNKNOWN (1000) marks a failure nobody foresaw, which callers report.
 */
public final class RequestExceptionHandler {

    /** A failure of a kind not listed here. */
    public static final int UNKNOWN = 1000;
    /** The answer could not be read (not JSON, or not of the declared shape). */
    public static final int PARSE_ERROR = 1001;
    /** No network, or the server could not be reached. */
    public static final int NETWORK_ERROR = 1002;
    /** The server answered with an HTTP error status. */
    public static final int HTTP_ERROR = 1003;
    /** The TLS handshake failed. */
    public static final int SSL_ERROR = 1005;
    /** The request timed out. */
    public static final int TIMEOUT_ERROR = 1006;

    private RequestExceptionHandler() {
    }

    public static RequestThrowable handleException(Throwable e) {
        if (e instanceof RequestThrowable) {
            return (RequestThrowable) e;
        }
        RequestThrowable throwable;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            String message = apiException.getMessage();
            // A text registered for the server's message replaces it.
            String registered = message == null ? null : ApiErrorCode.getErrorMsg(message);
            if (!TextUtils.isEmpty(registered)) {
                message = registered;
            }
            throwable = new RequestThrowable(e, apiException.getCallResult(), message);
            throwable.callResult = apiException.getCallResult();
            return throwable;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            throwable = new RequestThrowable(e, HTTP_ERROR, "网络错误(" + httpException.code() + ")");
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof MalformedJsonException || e instanceof android.net.ParseException) {
            throwable = new RequestThrowable(e, PARSE_ERROR, "数据解析错误");
        } else if (e instanceof NetworkNoException) {
            throwable = new RequestThrowable(e, NETWORK_ERROR, messageOr(e, "网络不可用，请检查网络设置"));
        } else if (e instanceof NetworkTimeoutException) {
            throwable = new RequestThrowable(e, TIMEOUT_ERROR, messageOr(e, "网络连接超时，请稍后重试"));
        } else if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            throwable = new RequestThrowable(e, TIMEOUT_ERROR, "网络连接超时，请稍后重试");
        } else if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            throwable = new RequestThrowable(e, NETWORK_ERROR, "连接服务器失败，请检查网络");
        } else if (e instanceof SSLException) {
            throwable = new RequestThrowable(e, SSL_ERROR, "证书验证失败");
        } else if (e instanceof IOException) {
            throwable = new RequestThrowable(e, NETWORK_ERROR, "网络错误，请稍后重试");
        } else {
            throwable = new RequestThrowable(e, UNKNOWN, messageOr(e, "未知错误"));
        }
        throwable.callResult = throwable.code;
        return throwable;
    }

    private static String messageOr(Throwable e, String fallback) {
        String message = e == null ? null : e.getMessage();
        return TextUtils.isEmpty(message) ? fallback : message;
    }

    /**
     * A failed request as the screens see it. getMessage() returns the same text as the field
     * message.
     */
    public static class RequestThrowable extends Exception {

        /** The text to show. */
        public String message;

        /** ApiException's callResult, or one of the client-side codes of RequestExceptionHandler. */
        public int code;

        /** The server's callResult for server answers, else the same as code. */
        public int callResult;

        /** What the request failed with. */
        public Throwable source;

        public RequestThrowable(Throwable source, int code, String message) {
            super(message, source);
            this.source = source;
            this.code = code;
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
