package com.vallania.sdk.base.common.setting;

public abstract class UnitSettingHolder {

    public static final AppSettingManager2 INSTANCE = new AppSettingManager2();

}
