package com.appodeal.ads.adapters.iab.mraid.unified;

/** Stand-in for the Appodeal MRAID adapter's loaded ad data (vendor internal type). */
public final class MraidUnifiedData {
    public final String markup;

    public MraidUnifiedData(String markup) {
        this.markup = markup;
    }
}
