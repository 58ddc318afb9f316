package com.ironsource.mediationsdk.logger;

import android.util.Log;

/** Stand-in for the ironSource mediation SDK's logger (host program): called members only. */
public enum IronLog {
    ADAPTER_API, ADAPTER_CALLBACK, INTERNAL;

    public void verbose() {
        verbose("");
    }

    public void verbose(String message) {
        Log.v("IronSource", name() + " " + message);
    }

    public void error(String message) {
        Log.e("IronSource", name() + " " + message);
    }
}
