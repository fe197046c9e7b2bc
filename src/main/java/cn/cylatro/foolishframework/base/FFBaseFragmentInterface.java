package cn.cylatro.foolishframework.base;

import android.view.View;

/**
 * 对 Fragment 基类的一些规范扩展
 */
public interface FFBaseFragmentInterface {
    /**
     * Interface fields are implicitly static and final, so this is always the constant false.
     */
    boolean FRAGMENT_VISIBILITY = false;
    void init(View view);

    /**
     * 当 Fragment 不可见时，触发
     */
    void onFragmentInvisible();

    /**
     * 当 Fragment 可见时，触发
     */
    void onFragmentVisible();
}
