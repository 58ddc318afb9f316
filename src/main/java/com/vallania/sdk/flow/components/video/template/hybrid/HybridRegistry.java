package com.vallania.sdk.flow.components.video.template.hybrid;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide singleton holding two concurrent string-keyed maps: template directories and
 * cached response configs. ConcurrentHashMap allows access from several threads but rejects null
 * keys and values.
 */
public final class HybridRegistry {

    public static final HybridRegistry INSTANCE = new HybridRegistry();

    /** The unzipped directory of each template zip url. */
    public final ConcurrentHashMap<String, File> templateDirs;
    public final ConcurrentHashMap<String, HybridTemplateConfigResp.RespConfig> cache;

    public HybridRegistry() {
        templateDirs = new ConcurrentHashMap<>();
        cache = new ConcurrentHashMap<>();
    }
}
