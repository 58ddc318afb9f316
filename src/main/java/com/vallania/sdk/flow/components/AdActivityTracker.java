/*
 * Keeps a process-wide list of weak references to live AdActivity instances, filled by lifecycle
 * callbacks on the Application and by AdActivity itself. install registers the callbacks at most
 * once. After that, every activity creation adds an AdActivity if it is not already listed, and
 * every activity destruction prunes the destroyed one along with entries whose referents were
 * collected.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdActivityTracker {
    /**
     * Weak references let destroyed activities be collected even if an entry is missed, so readers
     * must expect get() to return null.
     */
    public static final CopyOnWriteArrayList<WeakReference<AdActivity>> activities = new CopyOnWriteArrayList<>();

    public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            if (!(activity instanceof AdActivity)) {
                return;
            }
            // Compared by identity, so an activity already added by AdActivity.onCreate is not
            // listed twice.
            Iterator it = AdActivityTracker.activities.iterator();
            while (it.hasNext()) {
                if (((WeakReference) it.next()).get() == activity) {
                    return;
                }
            }
            AdActivityTracker.activities.add(new WeakReference((AdActivity) activity));
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            // Runs for every activity, not just AdActivity, so each destruction also sweeps
            // references cleared by garbage collection.
            Iterator<WeakReference<AdActivity>> iter = AdActivityTracker.activities.iterator();
            while (iter.hasNext()) {
                WeakReference<AdActivity> entry = iter.next();
                AdActivity a = entry.get();
                if (a == null || a == activity) {
                    AdActivityTracker.activities.remove(entry);
                }
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }
    };

    /**
     * Volatile so the unsynchronized first check in install sees a write made inside the lock on
     * another thread.
     */
    public static volatile boolean installed;

    public static void install(Context context) {
        // Double-checked locking: the fast check skips the lock once installed, and the second
        // check inside it stops two racing threads from registering the callbacks twice.
        if (installed) {
            return;
        }
        if (context != null) {
            synchronized (AdActivityTracker.class) {
                if (installed) {
                    return;
                }
                try {
                    Context applicationContext = context.getApplicationContext();
                    // Returning without setting installed means a later call with a usable context
                    // tries again. A null context or a thrown error also leaves it unset.
                    if (!(applicationContext instanceof Application)) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivityTracker] install skipped, not an Application context");
                        return;
                    }
                    ((Application) applicationContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    installed = true;
                } catch (Throwable th) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivityTracker] install failed: " + th);
                }
            }
        }
    }
}
