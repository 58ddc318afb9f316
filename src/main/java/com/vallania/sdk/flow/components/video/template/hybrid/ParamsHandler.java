/*
 * Takes a raw map of parameters and handles it.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import java.util.Map;

public interface ParamsHandler {
    void handle(Map params);
}
