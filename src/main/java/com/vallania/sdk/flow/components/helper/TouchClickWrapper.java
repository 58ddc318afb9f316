/*
 * Forwards a click to the wrapped listener, always passing the view captured at construction
 * instead of the event's view; a null delegate is skipped.
 */
package com.vallania.sdk.flow.components.helper;

import android.view.View;

public final class TouchClickWrapper implements android.view.View.OnClickListener {
    public final android.view.View.OnClickListener delegate;
    public final View view;

    public TouchClickWrapper(android.view.View.OnClickListener delegate, View view) {
        this.delegate = delegate;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (this.delegate != null) {
            this.delegate.onClick(this.view);
        }
    }
}
