/*
 * Base ComponentCallbacks that calls onOrientationChanged only when the orientation in a new
 * configuration differs from the last one seen, starting from the context's orientation at
 * construction. Calls to register and unregister must be paired, because the application context
 * keeps the callback until it is removed.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

public abstract class OrientationListener implements ComponentCallbacks {


    public final Context applicationContext;
    public int orientation;

    public OrientationListener(Context context) {

        // Registering on the application context keeps the callback from holding the passed-in
        // context.
        this.applicationContext = context.getApplicationContext();
        this.orientation = context.getResources().getConfiguration().orientation;

    }

    public abstract void onOrientationChanged();

    public final void register() {

        Context applicationContext = this.applicationContext;
        applicationContext.registerComponentCallbacks(this);

    }

    public final void unregister() {

        Context applicationContext = this.applicationContext;
        applicationContext.unregisterComponentCallbacks(this);

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

        // For example, stored 1 and new 1 does nothing, while 1 then 2 stores 2 before calling the
        // subclass.
        int old = orientation;
        int now = newConfig.orientation;

        if (now != old) {

            orientation = now;
            onOrientationChanged();

        }

    }

    /**
     * Low-memory signals are ignored.
     */
    @Override
    public final void onLowMemory() {

    }

}
