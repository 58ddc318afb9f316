package com.vallania.sdk.base.common.cct;

/**
 * A custom-tab session a host may put in the ad's context ("cct_helper"); the click hands it on
 * with its clicks. No custom-tab package is in this build, so a click opens the browser the way
 * the code does without one: the in-app browser or the system browser's view intent.
 */
public class CustomTabActivityHelper {
}
