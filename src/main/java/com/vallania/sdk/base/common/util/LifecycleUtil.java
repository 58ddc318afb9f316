/*
 * Adds and removes a back-navigation callback on API 33 and up; below 33 both calls do nothing.
 * The object that register returns is the only thing unregister needs.
 */
package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Hooks back navigation through OnBackInvokedCallback (API 33+); older versions use onBackPressed.
 */
public abstract class LifecycleUtil {

    // Returns the handle that unregisterBackCallback needs, null below API 33
    public static Object registerBackCallback(Activity activity, Runnable onBack) {
        if (Build.VERSION.SDK_INT < 33) {
            return null;
        }
        // The method reference adapts the Runnable. The same object has to reach unregister, since
        // a new one would not match.
        OnBackInvokedCallback callback = onBack::run;
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        return callback;
    }

    public static void unregisterBackCallback(Activity activity, Object handle) {
        // The instanceof test also turns away a null handle, so the null returned on older
        // versions is ignored.
        if (Build.VERSION.SDK_INT >= 33 && handle instanceof OnBackInvokedCallback) {
            activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback((OnBackInvokedCallback) handle);
        }
    }
}
