package com.my.target;

/**
 * Plain stand-in for the myTarget SDK's internal base of its device-info providers; the one
 * provider here, com.my.target.BatteryInfoProvider, only calls its constructor.
 */
public abstract class ProviderBase {
}
