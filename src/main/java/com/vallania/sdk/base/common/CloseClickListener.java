/*
 * Click handler that finishes the owning inner activity, whichever view was clicked.
 */
package com.vallania.sdk.base.common;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final DravivanInnerActivity activity;

    public CloseClickListener(DravivanInnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(
        final View view
    ) {
        this.activity.finish();
    }
}
