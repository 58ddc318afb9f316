/*
 * A static facade over per-unit DravivanInterstitialVideoAd handlers that DravivanSDKManager
 * returns for the SDK-wide context. Each method that needs a handler looks it up by unit id and
 * does nothing, or returns false, when none comes back. Loading, showing, readiness and listener
 * registration all act on the handler for a unit, and destroy(unitId) releases it through the
 * manager. setAdListener adapts the handler's InterstitialAdCallbacks to an
 * InterstitialAdListener, calling both the unit-id and the DravivanIds overload of each method and
 * catching any Throwable they throw.
 */
package com.dravivan.sdk.ad.interstitial;

import android.text.TextUtils;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.ads.interstitialads.DravivanInterstitialVideoAd;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.callbacks.InterstitialAdCallbacks;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.Map;

public class InterstitialAd {



    /**
     * Fetched anew on every call, since this class holds no handler. Loads, shows and listener
     * registration for one unit meet only through what the manager returns for that unit id.
     */
    private static DravivanInterstitialVideoAd getLoadHandler(String unitId) {
        return DravivanSDKManager.createInterstitialVideoAd(SdkContextHolder.getInstance().getContext(), unitId);
    }

    /**
     * 返回一个广告是否加载完成
     *
     * @return 返回一个广告是否加载完成
     */
    public static boolean isReady(DravivanIds ids) {
        // TextUtils.isEmpty is true for both null and "", so either case returns false before the
        // manager is consulted.
        if (ids == null || TextUtils.isEmpty(ids.getUnitId())) {
            return false;
        }
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(ids.getUnitId());
        if (loadHandler == null)
            return false;
        return loadHandler.isReady(ids);
    }

    /**
     * 返回一个广告是否加载完成
     *
     * @param unitId unitId
     * @return 返回一个广告是否加载完成
     */
    @Deprecated
    public static boolean isReady(String unitId) {
        // Wraps the string so the deprecated path shares the same checks; a null or empty unit id
        // yields false.
        DravivanIds ids = new DravivanIds();
        ids.setUnitId(unitId);
        return isReady(ids);
    }

    /**
     * Shows the ad for the given ids.
     *
     * @param ids
     */
    public static void showAd(DravivanIds ids) {
        // Returns silently on a null ids or an empty unit id.
        if (ids == null || TextUtils.isEmpty(ids.getUnitId())) {
            return;
        }
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(ids.getUnitId());
        if (loadHandler == null)
            return;
        loadHandler.show(ids);
    }

    /**
     * Shows the ad for the given unit id.
     *
     * @param unitId unitId
     */
    @Deprecated
    public static void showAd(String unitId) {
        DravivanIds ids = new DravivanIds();
        ids.setUnitId(unitId);
        showAd(ids);
    }

    /**
     * 加载广告
     *
     * @param unitId unitId
     */
    public static void loadAd(String unitId) {
        // Unlike isReady and showAd, the unit id goes to the manager without an emptiness check,
        // and null extras are passed.
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(unitId);
        if (loadHandler == null)
            return;
        loadHandler.load(null);
    }

    /**
     * 加载广告
     *
     * @param unitId unitId
     * @param bid        bid
     */
    public static void loadAd(String unitId, String bid) {
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(unitId);
        if (loadHandler == null)
            return;
        // Loads by bid with null extras.
        loadHandler.loadByBid(bid, null);
    }

    /**
     * 加载广告 携带额外信息
     *
     * @param unitId unitId
     * @param extra      extra
     */
    public static void loadAd(String unitId, Map extra) {
        // The raw Map is passed through unchanged; unlike BannerAd, no can_close_ad entry is
        // added.
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(unitId);
        if (loadHandler == null)
            return;
        loadHandler.load(extra);
    }

    /**
     * 加载广告 携带额外信息
     *
     * @param unitId unitId
     * @param extra      extra
     * @param bid        bid
     */
    public static void loadAd(String unitId, String bid, Map extra) {
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(unitId);
        if (loadHandler == null)
            return;
        loadHandler.loadByBid(bid, extra);
    }

