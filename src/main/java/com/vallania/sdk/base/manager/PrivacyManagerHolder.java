/*
 * Holds the single shared ManagerState, created once when the class loads.
 */
package com.vallania.sdk.base.manager;

public abstract class PrivacyManagerHolder {

    public static final ManagerState instance = new ManagerState();
}
