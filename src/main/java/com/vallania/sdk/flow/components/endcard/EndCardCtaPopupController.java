/*
 * Shows an optional double-confirm popup over the end card CTA and reports the popup's lifecycle
 * as metrics. init must run first. It stores the activity and context and builds the popup text
 * from the ad's JSON body. It enables the popup only when the style for the ad's orientation
 * contains "endcard_cta_pop". show opens a CtaInstallPopupOverlay whose DoubleConfirmListener
 * calls back into trackDoubleConfirm. release drops the held references, after which show returns
 * false and trackDoubleConfirm records nothing.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.popup.CtaInstallPopupOverlay;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.Collections;
import java.util.Map;

public final class EndCardCtaPopupController implements EndCardCtaPopupHost {

    public Activity activity;

    public ComponentContext context;

    public FullscreenContainerInitConfig.CtaPopConfig ctaConfig;

    public CtaInstallPopupOverlay popup;

    public boolean popupEnabled;

    public long startTimeMillis;

    public EndCardCtaPopupController() {
    }

    public final void init(
            Activity activity,
            ComponentContext context,
            AdResponse adResponse,
            StyleConfig styleConfig) {
        try {
            this.activity = activity;
            this.context = context;
            this.ctaConfig = buildCtaConfig(adResponse);
            this.popupEnabled = isCtaPopupEnabled(adResponse, styleConfig);
        } catch (Exception e) {
            // Any init failure leaves the popup disabled, although fields assigned before the
            // failure stay set.
            this.popupEnabled = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardCtaPopupController] init Failed: ", (Throwable)e));
        }
    }

    public final boolean show(float rawX, float rawY, final Runnable onConfirm) {
        if (!popupEnabled) return false;
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
            // A popup already on screen counts as shown. This call's onConfirm is not attached to
            // it, so confirming runs only the action of the call that opened the popup.
            if (popup != null && popup.isShowing()) {
                return true;
            }
            popup = new CtaInstallPopupOverlay();
            boolean shown = popup.show(activity, ctaConfig, rawX, rawY,
                    new DoubleConfirmListener(this, onConfirm));
            // A refused show clears the field so that the next call builds a fresh overlay.
            if (!shown) {
                popup = null;
                return false;
            }

            // The start time is stamped before the alert metric so that this event can carry it;
            // the dismiss duration is also measured from this stamp.
            startTimeMillis = System.currentTimeMillis();
            trackDoubleConfirm("double_confirm_alert", false);
            return true;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardCtaPopupController] show Failed: ", (Throwable)e));
            return false;
        }
    }

    public final void release() {
        try {
            CtaInstallPopupOverlay p = popup;
            if (p != null) {
                p.release();
                popup = null;
            }
            activity = null;
            context = null;
            ctaConfig = null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardCtaPopupController] release Failed: ", (Throwable)e));
        }
    }

    private static FullscreenContainerInitConfig.CtaPopConfig buildCtaConfig(AdResponse adResponse) {
        if (adResponse != null) {
            AdJsonBody body = adResponse.getJsonBody();
            if (body != null) {
                return new FullscreenContainerInitConfig.CtaPopConfig(
                        body.getTitle(),
                        body.getDescription(),
                        body.getCtaText(),
                        body.getIconUrl());
            }
        }
        return null;
    }

    private static boolean isCtaPopupEnabled(AdResponse adResponse, StyleConfig styleConfig) {
        if (adResponse == null || styleConfig == null) return false;
        // An ort value of 2 selects the landscape styles; any other value uses portrait.
        Orientation o = (adResponse.getOrt() == 2)
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        Map m = (Map) styleConfig.orientationStyles.get(o);
        // A missing orientation entry is treated as an empty map, which disables the popup.
        Map orientationStyle = (m != null) ? m : Collections.emptyMap();
        return orientationStyle.containsKey("endcard_cta_pop");
    }

    public final void trackDoubleConfirm(String event, boolean includeDuration) {
        try {
            // Without a context, before init or after release, nothing is recorded.
            if (context == null) return;
            TrackEventData d = new TrackEventData(context, event);
            // When includeDuration is set, the event gets the milliseconds since the last
            // successful show. "double_confirm_alert" gets the start time instead. Other events,
            // such as the confirm click, carry no extra parameter.
            if (includeDuration) {
                d.addParam("duration", System.currentTimeMillis() - startTimeMillis);
            } else if ("double_confirm_alert".equals(event)) {
                d.addParam("start_time", startTimeMillis);
            }
            TrackManager.getInstance().collectMetric(d);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardCtaPopupController] trackDoubleConfirm Failed: ", (Throwable)e));
        }
    }
}
