package com.vallania.sdk.base.common.mraid.v2;

/**
 * What an MRAID web view reports its page's errors and events to (MraidEventDispatcher).
 */
public interface WebViewEventHandler {
}
