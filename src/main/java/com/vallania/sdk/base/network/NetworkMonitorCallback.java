package com.vallania.sdk.base.network;

/**
 * Receives the timing report of each finished request ("dns:12,connect:30,total:250,url:host").
 */
public interface NetworkMonitorCallback {
    void onRequestUrl(String url);
}
