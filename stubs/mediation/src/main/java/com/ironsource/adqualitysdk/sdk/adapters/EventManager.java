package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ironSource AdQuality engine's event sender (host program): it keeps what it is sent. */
public final class EventManager {
    public final List<String> sent = new ArrayList<>();

    public void send(String name, List values) {
        sent.add(name + " " + values);
    }
}
