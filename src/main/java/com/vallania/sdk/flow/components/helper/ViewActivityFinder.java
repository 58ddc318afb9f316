/*
 * Finds the Activity hosting a view by walking up its parent chain and checking each ancestor's
 * context, starting at the parent rather than the view itself. At most 30 ancestors are checked,
 * and the walk stops at the first non-View parent. Returns null for a null or parentless view,
 * when nothing matches, or on an exception.
 */
package com.vallania.sdk.flow.components.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

public abstract class ViewActivityFinder {
    public static Activity findActivity(View adView) {
        if (adView != null) {
            try {
                ViewParent variableParent = adView.getParent();
                if (variableParent != null) {
                    int depth = 0;
                    do {
                        if (depth >= 30 || !(variableParent instanceof View)) {
                            break;
                        }
                        View variable = (View) variableParent;
                        if (variable.getContext() instanceof Activity) {
                            return (Activity) variable.getContext();
                        }
                        variableParent = variable.getParent();
                        depth++;
                    } while (variableParent instanceof View);
                    return null;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
