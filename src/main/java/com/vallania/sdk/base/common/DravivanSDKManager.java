/*
 * Keeps one ad object per placement id for each of three ad kinds, in static maps that live as
 * long as the process. Each create method returns the cached object for an id, or builds and
 * caches a new one. Each release method removes the given ids and detaches their callbacks. Every
 * map access is synchronized on that map, and failures are logged, with create methods then
 * returning null.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.DravivanBannerAd;
import com.vallania.sdk.ads.interstitialads.DravivanInterstitialVideoAd;
import com.vallania.sdk.ads.rewardads.RewardVideoAd;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.HashMap;
import java.util.Map;

public class DravivanSDKManager {

    /**
     * Caches keyed by placement id. Each map is also the lock that guards it.
     */
    private static final Map<String, DravivanInterstitialVideoAd> interstitialVideoVideoHandlerMap = new HashMap<>();
    private static final Map<String, RewardVideoAd> rewardVideoVideoHandlerMap = new HashMap<>();
    private static final Map<String, DravivanBannerAd> bannerVideoVideoHandlerMap = new HashMap<>();

    /**
     * Double-checked creation: the lookup and the insert happen under the lock, but the
     * constructor runs outside it, so a slow build does not block other ids. If two threads race
     * on the same id, both build an object. The first to insert wins, and the second one's
     * re-check returns that winner and discards its own object, so both callers get the same
     * instance.
     */
    public static RewardVideoAd createRewardVideoAd(Context context, String pid) {
        try {
            synchronized (DravivanSDKManager.rewardVideoVideoHandlerMap) {
                RewardVideoAd tempRewardVideoHandler = DravivanSDKManager.rewardVideoVideoHandlerMap.get(pid);
                if (tempRewardVideoHandler != null) {
                    return tempRewardVideoHandler;
                }
            }

            RewardVideoAd rewardVideoHandler = new RewardVideoAd(context, pid);

            synchronized (DravivanSDKManager.rewardVideoVideoHandlerMap) {
                RewardVideoAd tempRewardVideoHandler = DravivanSDKManager.rewardVideoVideoHandlerMap.get(pid);
                if (tempRewardVideoHandler != null) {
                    return tempRewardVideoHandler;
                }
                DravivanSDKManager.rewardVideoVideoHandlerMap.put(pid, rewardVideoHandler);
            }

            return rewardVideoHandler;
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] createRewardVideoAd Failed: ", ex));
            return null;
        }
    }

    /**
     * A null array returns at once, null or empty ids are skipped, and ids that are not cached are
     * ignored. For each removed ad, the controller's listener is cleared and resetCallbackIfIdle
     * runs, so the controller no longer holds the app's listener even if the ad is still
     * referenced.
     */
    public static void releaseRewardVideoHandler(String... pids) {
        if (pids == null) {
            return;
        }

        try {
            synchronized (DravivanSDKManager.rewardVideoVideoHandlerMap) {
                for (String pid : pids) {
                    if (!TextUtils.isEmpty(pid)) {

                        RewardVideoAd rewardVideoHandler = DravivanSDKManager.rewardVideoVideoHandlerMap.remove(pid);
                        if (rewardVideoHandler != null) {
                            AdController adHandler = rewardVideoHandler.controller;
                            if (adHandler != null) {
                                adHandler.listener = null;
                                adHandler.resetCallbackIfIdle();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] releaseRewardVideoHandler Failed: ", ex));
        }
    }

    /**
     * Uses the same double-checked caching as the reward method, for interstitial ads.
     */
    public static DravivanInterstitialVideoAd createInterstitialVideoAd(Context context, String pid) {
        try {
            synchronized (DravivanSDKManager.interstitialVideoVideoHandlerMap) {
                DravivanInterstitialVideoAd tempInterstitialVideoHandler = DravivanSDKManager.interstitialVideoVideoHandlerMap.get(pid);
                if (tempInterstitialVideoHandler != null) {
                    return tempInterstitialVideoHandler;
                }
            }

            DravivanInterstitialVideoAd dravivanInterstitialVideoHandler = new DravivanInterstitialVideoAd(context, pid);

            synchronized (DravivanSDKManager.interstitialVideoVideoHandlerMap) {
                DravivanInterstitialVideoAd tempInterstitialVideoHandler = DravivanSDKManager.interstitialVideoVideoHandlerMap.get(pid);
                if (tempInterstitialVideoHandler != null) {
                    return tempInterstitialVideoHandler;
                }
                DravivanSDKManager.interstitialVideoVideoHandlerMap.put(pid, dravivanInterstitialVideoHandler);
            }

            return dravivanInterstitialVideoHandler;
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] createInterstitialVideoAd Failed: ", ex));
            return null;
        }
    }

    /**
     * Removes each non-empty id and clears that ad's callbacks. Ids not in the map are ignored.
     */
    public static void releaseInterstitialVideoHandler(String... pids) {
        if (pids == null) {
            return;
        }
        try {
            synchronized (DravivanSDKManager.interstitialVideoVideoHandlerMap) {
                for (String pid : pids) {
                    if (!TextUtils.isEmpty(pid)) {

                        DravivanInterstitialVideoAd dravivanInterstitialVideoHandler = DravivanSDKManager.interstitialVideoVideoHandlerMap.remove(pid);
                        if (dravivanInterstitialVideoHandler != null) {
                            dravivanInterstitialVideoHandler.setAdCallbacks(null);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] releaseInterstitialVideoHandler Failed: ", ex));
        }
    }

    /**
     * Unlike the video methods, this one builds inside the lock, so the check and the insert form
     * one step and no duplicate is built for an id. A HashMap accepts a null key, so a null pid is
     * cached like any other id.
     */
    public static DravivanBannerAd createDravivanBannerAd(String pid) {
        try {
            synchronized (DravivanSDKManager.bannerVideoVideoHandlerMap) {
                DravivanBannerAd dravivanBannerAd;

                if (DravivanSDKManager.bannerVideoVideoHandlerMap.containsKey(pid)) {
                    dravivanBannerAd = DravivanSDKManager.bannerVideoVideoHandlerMap.get(pid);
                } else {
                    dravivanBannerAd = new DravivanBannerAd(pid);
                    DravivanSDKManager.bannerVideoVideoHandlerMap.put(pid, dravivanBannerAd);
                }

                return dravivanBannerAd;
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] createDravivanBannerAd Failed: ", ex));
            return null;
        }
    }

    /**
     * Here the null check sits inside the lock, with the same effect as in the other release
     * methods. Each ad is read before it is removed, and its callbacks are then cleared.
     */
    public static void releaseDravivanBannerAd(String... pids) {
        try {
            synchronized (DravivanSDKManager.bannerVideoVideoHandlerMap) {
                if (pids == null) {
                    return;
                }

                for (String pid : pids) {
                    if (TextUtils.isEmpty(pid)) {
                        continue;
                    }

                    DravivanBannerAd dravivanBannerAd = DravivanSDKManager.bannerVideoVideoHandlerMap.get(pid);
                    DravivanSDKManager.bannerVideoVideoHandlerMap.remove(pid);

                    if (dravivanBannerAd != null) {
                        dravivanBannerAd.setAdCallbacks(null);
                    }
                }
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [DravivanSDKManager] releaseDravivanBannerAd Failed: ", ex));
        }
    }

}
