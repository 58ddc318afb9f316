package com.vallania.sdk.flow;

import com.vallania.sdk.flow.context.ComponentContext;

/**
 * State of a running ad flow, kept on its ComponentContext: the flow's result and the entry for
 * the events its components raise.
 */
public abstract class ComponentState {
    public Object result;
    public ComponentContext context;

    /** Hands an event to the flow: a controller callback, a scene to run or a configured api call. */
    public abstract void dispatch(String event, Object data);
}
