/*
 * Callback that receives one request timing report as a single string.
 */
package com.vallania.sdk.base.network;

public interface TimingListener {
    void onTimingReport(String report);
}
