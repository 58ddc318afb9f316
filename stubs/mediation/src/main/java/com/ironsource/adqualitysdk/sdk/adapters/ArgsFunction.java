package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

/**
 * Stand-in for the ironSource AdQuality engine (host program): the other version's name of
 * {@link AdapterFunction}, whose body is apply; the interpreter reaches it through invoke.
 */
public interface ArgsFunction extends AdapterFunction {
    Object apply(ArrayList args, CallContext callContext);

    @Override
    default Object invoke(ArrayList args, CallContext callContext) {
        return apply(args, callContext);
    }
}
