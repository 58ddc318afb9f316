/*
 * Receives whether a loading spinner was shown for an ad click.
 */
package com.vallania.sdk.flow.components.helper;

public interface ClickResultCallback {
    void onResult(boolean z);
}
