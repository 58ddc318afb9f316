package com.vallania.sdk.base.common;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * The creative of the ad a flow shows, as its click events report it ("cre").
 */
public final class CreativeUtils {

    public static String getCreative(ComponentContext context) {
        Object ad = context == null ? null : context.get("show_ad");
        return ad instanceof AdResponse ? ((AdResponse) ad).getAdCreativeId() : "";
    }
}
