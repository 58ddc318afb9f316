/*
 * Builds the native end card screen inside the ad activity's root layout and connects it to an end
 * card template, the CTA popup and the event listener. Callers set the listener and style, and
 * optionally context, overrideEndcardId and canClose, before bindAd. bindAd inflates the portrait
 * or landscape layout, picks the end card id and creates the template over the overlay view. It
 * then styles the template and wires the popup, the click handlers and any hybrid layer, in that
 * order. The getters expose these parts to the template side. destroy releases the popup,
 * navigation controller, template and disclaimer before the base class is torn down.
 */
package com.vallania.sdk.flow.components.endcard;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.template.EndCardTemplateHelper;
import com.vallania.sdk.flow.components.endcard.template.TemplateLayer;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.video.template.hybrid.EndcardHybridLayer;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;

public final class EndCardNativeContainer extends BaseFullscreenContainer
        implements EndCardContainer, EndCardHost {

    public final EndCardCtaPopupController ctaPopup;

    public final int templateId;

    /**
     * Passed by value to the template factory in initViews, so changing it after bindAd does not
     * affect the template already created.
     */
    public boolean canClose;

    public FrameLayout loadingContainer;

    public FrameLayout overlayLayer;

    public EndCardEventHandler listener;

    public TemplateLayer template;

    public StyleConfig style;

    /**
     * Read in initViews for the "key_end_card1_showed" flag, and handed to the CTA popup, the
     * template factory and the hybrid layer. A null context skips the flag lookup and leaves the
     * popup without metrics.
     */
    public ComponentContext context;

    /**
     * When nonzero, this replaces the end card id that initViews derives from the ad response.
     */
    public int overrideEndcardId;

    public View fragContainer;

    public ImageView icon;

    public EndCardNativeContainer(AdActivity activity, int templateId) {
        super(activity);
        this.canClose = true;
        this.overrideEndcardId = 0;
        this.ctaPopup = new EndCardCtaPopupController();
        this.templateId = templateId;
    }


    @Override
    public void setListener(EndCardEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public void applyStyle(StyleConfig style) {
        this.style = style;
    }

    @Override
    public void bindAd(AdResponse adResponse) {
        try {
            // A null response is raised as a plain Exception and reaches the caller through
            // sneakyThrow like any other failure.
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }

            // initViews must run first because it creates the views and the template that every
            // later step reads. The style must already be set, because applyTemplateStyleToLayer
            // and ctaPopup.init both read it.
            initViews(adResponse);
            initDisclaimer(adResponse);
            applyTemplateStyleToLayer(adResponse);
            ctaPopup.init(activity, context, adResponse, style);
            // The popup controller is given to the template only after init, so it already holds
            // its activity, text and enabled flag.
            if (template != null) {
                template.onLayerEvent(ctaPopup);
            }
            setupClickListeners();
            // The listener is passed by value here. A setListener call after bindAd therefore
            // reaches the click lambdas, which read the field when they fire, but not the
            // template.
            setupTemplateListener();
            wireHybridLayerIfNeeded();
        } catch (Throwable t) {
            // The original throwable, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    public final void releaseResources() {
        try {
            // The popup, navigation controller and template references are cleared as they are
            // released, so a repeated call skips them.
            ctaPopup.release();

            if (endCardView != null) {
                endCardView.reset();
                endCardView = null;
            }

            contentLayout = null;

            if (template != null) {
                template.dispose();
                template = null;
            }

            // A failing disclaimer dismissal is swallowed here on its own and never reaches the
            // outer log.
            try {
                if (disclaimerPopup != null) {
                    disclaimerPopup.dismiss();
                }
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] onDestroy failed: ", e));
        }
    }

    @Override
    public void destroy() {
        try {
            // releaseResources catches and logs its own failures, so super.destroy still runs.
            releaseResources();
            super.destroy();
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] destroy failed: ", e));
        }
    }

    private void setupTemplateListener() {
        if (template != null) {
            template.setEndCardListener(listener);
        }
    }

    private void initViews(AdResponse adResponse) {
        try {
            ViewGroup rootLayout = activity.rootLayout;
            // Clears whatever the activity showed before, so only the end card layout remains.
            rootLayout.removeAllViews();
            int ort = adResponse.getOrt();
            int resId = R.layout.activity_zm_end_card;
            if(ort == 2){
                resId = R.layout.activity_zm_end_card_land_scape;
            }

            View view = activity.getLayoutInflater().inflate(resId, null);
            rootLayout.addView(view);
            // Only a FrameLayout root becomes contentLayout and gets a navigation controller.
            if (view instanceof FrameLayout) {
                contentLayout = (FrameLayout) view;
                endCardView = new EndCardNavController(activity);
            }
            
            overlayLayer = view.findViewById(R.id.template_overlay);
            fragContainer = view.findViewById(R.id.fra_container);
            closeButton = view.findViewById(R.id.ad_close);
            loadingContainer = view.findViewById(R.id.view_loading_container);
            icon = view.findViewById(R.id.ed_ad_icon);

            if (closeButton != null) {
                // The close button starts hidden. Nothing else in this class changes its
                // visibility; the hybrid wiring hands showCloseButton to the layer.
                closeButton.setVisibility(View.GONE);
            }
            EndCardTemplateHelper.applyTopSafeArea(view);

            int eId = 0;
            boolean isPlaying = templateId == 2602;
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
            }
            boolean showed = false;
            if(context != null){
                Object showEdcard1 = context.get("key_end_card1_showed");
                if(showEdcard1 instanceof Boolean){
                    showed = (boolean) showEdcard1;
                }
            }
            // With templateId 2602, endcard1Id is used. Otherwise, if the context flag says the
            // first end card was shown, endcard2Id is used even when it is 0. If the flag is not
            // set, endcard2Id is used when nonzero, with endcard1Id as the fallback. For example,
            // templateId 2603, flag unset, endcard2Id 0 and endcard1Id 7 give 7.
            if (isPlaying) {
                eId = adResponse.getEndcard1Id();
            } else {
                if(showed){
                    eId = adResponse.getEndcard2Id();
                }else{
                    if(adResponse.getEndcard2Id() == 0){
                        eId = adResponse.getEndcard1Id();
                    }else{
                        eId = adResponse.getEndcard2Id();
                    }
                }
            }
            // Without the overlay view no template is created, and every later step skips its
            // template work.
            if (overlayLayer != null) {
                int mEdId = eId;
                if(overrideEndcardId != 0){
                    mEdId = overrideEndcardId;
                }
                template = EndCardTemplateHelper.createEndCardLayer(
                        canClose, templateId, mEdId, ort, adResponse, overlayLayer, callback, context);
            }


        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] initViews failed: ", e));
            // Rethrown after logging, so bindAd stops before any of the later wiring.
            throw e;
        }
    }


    private void applyTemplateStyleToLayer(AdResponse adResponse) {
        try {
            // Skipped when applyStyle was not called before bindAd; errors here are logged, not
            // thrown.
            if (template != null && style != null) {
                Orientation orientation = (adResponse.getOrt() == 2)
                        ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                template.applyStyle(style, orientation);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] applyTemplateStyleToLayer failed: ", e));
        }
    }

    public final void setupClickListeners() {
        try {
            if (icon != null) {
                icon.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onBrandClick();
                    }
                });
            }

            if (closeButton != null) {
                closeButton.setOnClickListener(this::onCloseClick);
            }

            if (fragContainer != null) {
                // Only templateId 2603 forwards touches on the fragment container to the listener
                // as clicks with their coordinates.
                if (templateId == 2603) {
                    AdViewUtils.bindTouchListener(fragContainer,
                            (view, x, y) -> {
                        if (listener != null) {
                            listener.onClick(x, y);
                        }
                    });
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] setupClickListeners failed: ", e));
        }
    }

    public final void wireHybridLayerIfNeeded() {
        try {
            if (template instanceof EndcardHybridLayer) {
                EndcardHybridLayer layer = (EndcardHybridLayer) template;
                // templateId 2602 maps to "endcard1" and every other id maps to "endcard2".
                int templateVersion = (templateId == 2602) ? 1 : 2;
                layer.flowContext = context;
                String templateKey = (templateVersion == 1) ? "endcard1" : "endcard2";
                if (!TextUtils.isEmpty(templateKey)) {
                    layer.templateName = templateKey;
                }
                layer.rootView = contentLayout;
                layer.pendingRunnable = this::showCloseButton;
                layer.applyStyleAsync();
                layer.startHybrid();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNativeContainer] wireHybridLayerIfNeeded failed: ", e));
        }
    }

    public final void onCloseClick(View v) {
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public StyleConfig getStyleModel() {
        return style;
    }

    /**
     * Null until initViews finds a FrameLayout root, and null again after releaseResources.
     */
    @Override
    public EndCardNavController getNavController() {
        return endCardView;
    }

    /**
     * Null when no overlay view was found, and null after releaseResources.
     */
    @Override
    public TemplateLayer getMiniTemplate() {
        return template;
    }

    @Override
    public EndCardEventListener getEndCardListener() {
        return listener;
    }

    @Override
    public FrameLayout getFrameContainer() {
        return contentLayout;
    }

    @Override
    public ContainerCallback getContainerCallback() {
        return callback;
    }

    @Override
    public View getLoadingView() {
        return loadingContainer;
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
