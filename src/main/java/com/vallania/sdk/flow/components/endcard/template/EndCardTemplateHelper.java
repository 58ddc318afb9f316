/*
 * Picks and renders the end-card layer for an ad. createEndCardLayer tries a dynamic template
 * built by createTemplate when allowed, and otherwise renders one of two static default layers
 * chosen from the card type. When a ComponentContext is given, the IDs of templates rendered
 * through it are kept in a Set stored in that context, so a later call with the same ID in the
 * same context goes straight to the static default. Template attempts that pass the duplicate
 * check post an endcard_template_match event through trackMatchResult, carrying the orientation,
 * whether a template rendered, and the layer's isMainImage value. applyTopSafeArea separately
 * moves the close, nav and disclaimer widgets of a rendered shell below the top safe area.
 */
package com.vallania.sdk.flow.components.endcard.template;

import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.util.TopInsetsApplier;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.video.template.hybrid.EndcardHybridLayer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashSet;
import java.util.Set;

/**
 * End Card template matcher and match tracker.
 *
 * <p>Template layers are tried first when allowed; otherwise a static default
 * end card (2602 or 2603) is used as fallback. Templates already rendered in the
 * current context are recorded under {@value #STATE_KEY_ENDCARD_RENDERED_TEMPLATE_IDS}
 * and are not rendered again.
 */
public abstract class EndCardTemplateHelper {

    // ------------------------------------------------------------------
    //  State keys
    // ------------------------------------------------------------------

    /** Set of template IDs already rendered for the current session. */
    private static final String STATE_KEY_ENDCARD_RENDERED_TEMPLATE_IDS = "endcard_rendered_template_ids";

    // ------------------------------------------------------------------
    //  Template creation (static factory)
    // ------------------------------------------------------------------

