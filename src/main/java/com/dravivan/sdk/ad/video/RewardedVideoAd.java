/*
 * Wraps the rewarded-video loader that DravivanSDKManager returns for a unit ID in static calls
 * for loading, checking readiness, showing, listening and releasing. Each method looks the loader
 * up again and does nothing, or returns false, when the loader or its controller is null. Loading
 * goes straight through controller.load, or, when a token is given, through a bid sequence: set
 * byBid, call prepareBid, then fall back to loadBid if tryBid returns false. setAdListener
 * installs a callback on the controller that passes most SDK events to the listener in both
 * unit-ID and DravivanIds forms.
 */
package com.dravivan.sdk.ad.video;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.ads.rewardads.RewardAdLoader;
import com.vallania.sdk.base.common.AdController;
import com.vallania.sdk.base.common.BaseAdController;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.callbacks.AdEventCallback;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.Map;

public final class RewardedVideoAd {

    /**
     * Every public method calls this on each use instead of keeping a loader. So listener, load
     * and show reach the same controller only if DravivanSDKManager gives back the same loader for
     * a unit ID.
     */
    private static RewardAdLoader getLoadHandler(String unitId) {
        return DravivanSDKManager.createRewardVideoAd(SdkContextHolder.getInstance().getContext(), unitId);
    }

    /**
     * 加载激励视频
     * @param unitId 广告位ID
     */
    public static void loadAd(String unitId) {
        RewardAdLoader load = getLoadHandler(unitId);
        if(load != null) {
            AdController controller = load.controller;
            if(controller != null) {
                // The cast picks the Map overload of load, and no extra fields are sent.
                controller.load((Map<String, Object>) null);
            }
        }
    }

    /**
     * 加载激励视频
     * @param unitId 广告位ID
     * @param ext 透传字段
     */
    public static void loadAd(String unitId, Map ext) {
        RewardAdLoader load = getLoadHandler(unitId);
        if(load != null) {
            AdController controller = load.controller;
            if(controller != null) {
                // ext goes through unchanged; a null ext loads the same way as the single-argument
                // overload.
                controller.load(ext);
            }
        }
    }

    /**
     * 加载激励视频
     * @param unitId 广告位ID
     * @param token token
     */
    public static void loadAd(String unitId, String token) {
        RewardAdLoader load = getLoadHandler(unitId);
        if(load != null) {
            BaseAdController controller = load.controller;
            if(controller != null) {
                // The flag is set before any bid call and stays set if those calls throw.
                controller.byBid = true;
                try {
                    // ext is always null here, so this overload behaves like the four-argument one
                    // called with a null ext.
                    Map<String, Object> ext = null;
                    controller.prepareBid(ext);
                    // tryBid's result picks the path. true ends the load here, and false falls
                    // back to loadBid with the same token and ext.
                    if(!controller.tryBid(token, true)) {
                        controller.loadBid(token, ext, false);
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdController] loadByBid Failed: ", e));
                }
            }
        }
    }

    /**
     * 加载激励视频
     * @param unitId 广告位ID
     * @param token token
     * @param ext 透传字段
     */
    public static void loadAd(String unitId, String token, Map ext) {
        RewardAdLoader load = getLoadHandler(unitId);
        if(load != null) {
            BaseAdController controller = load.controller;
            if(controller != null) {
                controller.byBid = true;
                try {
                    // This runs the same sequence as the token-only overload, but prepareBid and
                    // loadBid get the caller's ext.
                    controller.prepareBid(ext);
                    if(!controller.tryBid(token, true)) {
                        controller.loadBid(token, ext, false);
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdController] loadByBid Failed: ", e));
                }
            }
        }
    }

    /**
     * 判断指定广告位ID是否已经有广告内容缓存完毕，如果有填充广告返回
     * @param unitId 广告位ID
     * @return 如果有填充广告返回true，否则false
     * @deprecated use {@link #isReady(DravivanIds)}
     */
    @Deprecated
    public static boolean isReady(String unitId){
        // The unit ID is wrapped so the deprecated overload goes through the same checks as
        // isReady(DravivanIds).
        DravivanIds extras = new DravivanIds();
        extras.setUnitId(unitId);
        return isReady(extras);
    }


    public static boolean isReady(DravivanIds extras){
        // TextUtils.isEmpty is true for both null and "". A missing unit ID returns false before
        // any loader lookup.
        if(extras == null || TextUtils.isEmpty(extras.getUnitId())) {
            return false;
        }
        RewardAdLoader load = getLoadHandler(extras.getUnitId());
        if(load == null) {
            return false;
        }
        AdController controller = load.controller;
        if(controller != null) {
            // The controller decides readiness and gets the whole extras object, not just the unit
            // ID.
            return controller.isReady(extras);
        }
        return false;
    }

    /**
     * 展示已经准备好的激励视频
     * @param unitId 广告位ID
     * @deprecated use {@link #showAd(DravivanIds)}
     */
    @Deprecated
    public static void showAd(String unitId){
        // The unit ID is wrapped the same way as in the deprecated isReady.
        DravivanIds extras = new DravivanIds();
        extras.setUnitId(unitId);
        showAd(extras);
    }

