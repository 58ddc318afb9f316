/*
 * Holds the one shared UnitSettingManager that callers reach through INSTANCE.
 */
package com.vallania.sdk.base.common.setting;

public abstract class UnitSettingHolder {

    public static final UnitSettingManager INSTANCE = new UnitSettingManager();

}
