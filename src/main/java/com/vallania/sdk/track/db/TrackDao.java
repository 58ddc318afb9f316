/*
 * Persists tracking events in the zm_track table through the shared CampaignDbHelper and reads
 * them back as TrackEvent objects. queryEvents loads rows whose event_status is 0 or 3 through
 * cursorToEvent, saveEvents upserts a batch in one transaction, markEventsAsRetry sets chosen rows
 * to status 1, resetReportingEvents turns every status 1 row back to 0, and deleteEvents removes
 * rows by event_id. Each database method returns quietly when the database is null or closed and
 * logs SQL failures instead of throwing them, so callers see errors only as missing results. Only
 * saveEvents is synchronized.
 */
package com.vallania.sdk.track.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CampaignDbHelper;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackDao {

    private static final String TAG = "TrackDao";
    public final CampaignDbHelper dbHelper;
    /**
     * A single worker thread, so jobs that resetReportingEventsAsync hands to it run one at a
     * time, in the order they were submitted.
     */
    public final ExecutorService executor;

    public TrackDao(Context context) {
        this.dbHelper = CampaignDbHelper.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The DESC order on event_storage_time puts the newest rows first. A limit of 0 or below
     * leaves out the LIMIT clause and returns every matching row.
     */
    public ArrayList<TrackEvent> queryEvents(int limit) {
        ArrayList<TrackEvent> events = new ArrayList<TrackEvent>();
        StringBuilder sql = new StringBuilder()
                .append("SELECT * FROM zm_track WHERE event_status in (?,?) ")
                .append(" ORDER BY event_storage_time DESC");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null || !db.isOpen()) {
            return events;
        }
        // The two bind values fill the IN (?,?) placeholders and select statuses 0 and 3. If a row
        // fails to convert, the rows already read before it are still returned.
        try (Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(0), String.valueOf(3)})) {
            while (cursor != null && cursor.moveToNext()) {
                events.add(cursorToEvent(cursor));
            }
        } catch (Exception e) {
            DeveloperLog.LogD(TAG, e.getMessage());
        }
        return events;
    }

    /**
     * Reads the cursor's current row by column name. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing.
     */
    public static TrackEvent cursorToEvent(Cursor cursor) {
        TrackEvent event = new TrackEvent();
        event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
        // saveEvents stores the enum ordinal, but only the value 1 reads back as the retry type.
        // Every other stored number, unknown ones included, becomes the application type.
        int typeValue = cursor.getInt(cursor.getColumnIndexOrThrow("track_event_type"));
        if (typeValue == 1) {
            event.eventType = TrackEventType.TRACK_EVENT_TYPE_RETRY;
        } else {
            event.eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION;
        }
        event.eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
        event.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
        event.eventStatus = cursor.getInt(cursor.getColumnIndexOrThrow("event_status"));
        event.hbFlag = cursor.getInt(cursor.getColumnIndexOrThrow("is_hb"));
        event.eventPriority = cursor.getInt(cursor.getColumnIndexOrThrow("event_priority"));
        event.eventStorageTime = cursor.getLong(cursor.getColumnIndexOrThrow("event_storage_time"));

        String dataStr = cursor.getString(cursor.getColumnIndexOrThrow("event_data"));
        // An empty or unparsable event_data leaves eventData unset rather than failing the whole
        // row.
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                event.eventData = new JSONObject(dataStr);
            } catch (JSONException ignored) {
                // 忽略 JSON 解析失败，保持 eventData 为空
            }
        }
        return event;
    }

    /**
     * Runs resetReportingEvents off the calling thread. If submit throws, for example after the
     * executor has been shut down, the error is logged instead of passed on.
     */
    public void resetReportingEventsAsync() {
        try {
            executor.submit((Runnable) this::resetReportingEvents);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "resetReportingEventsAsync failed", t);
        }
    }

    /**
     * synchronized stops two batch writes on this instance from interleaving. An empty list
     * returns before the database is opened.
     */
    public synchronized void saveEvents(ArrayList<TrackEvent> events) {
        if (events.isEmpty()) return;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;

            // All rows go into one transaction. If an exception hits partway through,
            // setTransactionSuccessful is never called and endTransaction rolls back the rows
            // already written.
            db.beginTransaction();
            for (TrackEvent event : events) {
                if (event == null) continue;

                ContentValues cv = new ContentValues();
                cv.put("event_id", event.eventId);
                cv.put("track_event_type", event.eventType.ordinal());
                cv.put("event_name", event.eventName);
                cv.put("session_id", event.sessionId);
                cv.put("event_status", event.eventStatus);
                cv.put("event_priority", event.eventPriority);
                cv.put("event_storage_time", event.eventStorageTime);
                cv.put("is_hb", event.hbFlag);
                // With no eventData the column is left out of the values, so the replaced row
                // takes the column's default instead of keeping an older value.
                if (event.eventData != null) {
                    cv.put("event_data", event.eventData.toString());
                }
                // SQLite REPLACE first deletes any existing row that conflicts on a unique or
                // primary key and then inserts the new one, so such a row is overwritten rather
                // than duplicated.
                db.replace("zm_track", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DeveloperLog.LogD(TAG, e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    // 事务结束异常可忽略
                }
            }
        }
    }

    /**
     * Runs on the caller's thread. resetReportingEventsAsync is the wrapper that runs it on the
     * executor.
     */
    public void resetReportingEvents() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;

            ContentValues cv = new ContentValues();
            cv.put("event_status", 0);
            // Only rows at status 1 change, and rows at 0 or 3 are left alone. The count of
            // changed rows is discarded.
            db.update("zm_track", cv, "event_status = ?", new String[]{String.valueOf(1)});
        } catch (Exception e) {
            DeveloperLog.LogD(TAG, e.getMessage());
        }
    }

    /**
     * An empty list returns early, which also keeps the statement from becoming the invalid
     * "event_id IN ()".
     */
    public void deleteEvents(ArrayList<TrackEvent> events) {
        if (events.isEmpty()) return;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;

            // Adds one placeholder per event, so three events give "event_id IN (?,?,?)" with
            // their ids bound in the same order.
            StringBuilder whereClause = new StringBuilder("event_id IN (");
            String[] whereArgs = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                whereArgs[i] = String.valueOf(events.get(i).eventId);
                whereClause.append("?");
                if (i < events.size() - 1) {
                    whereClause.append(",");
                }
            }
            whereClause.append(")");
            db.delete("zm_track", whereClause.toString(), whereArgs);
        } catch (Exception e) {
            DeveloperLog.LogD(TAG, e.getMessage());
        }
    }

    /**
     * Each event gets its own UPDATE by event_id inside one transaction. Either all listed rows
     * move to status 1 or, after an exception, none do.
     */
    public void markEventsAsRetry(ArrayList<TrackEvent> events) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;

            db.beginTransaction();
            for (TrackEvent event : events) {
                ContentValues cv = new ContentValues();
                cv.put("event_status", 1);
                db.update("zm_track", cv, "event_id = ?", new String[]{event.eventId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DeveloperLog.LogD(TAG, e.getMessage());
        } finally {
            // endTransaction runs only when DatabaseUtil.isUsable accepts the database handle.
            if (DatabaseUtil.isUsable(db)) {
                db.endTransaction();
            }
        }
    }
}
