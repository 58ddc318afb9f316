package com.vallania.sdk.base.common.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.vallania.sdk.base.common.AdSession;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.IsReadyApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Whether a loaded ad, or the session holding it, can be shown, and where it came from.
 */
public abstract class CacheUtils {

    public static final ConcurrentHashMap<String, Object> cacheMap = new ConcurrentHashMap<>();

    /** When each unit last started a load the host asked for (System.currentTimeMillis()). */
    public static final ConcurrentHashMap<String, AtomicLong> loadTimes = new ConcurrentHashMap<>();

    public static void recordLoadTime(String unitId) {
        if (!TextUtils.isEmpty(unitId)) {
            loadTimes.put(unitId, new AtomicLong(System.currentTimeMillis()));
        }
    }

    /** The ad a session's load ended with. */
    public static AdResponse getAdResponse(AdSession session) {
        if (session == null || session.flow == null || session.flow.context == null) {
            return null;
        }
        Object ad = session.flow.context.get("current_ad");
        return ad instanceof AdResponse ? (AdResponse) ad : null;
    }

    /** The loaded ad and where it came from: "network", "cached" (database) or "memory". */
    public static Pair<Object, String> getAdAndSource(ComponentContext context) {
        Object source = context == null ? null : context.get("current_used_ad_source");
        return new Pair<>(context == null ? null : context.get("current_ad"),
                source instanceof String ? (String) source : "network");
    }

    /** A finished load whose ad passes the isReady checks. */
    public static boolean isSessionReady(AdSession session) {
        AdResponse ad = getAdResponse(session);
        return ad != null && "finish".equals(session.flow.context.get("load_campaign_status"))
                && isAdReady(ad, session.flow.context, false);
    }

    /** The isReady checks of the flow config (expiry, downloaded assets...) for one ad. */
    public static boolean isAdReady(AdResponse ad, ComponentContext context, boolean verify) {
        ApiProviderManager manager = ApiProviderManager.getInstance();
        IsReadyApiProvider provider = manager.isReadyProvider;
        return ad != null && IsReadyApiProvider.performFullCheck(ad, provider.getIsReadyConfig(), context, verify);
    }

    /**
     * Whether a load starts on its own at this scene: never for a bid's ad, and only as the config
     * {"enabled": true, "scenes": [..], "intervalMs": ..} allows.
     */
    public static boolean shouldAutoLoad(ComponentContext context, String bidData, int scene, JSONObject config, long lastAutoLoadTime) {
        if (!TextUtils.isEmpty(bidData) || config == null || !config.optBoolean("enabled")) {
            return false;
        }
        JSONArray scenes = config.optJSONArray("scenes");
        boolean atScene = false;
        for (int i = 0; scenes != null && i < scenes.length(); i++) {
            atScene |= scenes.optInt(i) == scene;
        }
        return atScene && SystemClock.elapsedRealtime() - lastAutoLoadTime >= config.optLong("intervalMs");
    }
}
