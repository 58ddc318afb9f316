/*
 * Reports the details of a failed ad show. A failure message and a cache time are stashed in the
 * session's component context under two keys. handleShowFailed reads them with getFailStash, posts
 * them as a "show_failed_detail" track event through trackShowFailedDetail when a show id is
 * given, and then deletes both keys with clearFailStash. Each method catches and logs its own
 * exceptions instead of throwing them, so a reporting problem does not reach the caller.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.AdSession;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * Show失败详情统计工具
 * 负责在广告展示失败时统计详细信息
 */
public abstract class ShowFailedDetailHelper {

    /**
     * Context key for the failure message. getFailStash casts its value to String, so a value of
     * any other type makes the whole read fall back to the defaults.
     */
    private static final String KEY_FAIL_STASH = "fail_stash";
    /**
     * Context key for the cache time. getFailStash unboxes its value with an int cast, so only an
     * Integer value is read.
     */
    private static final String KEY_FAIL_STASH_CACHE_TIME = "fail_stash_cache_time";

    /**
     * 处理广告展示失败详情统计
     * 提取细分参数并进行平台统计
     * 
     * @param session 广告会话
     * @param showId  展示ID
     */
    public static void handleShowFailed(AdSession session, String showId) {
        try {
            // Without a session or flow, nothing is tracked and the stash is left in place.
            if (session != null && session.flow != null) {
                ComponentContext context = session.flow.context;
                String[] stash = getFailStash(context);
                String failStash = stash[0] != null ? stash[0] : "unknown";
                String cacheTime = stash[1] != null ? stash[1] : "0";
                // The stash is cleared even when showId is null, so that failure's detail is
                // dropped rather than kept for a later call.
                if (showId != null) {
                    trackShowFailedDetail(showId, failStash, cacheTime, context);
                }
                // Clearing after tracking means a second call on the same context reports
                // "unknown" and "0" instead of repeating the earlier message.
                clearFailStash(context);

            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "    >> [ShowFailedDetailHelper] handleShowFailed failed: " +
                            e);
        }
    }

    /**
     * 统计广告展示失败的详细信息
     * 
     * @param showId      展示ID
     * @param failStash   失败详情（错误消息）
     * @param cacheTime   缓存时间
     * @param context     组件上下文
     */
    public static void trackShowFailedDetail(String showId, String failStash, String cacheTime,
            ComponentContext context) {
        try {
            TrackEventData trackEventData = new TrackEventData(null, "show_failed_detail");
            trackEventData.addParam("show_id", showId);

            trackEventData.addParam("error_msg", failStash);

            // cacheTime arrives as the decimal string built by getFailStash, for example "1500"
            // becomes 1500. A null or non-numeric string leaves 0, and a non-numeric one is also
            // logged.
            int cacheTimeInt = 0;
            if (cacheTime != null) {
                try {
                    cacheTimeInt = Integer.parseInt(cacheTime);
                } catch (NumberFormatException e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowFailedDetailHelper] trackShowFailedDetail: cacheTime NumberFormatException");
                }
            }
            trackEventData.addExtra("cache_time", cacheTimeInt);

            if (context != null) {
                // The event's unit id is taken from the context's "unitId" entry via toString. It
                // stays unset when the entry is missing or the context is null.
                Object unitIdObj = context.get("unitId");
                if (unitIdObj != null) {
                    trackEventData.adUnitId = unitIdObj.toString();
                }
            }

            TrackManager.getInstance().postEvent(trackEventData);

            // This log line is written only after postEvent returns without throwing.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [ShowFailedDetailHelper] trackShowFailedDetail: showId=" + showId +
                            ", failStash=" + failStash + ", cacheTime=" + cacheTime);
        } catch (Exception e) {
            VallaniaLog
                    .log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowFailedDetailHelper] trackShowFailedDetail failed: " +
                                    e);
        }
    }

    /**
     * 清除fail_stash标记
     * 防止重复统计
     * 
     * @param context 组件上下文
     */
    private static void clearFailStash(ComponentContext context) {
        try {
            if (context != null) {
                context.remove(KEY_FAIL_STASH);
                context.remove(KEY_FAIL_STASH_CACHE_TIME);
            }
        } catch (Exception e) {
            VallaniaLog
                    .log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowFailedDetailHelper] clearFailStash failed: " +
                                    e);
        }
    }

    /**
     * 获取 fail_stash 相关信息
     * 
     * @param context 组件上下文
     * @return 包含 fail_stash 和 cache_time 的数组
     */
    public static String[] getFailStash(ComponentContext context) {
        try {
            if (context == null) {
                // A null context gets the same defaults that handleShowFailed would substitute.
                return new String[] { "unknown", "0" };
            }

            String failStash = (String) context.get(KEY_FAIL_STASH);
            Object cacheTimeObj = context.get(KEY_FAIL_STASH_CACHE_TIME);
            // An Integer is unboxed. A Long, a String or any other type throws ClassCastException,
            // and the catch then returns the defaults even if the message itself was valid.
            int cacheTime = cacheTimeObj != null ? (int) cacheTimeObj : 0;

            // Element 0 is the message and element 1 is the cache time as text, so "timeout" with
            // 3000 gives {"timeout", "3000"}. Neither element is ever null.
            return new String[] {
                    failStash != null ? failStash : "unknown",
                    String.valueOf(cacheTime)
            };
        } catch (Exception e) {
            VallaniaLog
                    .log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowFailedDetailHelper] getFailStash failed: " +
                                    e);
            return new String[] { "unknown", "0" };
        }
    }
}
