package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame an MRAID ad's web view sits in; resizing and expanding move the frame.
 */
public final class MraidProxyWebView extends FrameLayout {
    public MraidProxyWebView(Context context) {
        super(context);
    }
}
