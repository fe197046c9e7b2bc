package com.obdero.extern.network;

import android.content.Context;
import android.util.Log;

import com.obdero.extern.network.cookie.PersistentCookieJar;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client once per instance: an OkHttp client with a persistent cookie jar (the
 * session cookie is the only authentication), the subclass's interceptors in their order, the
 * per-method timeouts of TimeoutInterceptor, and Retrofit on getBaseUrl() with the RxJava 2 call
 * adapter and the Gson converter. The service made by createService is kept in mServices.
 * <p>
 * When a request fails with an I/O error the failure is classified: no connected network, or a
 * check host (pingIp()) that does not answer, gives NetworkNoException; a timeout with a working
 * network gives NetworkTimeoutException; anything else is passed on unchanged.
 */
public abstract class RetrofitBase<S> {

    private static final String TAG = "RetrofitBase";

    /** Default connect, read and write timeout in seconds; TimeoutInterceptor overrides it per method. */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    protected final Context mContext;

    public S mServices;

    protected final PersistentCookieJar mCookieJar;

    protected final OkHttpClient mOkHttpClient;

    protected final Retrofit mRetrofit;

    public RetrofitBase(Context context) {
        mContext = context;
        mCookieJar = new PersistentCookieJar(context);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(mCookieJar);
        builder.addInterceptor(new NetworkCheckInterceptor());
        List<Interceptor> interceptors = addInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        builder.addInterceptor(TimeoutInterceptor.create());
        if (logRequest()) {
            builder.addInterceptor(new LogInterceptor());
        }
        mOkHttpClient = builder.build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mServices = createService(mRetrofit);
    }

    public abstract S createService(Retrofit retrofit);

    /** The base URL of the API; it must end with "/". */
    public abstract String getBaseUrl();

    /** Interceptors added to the client, in this order. */
    public abstract List<Interceptor> addInterceptors();

    /** Whether each request and its answer are written to the log. */
    public abstract boolean logRequest();

    /** The host checked when a request fails, to tell a missing network from a server problem. */
    public abstract String pingIp();

    private final class NetworkCheckInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                return chain.proceed(chain.request());
            } catch (NetworkNoException | NetworkTimeoutException e) {
                throw e;
            } catch (IOException e) {
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    throw e;
                }
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    throw new NetworkNoException("网络不可用，请检查网络设置", e);
                }
                String host = pingIp();
                if (host != null && !host.isEmpty() && !NetworkUtil.pingHost(host)) {
                    throw new NetworkNoException("网络连接异常，请检查网络设置", e);
                }
                if (e instanceof SocketTimeoutException) {
                    throw new NetworkTimeoutException("服务器连接超时，请稍后重试", e);
                }
                throw e;
            }
        }
    }

    private static final class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long start = System.nanoTime();
            Log.d(TAG, "--> " + request.method() + " " + request.url());
            Response response = chain.proceed(request);
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            String body = response.peekBody(64 * 1024).string();
            Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) " + body);
            return response;
        }
    }
}
