/*
 * Runnable that stores one int, fixed at construction, by passing it with the shared int store
 * from PrefKeys to PrefWriter.write when run, mirroring the boolean writer.
 */
package com.vallania.sdk.base.common.authority;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;

/**
 * Writes the int value to its preference store
 */
public final class PrefsIntWriter implements Runnable {

    public final int value;

    public PrefsIntWriter(int integer) {
        this.value = integer;
    }

    @Override
    public void run() {
        PrefStore prefStore = PrefKeys.intStore;
        PrefWriter.write(prefStore, this.value);
    }
}
