package com.vallania.sdk.base.common.mraid.v2;

import android.view.ViewGroup;

/**
 * The ad view's own container and the frame of the web view shown in it.
 */
public final class MraidViewHolder {
    public ViewGroup container;
    public MraidProxyWebView webView;
}
