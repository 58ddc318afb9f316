/*
 * Click listener that does nothing, used to swallow clicks on a view.
 */
package com.vallania.sdk.flow.components.helper;

import android.view.View;

/** No-op click (just swallow). */
public final class NoOpClickListener implements View.OnClickListener {
    @Override public final void onClick(View v) {}
}
