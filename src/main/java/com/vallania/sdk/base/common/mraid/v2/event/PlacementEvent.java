/*
 * Event that carries an MraidAd reference and reports type code 11.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

import com.vallania.sdk.base.common.mraid.v2.MraidAd;

public final class PlacementEvent implements MraidEvent {

    public final MraidAd ad;

    public PlacementEvent(MraidAd ad) {
        this.ad = ad;
    }

    @Override
    public int type() {
        return 11;
    }
}
