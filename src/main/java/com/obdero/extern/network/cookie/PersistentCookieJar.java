/*
 * Cookies live in a LinkedHashMap keyed by keyOf, mirrored in SharedPreferences, where each value
 * is the hex form of a serialized SerializableOkHttpCookies under the same key. The constructor
 * fills the map from the stored entries. saveFromResponse and loadForRequest then change the map
 * and the stored entries together, so the two stay in step, and clear empties both. The public
 * methods are synchronized on the jar, so they never touch the shared map at the same time.
 */
package com.obdero.extern.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The client's cookie jar. Cookies are kept in memory and written to SharedPreferences (as
 * serialized SerializableOkHttpCookies), so the session survives a restart of the app. A cookie
 * sent again replaces the one with the same name, domain and path; one that arrives already
 * expired deletes it. Expired cookies are dropped when cookies are loaded.
 */
public class PersistentCookieJar implements CookieJar {

    private static final String TAG = "PersistentCookieJar";
    private static final String PREFS_NAME = "network_cookie_prefs";

    private final SharedPreferences preferences;
    /**
     * LinkedHashMap keeps the order in which keys were first put, so loadForRequest returns
     * matching cookies in that order; replacing a value under an existing key keeps its place.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieJar(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Non-string entries are skipped and left as they are. Expired cookies are loaded too and
        // only dropped on the next loadForRequest.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            Cookie cookie = decode((String) entry.getValue());
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            } else {
                // An entry that cannot be decoded is deleted, so it is not read and logged again
                // on every start.
                preferences.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private static String keyOf(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : list) {
            String key = keyOf(cookie);
            String other = (cookie.secure() ? "http" : "https") + key.substring(key.indexOf("://"));
            cookies.remove(other);
            editor.remove(other);
            // OkHttp gives cookies without an expiry a far-future expiresAt, so session cookies
            // are stored as well and outlive a restart.
            if (cookie.expiresAt() < now) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                String encoded = encode(cookie);
                // If encoding fails, the cookie is kept in memory only, for this process.
                if (encoded != null) {
                    editor.putString(key, encoded);
                }
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // The editor is made on demand, so a load with nothing expired writes nothing.
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            Cookie cookie = entry.getValue();
            // The expiry check comes before matches, so expired cookies are purged even when they
            // are not for this URL.
            if (cookie.expiresAt() < now) {
                iterator.remove();
                if (editor == null) {
                    editor = preferences.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }

    /**
     * Forgets every cookie, in memory and on disk.
     */
    public synchronized void clear() {
        cookies.clear();
        preferences.edit().clear().apply();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableOkHttpCookies(cookie));
            out.close();
            byte[] data = bytes.toByteArray();
            StringBuilder hex = new StringBuilder(data.length * 2);
            for (byte b : data) {
                // Each byte becomes two lowercase hex digits, high nibble first: 0x3A gives "3a",
                // and -1 gives "ff" thanks to the masks.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (IOException e) {
            Log.w(TAG, "cookie not stored: " + e);
            return null;
        }
    }

    private static Cookie decode(String hex) {
        // An odd length cannot be hex pairs. Null here makes the constructor delete the entry.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit.
            if (hi < 0 || lo < 0) {
                return null;
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            in.close();
            // Any other stored object type also counts as unreadable.
            return object instanceof SerializableOkHttpCookies ? ((SerializableOkHttpCookies) object).getCookies() : null;
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "stored cookie unreadable: " + e);
            return null;
        }
    }
}
