/*
 * Callbacks shared by views: work started, finished, or failed with message text.
 */
package com.sollatix.demo.contract;

/**
 * 所有view的基类
 */

public interface IView {

    void onBegin();


    void onComplete();


    void onError(String msg);
}
