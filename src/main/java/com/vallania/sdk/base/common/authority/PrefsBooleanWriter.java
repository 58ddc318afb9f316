/*
 * Runnable that stores one boolean, fixed at construction, by passing it with the shared boolean
 * store from PrefKeys to PrefWriter.write when run.
 */
package com.vallania.sdk.base.common.authority;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;

public final class PrefsBooleanWriter implements Runnable {

    public final boolean value;

    public PrefsBooleanWriter(boolean boolBln) {
        this.value = boolBln;
    }

    @Override
    public void run() {
        PrefStore prefStore = PrefKeys.boolStore;
        PrefWriter.write(prefStore, this.value);
    }
}
