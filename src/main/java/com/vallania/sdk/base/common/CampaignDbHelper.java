/*
 * Owns the SQLite database file that stores ad campaigns and tracking events, shared as a lazily
 * built singleton. The schema is created on first open and has two tables. zm_campaign is keyed by
 * campaign id and zm_track by event id, and both carry an is_hb flag. The version is 1, and an
 * upgrade only logs the version change and leaves the tables as they are.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;

/**
 * 广告数据数据库管理类
 */
public final class CampaignDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "vallania_ad.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * helper to other threads.
     */
    public static volatile CampaignDbHelper instance;

    public CampaignDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Builds the helper from the application context, so it keeps that context rather than the
     * caller's. If no instance exists yet and context is null, it returns null rather than
     * throwing.
     */
    public static CampaignDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CampaignDbHelper.class) {
                if (instance == null && context != null) {
                    instance = new CampaignDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null, closed or read-only database, or an exception during the check, skips table
        // creation with no log entry.
        boolean writable;
        try {
            writable = db != null && db.isOpen() && !db.isReadOnly();
        } catch (Exception e) {
            writable = false;
        }
        if (!writable) return;
        try {
            /**
             * 创建广告活动表
             */
            final String createCampaignTableSQL = "CREATE TABLE IF NOT EXISTS zm_campaign (" +
                    "campaign_id TEXT PRIMARY KEY," +         // 主键，广告活动唯一id
                    "unit_id TEXT NOT NULL," +                // 项目id
                    "ad_type TEXT NOT NULL," +                // 广告类型
                    "ad_group_id TEXT NOT NULL," +            // 广告组Id
                    "bundle TEXT NOT NULL," +                 // 广告对应包名
                    "campaign_status INTEGER DEFAULT 0," +      // 广告活动状态
                    "extend_type INTEGER DEFAULT 0," +
                    "create_time INTEGER," +                //广告创建时间
                    "expire INTEGER," +                 // 过期时间
                    "price REAL," +                      // 广告金额
                    "campaign_data TEXT," +              // 广告详情数据
                    "is_hb INTEGER DEFAULT 0" +
                    ")";
            // Both statements use IF NOT EXISTS, so running them against an existing database
            // leaves its tables untouched.
            db.execSQL(createCampaignTableSQL);
            /**
             * 创建埋点表
             */

            final String createTrackTableSQL = "CREATE TABLE IF NOT EXISTS zm_track (" +
                    "event_id TEXT PRIMARY KEY," +             // 主键，埋点事件id
                    "track_event_type INTEGER DEFAULT 0," +      // 埋点事件类型
                    "event_name TEXT NOT NULL DEFAULT ''," +     // 事件名称
                    "session_id TEXT NOT NULL DEFAULT ''," +     // 会话id
                    "event_status INTEGER ," +   // 事件状态
                    "event_priority INTEGER," +       // 监测事件优先级
                    "event_storage_time INTEGER," +  // 事件存储时间
                    "event_data TEXT NOT NULL," +       // 埋点数据详情
                    "is_hb INTEGER DEFAULT 0" +
                    ")";
            db.execSQL(createTrackTableSQL);

        } catch (Exception e) {
            // Any SQL failure is caught and logged. If the campaign table fails, the track table
            // is not attempted, and callers see no error.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [MATDBHelper] onCreate Failed: ", e));
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration runs here; only the version change is logged.
        DeveloperLog.LogD("MATDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}
