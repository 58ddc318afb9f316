/*
 * Sets a Smaato interstitial EventListener, taken from the second argument, on the notifications
 * object in the first argument. It returns null because the call only has a side effect.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.viewmodel.EventListenerNotificationsInterface;

import java.util.ArrayList;

public final class EventListenerSetter implements AdapterFunction {
    public final SmaatoAdapter owner;

    public EventListenerSetter(SmaatoAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(ArrayList values, CallContext token) {
        // Needs at least two arguments in this order, and any other type fails at these casts.
        EventListenerNotificationsInterface value = (EventListenerNotificationsInterface)values.get(0);
        EventListener value2 = (EventListener) values.get(1);
        value.setEventListener(value2);
        return null;
    }
}
