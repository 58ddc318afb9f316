package com.appodeal.ads.adapters.iab.mraid.unified;

/** Stand-in for the Appodeal MRAID adapters' base, which holds the renderer (vendor internal type). */
public abstract class MraidUnifiedHolder {
    public final MraidUnifiedAdapter unifiedAdapter;

    protected MraidUnifiedHolder(MraidUnifiedAdapter unifiedAdapter) {
        this.unifiedAdapter = unifiedAdapter;
    }
}
