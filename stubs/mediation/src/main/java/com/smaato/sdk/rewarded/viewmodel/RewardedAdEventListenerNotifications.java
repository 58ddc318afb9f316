package com.smaato.sdk.rewarded.viewmodel;

import com.smaato.sdk.rewarded.EventListener;

/** Stand-in for the Smaato SDK's rewarded listener holder (not served by Maven Central). */
public interface RewardedAdEventListenerNotifications {
    void setEventListener(EventListener listener);
}
