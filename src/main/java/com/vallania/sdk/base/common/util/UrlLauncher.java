package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vallania.sdk.base.common.DravivanInnerActivity;

/**
 * Starts the activities a click opens: the in-app browser, or any other by its intent.
 */
public abstract class UrlLauncher {

    /**
     * Opens the url in the in-app browser (DravivanInnerActivity), in the ad's orientation. The
     * browser may hand its own links to the actions named in supportedActions when supportActions
     * is set.
     */
    public static void openUrl(Context context, Uri uri, String supportedActions, int orientation, boolean supportActions) {
        Intent intent = new Intent(context, DravivanInnerActivity.class);
        intent.putExtra("destination_key", uri.toString());
        intent.putExtra("is_support_action_key", supportActions);
        intent.putExtra("supported_action_key", supportedActions);
        intent.putExtra("ad_orientation_key", orientation);
        startActivity(context, intent, "Unable to open the in-app browser: " + uri);
    }

    /** Starts the intent, in a new task when the context is no activity. */
    public static void startActivity(Context context, Intent intent, String errorMessage) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ActivityNotFoundException(errorMessage);
        }
    }
}
