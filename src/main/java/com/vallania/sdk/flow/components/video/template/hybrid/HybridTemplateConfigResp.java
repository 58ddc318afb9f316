package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * The answer of a hybrid template's config, cached by HybridRegistry.
 */
public final class HybridTemplateConfigResp {

    public static final class RespConfig {
    }
}
