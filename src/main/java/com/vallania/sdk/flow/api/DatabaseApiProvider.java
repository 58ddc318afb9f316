/*
 * Routes campaign database requests, chosen by a method name and the runtime type of the input, to
 * delete, insert, status-update and query operations on the shared campaign DAO from
 * AdDataProviders. Each operation can run on the caller's thread or be queued on this instance's
 * single background thread, where queued work runs one task at a time in submission order. Results
 * and failures go back through ApiResultCallback. Only insert and query report success. The delete
 * and update paths call the callback only when something fails.
 */
package com.vallania.sdk.flow.api;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.AdDataProviders;
import com.vallania.sdk.base.common.campaign.db.CampaignCallback;
import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseApiProvider implements ApiProvider {

    /**
     * Every *Async method submits its work here. With one worker thread, two queued operations
     * (for example an insert followed by a delete) never overlap and finish in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void execute(String method, Object input, ApiParams params, ComponentContext context, boolean async, ApiResultCallback callback) {
        try {
            // A null method makes the string switch throw NullPointerException. The catch at the
            // end of this method only logs it.
            switch (method) {
                // A String input is treated as a unit id and removes every row with that unit_id.
                // An AdResponse input removes only the row whose campaign_id matches its id.
                case "delete" -> {
                    if (input instanceof String) {
                        if (async) {
                            deleteCampaignsByUnitIdAsync((String) input, callback);
                        } else {
                            deleteCampaignsByUnitId((String) input, callback);
                        }
                    } else if (input instanceof AdResponse) {
                        if (async) {
                            deleteCampaignAsync((AdResponse) input, callback);
                        } else {
                            deleteCampaign((AdResponse) input, callback);
                        }
                    }
                }

                // Unlike "delete" with a String, this path goes through the DAO's own
                // deleteByUnitId and reports an empty unit id through the callback instead of
                // skipping it silently.
                case "deleteByUnitId" -> {
                    if (input instanceof String) {
                        if (async) {
                            deleteCampaignsByUnitIdCheckedAsync((String) input, callback);
                        } else {
                            deleteCampaignsByUnitIdChecked((String) input, callback);
                        }
                    }
                }

                case "insert" -> {
                    if (input instanceof AdResponse) {
                        if (async) {
                            insertCampaignAsync((AdResponse) input, callback);
                        } else {
                            insertCampaign((AdResponse) input, callback);
                        }
                    }
                }

                // An AdResponse input sets that campaign's status to 1. An Integer input is the
                // new status value, applied to the AdResponse stored in the context under
                // "adResponse".
                case "update" -> {
                    if (input instanceof AdResponse) {
                        if (async) {
                            setCampaignUpdatedAsync((AdResponse) input, callback);
                        } else {
                            setCampaignUpdated((AdResponse) input, callback);
                        }
                    } else if (input instanceof Integer) {
                        if (async) {
                            updateCampaignStatusAsync((Integer) input, context, callback);
                        } else {
                            updateCampaignStatus((Integer) input, context, callback);
                        }
                    }
                }

                // The Integer input is the row limit passed to the DAO's top-campaign query.
                case "query" -> {
                    if (input instanceof Integer) {
                        if (async) {
                            queryCampaignsAsync((Integer) input, callback);
                        } else {
                            queryCampaigns((Integer) input, callback);
                        }
                    }
                }

                default -> {
                    // This exception is caught just below and only logged, so the callback is not
                    // told about an unknown method.
                    throw new IllegalArgumentException("Unknown method: " + method);
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [DatabaseApiProvider] execute failed: ", t));
        }
    }

    /**
     * The null check comes first and calls the callback without checking it, so a caller passing a
     * null adResponse must also pass a non-null callback.
     */
    public static void deleteCampaign(AdResponse adResponse, ApiResultCallback callback) {
        if (adResponse == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign, adResponse is null!");
            callback.onResult("Failed to delete campaign, adResponse is null!");
            return;
        }
        try {
            String campaignId = adResponse.getId();
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            // A null or empty campaign id skips the delete entirely and returns without calling
            // the callback.
            if (!TextUtils.isEmpty(campaignId)) {
                try {
                    // The delete goes straight to the DAO's helper database with a bound "?"
                    // parameter, so the id is never spliced into the SQL text. If the database is
                    // null or closed, nothing happens.
                    SQLiteDatabase writableDatabase = campaignDao.dbHelper.getWritableDatabase();
                    if (writableDatabase != null && writableDatabase.isOpen()) {
                        writableDatabase.execSQL("DELETE FROM zm_campaign WHERE campaign_id = ? ", new Object[]{campaignId});
                    }
                } catch (Exception e) {
                    DeveloperLog.LogD("CampaignDao", e.getMessage());
                    if (callback != null) {
                        callback.onResult(e);
                    }
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The callback receives one of three types: an ArrayList of rows when rows exist, a String
     * message when the list is empty, or the Throwable when the query fails. Callers tell the
     * outcomes apart by type.
     */
    public static void queryCampaigns(int limit, ApiResultCallback callback) {
        try {
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            ArrayList<AdResponse> results = campaignDao.queryTopCampaigns(limit);
            if (results.isEmpty()) {
                // The callback is dereferenced here without a null check. With a null callback,
                // the resulting exception lands in the catch below, which then skips the callback.
                callback.onResult("Campaign queried failed,results is empty!");
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Campaign queried successfully");
                callback.onResult(results);
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The campaign id comes from the "adResponse" entry of the context rather than from the
     * arguments.
     */
    public static void updateCampaignStatus(int status, ComponentContext context, ApiResultCallback callback) {
        try {
            // A context value that is not an AdResponse throws ClassCastException, which is caught
            // and sent to the callback.
            AdResponse adResponse = context != null ? (AdResponse) context.get("adResponse") : null;
            if (adResponse == null) {
                // A null context or a missing entry returns quietly without calling the callback.
                return;
            }
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            campaignDao.updateStatus(status, adResponse.getId());
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to update campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * Works like deleteCampaign but matches the unit_id column, so one call can remove several
     * campaigns. An empty unitId is a silent no-op.
     */
    public static void deleteCampaignsByUnitId(String unitId, ApiResultCallback callback) {
        try {
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            if (!TextUtils.isEmpty(unitId)) {
                try {
                    SQLiteDatabase writableDatabase = campaignDao.dbHelper.getWritableDatabase();
                    if (writableDatabase != null && writableDatabase.isOpen()) {
                        writableDatabase.execSQL("DELETE FROM zm_campaign WHERE unit_id = ?", new Object[]{unitId});
                    }
                } catch (Exception e) {
                    DeveloperLog.LogD("CampaignDao", e.getMessage());
                    if (callback != null) {
                        callback.onResult(e);
                    }
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * Completion comes from the DAO's insertAsync through the adapter below, on whatever thread
     * the DAO invokes it. This method returns before the insert is known to be done.
     */
    public static void insertCampaign(AdResponse adResponse, ApiResultCallback callback) {
        try {
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            CampaignCallback insertCallback = new CampaignCallback() {
                @Override
                public final void onSuccess(Serializable serializable) {
                    // The DAO's success value is treated as a Long and forwarded to the caller as
                    // is.
                    Long result = (Long) serializable;
                    callback.onResult(result);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Campaign inserted successfully");
                }

                @Override
                public final void onError(Throwable t) {
                    callback.onResult(t);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("Campaign inserted failed, error:", t));
                }
            };

            campaignDao.insertAsync(adResponse, insertCallback);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to insert campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * An empty unitId is reported as a message through the callback, which must then be non-null.
     * Otherwise the DAO performs the delete, and success is not reported.
     */
    public static void deleteCampaignsByUnitIdChecked(String unitId, ApiResultCallback callback) {
        if (TextUtils.isEmpty(unitId)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign, unitId is empty!");
            callback.onResult("Failed to delete campaign, unitId is empty!");
            return;
        }
        try {
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            campaignDao.deleteByUnitId(unitId);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The only failure caught here is one thrown while submitting, such as a rejected task. Errors
     * inside the queued query are handled by queryCampaigns itself.
     */
    public final void queryCampaignsAsync(int limit, ApiResultCallback callback) {
        try {
            executor.execute(() -> queryCampaigns(limit, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to query campaigns async", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * Runs deleteCampaign on the executor thread, so the caller returns before the row is removed.
     */
    public final void deleteCampaignAsync(AdResponse adResponse, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.deleteCampaign(adResponse, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign async by id", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The context is captured by the lambda and read only when the task runs. A later change to
     * its "adResponse" entry can therefore affect which campaign is updated.
     */
    public final void updateCampaignStatusAsync(int status, ComponentContext context, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.updateCampaignStatus(status, context, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to update campaign status async", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * Queues deleteCampaignsByUnitId, the raw-SQL variant that skips empty unit ids silently.
     */
    public final void deleteCampaignsByUnitIdAsync(String unitId, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.deleteCampaignsByUnitId(unitId, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign async", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * Queues the checked variant, which reports empty unit ids through the callback.
     */
    public final void deleteCampaignsByUnitIdCheckedAsync(String unitId, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.deleteCampaignsByUnitIdChecked(unitId, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to delete campaign by unitId", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The insert is submitted from the executor thread. Its result still arrives through the DAO's
     * own callback.
     */
    public final void insertCampaignAsync(AdResponse adResponse, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.insertCampaign(adResponse, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to insert campaign async", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * The status is fixed at 1. A null adResponse throws at getId, and the exception is caught and
     * sent to the callback.
     */
    public final void setCampaignUpdated(AdResponse adResponse, ApiResultCallback callback) {
        try {
            CampaignDao campaignDao = AdDataProviders.INSTANCE.getCampaignDao();
            campaignDao.updateStatus(1, adResponse.getId());
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to update campaign", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }

    /**
     * setCampaignUpdated is an instance method, unlike the other synchronous operations, so the
     * lambda calls it through DatabaseApiProvider.this.
     */
    public final void setCampaignUpdatedAsync(AdResponse adResponse, ApiResultCallback callback) {
        try {
            executor.execute(() -> DatabaseApiProvider.this.setCampaignUpdated(adResponse, callback));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to update campaign async", t);
            if (callback != null) {
                callback.onResult(t);
            }
        }
    }
}
