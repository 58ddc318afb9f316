package com.appodeal.ads;

import android.app.Activity;

/** Stand-in for the Appodeal SDK's public entry (host program): called members only. */
public final class Appodeal {

    private Appodeal() {
    }

    /** The host hides its shown ad of the given type; the stand-in has none shown. */
    public static void hide(Activity activity, int adType) {
    }
}
