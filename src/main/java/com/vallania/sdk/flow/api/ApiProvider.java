/*
 * Contract each provider implements; ApiRegistry calls execute with the method name parsed from
 * the call string.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

public interface ApiProvider {
    void execute(String method, Object params, ApiParams apiParams, ComponentContext context, boolean async, ApiResultCallback callback);
}
