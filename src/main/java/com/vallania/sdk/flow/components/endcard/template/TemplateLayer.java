package com.vallania.sdk.flow.components.endcard.template;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardCtaPopupHost;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

/**
 * Common interface for a dynamically built end-card template layer.
 *
 * <p>Each implementation owns a {@link View} that is added to the root
 * {@link android.widget.FrameLayout}. Callbacks go through the
 * {@link BaseFullscreenContainer.ContainerCallback} passed to {@link #render}.
 */
public interface TemplateLayer {

    /** @return The view hierarchy root of this layer. */
    View getView();

    /**
     * Build the template's UI and install internal click handlers.
     *
     * @param container Root frame that the template view will be added to.
     * @param callback  ContainerCallback of the hosting container.
     * @param response  AdResponse providing assets and template configuration.
     */
    void render(@NonNull FrameLayout container,
                @Nullable BaseFullscreenContainer.ContainerCallback callback,
                @NonNull AdResponse response);

    /**
     * Release resources held by this layer.
     */
    void dispose();

    /** Observer that receives event messages produced by a template layer. */
    void setEndCardListener(@Nullable EndCardEventHandler l);

    /**
     * Returns the template ID of this layer.
     *
     * @return Template ID.
     */
    int getTemplateId();

    /**
     * Apply the given style rule to this layer's views. Default implementation
     * is a no-op so that templates which do not use the style system do not
     * need to override anything.
     *
     * @param style       The resolved style rule.
     * @param orientation Orientation the style applies to.
     */
    default void applyStyle(@Nullable StyleConfig style,
                            Orientation orientation) {
        // No-op by default.
    }

    /**
     * @return Value recorded for the {@code endcard_template_match} event's
     *         {@code is_main_image} field.
     */
    boolean isMainImage();

    /**
     * Gate the template on response-specific config before it is selected.
     *
     * @param adResponse AdResponse of the current ad.
     * @return True iff the template should render for this ad.
     */
    default boolean canShow(AdResponse adResponse) {
        return true;
    }

    /**
     * Hook for layer-specific events. No-op by default so that layers can opt in.
     *
     * @param messageSource Source that emitted the event.
     */
    default void onLayerEvent(@NonNull EndCardCtaPopupHost messageSource) {
        // No-op by default; layers that respond to these events override.
    }

}
