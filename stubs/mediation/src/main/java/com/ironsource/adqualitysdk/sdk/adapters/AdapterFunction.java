package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

/**
 * Stand-in for the ironSource AdQuality engine (host program): a function object that its rule
 * interpreter calls with the arguments of a call. Every function object is called through invoke.
 */
public interface AdapterFunction {
    Object invoke(ArrayList args, CallContext callContext);
}
