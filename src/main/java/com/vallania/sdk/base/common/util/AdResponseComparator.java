/*
 * Sorts ads by create time, newest first.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.network.AdResponse;

import java.util.Comparator;

/**
 * Orders ads newest first.
 */
public final class AdResponseComparator implements Comparator<AdResponse> {
    @Override
    public int compare(AdResponse a, AdResponse b) {
        // Comparing b before a reverses the order: create times 100 and 200 sort as 200, then 100.
        return Long.compare(b.getCreateTime(), a.getCreateTime());
    }
}
