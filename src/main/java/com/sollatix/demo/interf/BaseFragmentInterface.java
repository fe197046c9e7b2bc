/*
 * Contract for a fragment to set up its page from the given root view.
 */
package com.sollatix.demo.interf;

import android.view.View;

public interface BaseFragmentInterface
{
    /**
     * 设置页面
     */
    void init(View rootView);
}
