package com.my.target;

/**
 * Plain stand-in for the myTarget SDK's internal base of its settings beans: the type that
 * com.my.target.CompanionSettings sets.
 */
public abstract class SettingsBase {

    protected String type;
}
