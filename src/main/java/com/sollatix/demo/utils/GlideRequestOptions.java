package com.sollatix.demo.utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sollatix.demo.R;

/**
 * Glide加载配置
 */

public final class GlideRequestOptions{
    /**
     * 头像加载配置
     */
    public static final RequestOptions AVATAR_OPTIONS = new RequestOptions()
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    /**
     * 商品加载配置
     */
    public static final RequestOptions SHOP_OPTIONS = new RequestOptions()
            .placeholder(R.mipmap.pic_shop_default)
            .error(R.mipmap.pic_shop_default)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
}
