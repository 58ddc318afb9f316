/*
 * Notified when a tracked view first meets its visibility threshold.
 */
package com.vallania.sdk.flow.components.helper;

public interface VisibilityCallback {
    void onVisible();
}
