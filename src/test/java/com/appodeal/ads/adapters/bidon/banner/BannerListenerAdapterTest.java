/*
 * Drives BannerListenerAdapter with Bidon load and failure events and has CallRecorder log what
 * reaches UnifiedBannerCallback. The expected list fixes both content and order. A load that
 * arrives while the owner has no BannerView produces nothing. A later load reports its auction id
 * first, then the view with 250 and the impression data. A failure is preceded by auction info
 * only when it carries an AuctionInfo.
 */
package com.appodeal.ads.adapters.bidon.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.vallania.sdk.example.CallRecorder;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.banner.BannerFormat;
import org.bidon.sdk.ads.banner.BannerView;
import org.bidon.sdk.config.BidonError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerListenerAdapterTest {

    @Test
    public void aLoadWithoutAViewIsDroppedAndOtherwiseAuctionDataGoesFirst() {
        CallRecorder host = new CallRecorder();
        BidonBannerAdapter owner = new BidonBannerAdapter();
        BannerListenerAdapter listener = new BannerListenerAdapter(owner, host.of(UnifiedBannerCallback.class));
        Ad ad = new Ad("bidon");

        // owner.bannerView is still null here, so this event must add nothing to the recorded
        // calls.
        listener.onAdLoaded(ad, new AuctionInfo("a-1"));
        owner.bannerView = new BannerView(Robolectric.buildActivity(Activity.class).get(), BannerFormat.MRec);
        listener.onAdLoaded(ad, new AuctionInfo("a-2"));
        // With a null AuctionInfo, no onAdditionalInfoLoaded comes before this failure.
        listener.onAdLoadFailed(null, new BidonError("no fill"));
        listener.onAdLoadFailed(new AuctionInfo("a-3"), new BidonError("timeout"));

        assertEquals(Arrays.asList("onAdditionalInfoLoaded({\"auction_id\":\"a-2\"})",
                "onAdLoaded(BannerView, 250, ImpressionLevelData(networkName=bidon, revenue=null, currency=null, precision=null))",
                "onAdLoadFailed(LoadingError(BidonError(no fill)))",
                "onAdditionalInfoLoaded({\"auction_id\":\"a-3\"})", "onAdLoadFailed(LoadingError(BidonError(timeout)))"), host.calls);
    }
}
