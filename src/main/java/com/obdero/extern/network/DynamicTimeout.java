/*
 * Method annotation kept at runtime, so reflection can read its I/O and connect timeouts (seconds,
 * default 10) when a request runs.
 */
package com.obdero.extern.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DynamicTimeout:Defaults/unit: 10 s
 * 此注解修饰的OkHttp请求将会在执行的时候动态修改超时时长
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicTimeout {

    /**
     * 单位 s
     */
    int ioTimeout() default 10;

    int connectTimeout() default 10;
}
