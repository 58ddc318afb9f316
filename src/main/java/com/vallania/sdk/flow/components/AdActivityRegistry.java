package com.vallania.sdk.flow.components;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Live AdActivity instances by the broadcast identifier they were started with.
 */
public abstract class AdActivityRegistry {
    public static final ConcurrentHashMap<Long, AdActivity> activitiesById = new ConcurrentHashMap<>();
}
