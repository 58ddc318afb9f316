package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's prioritised item (host program). */
public class PriorityItem {
    private final int priority;

    public PriorityItem(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
