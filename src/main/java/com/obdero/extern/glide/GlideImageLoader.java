/*
 * Shows a local file path in an ImageView for the image picker, center-cropped through Glide.
 */
package com.obdero.extern.glide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器使用 Glide 显示本地图片
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * Kept from the last display call so clearMemoryCache can reach Glide; not serialized.
     */
    private transient Context appContext;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        appContext = activity.getApplicationContext();
        RequestOptions options = new RequestOptions().centerCrop();
        // A zero or negative width or height leaves the size to Glide and the view, because
        // override needs both values.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .apply(options)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Before the first displayImage call there is no context, and the call does nothing.
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
