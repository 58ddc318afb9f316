/*
 * Hosts ad content in a full-screen activity whose only layout is an empty FrameLayout, and
 * reports each lifecycle step as a broadcast tagged with the identifier from its launch intent.
 * onCreate reads that identifier, registers the activity in AdActivityRegistry and
 * AdActivityTracker, and hooks back navigation through LifecycleUtil; onDestroy undoes these
 * registrations. Back presses from key events and from the registered callback both go first to
 * the interceptors, newest first, and then to the active component. Components are swapped through
 * setCurrentActiveComponent, which can release the one being replaced.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.LifecycleUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdActivity extends Activity {
    public BaseViewComponent activeComponent;
    /**
     * Stays -1 when the launch intent has no identifier. Any value of zero or below makes
     * broadcastAction send nothing.
     */
    public long broadcastIdentifier = -1;

    /**
     * Passed with every broadcast. Entries are never removed in this class, so a stored
     * configuration is passed again with later lifecycle events.
     */
    public final ConcurrentHashMap broadcastExtras = new ConcurrentHashMap();

    public FrameLayout rootLayout;

    public Object componentHandle;

    /**
     * Back-press handlers. The copy-on-write list lets dispatchBackPress iterate while handlers
     * are added or removed.
     */
    public final CopyOnWriteArrayList backPressInterceptors = new CopyOnWriteArrayList();

    public final void setCurrentActiveComponent(BaseViewComponent baseViewComponent, boolean releasePrevious) {
        try {
            BaseComponent previous = activeComponent;
            // The previous component is released only when requested, when one exists, and when it
            // is not the one being set again, so re-setting the same component never releases it.
            // A failing release is logged, and the assignment below still happens.
            if (releasePrevious && previous != null && previous != baseViewComponent) {
                try {
                    previous.release();
                } catch (Throwable e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivity] release superseded component failed: " + e);
                }
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concatMessage("    >> [AdActivity] setCurrentActiveComponent guard failed: ", e));
        }
        this.activeComponent = baseViewComponent;
    }

    public final void broadcastAction(String str) {
        try {
            long j = broadcastIdentifier;
            if (j <= 0) {
                return;
            }
            BaseBroadcastReceiver.broadcast(this, j, str, broadcastExtras);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " broadcast to execute " + " failed :", e));
        }
    }

    // Interceptors are asked newest first; the first one that handles the press stops the dispatch.
    public final boolean dispatchBackPress() {
        // toArray takes a snapshot, so handlers added or removed during a dispatch do not change
        // this pass. A handler that throws is logged, and the next older one is asked.
        Object[] snapshot = backPressInterceptors.toArray();
        for (int i = snapshot.length - 1; i >= 0; i--) {
            try {
                if (((BackPressInterceptor) snapshot[i]).handleBackPress()) {
                    return true;
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concatMessage("    >> [AdActivity] back interceptor failed: ", e));
            }
        }
        return false;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Read through isActive by RootBottomInsetsApplier, which receives it in onCreate.
     */
    public volatile boolean active = true;

    public final void onBackInvoked() {
        try {
            if (dispatchBackPress()) {
                return;
            }
            BaseViewComponent baseComponent = activeComponent;
            if (baseComponent != null) {
                // When no interceptor handles the press, an active component gets handleBackPress
                // and its result is ignored here; without a component the activity finishes.
                baseComponent.handleBackPress();
            } else {
                finish();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " onBackInvoked to execute " + " failed :", e));
        }
    }

    public interface BackPressInterceptor {
        boolean handleBackPress();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            broadcastExtras.put("ad_activity_configuration", newConfig);
            broadcastAction("com.dravivan.action.adactivity.configurationChanged");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " onConfigurationChanged to execute " + " failed :", e));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivity] onCreate");

            // A non-null bundle means the activity is being recreated. It is finished, yet the
            // setup below still runs.
            if (bundle != null) {
                finish();
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(1024, 1024);
            rootLayout = new FrameLayout(this);
            setContentView(rootLayout);

            RootBottomInsetsApplier.apply(rootLayout, this::isActive, true);

            try {
                broadcastIdentifier = getIntent().getLongExtra("broadcastIdentifier", -1);
            } catch (Throwable t) {
                broadcastIdentifier = -1;
            }

            // Registered even when the identifier is -1, under that key.
            AdActivityRegistry.activitiesById.put(broadcastIdentifier, this);
            AdActivityTracker.install(getApplication());
            // If the tracker was installed earlier, its onActivityCreated callback already added
            // this activity during super.onCreate. The list is therefore scanned before adding, to
            // avoid a duplicate entry.
            boolean alreadyTracked = false;

            for (WeakReference<AdActivity> reference : AdActivityTracker.activities) {
                if (reference.get() == this) {
                    alreadyTracked = true;
                    break;
                }
            }
            if (!alreadyTracked) {
                AdActivityTracker.activities.add(new WeakReference<>(this));
            }

            // Keeps the handle returned by register, which onDestroy needs to unregister the back
            // callback.
            componentHandle = LifecycleUtil.registerBackCallback(this, this::onBackInvoked);

            broadcastAction("com.dravivan.action.adactivity.created");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " onCreate to execute " + " failed :", e));
        }
    }

    @Override
    public final void onDestroy() {
        active = false;
        super.onDestroy();
        try {
            // Removes this activity and any cleared references. CopyOnWriteArrayList iterators are
            // snapshots, so removing through the list while iterating is allowed.
            Iterator<WeakReference<AdActivity>> iter = AdActivityTracker.activities.iterator();
            while (iter.hasNext()) {
                WeakReference<AdActivity> entry = iter.next();
                AdActivity a = entry.get();
                if (a == null || a == this) {
                    AdActivityTracker.activities.remove(entry);
                }
            }

            LifecycleUtil.unregisterBackCallback(this, componentHandle);
            componentHandle = null;
            backPressInterceptors.clear();

            // The destroyed broadcast is sent before the registry entry is removed.
            broadcastAction("com.dravivan.action.adactivity.destroyed");
            AdActivityRegistry.activitiesById.remove(broadcastIdentifier);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " onDestroy to execute " + " failed :", e));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a component exists, its handleBackPress result is returned directly. With no
        // component, or after an exception, the default back handling in super runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (dispatchBackPress()) {
                    return true;
                }
                BaseViewComponent baseComponent = activeComponent;
                if (baseComponent != null) {
                    return baseComponent.handleBackPress();
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdActivity", LogMessages.concat("[AdActivity]" + " onKeyDown to execute " + " failed :", e));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        broadcastAction("com.dravivan.action.adactivity.paused");
    }

    @Override
    public final void onResume() {
        super.onResume();
        broadcastAction("com.dravivan.action.adactivity.resumed");
    }

    @Override
    public final void onStart() {
        super.onStart();
        broadcastAction("com.dravivan.action.adactivity.started");
    }

    @Override
    public final void onStop() {
        super.onStop();
        broadcastAction("com.dravivan.action.adactivity.stopped");
    }
}
