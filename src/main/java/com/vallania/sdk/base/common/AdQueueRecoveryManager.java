/*
 * Restores stored ad responses from the campaign database into the session queue of the controller
 * passed in. The entry points are recoverFromDatabaseAsync, which runs on the task executor, and
 * recoverAdFromDatabaseSync, which runs on the caller's thread. Both go through recoverGuarded,
 * whose recovering flag lets only one recovery run at a time. recoverImpl then calls queryValidAds
 * to fetch ads whose ids the controller does not already hold, turns them into sessions with
 * enqueueRecoveredAds, and reports a "recovery_ad" tracking event. checkDatabase schedules a
 * CheckDatabaseTask, and logDatabaseCheck counts stored and ready ads for a "check_database"
 * event; recovery itself changes nothing unless the controller is an AdController.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.model.BannerSetting;
import com.vallania.sdk.base.common.util.AdResponseComparator;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdQueueRecoveryManager {

  /**
   * Controller whose session queue receives recovered sessions; every recovery step returns zero
   * or an empty list unless this is an AdController.
   */
  public final BaseAdController queue;
  public final AdDataProviders dataProvider;

  /**
   * Shared between threads: true while recoverGuarded is running a recovery, so a second caller is
   * turned away instead of running a parallel query and enqueue.
   */
  public final AtomicBoolean recovering = new AtomicBoolean(false);

  public AdQueueRecoveryManager(BaseAdController queue) {
    this.queue = queue;
    this.dataProvider = AdDataProviders.INSTANCE;
  }

  /**
   * 将广告转换为 Session 并加入 SessionQueue
   */
  public final int enqueueRecoveredAds(ArrayList<AdResponse> validAdList, boolean selectSingleValidAd, String scene) {
    // Returns how many sessions were added; it stays 0 when the controller is not an AdController.
    int successCount = 0;
    try {
      if (!(queue instanceof AdController)) {
        return successCount;
      }
      AdController adSessionController = (AdController) queue;
      // Each ad must pass these checks in order: its id is not already held, the ad is ready,
      // createSession returns a non-null session, that session is ready, and the id is still not
      // held. Example: with three ads, the first already held and selectSingleValidAd true, the
      // first is skipped, the second is added, the loop breaks and 1 is returned.
      for (AdResponse adResponse : validAdList) {
        // 检查是否已存在相同 id 的 session（防止重复创建）
        if (adResponse != null && adResponse.getId() != null
                && queue instanceof AdController) {
          // Skips ids the controller already holds, so the same response never gets two sessions.
          if (adSessionController.hasResponseId(adResponse.getId())) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + scene
                            + " >> Skipping duplicate ad, adResponseId: " + adResponse.getId());
            continue;
          }
        }
        // 检查单广告是否有效
        if (!CacheUtils.isAdReady(adResponse, new ComponentContext(), true)) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                  "AdQueueRecoveryManager" + scene
                          + " >> Skipping not ready ad, adResponseId: " + adResponse.getId());
          continue;
        }
        // 创建 Session
        AdSession session = queue.createSession(adResponse, scene);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + scene
                        + " >> create recovery session , adResponseId: " + adResponse.getId());

        // A null session is skipped without a log line and does not count.
        if (session == null) {
          continue;
        }
        // 检查 session 是否有效
        if (!CacheUtils.isSessionReady(session)) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                  "AdQueueRecoveryManager" + scene
                          + " >> Skipping not ready Session, adResponseId: " + adResponse.getId());
          continue;
        }
        // 再次检查是否重复
        if (adResponse.getId() != null && queue instanceof AdController) {
          if (adSessionController.hasResponseId(adResponse.getId())) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AdQueueRecoveryManager" + scene
                            + " >> Skipping duplicate ad 2, adResponseId: " + adResponse.getId());
            continue;
          }
        }
        // 加入 SessionQueue
        adSessionController.addRecoveredSession(session);
        successCount++;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + scene
                        + " >> Converted ad: " + adResponse.getId() +
                        " (price: " + adResponse.getPrice() + "), " +
                        "sessionId: " + session.sessionId);
        // In single-ad mode the loop stops after the first successful add, so the result is at
        // most 1.
        if (selectSingleValidAd) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                  "AdQueueRecoveryManager" + scene
                          + " >> Converted one ad to SessionQueue, break");
          break;
        }
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene
                      + " >> Added " + successCount + " sessions to temp queue");
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> Failed to convert ads to sessions"), e);
    }
    return successCount;
  }

  /**
   * 查询有效广告存库
   */
  public final ArrayList<AdResponse> queryValidAds(int maxCount, String unitId, String scene) {
    // Returns at most maxCount stored ads for unitId, which the DAO limits. The list is empty when
    // the controller is not an AdController or when the query throws.
    try {
      ArrayList<AdResponse> validAdList = new ArrayList<>();
      if (queue instanceof AdController) {
        AdController adSessionController = (AdController) queue;
        // Snapshot of the ids already in the controller, passed to the DAO so the query leaves
        // them out.
        ArrayList<String> usingIds = adSessionController.getAdResponseIds();
        // 查询不在使用列表中的有效广告
        ArrayList<AdResponse> queryAdList = dataProvider.getCampaignDao()
                .queryValidCampaignsExcluding(unitId, usingIds, maxCount);
        AdType adType = AdType.fromValue(queue.adFlowConfig.adType);
        // Only banner units are reordered, and only when priorityMode is 1; missing banner
        // settings fall back to BannerSetting.DEFAULT. Otherwise the DAO's order is kept.
        if (adType == AdType.BANNER) {
          BannerSetting settings = AdTypeSettingHolder.INSTANCE.getBannerSetting();
          if (settings == null) {
            settings = BannerSetting.DEFAULT;
          }
          // Banner 配置为 1 时，对查询结果排序
          if (settings.priorityMode == 1) {
            ConcurrentHashMap<?, ?> adTypesMap = CacheUtils.cacheMap;
            Collections.sort(queryAdList, new AdResponseComparator());
          }
        }
        // 排除 session 中相同 id 的响应
        for (AdResponse adResponse : queryAdList) {
          if (!adSessionController.hasResponseId(adResponse.getId())) {
            validAdList.add(adResponse);
          }
        }
      }
      return validAdList;
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> Failed to query database"), e);
      return new ArrayList<>();
    }
  }

  /**
   * 异步恢复数据库中的有效广告
   */
  public final void recoverFromDatabaseAsync(String unitId) {
    // A null or empty unitId returns at once and nothing is scheduled.
    if (TextUtils.isEmpty(unitId)) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + "recovery_init" +
                      " >> UnitId is empty, skip recovery");
      return;
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            LogMessages.concat("AdQueueRecoveryManagerrecovery_init >> Starting database recovery for unitId: ", unitId));

    // recoverPage runs on the executor with scene "recovery_init", so the caller never blocks on
    // the database; failures are only logged.
    TaskExecutor.execute(() -> {
      try {
        recoverPage(unitId, "recovery_init");
      } catch (Exception e) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                LogMessages.concat("AdQueueRecoveryManager", "recovery_init",
                        " >> Database recovery failed"), e);
      }
    }, "recoveryAdsFromDatabaseAsync");
  }

  public final void checkDatabase(String unitId, boolean isHandleRecovery, String checkScene) {
    // A null or empty unitId returns without scheduling a check.
    if (TextUtils.isEmpty(unitId)) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + " >> UnitId is empty, skip check");
      return;
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            LogMessages.concat("AdQueueRecoveryManager >> Starting check database for unitId: ", unitId));

    // The check runs off the caller's thread; isHandleRecovery and checkScene are passed to the
    // task unchanged.
    TaskExecutor.execute(new CheckDatabaseTask(this, unitId, checkScene, isHandleRecovery), "checkDataBase");
  }

  /**
   * 加锁执行恢复操作
   */
  public final boolean recoverGuarded(boolean selectSingleValidAd, String unitId, String scene, int maxRecoverySize) {
    // compareAndSet lets exactly one caller flip the flag. Any concurrent caller gets false at
    // once instead of waiting, so false can mean either "busy" or "failed".
    if (!recovering.compareAndSet(false, true)) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene
                      + " >> Starting recovery, but current is recovering," +
                      " return, unitId: " + unitId);
      return false;
    }
    try {
      boolean recoveryResult = recoverImpl(selectSingleValidAd, unitId, scene, maxRecoverySize);
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene
                      + " >> finish recovery, recoveryResult: " + recoveryResult);
      return recoveryResult;
    } finally {
      // The flag is reset in finally, so a throwing recoverImpl cannot leave recovery blocked
      // forever.
      recovering.set(false);
    }
  }

  /**
   * 执行广告恢复操作
   */
  public final boolean recoverImpl(boolean selectSingleValidAd, String unitId, String scene, int maxRecoverySize) {
    try {
      // A zero or negative size returns false before any query or tracking event.
      if (maxRecoverySize <= 0) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + scene
                        + " >> Max recovery size is less zero, stop recovery");
        return false;
      }
      // The measured duration covers both the database query and the enqueue step.
      long recoveryInitiationTime = System.currentTimeMillis();
      ArrayList<AdResponse> validAdList = queryValidAds(maxRecoverySize, unitId, scene);
      int dbValidAdCount = 0;
      int recoveryCount = 0;
      if (!validAdList.isEmpty()) {
        dbValidAdCount = validAdList.size();
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + scene
                        + " >> Found " + validAdList.size() + " valid ads in database");
        // 转换 AdResponse 为 AdSession，并加入 SessionQueue
        recoveryCount = enqueueRecoveredAds(validAdList, selectSingleValidAd, scene);
      } else {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "AdQueueRecoveryManager" + scene
                        + " >> No valid ads found in database");
      }
      long recoveryDuration = System.currentTimeMillis() - recoveryInitiationTime;
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene + " >> recovery cost = " + recoveryDuration);
      TrackManager.getInstance().track(new TrackEventData(null, "recovery_ad")
              .addParam("unit_id", unitId)
              .addParam("recovery_scene", scene)
              .addParam("ad_response_size", dbValidAdCount)
              .addParam("recovery_size", recoveryCount)
              .addParam("duration", recoveryDuration));
      // True means the pass completed without an exception, even if no ad was found or added.
      return true;
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> Recovery recoveryImpl failed"), e);
      return false;
    }
  }

  /**
   * Runs on the caller's thread in single-ad mode, so at most one session is added. It returns
   * false for an empty unitId, while another recovery runs, or on failure.
   */
  public final boolean recoverAdFromDatabaseSync(String unitId, String scene) {
    if (TextUtils.isEmpty(unitId)) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> UnitId is empty, skip recovery"));
      return false;
    }
    try {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene
                      + " >> Starting database recovery for unitId: " + unitId);
      int maxRecoveryPageSize = AppSettingHolder.instance.response.recoveryPageSize;
      // A non-positive configured page size falls back to 3 here.
      if (maxRecoveryPageSize <= 0) {
        maxRecoveryPageSize = 3;
      }
      return recoverGuarded(true, unitId, scene, maxRecoveryPageSize);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> recoverAdFromDatabaseSync "), e);
    }
    return false;
  }

  /**
   * Uses the configured page size without a fallback and adds every valid ad, not just one. A
   * non-positive size makes recoverImpl stop, and the boolean result is discarded.
   */
  public final void recoverPage(String unitId, String scene) {
    try {
      int maxRecoveryPageSize = AppSettingHolder.instance.response.recoveryPageSize;
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              "AdQueueRecoveryManager" + scene
                      + " >> recovery page size: " + maxRecoveryPageSize);
      recoverGuarded(false, unitId, scene, maxRecoveryPageSize);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
              LogMessages.concat("AdQueueRecoveryManager", scene,
                      " >> Recovery process failed"), e);
    }
  }

  public final void logDatabaseCheck(String adUnitId, boolean handleRecovery, String checkDatabase) {
    // Runs on the calling thread; the duration covers the query and the readiness checks.
    long time = System.currentTimeMillis();
    ArrayList<AdResponse> queryValidCampaigns = dataProvider.getCampaignDao().queryValidCampaigns(0, adUnitId);
    int validation = 0;
    // validCount is every row returned and is logged as notExpiredCount. validation counts only
    // rows that also pass isAdReady; ids already held by the controller are not excluded.
    int validCount = queryValidCampaigns.size();
    for (AdResponse adResponse : queryValidCampaigns) {
      if (CacheUtils.isAdReady(adResponse, new ComponentContext(), true)) {
        validation++;
      }
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
            "AdQueueRecoveryManager >> check database for unitId: " + adUnitId + "   notExpiredCount = " + validCount + "  readyResponseCount = " + validation);
    long cost = System.currentTimeMillis() - time;
    TrackManager.getInstance().track(new TrackEventData(null, "check_database")
            .addParam("unit_id", adUnitId)
            .addParam("ad_response_size", validCount)
            .addParam("ready_size", validation)
            .addParam("check_scene", checkDatabase)
            .addParam("is_handle_recovery", handleRecovery)
            .addParam("duration", cost));
  }
}
