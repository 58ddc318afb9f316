/*
 * Holds the static AppSettingManager instance, created when this class is first loaded.
 */
package com.vallania.sdk.base.common.setting;

public abstract class AppSettingHolder {

    public static final AppSettingManager instance = new AppSettingManager();

}
