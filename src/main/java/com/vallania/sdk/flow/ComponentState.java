package com.vallania.sdk.flow;

/**
 * State of a running ad flow, kept on its ComponentContext.
 */
public final class ComponentState {
    public Object result;
}
