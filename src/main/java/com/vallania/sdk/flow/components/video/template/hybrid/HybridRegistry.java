package com.vallania.sdk.flow.components.video.template.hybrid;

import java.util.concurrent.ConcurrentHashMap;

public final class HybridRegistry {

    public static final HybridRegistry INSTANCE = new HybridRegistry();

    public final ConcurrentHashMap<String, HybridTemplateConfigResp.RespConfig> cache;

    public HybridRegistry() {
        new ConcurrentHashMap<>();
        cache = new ConcurrentHashMap<>();
    }
}
