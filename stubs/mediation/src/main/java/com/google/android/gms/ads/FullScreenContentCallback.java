package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: no served version holds all four types that the AdQuality
 * functions call (19.0.1 lacks this one, 25.5.0 the others). Called members only.
 */
public abstract class FullScreenContentCallback {
}
