package com.sollatix.redesign.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * HOST 被 fragment调用的接口
 */
public interface HostCalledByFragmentListener {
    /**
     * 被子fragment掉用--》通知host
     */
    void onCalled(Fragment calledTarget) ;
}
