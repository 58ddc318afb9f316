/*
 * Stores ad responses as rows of the zm_campaign table and reads them back, highest price first,
 * by parsing each row's campaign_data JSON. insert writes a row, updateStatus changes a row's
 * campaign_status, and deleteByUnitId prunes a unit's rows that have status 2 or have expired. The
 * valid-campaign queries return only rows with status 1 whose create_time plus expire is still in
 * the future. The synchronous methods log exceptions instead of throwing them, returning 0 or
 * whatever list they have built so far. The async methods run the synchronous ones on one
 * single-thread executor, so tasks run in submission order and callbacks fire on that worker
 * thread.
 */
package com.vallania.sdk.base.common.campaign.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CampaignDbHelper;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.base.network.AdResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CampaignDao {
    private static final String LOG_TAG = "CampaignDao";

    public final CampaignDbHelper dbHelper;
    public final ExecutorService executor;

    public CampaignDao(Context context) {
        this.dbHelper = CampaignDbHelper.getInstance(context);
        // One worker thread serializes every insertAsync and queryValidCampaignsAsync task; this
        // class never shuts the executor down.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the row id from replace, which is -1 when SQLite rejects the row. It returns 0 for a
     * null response, a closed or missing database, or any exception.
     */
    public final long insert(AdResponse adResponse){
        if(adResponse == null) return 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                String campaignId = adResponse.getRequestId();
                if (TextUtils.isEmpty(campaignId)) {
                    // A random id gives the row a campaign_id even without a request id, but
                    // updateStatus can then only reach that row through this generated value.
                    campaignId = UUID.randomUUID().toString();
                }
                cv.put("campaign_id", campaignId);
                cv.put("is_hb", adResponse.isHB());
                cv.put("unit_id", adResponse.getAdUnitId());
                cv.put("ad_type", adResponse.getAdType());
                cv.put("ad_group_id", adResponse.getAdGroupId());
                cv.put("bundle", adResponse.getBundle());
                cv.put("campaign_status", adResponse.getStatus());
                cv.put("extend_type", adResponse.getExtendType());
                cv.put("create_time", adResponse.getCreateTime());
                // expire is multiplied by 1000 so that create_time + expire can be compared with
                // System.currentTimeMillis(), e.g. expire 3600 becomes 3600000, one hour after
                // create_time.
                cv.put("expire", adResponse.getExpire()*1000);
                cv.put("price", adResponse.getPrice());
                String campaignString = AdResponse.toJsonString(adResponse);
                if (!TextUtils.isEmpty(campaignString))
                    cv.put("campaign_data", campaignString.toString());
                // replace inserts the row, or deletes any row it conflicts with on a unique
                // constraint and inserts the new one in its place.
                return db.replace("zm_campaign", null, cv);
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
            return 0;
        }
        return 0;
    }

    public final void insertAsync(AdResponse adResponse, CampaignCallback callback) {
        executor.submit(() -> {
            try {
                long rawId = insert(adResponse);
                // The check rejects both 0 (nothing attempted or an exception) and -1 (SQLite
                // refused the row).
                if (rawId <= 0) {
                    callback.onError(new Throwable("Campaign inserted failed, error: no adResponse inserted !"));
                    return;
                }
                // rawId is autoboxed to Long, which satisfies the Serializable parameter.
                callback.onSuccess(rawId);
            } catch (Throwable e) {
                // Errors, including any thrown by onSuccess itself, are delivered on the executor
                // thread, not the caller's thread.
                callback.onError(e);
            }
        });
    }

    public final void deleteByUnitId(String unitId) {
        // The current time is fixed into the SQL text when the string is built. Rows with status
        // 2, or whose create_time + expire lies before that instant, are deleted for the unit.
        String deleteSql = "DELETE FROM zm_campaign WHERE unit_id = ?" +
                " AND (campaign_status = " + 2 +
                " OR (create_time + expire) < " + System.currentTimeMillis() + ")";
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.execSQL(deleteSql, new Object[]{unitId});
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
        }
    }

    public final void updateStatus(int status, String campaignId) {
        if (TextUtils.isEmpty(campaignId)) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("campaign_status", status);

                String selection = "campaign_id = ?";
                String[] selectionArgs = {campaignId};

                // A single update is wrapped in a transaction, so it commits only if
                // setTransactionSuccessful is reached before endTransaction runs in the finally
                // block.
                db.beginTransaction();
                db.update("zm_campaign", values, selection, selectionArgs);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
        } finally {
            if (DatabaseUtil.isUsable(db)) {
                try {
                    // endTransaction rolls the update back when an exception skipped
                    // setTransactionSuccessful.
                    db.endTransaction();
                } catch (Exception e) {
                    DeveloperLog.LogD(LOG_TAG, "Transaction end error: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Reads rows across all units with no status or expiry filter. A limit of 0 or less means no
     * LIMIT clause.
     */
    public final ArrayList queryTopCampaigns(int limit) {
        ArrayList<AdResponse> data = new ArrayList<>();

        StringBuilder query = new StringBuilder("SELECT * FROM zm_campaign ORDER BY price DESC");
        if (limit > 0) {
            query.append(" LIMIT ").append(limit);
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(query.toString(), null);
                // If parsing throws partway through, the catch below logs it and the rows already
                // added are still returned.
                while (cursor != null && cursor.moveToNext()) {
                    data.add(AdResponse.toAdResponse(cursor.getString(cursor.getColumnIndexOrThrow("campaign_data"))));
                }
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return data;
    }

    /**
     * Selects status-1 rows for the unit that expire strictly after the current time, most
     * expensive first. A limit of 0 or less returns all matches.
     */
    public final ArrayList queryValidCampaigns(int limit, String unitId) {
        ArrayList<AdResponse> data = new ArrayList<>();
        String query = "SELECT * FROM zm_campaign WHERE unit_id = ? " +
                " AND campaign_status = " + 1 +
                " AND (create_time + expire) > " + System.currentTimeMillis() +
                " ORDER BY price DESC" +
                (limit > 0 ? " LIMIT " + limit : "");

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(query, new String[]{unitId});
                while (cursor != null && cursor.moveToNext()) {
                    data.add(AdResponse.toAdResponse(cursor.getString(cursor.getColumnIndexOrThrow("campaign_data"))));
                }
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {}
            }
        }
        return data;
    }

    /**
     * Works like queryValidCampaigns but also drops the listed campaign ids. A null or empty list
     * adds no NOT IN clause.
     */
    public final ArrayList queryValidCampaignsExcluding(String unitId, List<String> excludeCampaignIds, int limit) {
        ArrayList<AdResponse> data = new ArrayList<>();

        // 构建条件参数列表（先unitId，再排除ID）
        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add(unitId);  // 第一个参数：unit_id

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // 构建SQL
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT * FROM ").append("zm_campaign");

            // WHERE条件
            queryBuilder.append(" WHERE ").append("unit_id").append(" = ? ");

            // 状态条件
            queryBuilder.append(" AND ").append("campaign_status")
                    .append(" = ").append(1);

            // 排除campaignId条件
            if (excludeCampaignIds != null && !excludeCampaignIds.isEmpty()) {
                StringBuilder placeholders = new StringBuilder();
                // Placeholders and arguments are added in the same loop, so the argument order
                // matches the SQL: unitId first, then each excluded id. For example, ids ["a","b"]
                // give "NOT IN (?,?)" with args [unitId,"a","b"].
                for (int i = 0; i < excludeCampaignIds.size(); i++) {
                    if (i > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    whereArgs.add(excludeCampaignIds.get(i));  // 后续参数：排除ID
                }
                queryBuilder.append(" AND ")
                        .append("campaign_id")
                        .append(" NOT IN (")
                        .append(placeholders)
                        .append(") ");
            }

            // 有效性条件
            queryBuilder.append(" AND (")
                    .append("create_time")
                    .append(" + ")
                    .append("expire")
                    .append(") > ")
                    .append(System.currentTimeMillis());

            // 排序条件
            queryBuilder.append(" ORDER BY price DESC");

            // 限制条件
            if (limit > 0) {
                queryBuilder.append(" LIMIT ").append(limit);
            }

            String sql = queryBuilder.toString();
            // Logs the full statement; the placeholder values themselves are not included.
            DeveloperLog.LogD(LOG_TAG, "getValidCampaignsByPriceWithUnInclude : sql = " + sql);

            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
                while (cursor != null && cursor.moveToNext()) {
                    data.add(AdResponse.toAdResponse(cursor.getString(cursor.getColumnIndexOrThrow("campaign_data"))));
                }
            }
        } catch (Exception e) {
            DeveloperLog.LogD(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return data;
    }

    // 异步查询方法
    public final void queryValidCampaignsAsync(String unitId, CampaignCallback callback) {

        // An empty unit id returns at once without calling either callback method.
        if (TextUtils.isEmpty(unitId)) return;

        executor.submit(() -> {
            try {
                // The query uses a fixed limit of 10. queryValidCampaigns catches its own database
                // errors, so this onError sees mainly exceptions thrown from onSuccess.
                ArrayList result = queryValidCampaigns(10,unitId);
                callback.onSuccess(result);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

}
