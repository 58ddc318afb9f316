/*
 * Decides whether to launch the store's inline install screen automatically for an ad, and
 * launches it at most once per ComponentContext. The inline_install_opened key records the launch.
 * tryOpen runs a chain of checks and returns false at the first one that fails. Checks from the
 * activity check onward post an error tracking event, while the earlier ones fail silently. A
 * successful launch posts a success event carrying the scene id.
 */
package com.vallania.sdk.flow.inlineinstall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.CommonUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class InlineInstallAutoOpener {

  /**
   * Passed to startActivityForResult so the activity can match the returned result to this launch.
   */
  public static final int INLINE_REQUEST_CODE = 803803;


  public static boolean tryOpen(ComponentContext context, Activity activity, AdResponse response, String sceneId) {
    if (context == null || response == null) {
      return false;
    }
    try {
      // Already opened for this context, so a later stage never reopens it.
      if (context.has("inline_install_opened")) {
        return false;
      }
      if (!response.getEnableAutoOpenInlineInstall()) {
        return false;
      }
      // Only interstitial video and reward ad types qualify.
      if (!(response.isInterstitialVideoType() || response.isRewardAdType())) {
        return false;
      }
      VideoResponse videoResponse = response.getVideoResponse();
      if (videoResponse == null) {
        return false;
      }
      if (TextUtils.isEmpty(videoResponse.getClickInlineInstallUrl())) {
        return false;
      }
      // From here on each failure is tracked with its reason.
      if (activity == null) {
        trackError(context, sceneId, "activity is null");
        return false;
      }
      if (activity.isFinishing()) {
        trackError(context, sceneId, "activity isFinishing");
        return false;
      }
      if(activity.isDestroyed()) {
        trackError(context, sceneId, "activity is Destroyed");
        return false;
      }
      // Skips when the advertised bundle is already installed on the device.
      if (CommonUtils.isPackageInstalled(activity, response.getBundle())) {
        trackError(context, sceneId, "app is installed");
        return false;
      }
      Intent intent = buildIntent(videoResponse.getClickInlineInstallUrl(), activity.getPackageName());
      // resolveActivity returns null when no activity in the pinned package handles the intent,
      // for example when the store app is absent.
      ComponentName resolved = intent.resolveActivity(activity.getPackageManager());
      if (resolved == null) {
        trackError(context, sceneId, "package not supported");
        return false;
      }
      activity.startActivityForResult(intent, INLINE_REQUEST_CODE);
      // The marker is set only after startActivityForResult returns. A throw during the launch
      // leaves the context unmarked, so a later call may try again.
      context.put("inline_install_opened", Boolean.TRUE);
      try {
        TrackManager.getInstance().postEvent(
            new TrackEventData(context, "auto_show_inline_install")
                .addParam("status", "success")
                .addParam("scene_id", sceneId));
      } catch (Throwable ignored) {
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "InlineInstallAutoOpener: opened at stage=" + sceneId);
      return true;
    } catch (Throwable t) {
      // Any unexpected throw is tracked with its message, which may be null.
      trackError(context, sceneId, t.getMessage());
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> InlineInstallAutoOpener.tryOpen Failed: ", t));
    }
    return false;
  }

  /** The store app's inline install sheet for the inline URL, overlaid on the caller's screen. */
  public static Intent buildIntent(String inlineUrl, String callerId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(inlineUrl));
    intent.putExtra("overlay", true);
    intent.putExtra("callerId", callerId);
    intent.setPackage("com.android.vending");
    return intent;
  }

  /**
   * Tracking failures are swallowed so that reporting an error never throws back into tryOpen.
   */
  public static void trackError(ComponentContext context, String sceneId, String errorMsg) {
    if (context == null) {
      return;
    }
    try {
      TrackManager.getInstance().postEvent(
          new TrackEventData(context, "auto_show_inline_install")
              .addParam("status", "error")
              .addParam("scene_id", sceneId)
              .addParam("error_msg", errorMsg));
    } catch (Throwable ignored) {
    }
  }
}
