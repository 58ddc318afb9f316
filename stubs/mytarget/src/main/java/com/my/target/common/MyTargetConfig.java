package com.my.target.common;

/**
 * Plain stand-in for the myTarget SDK's configuration: com.my.target.BatteryInfoProvider takes one
 * and reads nothing from it.
 */
public final class MyTargetConfig {
}
