package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

/** Stand-in for the ironSource AdQuality engine: the other version's name of {@link ArgumentUtils}. */
public final class ArgUtils {

    private ArgUtils() {
    }

    public static Object getArg(ArrayList args, int index, Class type) {
        return ArgumentUtils.getArgument(args, index, type);
    }
}
