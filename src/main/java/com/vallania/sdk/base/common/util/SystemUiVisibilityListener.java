/*
 * Reapplies immersive mode through CommonUtils.setImmersiveMode on the held view whenever a
 * visibility change arrives with bit value 2 clear.
 */
package com.vallania.sdk.base.common.util;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public SystemUiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int i) {
        if ((i & 2) == 0) {
            CommonUtils.setImmersiveMode(this.view);
        }
    }
}
