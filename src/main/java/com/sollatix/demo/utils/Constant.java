/*
 * Holds fixed string prefixes shared as constants, such as map key headers.
 */
package com.sollatix.demo.utils;

public final class Constant {

    /**
     * 标识定制化参数
     */
    public static final String GOODS = "goods[0].";
    /**
     * beantomap 回调里添加头部标识
     */
    public static final String BEANTOMAPHEADER = "en.";
}
