/*
 * Static checks that decide whether the delayed nav button may appear. resolveNavConfig reads the
 * "template_style" entry from the component context and picks the widget style for the ad's
 * orientation through resolveNavStyle. When isNavHiddenByWidgetStyle reports the "nav" widget as
 * hidden, it swaps the spec for a zeroed one. isBodyComplete tells whether the ad body has the
 * fields a mini end card needs, and the controller's initialize repeats these same checks.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ControlStyle;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.components.video.template.style.model.WidgetStyleNav;
import com.vallania.sdk.flow.context.ComponentContext;

public abstract class EndCardNavConfigResolver {
    /**
     * A null spec or one whose type is not valid is returned untouched; the context lookup and
     * style resolution happen only for a valid spec, and a null context yields a null style
     * config.
     */
    public static EndCardTemplateSpec resolveNavConfig(EndCardTemplateSpec style, ComponentContext componentContext, AdResponse adResponse) {
        if (style != null && style.isValidType()) {
            StyleConfig styleConfig = componentContext == null ? null : (StyleConfig) componentContext.get("template_style");
            WidgetStyleNav resolveNavStyle = resolveNavStyle(styleConfig, adResponse);
            // Any outcome other than hidden keeps the caller's spec, including when no style
            // config or nav widget exists.
            if (!style.isValidType() || !isNavHiddenByWidgetStyle(resolveNavStyle)) {
                return style;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNavConfigResolver] nav disabled by widget_style.nav.visibility=0");
            // The caller's object is not changed; a new spec built from zero values and an empty
            // label is returned in its place.
            style = new EndCardTemplateSpec(0, 0, 0, "");
        }
        return style;
    }

    public static WidgetStyleNav resolveNavStyle(StyleConfig styleConfig, AdResponse adResponse) {
        if (styleConfig == null) {
            return null;
        }
        try {
            Orientation orientation = Orientation.PORTRAIT;
            // Only ort 2 selects landscape; any other value, or a null response, falls back to
            // portrait.
            if (adResponse != null && adResponse.getOrt() == 2) {
                orientation = Orientation.LANDSCAPE;
            }
            return styleConfig.widgetStyles.get(orientation);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavConfigResolver] resolveNavStyleSource Failed: ", e));
            return null;
        }
    }

    public static boolean isBodyComplete(AdJsonBody adJsonBody) {
        if (adJsonBody == null) {
            return false;
        }
        // True only when title, image URL and icon URL are all non-empty; description, CTA text
        // and rating are not checked, so a body missing only a description still counts as
        // complete.
        return (TextUtils.isEmpty(adJsonBody.getTitle()) || TextUtils.isEmpty(adJsonBody.getImageUrl()) || TextUtils.isEmpty(adJsonBody.getIconUrl())) ? false : true;
    }

    public static boolean isNavHiddenByWidgetStyle(WidgetStyleNav widgetStyleNav) {
        if (widgetStyleNav == null) {
            return false;
        }
        try {
            ControlStyle controlStyle = (ControlStyle) widgetStyleNav.widgets.get("nav");
            if (controlStyle != null) {
                Integer num = controlStyle.visibility;
                // Only an explicit visibility other than 1 hides the nav, e.g. 0 or 2; a missing
                // nav widget or a null visibility keeps it shown.
                if (num != null && num.intValue() != 1) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavConfigResolver] isNavHiddenByWidgetStyle Failed: ", e));
            // A failed lookup or cast also counts as not hidden, so errors never suppress the
            // button.
            return false;
        }
    }
}
