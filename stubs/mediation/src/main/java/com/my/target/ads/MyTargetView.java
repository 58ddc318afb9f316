package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

/**
 * Stand-in for the myTarget SDK's banner view (not served by Maven Central): it fills from the bid
 * payload that it is handed and tells its listener.
 */
public class MyTargetView extends FrameLayout {

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        public final int width;
        public final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public int slotId;
    public AdSize adSize;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Here onLoad fires at once for any bid id and onNoAd never fires; the myTarget SDK fetches
     * the ad first and may report onNoAd.
     */
    public void loadFromBid(String bidId) {
        listener.onLoad(this);
    }

    public void destroy() {
        listener = null;
    }
}
