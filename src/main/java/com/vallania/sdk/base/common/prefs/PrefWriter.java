/*
 * Writes one value under a store's key, choosing the typed put from the class of the value rather
 * than of the store's default.
 */
package com.vallania.sdk.base.common.prefs;

import android.content.SharedPreferences;

/**
 * Writes values into the SDK's preferences; nothing is written before the SDK has a context.
 */
public final class PrefWriter {

    public static void write(PrefStore store, Object value) {
        SharedPreferences sp = PrefStore.preferences();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(store.key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(store.key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(store.key, (Long) value);
        } else {
            // Other types are written as their text. A null value goes through putString(null),
            // which SharedPreferences treats as removing the key.
            editor.putString(store.key, value == null ? null : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static void put(PrefStore store, Object value) {
        write(store, value);
    }
}
