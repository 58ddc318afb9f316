/*
 * Keeps a process-wide set of ad response ids marked as in use, switched on per ad type by the app
 * settings. Only banner with bannerStatusMode 2 and native with nativeStatusMode 2 are tracked,
 * and every method is a no-op or returns false for other types. markAsUsing and markAsCached add
 * ids, isUsed reads them, and markAllCompleted removes the ids of the responses stored in a
 * component context. Each method catches its own exceptions and logs them.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdResponseStatusManager {

  /**
   * 使用中的广告缓存集合
   */
  public static final CopyOnWriteArraySet<String> usedIds = new CopyOnWriteArraySet<>();

  static {
    new AtomicInteger(0);
    new AtomicInteger(0);
  }

  public static AdType getAdType(ComponentContext componentContext) {
    // When the context has no "default_ad_model" entry, the cast fails, or the context is null,
    // type stays 0 and AdType.fromValue(0) is returned.
    int type = 0;
    try {
      AdFlowUnit adFlowConfig = (AdFlowUnit) componentContext.get("default_ad_model");
      if (adFlowConfig != null) {
        type = adFlowConfig.adType;
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("[AdResponseStatusManager] getAdTypeWithContext, Exception = ", e));
    }
    return AdType.fromValue(type);
  }

  /**
   * 标记广告为正在使用中的状态
   */
  public static void markAsUsing(ComponentContext componentContext, String rspId) {
    try {
      // A null context or empty id changes nothing.
      if (componentContext == null || TextUtils.isEmpty(rspId)) {
        return;
      }
      // 根据开关做单独的逻辑处理
      AdType adType = getAdType(componentContext);
      if (!isStatusEnabled(adType)) {
        return;
      }
      // Only the presence of the "show_ad" key is checked; when it is present the id is not added.
      if (componentContext.has("show_ad")) {
        return;
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "[AdResponseStatusManager] add response to set with v3, id = " + rspId);
      usedIds.add(rspId);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("[AdResponseStatusManager] markAsUsing, Exception = ", e));
    }
  }

  public static boolean isStatusEnabled(AdType adType) {
    // Example: a banner with bannerStatusMode 1 yields false, so marking, lookup and removal all
    // do nothing for banners.
    if (adType == AdType.BANNER || adType == AdType.NATIVE) {
      AppSettingManager appSettingManager = AppSettingHolder.instance;
      if (adType == AdType.BANNER) {
        return appSettingManager.response.bannerStatusMode == 2;
      } else {
        return appSettingManager.response.nativeStatusMode == 2;
      }
    }
    return false;
  }

  /**
   * 某个广告rsp是否正在被使用
   */
  public static boolean isUsed(AdType adType, String rspId) {
    try {
      // An empty id or a disabled type returns false without looking at the set; each real lookup
      // is logged.
      if (TextUtils.isEmpty(rspId)) {
        return false;
      }
      // 根据开关做单独的逻辑处理
      if (!isStatusEnabled(adType)) {
        return false;
      }
      boolean result = usedIds.contains(rspId);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "[AdResponseStatusManager] isUsed , id = " + rspId + "   result = " + result);
      return result;
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("[AdResponseStatusManager] isUsed, Exception = ", e));
    }
    return false;
  }

  public static void markAsCached(AdType adType2, String rspId) {
    try {
      // Unlike markAsUsing, this takes the ad type directly and has no "show_ad" check.
      if (TextUtils.isEmpty(rspId) || !isStatusEnabled(adType2)) {
        return;
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "[AdResponseStatusManager] add response to set with CacheVerify, id = " + rspId);
      usedIds.add(rspId);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("[AdResponseStatusManager] markAsUsing, Exception = ", e));
    }
  }


  /**
   * 将广告标记为不再使用中的状态
   */
  public static void markAllCompleted(ComponentContext componentContext) {
    try {
      if (componentContext == null) {
        return;
      }
      // 根据开关做单独的逻辑处理
      AdType adType = getAdType(componentContext);
      if (!isStatusEnabled(adType)) {
        return;
      }
      // Both the "adResponse" and "cached_ad_response" entries are checked on their own, so each
      // one present has its id removed; a missing or null entry is skipped.
      if (componentContext.has("adResponse")) {
        AdResponse adResponse = (AdResponse) componentContext.get("adResponse");
        if (adResponse != null) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                  "[AdResponseStatusManager] remove adResponse, id = " + adResponse.getId());
          // 将广告从使用中缓存集合中移除
          usedIds.remove(adResponse.getId());
        }
      }
      if (componentContext.has("cached_ad_response")) {
        AdResponse adRsp = (AdResponse) componentContext.get("cached_ad_response");
        if (adRsp != null) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                  "[AdResponseStatusManager] remove cached_ad_response, id = " + adRsp.getId());
          // 将广告从使用中缓存集合中移除
          usedIds.remove(adRsp.getId());
        }
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("[AdResponseStatusManager] markAsAllCompleted, Exception = ", e));
    }
  }

}
