package org.bidon.sdk.ads.banner;

/** Stand-in for the Bidon SDK's banner formats (not served by Maven Central): called members only. */
public enum BannerFormat {
    Banner(50), LeaderBoard(90), MRec(250);

    private final int heightDp;

    BannerFormat(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightDp() {
        return heightDp;
    }
}