    public static void showAd(DravivanIds extras){
        // Invalid input is dropped without a listener callback, so a caller cannot tell an ignored
        // show from a pending one.
        if (extras == null || TextUtils.isEmpty(extras.getUnitId())) {
            return;
        }
        RewardAdLoader load = getLoadHandler(extras.getUnitId());
        if (load != null) {
            AdController controller = load.controller;
            if (controller != null) {
                controller.show(extras);
            }
        }
    }

    /**
     * 获取缓存最高价格，当前固定返回-1
     */
    public static float getCachedAdPrice(String unitId){
        // unitId is not read.
        return -1;
    }

    /**
     * 设置监听器
     * @param unitId 广告位Id
     * @param listener 事件监听
     */
    public static void setAdListener(String unitId, final RewardedVideoListener listener){
        // If no loader comes back, the listener is never registered and nothing reports this.
        RewardAdLoader load = getLoadHandler(unitId);
        if(load != null) {
            // Each forwarder drops events whose extras are null and rechecks listener on every
            // event. It calls the unit-ID form before the DravivanIds form, and it swallows
            // anything the listener throws, so a throwing first call skips the second.
            AdEventCallback cb = new AdEventCallback() {
                // Nothing is forwarded here; listeners get their start notification from onAdShow
                // instead.
                public void onAdStart(DravivanIds extras) {
                }

                @Override
                public void onAdComplete(DravivanIds extras) {
                    if(extras != null) {
                        // This one catches Throwable, unlike the other forwarders, which catch
                        // only Exception, so Errors thrown by the listener are swallowed here too.
                        try {
                            if (listener != null) {
                                // The SDK's completion event is reported to the listener as load
                                // success.
                                listener.onRewardedVideoAdLoadSuccess(extras.getUnitId());
                                listener.onRewardedVideoAdLoadSuccess(extras);
                            }
                        } catch (Throwable t){
                        }
                    }
                }

                @Override
                public void onAdClose(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedVideoAdClosed(extras.getUnitId());
                                listener.onRewardedVideoAdClosed(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onAdClick(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedVideoAdClicked(extras.getUnitId());
                                listener.onRewardedVideoAdClicked(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onAdShow(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedVideoAdShowed(extras.getUnitId());
                                listener.onRewardedVideoAdShowed(extras);
                                // One show event produces three listener calls, and the started
                                // call is always tied to show.
                                listener.onRewardedVideoAdStarted(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onAdSkip(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedAdSkip(extras.getUnitId());
                                listener.onRewardedAdSkip(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onAdError(DravivanIds extras, ComponentError error) {
                    // An event is also dropped when error is null, so the listener never sees a
                    // failure without a cause.
                    if(extras != null && error != null) {
                        try {
                            if (listener != null) {
                                // The unit-ID form gets a new Error built from the code and
                                // message. The DravivanIds form gets the original ComponentError.
                                listener.onRewardedVideoAdLoadFailed(extras.getUnitId(), new com.dravivan.sdk.ad.utils.error.Error(error.getErrorCode(), error.getMessage()));
                                listener.onRewardedVideoAdLoadFailed(extras, error);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onShowError(DravivanIds extras, ComponentError error) {
                    if(extras != null && error != null) {
                        try {
                            if (listener != null) {
                                // This is the same conversion as for load errors, but it is routed
                                // to the show-failure callbacks.
                                listener.onRewardedVideoAdShowFailed(extras.getUnitId(), new com.dravivan.sdk.ad.utils.error.Error(error.getErrorCode(), error.getMessage()));
                                listener.onRewardedVideoAdShowFailed(extras, error);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onEndCardShow(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                // Only the DravivanIds form exists for this event, so it is a
                                // single call.
                                listener.onRewardedEndCardShow(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onVideoComplete(DravivanIds extras) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedVideoAdCompleted(extras.getUnitId());
                                listener.onRewardedVideoAdCompleted(extras);
                            }
                        } catch (Exception e){
                        }
                    }
                }

                @Override
                public void onAdReward(DravivanIds extras, DravivanRewardInfo rewardInfo) {
                    if(extras != null) {
                        try {
                            if (listener != null) {
                                listener.onRewardedVideoAdRewarded(extras.getUnitId());
                                // rewardInfo is passed on without a null check, so listeners must
                                // accept a null reward.
                                listener.onRewardedVideoAdRewarded(extras, rewardInfo);
                            }
                        } catch (Exception e){
                        }
                    }
                }
            };
            // A new callback is built on every call, and the one assignment below replaces any
            // listener the controller held before.
            BaseAdController controller = load.controller;
            if(controller != null) {
                // If the controller is null, the callback built above is thrown away without being
                // used.
                controller.listener = cb;
            }
        }
    }

    /**
     * 该API已无效，调用不产生任何效果
     */
    public static void setLocalExtra(String placementId, Map<String, Object> context) {
    }

    /**
     * @deprecated 该API已无效，销毁操作请调用destroy(String)
     */
    @Deprecated
    public static void destroy() {
    }

    /**
     * 销毁广告
     * @param unitId 广告位ID
     */
    public static void destroy(String unitId){
        // unitId goes straight to the manager without the null or empty check that isReady and
        // showAd make.
        DravivanSDKManager.releaseRewardVideoHandler(unitId);
    }
}
