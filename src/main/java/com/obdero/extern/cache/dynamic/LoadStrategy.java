/*
 * Holds the loading mode passed to RxCache provider methods, as one of two shared instances.
 */
package com.obdero.extern.cache.dynamic;

/**
 * 读取顺序：
 * <ul>
 * <li>{@link #CACHE_FIRST}（0）：有未过期的缓存就直接用缓存，否则请求网络并写入缓存</li>
 * <li>{@link #NETWORK_FIRST}（1）：先请求网络并写入缓存，请求失败时才用缓存</li>
 * </ul>
 * 未知的值按 CACHE_FIRST 处理。
 */
public final class LoadStrategy {
    public static final int CACHE_FIRST = 0;
    public static final int NETWORK_FIRST = 1;

    private static final LoadStrategy sCacheFirst = new LoadStrategy(CACHE_FIRST);
    private static final LoadStrategy sNetworkFirst = new LoadStrategy(NETWORK_FIRST);

    private final int mode;

    private LoadStrategy(int mode) {
        this.mode = mode;
    }

    /**
     * Any mode other than NETWORK_FIRST, such as 5 or -1, gives the CACHE_FIRST instance, so
     * getMode only ever returns 0 or 1.
     */
    public static LoadStrategy get(int mode) {
        return mode == NETWORK_FIRST ? sNetworkFirst : sCacheFirst;
    }

    public int getMode() {
        return mode;
    }
}
