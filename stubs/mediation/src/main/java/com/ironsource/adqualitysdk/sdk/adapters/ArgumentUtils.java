package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

/** Stand-in for the ironSource AdQuality engine's argument helper (host program). */
public final class ArgumentUtils {

    private ArgumentUtils() {
    }

    /** The argument at the index, as the given type. */
    public static Object getArgument(ArrayList args, int index, Class type) {
        return type.cast(args.get(index));
    }
}
