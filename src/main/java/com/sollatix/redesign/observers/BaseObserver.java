/*
 * Base RxJava observer whose onNext sends one "com.sollatix.server.connect" broadcast when the
 * shared static needBroadcast flag is set, then clears it; subclasses must call super.onNext to
 * keep this.
 */
package com.sollatix.redesign.observers;

import android.content.Intent;

import com.sollatix.demo.AppContext;

import io.reactivex.observers.ResourceObserver;

public abstract class BaseObserver<T> extends ResourceObserver<T> {

    private static final Intent intent = new Intent("com.sollatix.server.connect");

    public static boolean needBroadcast = false;

    @Override
    public void onNext(T t) {
        if(needBroadcast){
            AppContext.mAppContext.sendBroadcast(intent);
            needBroadcast = false;
        }
    }
}
