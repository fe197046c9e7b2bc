/*
 * Reads the DynamicTimeout annotation from the Retrofit service method behind each request and
 * applies its connect, read and write timeouts to that call only. Requests without that
 * annotation, or without a Retrofit invocation tag, keep the client's default timeouts.
 */
package com.obdero.extern.network;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

/**
 * 动态设置超时时间
 */
public class TimeoutInterceptor implements Interceptor {

    public static TimeoutInterceptor create() {
        return new TimeoutInterceptor();
    }

    private TimeoutInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The Invocation tag is present only on requests built by Retrofit, so a null here means
        // the default path.
        Invocation tag = request.tag(Invocation.class);
        Method method = null;
        if (tag != null) {
            method = tag.method();
        }
        DynamicTimeout dynamicTimeout = null;
        if (method != null) {
            dynamicTimeout = method.getAnnotation(DynamicTimeout.class);
        }
        //如果没有此注解，就走默认超时时间
        if (dynamicTimeout != null) {
            // Values are in seconds; ioTimeout sets both read and write, so connectTimeout 10 and
            // ioTimeout 30 give 10s, 30s, 30s.
            Interceptor.Chain interceptorChain = chain.withConnectTimeout(dynamicTimeout.connectTimeout(), TimeUnit.SECONDS);
            interceptorChain = interceptorChain.withReadTimeout(dynamicTimeout.ioTimeout(), TimeUnit.SECONDS);
            interceptorChain = interceptorChain.withWriteTimeout(dynamicTimeout.ioTimeout(), TimeUnit.SECONDS);
            return interceptorChain.proceed(request);
        } else {
            return chain.proceed(request);
        }
    }

}
