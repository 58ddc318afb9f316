/*
 * Kinds of request: fetching ads, tracking, or anything else.
 */
package com.vallania.sdk.base.network;

public enum RequestType {
    /**
     * 拉广告
     */
    CAMPAGIN,
    /**
     * 跟踪
     */
    TRACKING,
    /**
     * 其它
     */
    OTHER
}