    /**
     * Create a template instance by its template ID.
     *
     * @param templateId End card template ID.
     * @return Template layer, or null if the ID is not supported (the caller
     *         then falls back to the static default end card).
     */
    @Nullable
    public static TemplateLayer createTemplate(int templateId, int orientation) {
        BaseEndCardTemplate template;

        // Hybrid IDs are checked first and returned at once, so they skip the order assignment
        // below. The switch only sees non-hybrid IDs, and every case that reaches the end has
        // assigned template.
        if (EcTemplate.isHybridTemplate(templateId)) {
            return new EndcardHybridLayer(orientation, templateId);
        } else {
            switch (templateId) {
                case 2601:
                    // 2601 is the only ID whose layer class depends on orientation. Landscape gets
                    // EndCardLand2601Layer, and any other value, including portrait or undefined,
                    // gets EndCardLayer.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        template = new EndCardLand2601Layer();
                    } else {
                        template = new EndCardLayer();
                    }
                    break;
                case 2602:
                    template = new EndCardDefault1Layer(orientation);
                    break;
                case 2603:
                    template = new EndCardDefault2Layer(orientation);
                    break;
                default:
                    // Unknown IDs return null, which createEndCardLayer treats as a failed match.
                    return null;
            }
        }
        // order carries the template ID itself, e.g. template 2603 gets order 2603.
        template.order = templateId;
        return template;
    }

    /**
     * Always returns a layer: the rendered template on success, or else a freshly built default
     * layer, which is returned even if its own render fails.
     */
    @NonNull
    public static TemplateLayer createEndCardLayer(boolean canShowTemplate, int cardType, int templateId,
                                             int orientation,
                                             @Nullable AdResponse adResponse,
                                             @NonNull FrameLayout rootView,
                                             @Nullable BaseFullscreenContainer.ContainerCallback callback,
                                             @Nullable ComponentContext state) {
        if (canShowTemplate) {
            // A template is tried only with a response and when the ID is 2602, 2603 or a hybrid
            // ID, or the response has template data. For example, 2601 with null getTemplateData()
            // goes to the fallback without posting any event.
            if (adResponse != null
                    && (templateId == 2602
                    || templateId == 2603
                    || EcTemplate.isHybridTemplate(templateId)
                    || adResponse.getTemplateData() != null)) {
                if (state != null) {
                    Object v = state.get(STATE_KEY_ENDCARD_RENDERED_TEMPLATE_IDS);
                    // An ID already in the context's rendered set posts no event and falls through
                    // to the static default.
                    if (v instanceof Set && ((Set<?>) v).contains(templateId)) {
                        // Already rendered; fall through to static default.
                    } else {
                        // IDs that are neither in SupportedTemplateIds nor hybrid are reported as
                        // unmatched and fall through to the default.
                        if (!SupportedTemplateIds.templateIds.contains(templateId) && !EcTemplate.isHybridTemplate(templateId)) {
                            trackMatchResult(state, orientation, false, false);
                        } else {
                            try {
                                TemplateLayer layer = createTemplate(templateId, orientation);
                                if (layer != null) {
                                    // Rendering happens before tracking and recording, so a render
                                    // exception lands in the catch, reports matched=0 and leaves
                                    // the ID unrecorded.
                                    layer.render(rootView, callback, adResponse);
                                    trackMatchResult(state, orientation, true, layer.isMainImage());
                                    // The set is created lazily and stored in the context on the
                                    // first successful render, so later calls see it through
                                    // state.get. Any Set already under this key is assumed to hold
                                    // Integer IDs.
                                    Object v2 = state.get(STATE_KEY_ENDCARD_RENDERED_TEMPLATE_IDS);
                                    Set<Integer> ids;
                                    if (v2 instanceof Set) {
                                        ids = (Set<Integer>) v2;
                                    } else {
                                        ids = new HashSet<>();
                                        state.put(STATE_KEY_ENDCARD_RENDERED_TEMPLATE_IDS, ids);
                                    }
                                    ids.add(templateId);
                                    return layer;
                                }
                                // A null layer from createTemplate is reported as unmatched, and
                                // control continues to the fallback.
                                trackMatchResult(state, orientation, false, false);
                            } catch (Exception e) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardTemplateHelper] layer build failed, templateId=" + templateId + ": " + e);
                                if (callback != null) {
                                    // On a build or render failure, the callback's onAction
                                    // receives the template ID before the fallback layer is
                                    // rendered.
                                    callback.onAction(templateId);
                                }
                                trackMatchResult(state, orientation, false, false);
                            }
                        }
                    }
                } else {
                    // Without a context the same selection runs, but nothing is recorded, so the
                    // same template can render again on later calls. Events are posted with a null
                    // context.
                    if (!SupportedTemplateIds.templateIds.contains(templateId) && !EcTemplate.isHybridTemplate(templateId)) {
                        trackMatchResult(state, orientation, false, false);
                    } else {
                        try {
                            TemplateLayer layer = createTemplate(templateId, orientation);
                            if (layer != null) {
                                layer.render(rootView, callback, adResponse);
                                trackMatchResult(null, orientation, true, layer.isMainImage());
                                return layer;
                            }
                            trackMatchResult(null, orientation, false, false);
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardTemplateHelper] layer build failed, templateId=" + templateId + ": " + e);
                            if (callback != null) {
                                callback.onAction(templateId);
                            }
                            trackMatchResult(null, orientation, false, false);
                        }
                    }
                }
            }
        }
        // The fallback is chosen from cardType, not templateId. 2602 gives EndCardDefault1Layer,
        // and any other value, such as 2603 or 0, gives EndCardDefault2Layer, with order set to
        // match.
        BaseEndCardTemplate template = cardType == 2602
                ? new EndCardDefault1Layer(orientation)
                : new EndCardDefault2Layer(orientation);
        template.order = cardType == 2602
                ? 2602
                : 2603;
        // A fallback render failure is only logged, and the layer is still returned.
        try {
            template.render(rootView, callback, adResponse);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardTemplateHelper] fallback layer init failed: ", e));
        }
        return template;
    }

    // ------------------------------------------------------------------
    //  Widget top safe-area (close / nav / disclaimer on template covers)
    // ------------------------------------------------------------------

    /**
     * Shifts the close, nav and disclaimer widgets (found by ID) below the top safe area.
     */
    public static void applyTopSafeArea(@Nullable View shell) {
        // A null shell is a no-op.
        if (shell == null) {
            return;
        }
        try {
            View close = shell.findViewById(R.id.ad_close);
            View nav = shell.findViewById(R.id.endcard_nav_button_root);
            View disclaimer = shell.findViewById(R.id.disclaimerMenu);
            // findViewById yields null for any widget missing from the shell, and those nulls are
            // passed on as they are. The host is the close button's parent when that parent is a
            // View, else null.
            View host = close != null && close.getParent() instanceof View ? (View) close.getParent() : null;
            TopInsetsApplier.applySafeTopShift(host, -1, Dips.dpToPx(4), new View[]{close, nav, disclaimer});
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardTemplateHelper] applyWidgetTopSafeArea failed: ", e));
        }
    }

    // ------------------------------------------------------------------
    //  Tracking
    // ------------------------------------------------------------------

    /**
     * Track the endcard_template_match event.
     *
     * @param state        ComponentContext of the current ad; may be null.
     * @param orientation  Orientation passed to the template.
     * @param matched      Whether a dynamic template was used (vs static default).
     * @param isMainImage  Value reported by the rendered template layer.
     */
    public static void trackMatchResult(@Nullable ComponentContext state, int orientation, boolean matched, boolean isMainImage) {
        try {
            // Flags are sent as 1 or 0. A null state is accepted, as used by the no-context path.
            // Exceptions are logged so that tracking cannot interrupt layer selection.
            TrackManager.getInstance().postEvent(new TrackEventData(state, "endcard_template_match")
                    .addExtra("ort", orientation)
                    .addExtra("matched", matched ? 1 : 0)
                    .addExtra("is_main_image", isMainImage ? 1 : 0));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardTemplateHelper] trackMatchResult failed: ", e));
        }
    }
}
