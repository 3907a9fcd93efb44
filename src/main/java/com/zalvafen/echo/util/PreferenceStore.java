/*
 * Wraps one private SharedPreferences file named "cfg" with typed getters and setters, where each
 * write opens a fresh editor and commits it synchronously before returning. Getters take an
 * optional default through varargs; only the first element counts, and without one the fallback is
 * "" for strings, -1 for ints and longs and false for booleans. The put, get, save and value-named
 * overloads all forward to the typed methods, so every spelling reads and writes the same keys.
 */
package com.zalvafen.echo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * Plain int codes 0 through 4; nothing in this class reads them, and setInt and getInt store
     * whichever value is passed.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SUBMITTED = 1;
    public static final int STATE_PASSED = 2;
    public static final int STATE_REJECTED = 3;
    public static final int STATE_EXPIRED = 4;

    public final static String verifyStateKey = "renzheng_state";
    public final static String idCardTypeKey = "idcard_type";
    public final static String realNameKey = "realname";
    public final static String idCardNumberKey = "idcard_number";
    public final static String addressKey = "address";
    public final static String selectedPhoto1Key = "selected_photo1";
    public final static String selectedPhoto2Key = "selected_photo2";
    public final static String selectedPhoto3Key = "selected_photo3";
    public final static String selectedPhoto4Key = "selected_photo4";


    /**
     * Every instance opens the same file name, so separate PreferenceStore objects see each
     * other's writes.
     */
    final private String prefsName = "cfg";
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    public void putString(final String key, final String value) {
        // commit() blocks until the write is persisted; passing a null value makes
        // SharedPreferences treat it as removing the key.
        prefs.edit().putString(key, value).commit();
    }

    public void remove2(String key) {
        prefs.edit().remove(key).commit();
    }

    public String getString(final String key, final String... defaultValue) {
        // A call with no default, such as getString("k") on a key never written, returns "".
        return defaultValue.length > 0 ? prefs.getString(key, defaultValue[0])
                : prefs.getString(key, "");
    }

    public void setInt(final String key, final Integer value) {
        // value is unboxed, so passing null throws NullPointerException before anything is
        // written.
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(final String key, final Integer... defaultValue) {
        return defaultValue.length > 0 ? prefs.getInt(key, defaultValue[0])
                : prefs.getInt(key, -1);
    }

    public void putLong(final String key, final Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public Long getLong(final String key, final Long... defaultValue) {
        return defaultValue.length > 0 ? prefs.getLong(key, defaultValue[0])
                : prefs.getLong(key, -1);
    }

    public void putBoolean(final String key, final Boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public Boolean getBoolean(final String key, final Boolean... defaultValue) {
        return defaultValue.length > 0 ? prefs.getBoolean(key, defaultValue[0])
                : prefs.getBoolean(key, false);
    }

    /**
     * The overload is picked by the static type of value: put("k", 5) stores an int and put("k",
     * 5L) a long, and reading a key back with the other type's getter makes SharedPreferences
     * throw ClassCastException.
     */
    public void put(String key, String value) { putString(key, value); }

    public void put(String key, boolean value) { putBoolean(key, value); }

    public void put(String key, long value) { putLong(key, value); }

    public void put(String key, int value) { setInt(key, value); }

    public void putInt(String key, int value) { setInt(key, value); }

    public void save(String key, boolean value) { putBoolean(key, value); }

    public void putValue(String key, boolean value) { putBoolean(key, value); }

    public String get(String key, String... defaultValue) { return getString(key, defaultValue); }

    public boolean get(String key, boolean defaultValue) { return getBoolean(key, defaultValue); }

    public long get(String key, long defaultValue) { return getLong(key, defaultValue); }

    public int get(String key, int defaultValue) { return getInt(key, defaultValue); }

    public int get(String key, Integer... defaultValue) { return getInt(key, defaultValue); }

    public String getValue(String key, String... defaultValue) { return getString(key, defaultValue); }

    public int getIntValue(String key, Integer... defaultValue) { return getInt(key, defaultValue); }
}
