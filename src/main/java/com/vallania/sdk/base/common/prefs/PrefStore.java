/*
 * Reads one key from the SDK's private preference file, picking the typed getter from the class of
 * the default value.
 */
package com.vallania.sdk.base.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallania.sdk.base.common.SdkContextHolder;

/**
 * One value in the SDK's preferences; its default value also gives its type.
 */
public class PrefStore {

    static final String FILE_NAME = "vallania_sdk_prefs";

    public final String key;
    public final Object defaultValue;

    public PrefStore(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    static SharedPreferences preferences() {
        Context context = SdkContextHolder.getInstance().getContext();
        // Null until the SDK context holder has a context; callers treat that as nothing stored.
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public Object get() {
        SharedPreferences sp = preferences();
        // An absent key, or no context, returns the default object itself without calling any
        // typed getter.
        if (sp == null || !sp.contains(key)) return defaultValue;
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
        // Any default that is not a Boolean, Integer or Long is cast to String, so such defaults
        // must be strings or null.
        return sp.getString(key, (String) defaultValue);
    }

    public Object getValue() {
        return get();
    }

    public boolean isSet() {
        SharedPreferences sp = preferences();
        return sp != null && sp.contains(key);
    }
}
