/*
 * Holds one TrackManager, created when this class is initialized.
 */
package com.vallania.sdk.track;

public abstract class TrackHolder {
    public static final TrackManager sender = new TrackManager();
}
