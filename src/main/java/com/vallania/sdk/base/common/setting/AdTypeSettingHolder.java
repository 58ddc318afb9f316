/*
 * Holds the one shared AdTypeSettingManager that callers reach through INSTANCE.
 */
package com.vallania.sdk.base.common.setting;

public abstract class AdTypeSettingHolder {

    public static final AdTypeSettingManager INSTANCE = new AdTypeSettingManager();

}
