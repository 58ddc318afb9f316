package com.vallania.sdk.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import java.util.Map;

/**
 * A receiver for the broadcasts of one ad activity, which tags each of them with its identifier.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    public final long broadcastIdentifier;
    public Context registeredContext;

    public BaseBroadcastReceiver(long broadcastIdentifier) {
        this.broadcastIdentifier = broadcastIdentifier;
    }

    /** Starts receiving this app's broadcasts of the receiver's actions. */
    public final void register(BroadcastReceiver receiver, Context context) {
        registeredContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 33) {
            registeredContext.registerReceiver(receiver, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registeredContext.registerReceiver(receiver, getIntentFilter());
        }
    }

    public final void unregister(BroadcastReceiver receiver) {
        Context context = registeredContext;
        registeredContext = null;
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
    }

    /** The actions this receiver listens to. */
    public abstract IntentFilter getIntentFilter();

    // Sends the action to this app's receivers with the identifier and the extras
    public static void broadcast(Context context, long broadcastIdentifier, String action, Map<?, ?> extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("broadcastIdentifier", broadcastIdentifier);
        if (extras != null) {
            for (Map.Entry<?, ?> entry : extras.entrySet()) {
                intent.putExtra(String.valueOf(entry.getKey()), (Parcelable) entry.getValue());
            }
        }
        context.sendBroadcast(intent);
    }
}
