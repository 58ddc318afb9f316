package com.smaato.sdk.interstitial.viewmodel;

import com.smaato.sdk.interstitial.EventListener;

/** Stand-in for the Smaato SDK's interstitial listener holder (not served by Maven Central). */
public interface EventListenerNotificationsInterface {
    void setEventListener(EventListener listener);
}
