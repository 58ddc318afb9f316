package com.vallania.sdk.flow.components.video.template;

import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.webview.InnerWebViewHost;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.VideoActionHandler;

/**
 * Template layer interface for video templates
 * Each template layer handles its own initialization and video event processing
 */
public interface TemplateLayer {

    /**
     * Initialize the template layer
     * @param container Template layer container
     * @param initConfig Init config; its orientation selects the layout
     */
    void init(ViewGroup container, BaseFullscreenContainer.ContainerCallback callback, FullscreenContainerInitConfig initConfig);

    void bindData(View playerView, FullscreenContainerInitConfig initConfig);

    default void onAttached(ViewGroup container) {

    }

    /**
     * Release resources
     */
    void release();

    /**
     * Handle video events
     * Subclasses can override this method to handle video events in their own way
     */
    void onVideoEvent(VideoActionHandler action);

    /**
     * Check if this is a WebView template
     * Default implementation returns true only for Template1207Layer
     */
    default boolean isWebViewTemplate() {
        return this instanceof Template1207Layer;
    }
    
    /**
     * Get WebViewHost for WebView templates
     * Default implementation returns null
     * Subclasses that support WebView should override this method
     *
     * @return WebViewHost if this is a WebView template, null otherwise
     */
    default InnerWebViewHost getWebViewHost() {
        return null;
    }

    /**
     * Get the CTA button view for this template.
     * Returns null if this template doesn't have a CTA button.
     *
     * @return CTA button view, or null
     */
    default View getCtaView() {
        return null;
    }
}
