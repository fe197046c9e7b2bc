package com.obdero.extern.cache.dynamic;

/**
 * 缓存的动态键：同一个 provider 方法下，不同的键对应不同的缓存条目。
 * 例如 {@code DynamicKey.get(tel + "&" + typeNo)}。
 */
public final class DynamicKey {
    private final String key;

    private DynamicKey(String key) {
        this.key = key;
    }

    /**
     * @param key any value; its String form is the key ("null" for null)
     */
    public static DynamicKey get(Object key) {
        return new DynamicKey(String.valueOf(key));
    }

    /**
     * @return a new key made of this key, "&" and part; this key is unchanged
     */
    public DynamicKey append(String part) {
        return new DynamicKey(key + "&" + part);
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
