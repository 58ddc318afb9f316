/*
 * Holds one shared ApplicationUtil, created when this class first loads.
 */
package com.vallania.sdk.base.common.util;

public abstract class ApplicationUtilHolder {
    public static final ApplicationUtil INSTANCE = new ApplicationUtil();
}
