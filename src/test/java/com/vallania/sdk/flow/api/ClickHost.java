package com.vallania.sdk.flow.api;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.base.common.AdSession;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the ad screen's part of a click for the tests and the example: loads an interstitial
 * placement, puts its ad in the flow's context as the show does, and makes the api calls its
 * click events are routed to.
 */
public final class ClickHost {

    /** The context of the loaded ad of the placement, as the show phase has it. */
    public static ComponentContext load(String unitId) {
        AtomicReference<Object> result = new AtomicReference<>();
        InterstitialAd.setAdListener(unitId, new InterstitialAdListener() {
            @Override
            public void onAdLoadSuccess(String id) {
                result.set("success");
            }

            @Override
            public void onAdLoadFailed(String id, Error error) {
                result.set(error);
            }
        });
        InterstitialAd.loadAd(unitId);
        SdkTestHost.await(() -> result.get() != null);
        if (!"success".equals(result.get())) {
            throw new AssertionError("load " + unitId + ": " + result.get());
        }
        AdSession session = DravivanSDKManager.createInterstitialVideoAd(SdkContextHolder.getInstance().getContext(), unitId)
                .controller.findReadySession();
        ComponentContext context = session.flow.context;
        context.put("show_ad", context.get("current_ad"));
        return context;
    }

    /** Calls "@{Namespace.method()}" with the params (key, value, ...) and returns its result. */
    public static Object call(String api, ComponentContext context, Object... params) {
        ApiCallConfig config = new ApiCallConfig(api, true);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        config.params = map;
        AtomicReference<Object> result = new AtomicReference<>();
        ApiRegistry.INSTANCE.call(config, context, r -> result.compareAndSet(null, r == null ? "null" : r));
        SdkTestHost.await(() -> result.get() != null);
        return result.get();
    }
}
