package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.AuctionResult;

/** Stand-in for the BidMachine SDK's banner view (not served by Maven Central): called members only. */
public class BannerView extends FrameLayout {
    private final AuctionResult auctionResult;

    public BannerView(Context context, AuctionResult auctionResult) {
        super(context);
        this.auctionResult = auctionResult;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
