package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's task base (host program). */
public abstract class BaseTask implements Runnable {
}
