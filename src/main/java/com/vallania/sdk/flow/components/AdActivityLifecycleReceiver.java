/*
 * Turns the lifecycle broadcasts sent by AdActivity into calls on a Listener, for the one activity
 * identified by the number given at construction. getIntentFilter subscribes to the seven action
 * strings AdActivity sends. onReceive checks the identifier and then maps each action to the
 * matching listener method.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public class AdActivityLifecycleReceiver extends BaseBroadcastReceiver {
    public final Listener listener;

    public interface Listener {
        void onConfigurationChanged(Configuration newConfig);

        void onCreated();

        void onDestroyed();

        void onPaused();

        void onResumed();

        void onStarted();

        void onStopped();
    }

    /**
     * j goes to the base constructor. A null listener is accepted and makes onReceive return at
     * once.
     */
    public AdActivityLifecycleReceiver(long j, Listener listener) {
        super(j);
        this.listener = listener;
    }

    @Override
    public final IntentFilter getIntentFilter() {
        // These strings must match those AdActivity broadcasts exactly, or the matching events are
        // never delivered.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.dravivan.action.adactivity.created");

        intentFilter.addAction("com.dravivan.action.adactivity.started");

        intentFilter.addAction("com.dravivan.action.adactivity.resumed");

        intentFilter.addAction("com.dravivan.action.adactivity.paused");

        intentFilter.addAction("com.dravivan.action.adactivity.stopped");

        intentFilter.addAction("com.dravivan.action.adactivity.destroyed");

        intentFilter.addAction("com.dravivan.action.adactivity.configurationChanged");

        return intentFilter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.listener == null) {
            return;
        }
        // An intent without the extra yields -1, which matches only a receiver built with -1.
        long broadcastId = intent.getLongExtra("broadcastIdentifier", -1);
        // Only events from the activity this receiver was created for are forwarded.
        if (broadcastIdentifier != broadcastId) {
            return;
        }
        // Each action triggers exactly one listener method, and actions not listed are ignored.
        String action = intent.getAction();
        if ("com.dravivan.action.adactivity.created".equals(action)) {
            this.listener.onCreated();
        } else if ("com.dravivan.action.adactivity.started".equals(action)) {
            this.listener.onStarted();
        } else if ("com.dravivan.action.adactivity.resumed".equals(action)) {
            this.listener.onResumed();
        } else if ("com.dravivan.action.adactivity.paused".equals(action)) {
            this.listener.onPaused();
        } else if ("com.dravivan.action.adactivity.stopped".equals(action)) {
            this.listener.onStopped();
        } else if ("com.dravivan.action.adactivity.destroyed".equals(action)) {
            this.listener.onDestroyed();
        } else if ("com.dravivan.action.adactivity.configurationChanged".equals(action)) {
            try {
                // The configuration is read from the extra named here. A null result skips the
                // callback, and a failed read or a listener error is logged instead of thrown.
                Configuration configuration = (Configuration) intent.getParcelableExtra("ad_activity_configuration");
                if (configuration != null) {
                    this.listener.onConfigurationChanged(configuration);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdActivityLifecycleReceiver] " + " receive onConfigurationChanged" + " Failed: ", e));
            }
        }
    }
}
