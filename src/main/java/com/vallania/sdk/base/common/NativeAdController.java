/*
 * Runs native ads through an AdSession flow whose state lives in a per-load ComponentContext.
 * doLoad builds that context, links it to the session's flow and starts the flow. The flow reports
 * back through onAdComplete, which passes a NativeAdResult to a NativeAdCallback listener for
 * developer loads. Showing waits until a ViewVisibilityTracker reports the ad's view as visible;
 * showNativeAd then dispatches "show" into the same flow. The loading flag allows one developer
 * load at a time and is cleared in onAdComplete or when doLoad fails; auto loads bypass it.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.vallania.sdk.ads.nativead.NativeAd;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingCheckUpdateTask;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitCheckTask;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.common.util.ShowFailedDetailHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.NativeAdCallback;
import com.vallania.sdk.flow.components.helper.ViewVisibilityTracker;
import com.vallania.sdk.flow.components.nativead.NativeAdResult;
import com.vallania.sdk.flow.components.nativead.NativeViewBundle;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public final class NativeAdController extends BaseAdController {

	/**
	 * Picks the view to watch in this order: media view, then the first clickable view, then the
	 * container. If none exists, it reports error 30111 when a listener is set. The tracker is
	 * kept in the context under "native_visible_tracker" and calls showNativeAd when the
	 * configured visible ratio is reached.
	 */
	public final void startViewVisibleCheck(final ComponentContext context, final NativeViewBundle viewBundle) {
		try {
			View targetView = viewBundle.mediaView;
			if (targetView == null && viewBundle.clickableViews != null && !viewBundle.clickableViews.isEmpty()) {
				targetView = (View) viewBundle.clickableViews.get(0);
			}
			if (targetView == null) {
				targetView = viewBundle.container;
			}
			if (targetView == null) {
				if (listener != null) {
					onError(null, ComponentError.create(30111));
				}
				return;
			}

			double ratio = AdTypeSettingHolder.INSTANCE.getNativeSetting().visibleRatio;
			ViewVisibilityTracker tracker = new ViewVisibilityTracker(targetView, ratio, () -> showNativeAd(context));
			context.put("native_visible_tracker", tracker);
			tracker.start();
		} catch (Exception e) {
			// Failures here are only logged; no error reaches the listener.
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] startViewVisibleCheck Failed: ".concat(e.toString()));
		}
	}

	public NativeAdController(String placement) {
		super(AdType.NATIVE.value, placement);
		// Schedules a background check for ad-type setting updates; a scheduling failure is logged
		// and does not stop construction.
		try {
			AdTypeSettingManager typeManager = AdTypeSettingHolder.INSTANCE;
			AdType adType2 = AdType.fromValue(4);
			TaskExecutor.execute(new AdTypeSettingCheckUpdateTask(typeManager, adType2), "AdTypeSetting_checkUpdate");
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [NativeAdController] checkUpdate failed", e);
		}
	}

	@Override
	public final void onAdShown(ComponentContext componentContext) {
	}

	@Override
	public final void onError(ComponentContext componentContext, ComponentError error) {
		// The error is dispatched before cleanup, so the listener hears it even if destroying the
		// ad throws.
		dispatchError(error, componentContext, this.listener);
		if (componentContext != null) {
			try {
				// Recorded before destroy() is called on the ad stored under "native_ad".
				componentContext.put("native_destroy_type", "show_error");
				Object adObj = componentContext.get("native_ad");
				if (adObj instanceof NativeAd) {
					((NativeAd) adObj).destroy();
				}
			} catch (Exception e) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] destroy Failed: ".concat(e.toString()));
			}
		}
		// Runs even when componentContext is null.
		AdResponseStatusManager.markAllCompleted(componentContext);
	}

	@Override
	public final void load(String placement, Map extraMap, boolean isAutoLoad) {
		// Only developer calls record a load time, and only when a flow config is set.
		if (!isAutoLoad) {
			AdFlowUnit config = this.adFlowConfig;
			if (config != null) {
				CacheUtils.recordLoadTime(config.getUnitId());
			}
		}
		super.load(placement, extraMap, isAutoLoad);
	}

	@Override
	public final void doLoad(String placement, Map extraMap, boolean isAutoLoad) {
		// A developer load started while another is in flight fails at once with 20102; auto loads
		// skip the flag entirely.
		if (!isAutoLoad && !this.loading.compareAndSet(false, true)) {
			onLoadFailed(null, ComponentError.create(20102));
			return;
		}

		ComponentContext context = new ComponentContext();
		try {
			if (this.adFlowConfig != null) {
				AdFlowUnit flowConfig = this.adFlowConfig;
				String adUnitId = flowConfig.getUnitId();
				AdType adType = AdType.fromValue(flowConfig.adType);
				UnitSettingManager unitManager = UnitSettingHolder.INSTANCE;
				// The ad-unit settings check runs in the background; this load does not wait for
				// it.
				TaskExecutor.execute(new AdUnitCheckTask(unitManager, adUnitId, adType), "AdUnitSetting_checkUpdate");
			}

			int adType = this.resolveMode();
			String sessionId = UUID.randomUUID().toString();
			// Each load gets a fresh random session id, stored under "adSessionId", with the
			// session itself under "ad_session".
			AdSession adSession = new AdSession(sessionId, adType, this);
			context.put("adSessionId", sessionId);
			context.put("ad_session", adSession);

			this.putBiddingRequestId(context, placement);

			context.put("loadStartTime", SystemClock.elapsedRealtime());
			context.put("load_campaign_status", "init");
			context.put("extraMap", extraMap);
			if (extraMap != null && extraMap.containsKey("can_close_ad")) {
				context.put("can_close_ad", extraMap.get("can_close_ad"));
			}
			if (!TextUtils.isEmpty(mediation)) {
				context.put("mediation", mediation);
			}
			context.put("is_auto_load", isAutoLoad);
			// The context and flow are linked both ways and given the flow config before start().
			adSession.flow.context = context;
			context.componentState = adSession.flow;
			adSession.flow.adFlowConfig = this.adFlowConfig;
			adSession.flow.start();

			// Auto loads post their own "load" event marked is_dev_call false. The unit id comes
			// from the ids object, then from the flow config, then falls back to an empty string.
			if (isAutoLoad) {
				TrackEventData trackEventData = new TrackEventData(context, "load");
				DravivanIds ids = getDravivanIds(context);
				final String unitId = !TextUtils.isEmpty(ids.getUnitId()) ? ids.getUnitId() : (this.adFlowConfig != null ? this.adFlowConfig.getUnitId() : "");
				trackEventData.adUnitId = unitId;
				TrackManager.getInstance().postEvent(trackEventData.addParam("unit_id", unitId).addParam("is_dev_call", false));
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] loadAd Failed: ".concat(e.toString()));
			// Only a developer load clears the flag and reports 20105; an auto load failure is
			// only logged.
			if (!isAutoLoad) {
				this.loading.set(false);
				onLoadFailed(null, ComponentError.createCustomInternalMsg(20105, "loadAd error"));
			}
		}
	}

	@Override
	public final void onAdComplete(ComponentContext componentContext) {
		// A null context counts as a developer load. A context without is_auto_load yields null,
		// which skips both blocks below.
		Boolean isAutoLoad = componentContext == null ? Boolean.FALSE : (Boolean) componentContext.get("is_auto_load");
		// Clears the in-flight flag only for developer loads that need a callback.
		if (this.needCall && isAutoLoad != null && !isAutoLoad) {
			this.loading.set(false);
		}

		try {
			Pair pair = CacheUtils.getAdAndSource(componentContext);
			String currentSessionId = (String) pair.second;

			if (this.listener != null && this.needCall && isAutoLoad != null && !isAutoLoad) {
				CopyOnWriteArraySet usedIds = AdResponseStatusManager.usedIds;
				if (this.listener instanceof NativeAdCallback) {
					AdResponse showAd = null;
					try {
						if (componentContext != null) {
							AdSession adSession = (AdSession) componentContext.get("ad_session");
							// The ad is taken only from a ready session and is also saved as
							// "show_ad". Otherwise showAd stays null and the load fails with
							// 20105.
							if (CacheUtils.isSessionReady(adSession)) {
								showAd = (AdResponse) componentContext.get("current_ad");
								componentContext.put("show_ad", showAd);
							}
						}
					} catch (Exception e) {
						VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] obtainShowAd Failed: ".concat(e.toString()));
						showAd = null;
					}

					if (showAd != null) {
						NativeAdResult complete = new NativeAdResult(this, componentContext, showAd);
						DravivanIds ids = getDravivanIds(componentContext);
						// When the cached ad is an AdResponse, its creative id is added to the ids
						// passed to the callback.
						if (pair.first instanceof AdResponse) {
							ids.setCreativeId(((AdResponse) pair.first).getAdCreativeId());
						}
						((NativeAdCallback) this.listener).onAdComplete(ids, complete);
						BaseAdController.trackAdLoaded((AdResponse) pair.first, componentContext, currentSessionId);
					} else {
						onLoadFailed(componentContext, ComponentError.createCustomInternalMsg(20105, "obtainShowAd error"));
					}
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] onAdComplete Failed: ".concat(e.toString()));
		}
	}

	public final void showNativeAd(ComponentContext componentContext) {
		// The tracker has fired, so its context entry is dropped first.
		componentContext.remove("native_visible_tracker");
		try {
			// The show event, with a new show id, is posted before any check, so failed attempts
			// are tracked too.
			String showId = UUID.randomUUID().toString();
			TrackManager manager = TrackManager.getInstance();
			TrackEventData trackEventData = new TrackEventData(componentContext, "show").addParam("show_id", showId);
			DravivanIds ids = getDravivanIds(componentContext);
			final String unitId = !TextUtils.isEmpty(ids.getUnitId()) ? ids.getUnitId() : (this.adFlowConfig != null ? this.adFlowConfig.getUnitId() : "");
			manager.postEvent(trackEventData.addParam("unit_id", unitId));

			// Errors 30108 (SDK not initialized) and 30101 (session not ready) go out only when a
			// listener is set.
			if (!VallaNiaAds.isSdkInitialized()) {
				if (this.listener != null) {
					this.onError(null, ComponentError.create(30108));
				}
				return;
			}

			AdSession session = (AdSession) componentContext.get("ad_session");
			if (!CacheUtils.isSessionReady(session)) {
				ShowFailedDetailHelper.handleShowFailed(session, showId);
				if (this.listener != null) {
					this.onError(null, ComponentError.create(30101));
				}
				return;
			}

			ComponentContext sessionCtx = session.flow.context;
			if (sessionCtx != null) {
				// Stores the show id in the session's own flow context, which the "show" dispatch
				// runs against.
				sessionCtx.put("show_id", showId);
			}

			// Flags the show phase before dispatching "show".
			session.flow.context.put("isShowPhase", true);
			session.flow.dispatch("show", null);
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [NativeAdController] show Failed: ".concat(e.toString()));
		}
	}

	@Override
	public final void finishSession(ComponentContext componentContext) {
		super.finishSession(componentContext);
		AdResponseStatusManager.markAllCompleted(componentContext);
	}

	@Override
	public final int resolveMode() {
		int dualMode = this.mode;
		// Explicit modes 0 and 1 are returned as they are. Otherwise the result is 0 when app
		// settings have no response or dualModeFlag is 1, and 1 otherwise; for example, mode 2
		// with dualModeFlag 0 gives 1.
		if (dualMode == 0 || dualMode == 1) {
			return dualMode;
		}
		AppSettingManager appSettings = AppSettingHolder.instance;
		return appSettings.response == null || appSettings.response.dualModeFlag == 1 ? 0 : 1;
	}
}
