/*
 * Holds one mutable TrackDao reference, with no setup or locking.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.track.db.TrackDao;

public final class DatabaseProvider {
    public TrackDao trackDao;
}
