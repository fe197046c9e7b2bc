/*
 * Glide model loader that turns each GlideUrl into load data fetched by an OkHttpStreamFetcher,
 * with the timeout taken from the request's Glide options. Equal URLs are collapsed to one shared
 * instance through a ModelCache. The nested Factory owns a single cache of 500 entries and passes
 * it to every loader it builds, so all loaders from one factory share cached URLs.
 */
package com.obdero.extern.glide.integration;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * 通过OkHttp获取Network的数据
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Memory-only option: buildLoadData reads it per request and falls back to 10000 when the
     * request sets no value.
     */
    public static final Option<Integer> TIMEOUT = Option.memory("com.obdero.extern.glide.integration.OkHttpUrlLoader.Timeout", 10000);

    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public OkHttpUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // GlideUrls memoize parsed URLs so caching them saves a few object instantiations and time
        GlideUrl url = model;
        // With a null cache, each model is passed through unchanged.
        if (modelCache != null) {
            // Width and height are fixed at 0 so the cache key depends only on the URL. The first
            // sighting stores the model itself, and later equal models get that stored instance
            // back.
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        int timeout = options.get(TIMEOUT);
        return new LoadData<InputStream>(url, new OkHttpStreamFetcher(url, timeout));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Accepts every GlideUrl, so this loader never declines a URL model.
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * One cache per factory, capped at 500 URLs.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<GlideUrl, GlideUrl>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
