/*
 * Turns a provider interface into a dynamic proxy whose methods wrap their loader Observable in a
 * two-level cache: an access-ordered in-memory map of at most 32 JSON trees, in front of one JSON
 * file per key in the cache directory. Each call takes the loader, DynamicKey and LoadStrategy
 * from its arguments and puts off the cache decision until subscription, so each subscriber sees
 * the cache as it is at that moment. read checks memory first and disk second, and copies a disk
 * hit into memory. save writes memory first, then the file through a temporary file and a rename.
 * Both layers store JSON rather than objects, so every read builds new objects of the method's
 * declared data type.
 */
package com.obdero.extern.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdero.extern.cache.annotation.LifeCache;
import com.obdero.extern.cache.dynamic.DynamicKey;
import com.obdero.extern.cache.dynamic.LoadStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 基于 Rx 的数据缓存。{@link #using(Class)} 为一个 provider 接口生成实现，接口的每个方法形如
 * <pre>
 * &#64;LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
 * Observable&lt;T&gt; name(Observable&lt;T&gt; loader, DynamicKey key[, LoadStrategy strategy]);
 * </pre>
 * 返回的 Observable 在订阅时按 strategy（默认 {@link LoadStrategy#CACHE_FIRST}）决定读缓存还是订阅 loader；
 * loader 发出的数据以 JSON 写入缓存目录（同时保存在内存中），键为“方法名 + DynamicKey”，有效期由
 * {@link LifeCache} 决定。开启 useExpiredDataIfLoaderNotAvailable 后，loader 出错时也会返回已过期的缓存。
 */
public final class RxCache {
    private static final String TAG = "RxCache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Upper bound of the memory map: when a put makes it 33 entries, removeEldestEntry drops the
     * least recently accessed one.
     */
    private static final int MEMORY_ENTRIES = 32;

    private final File cacheDirectory;
    private final boolean useExpiredDataIfLoaderNotAvailable;
    private final Gson gson = new Gson();
    /**
     * The true flag selects access order, so even get moves an entry to the end and changes the
     * map's structure; that is why every access holds the map's lock.
     */
    private final Map<String, Record> memory = new LinkedHashMap<String, Record>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Record> eldest) {
            return size() > MEMORY_ENTRIES;
        }
    };

    private RxCache(Builder builder) {
        this.cacheDirectory = builder.cacheDirectory;
        this.useExpiredDataIfLoaderNotAvailable = builder.useExpiredDataIfLoaderNotAvailable;
    }

    /**
     * @return an implementation of the provider interface whose methods cache their loader's data
     */
    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providerClass) {
        return (T) Proxy.newProxyInstance(providerClass.getClassLoader(), new Class<?>[]{providerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString on the proxy are answered by this RxCache
                        // instance and are never cached.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(RxCache.this, args);
                        }
                        return cached(method, args);
                    }
                });
    }

    /**
     * Arguments are matched by runtime type, not by position. When two arguments share a type the
     * later one wins, and a null argument matches nothing. The key is the method name, "$" and the
     * dynamic key: a method user called with DynamicKey.get(7) gives "user$7", and without a key
     * it gives "user$", so every call of that method shares one entry.
     */
    private Observable<Object> cached(Method method, Object[] args) {
        Observable<Object> loader = null;
        DynamicKey dynamicKey = null;
        LoadStrategy strategy = LoadStrategy.get(LoadStrategy.CACHE_FIRST);
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Observable) {
                    //noinspection unchecked
                    loader = (Observable<Object>) arg;
                } else if (arg instanceof DynamicKey) {
                    dynamicKey = (DynamicKey) arg;
                } else if (arg instanceof LoadStrategy) {
                    strategy = (LoadStrategy) arg;
                }
            }
        }
        if (loader == null) {
            throw new IllegalArgumentException(method.getName() + " needs an Observable argument as its loader");
        }
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        // Without LifeCache the life is Long.MAX_VALUE, which save turns into an expireAt of
        // Long.MAX_VALUE, so the entry never expires. With duration 30 and DAYS the life is
        // 2,592,000,000 ms.
        final long lifeMillis = lifeCache == null ? Long.MAX_VALUE : lifeCache.timeUnit().toMillis(lifeCache.duration());
        final Type dataType = dataType(method);
        final String key = method.getName() + "$" + (dynamicKey == null ? "" : dynamicKey.getKey());
        final Observable<Object> finalLoader = loader;
        final boolean networkFirst = strategy.getMode() == LoadStrategy.NETWORK_FIRST;

        // defer runs the cache lookup on each subscription rather than when the provider method is
        // called, so a later subscription sees entries saved in the meantime.
        return Observable.defer(new Callable<ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> call() {
                final Record record = read(key, dataType);
                final boolean valid = record != null && !record.isExpired();
                // Under CACHE_FIRST a valid entry answers at once and the loader is never
                // subscribed; every other case subscribes to the loader.
                if (!networkFirst && valid) {
                    return Observable.just(record.data);
                }
                // The entry that may stand in for a failed loader. A valid one always qualifies
                // (this point is reached with one only under NETWORK_FIRST); an expired one
                // qualifies only with useExpiredDataIfLoaderNotAvailable set. It is the record
                // read at subscription, not anything the loader saves afterwards.
                final boolean fallback = record != null && (valid || useExpiredDataIfLoaderNotAvailable);
                return finalLoader
                        .doOnNext(new Consumer<Object>() {
                            @Override
                            public void accept(Object data) {
                                // Every item the loader emits is saved, so for a loader that emits
                                // several items the entry ends up holding the last one.
                                save(key, dataType, data, lifeMillis);
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
                            @Override
                            public ObservableSource<Object> apply(Throwable throwable) {
                                if (fallback) {
                                    Log.w(TAG, "loader failed, using cached " + key, throwable);
                                    // The cached item replaces the error and the stream completes;
                                    // this also happens when the loader fails after it has already
                                    // emitted items.
                                    return Observable.just(record.data);
                                }
                                return Observable.error(throwable);
                            }
                        });
            }
        });
    }

    /**
     * The T of the method's {@code Observable<T>} return type.
     */
    private static Type dataType(Method method) {
        // For Observable<List<User>> this gives List<User>, which keeps the element type so Gson
        // can rebuild the list. A raw return type gives Object.class, and Gson then builds maps,
        // lists and primitives.
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            return ((ParameterizedType) returnType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /**
     * A fresh copy of what was saved, as from disk: objects handed out before (and changed since by a
     * screen) are never handed out again.
     */
    private Record read(String key, Type dataType) {
        synchronized (memory) {
            Record record = memory.get(key);
            if (record != null) {
                // The memory entry holds a JsonElement, so each hit is parsed into new objects.
                // Expired entries are returned too, so the caller can still use them as a
                // fallback.
                return new Record(gson.fromJson((JsonElement) record.data, dataType), record.expireAt);
            }
        }
        File file = file(key);
        // With no directory or no file, the lookup is a miss.
        if (file == null || !file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), UTF_8);
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            // A file without expireAt or data, or holding JSON of another shape, throws here and
            // ends in the catch below.
            long expireAt = json.get("expireAt").getAsLong();
            Object data = gson.fromJson(json.get("data"), dataType);
            // JSON null as data counts as a miss.
            if (data == null) {
                return null;
            }
            synchronized (memory) {
                // The entry is put only when absent, so a newer one saved by another thread while
                // the file was being read is not replaced by the older disk copy.
                if (!memory.containsKey(key)) {
                    memory.put(key, new Record(json.get("data"), expireAt));
                }
            }
            return new Record(data, expireAt);
        } catch (Exception e) {
            // Any exception deletes the file, so an unreadable entry fails once and is a plain
            // miss afterwards.
            Log.w(TAG, "read: dropping unreadable cache " + key, e);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    private void save(String key, Type dataType, Object data, long lifeMillis) {
        // Null items are never cached.
        if (data == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Written this way so that now + lifeMillis cannot overflow: any life at or above
        // Long.MAX_VALUE - now is stored as Long.MAX_VALUE, which never expires.
        long expireAt = lifeMillis >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lifeMillis;
        JsonElement dataJson;
        try {
            // Serialized with the declared type, the same one read uses, so both sides agree on
            // the JSON shape.
            dataJson = gson.toJsonTree(data, dataType);
        } catch (Exception e) {
            Log.w(TAG, "save: cannot serialize " + key, e);
            return;
        }
        synchronized (memory) {
            // Memory is updated before the disk, so a failed disk write still leaves the entry
            // readable until the map evicts it.
            memory.put(key, new Record(dataJson, expireAt));
        }
        File file = file(key);
        if (file == null) {
            return;
        }
        Writer writer = null;
        try {
            JsonObject json = new JsonObject();
            json.addProperty("key", key);
            json.addProperty("expireAt", expireAt);
            json.add("data", dataJson);
            File dir = file.getParentFile();
            // If the directory cannot be created, the entry lives in memory only.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The file is written under a .tmp name and then renamed onto the real name, so a
            // reader never parses a half-written file. If the rename fails, the temporary file is
            // deleted.
            File tmp = new File(file.getPath() + ".tmp");
            writer = new OutputStreamWriter(new FileOutputStream(tmp), UTF_8);
            gson.toJson(json, writer);
            // Closed before the rename so the renamed file is complete. Setting it to null leaves
            // finally nothing to close a second time.
            writer.close();
            writer = null;
            if (!tmp.renameTo(file)) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "save: cannot persist " + key, e);
        } finally {
            closeQuietly(writer);
        }
    }

    private File file(String key) {
        if (cacheDirectory == null) {
            return null;
        }
        // Hashing the key gives a file name of fixed length, whatever characters the DynamicKey
        // holds.
        return new File(cacheDirectory, "rxcache_" + md5(key));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lowercase hex digits per byte, high nibble first, so the 16-byte digest
                // becomes 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 is not available, the hex of the String hash code is used as the name
            // instead.
            return Integer.toHexString(s.hashCode());
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * In memory data is the saved JSON (a JsonElement); read hands out records of objects made from it.
     */
    private static final class Record {
        final Object data;
        final long expireAt;

        Record(Object data, long expireAt) {
            this.data = data;
            this.expireAt = expireAt;
        }

        boolean isExpired() {
            // An entry counts as expired from the millisecond of expireAt onwards.
            return System.currentTimeMillis() >= expireAt;
        }
    }

    public static final class Builder {
        private File cacheDirectory;
        private boolean useExpiredDataIfLoaderNotAvailable;

        /**
         * Directory of the disk entries; without one the cache lives in memory only.
         */
        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        /**
         * When true, a failing loader is answered with an expired entry if there is one.
         */
        public Builder useExpiredDataIfLoaderNotAvailable(boolean use) {
            this.useExpiredDataIfLoaderNotAvailable = use;
            return this;
        }

        public RxCache build() {
            return new RxCache(this);
        }
    }
}
