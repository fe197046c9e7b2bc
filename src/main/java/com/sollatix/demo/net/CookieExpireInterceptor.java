/*
 * Checks each response for a cookie-expired result. When it finds one, it logs in again with the
 * stored user's credentials and repeats the original request once. The body is buffered in full,
 * screened by isPlaintext and parsed as JSON. Only a top-level callResult equal to
 * ApiErrorCode.ERROR_COOKIE triggers the re-login, which runs synchronously through
 * RetrofitManger's services inside this interceptor. Errors raised before expiry is detected are
 * only logged and the original response passes through. Errors raised afterwards reach the caller.
 */
package com.sollatix.demo.net;

import android.text.TextUtils;

import com.getui.GTHelper;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.obdero.extern.network.ApiErrorCode;
import com.obdero.extern.network.ApiException;
import com.obdero.extern.network.NetResponse;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

import retrofit2.Call;

final class CookieExpireInterceptor implements Interceptor {

    /**
     * Fallback charset for when the content type is missing or names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String TEXT = "text";
    private static final String PLAIN = "plain";

    private static final String TAG = "CookieExpireInterceptor";

    private CookieExpireInterceptor() { }

    public static CookieExpireInterceptor create() {
        return new CookieExpireInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.d("CookieExpireInterceptor", "开始检查cookie有效期,request = " + request.url().toString());
        Response response = chain.proceed(request);
        // Decides in the catch block whether an error is swallowed (false) or propagated (true).
        boolean expired = false;
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // 读取全部内容到缓冲区
                source.request(Long.MAX_VALUE);
                // The bytes stay in the source's buffer. Reading a clone below leaves them in
                // place, so the returned response body can still be read downstream.
                Buffer buffer = source.buffer();
                Logger.v(TAG, "cookie刷新:isPlaintext = " + isPlaintext(buffer));
                // Bodies that look binary are returned untouched, without any JSON parsing.
                if (!isPlaintext(buffer)) {
                    return response;
                }
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                // 未得到字符集时使用 UTF-8
                if (charset == null) {
                    charset = UTF8;
                }
                String bodyString = buffer.clone().readString(charset);
                // A body that is not a JSON object throws here. The catch block then sees expired
                // still false, so the original response is returned.
                JSONObject jsonObject = new JSONObject(bodyString);
                if (jsonObject.has("callResult") && jsonObject.getInt("callResult") == ApiErrorCode.ERROR_COOKIE) {
                    expired = true;
                    User localUser = XUser.getLocalUser(AppContext.mAppContext);
                    String password = localUser.getPassword();
                    // Mode value passed as the last login argument: 2 in medical mode, 1
                    // otherwise.
                    int i = AppMode.isMedical() ? 2 : 1;
                    Call<NetResponse> call;
                    // A non-empty stored password selects the password login. Otherwise the stored
                    // SMS code is used.
                    if (!TextUtils.isEmpty(password)) {
                        Logger.w(TAG, "intercept: cookie 过期，重新调用登录接口刷新cookie：密码刷新");
                        call = RetrofitManger.getInstance().mServices
                                .loginForCookie("2", localUser.getUserTel(), password, i);
                    } else {
                        Logger.w(TAG, "intercept: cookie 过期，重新调用登录接口刷新cookie：短信验证码刷新");
                        call = RetrofitManger.getInstance().mServices
                                .loginForCookieWithCode("2", localUser.getUserTel(), localUser.getMsgCode(), i);
                    }
                    // execute() blocks inside the interceptor. A null body or any callResult other
                    // than SUCCESS counts as a failed refresh.
                    NetResponse netResponse = call.execute().body();
                    if (netResponse != null && netResponse.getCallResult() == ApiErrorCode.SUCCESS) {
                        Logger.d(TAG, "intercept: cookie 刷新成功！！！");
                        // cookie刷新成功，标记个推为已登录
                        GTHelper.getInstance().setLogin(true);

                        // 刷新成功后说明cookie已经刷新进来了，那么需要让本次请求重新 proceed 一次，就不会出现cookie失效的异常了
                        responseBody.close();
                        // Only one retry is made, and its response is returned without being
                        // checked for expiry again.
                        Request newRequest = request.newBuilder().build();
                        response = chain.proceed(newRequest);
                    } else {
                        Logger.d(TAG, "intercept: cookie 刷新失败！！！");
                        // Thrown inside the try. Because expired is already true, the catch block
                        // propagates it to the caller.
                        throw new ApiException(4);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "cookie 刷新异常错误:", e);
            // Exceptions that are neither IOException nor RuntimeException are wrapped in an
            // IOException, so intercept only throws what its signature and OkHttp allow.
            if (expired) {
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new IOException(e);
            }
        }
        return response;
    }

    /**
     * 检查缓冲区前 64 字节中最多 16 个码点，出现非空白的控制字符
     * 或 UTF-8 序列被截断时视为非文本
     */
    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Copies min(size, 64) bytes without consuming the buffer. A 10-byte body copies all
            // 10 bytes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // An empty buffer breaks out at once and counts as plaintext. An empty body then fails
            // JSON parsing and the response passes through.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return are whitespace controls and are allowed. A NUL
                // code point makes the body binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
