package com.vallania.sdk.base.common.util;

/**
 * Holds the state read before a device or session id is generated.
 */
public abstract class EventHandler {
    public static int initState;
}