    /**
     * Returns the cached ad price; always 0.
     *
     * @return 0
     */
    public static float getCachedAdPrice(String unitId) {
       return 0f;
    }

    /**
     * 销毁广告
     *
     * @param unitId
     */
    public static void destroy(String unitId) {
        // After release, a later call for the same unit id goes through createInterstitialVideoAd
        // again.
        DravivanSDKManager.releaseInterstitialVideoHandler(unitId);
    }

    /**
     * No-op.
     */
    @Deprecated
    public static void destroy() {
    }

    /**
     * Has no effect, as RewardedVideoAd.setLocalExtra; extras go with loadAd(unitId, extra).
     *
     * @param unitId
     * @param localExtra
     */
    public static void setLocalExtra(String unitId, Map<String, Object> localExtra) {

    }

    /**
     * Sets the listener for interstitial ad events of the given unit.
     *
     * @param unitId
     * @param listener
     */
    public static void setAdListener(String unitId, final InterstitialAdListener listener) {
        // With a null listener the callbacks are still installed, but each of them does nothing.
        DravivanInterstitialVideoAd loadHandler = getLoadHandler(unitId);
        if (loadHandler == null)
            return;
        loadHandler.setAdCallbacks(new InterstitialAdCallbacks() {
            public void onAdStart(DravivanIds ids) {
                try {
                    if (listener != null) {
                        // ids is dereferenced without a null check; a null ids throws inside the
                        // try and is caught, so neither overload is called.
                        listener.onAdStart(ids.getUnitId());
                        listener.onAdStart(ids);
                    }
                } catch (Throwable t) {
                }

            }

            @Override
            public void onAdComplete(DravivanIds ids) {
                try {
                    if (listener != null) {
                        // The handler's completion callback is reported to the listener as load
                        // success.
                        listener.onAdLoadSuccess(ids.getUnitId());
                        listener.onAdLoadSuccess(ids);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAdError(DravivanIds ids, ComponentError error) {
                try {
                    if (listener != null) {
                        // A null ComponentError throws while building the Error, so, unlike
                        // BannerAd, neither failure overload is called in that case.
                        listener.onAdLoadFailed(ids.getUnitId(), new Error(error.getErrorCode(), error.getMessage()));
                        listener.onAdLoadFailed(ids, error);
                    }
                } catch (Throwable t) {
                }

            }

            @Override
            public void onShowError(DravivanIds ids, ComponentError error) {
                try {
                    if (listener != null) {
                        // Same conversion as the load failure: a null error means no
                        // display-failed call.
                        listener.onAdDisplayFailed(ids.getUnitId(), new Error(error.getErrorCode(), error.getMessage()));
                        listener.onAdDisplayFailed(ids, error);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAdShow(DravivanIds ids) {
                try {
                    if (listener != null) {
                        listener.onAdDisplayed(ids.getUnitId());
                        listener.onAdDisplayed(ids);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAdClick(DravivanIds ids) {
                try {
                    if (listener != null) {
                        listener.onAdClicked(ids.getUnitId());
                        listener.onAdClicked(ids);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAdClose(DravivanIds ids) {
                try {
                    if (listener != null) {
                        listener.onAdClosed(ids.getUnitId());
                        listener.onAdClosed(ids);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onAdSkip(DravivanIds ids) {
                try {
                    if (listener != null) {
                        listener.onAdSkip(ids.getUnitId());
                        listener.onAdSkip(ids);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onEndCardShow(DravivanIds ids) {
                try {
                    if (listener != null) {
                        listener.onEndCardShow(ids.getUnitId());
                        listener.onEndCardShow(ids);
                    }
                } catch (Throwable t) {
                }
            }

            // Video completion is not forwarded to the listener.
            @Override
            public void onVideoComplete(DravivanIds ids) {
       
            }
        });

    }

}
