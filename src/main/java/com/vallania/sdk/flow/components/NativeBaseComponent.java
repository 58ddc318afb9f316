/*
 * Base type for native ad components that keep the flow context and can be destroyed with a code.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.ComponentContext;

abstract public class NativeBaseComponent extends BaseViewComponent {
    public ComponentContext context;

    public abstract void destroy(String errorCode);
}
