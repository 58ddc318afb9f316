/*
 * Holds one map whose single operations are synchronized; iteration still needs the map's lock.
 */
package com.vallania.sdk.base.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class BidStore {

    /**
     * 线程安全的缓存存储 Map。
     */
    public final Map bidMap = Collections.synchronizedMap(new HashMap<>());
}
