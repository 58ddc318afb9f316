/*
 * When the in-app browser dialog is dismissed, it clears the layout manager's browserDialog
 * reference and then sends its listener a SizeChangeEvent of value 0.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.content.DialogInterface;

import com.vallania.sdk.base.common.mraid.v2.event.SizeChangeEvent;

/**
 * The in-app browser dialog over an MRAID ad was closed.
 */
public final class InternalBrowserCallback implements DialogInterface.OnDismissListener {
    public final MraidLayoutManager layoutManager;

    public InternalBrowserCallback(MraidLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        layoutManager.browserDialog = null;
        layoutManager.listener.onEvent(new SizeChangeEvent(0));
    }
}
