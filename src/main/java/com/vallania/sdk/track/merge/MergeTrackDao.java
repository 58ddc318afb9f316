/*
 * Reads and writes tracked events in the zm_track SQLite table through the shared
 * CampaignDbHelper. event_status drives the flow: rows with status 0 or 3 are pending and are
 * counted, read and trimmed. markSent sets rows to 1, and resetPendingStatus sets every 1 back to
 * 0. Each method catches its own errors and logs them at debug level. Read methods then return
 * what they have gathered so far, or 0, and write methods change nothing when the database cannot
 * be opened.
 */
package com.vallania.sdk.track.merge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CampaignDbHelper;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MergeTrackDao {

    public final CampaignDbHelper dbHelper;

    public MergeTrackDao(Context context) {
        this.dbHelper = CampaignDbHelper.getInstance(context);
    }

    /**
     * Reads the row at the cursor's current position and does not move the cursor. If a column is
     * missing or event_data is not valid JSON, the event is returned with only the fields filled
     * in before the error.
     */
    public static TrackEvent cursorToEvent(Cursor cursor) {
        TrackEvent bean = new TrackEvent();
        try {
            bean.eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
            // saveAll stores the type's ordinal. Here 1 maps to TRACK_EVENT_TYPE_RETRY, and any
            // other value maps to TRACK_EVENT_TYPE_APPLICATION.
            bean.eventType = cursor.getInt(cursor.getColumnIndexOrThrow("track_event_type")) == 1 ? TrackEventType.TRACK_EVENT_TYPE_RETRY : TrackEventType.TRACK_EVENT_TYPE_APPLICATION;
            bean.eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
            bean.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
            bean.eventStatus = cursor.getInt(cursor.getColumnIndexOrThrow("event_status"));
            bean.hbFlag = cursor.getInt(cursor.getColumnIndexOrThrow("is_hb"));
            bean.eventPriority = cursor.getInt(cursor.getColumnIndexOrThrow("event_priority"));
            bean.eventStorageTime = cursor.getLong(cursor.getColumnIndexOrThrow("event_storage_time"));
            String dataStr = cursor.getString(cursor.getColumnIndexOrThrow("event_data"));
            if (!TextUtils.isEmpty(dataStr)) {
                bean.eventData = new JSONObject(dataStr);
            }
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
        return bean;
    }

    /**
     * Counts rows with status 0 or 3. Returns 0 when the database is not open or the query fails.
     */
    public int countPending() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) return count;
            String sql = "SELECT COUNT(*) FROM zm_track WHERE event_status in (?,?)";
            try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(0), String.valueOf(3)})) {
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
        return count;
    }

    /**
     * Removes the given number of rows, lowest event_priority first and oldest event_storage_time
     * within the same priority. A count of zero or less does nothing.
     */
    public void deleteOldest(int toDeleteCount) {
        try {
            if (toDeleteCount <= 0) return;
            String sql = "DELETE FROM zm_track WHERE event_id IN ( SELECT event_id FROM zm_track ORDER BY event_priority ASC, event_storage_time ASC LIMIT "
                    + toDeleteCount + ")";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;
            db.execSQL(sql);
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
    }

    /**
     * Inserts or replaces each event in one transaction. Because replace is used, a row that
     * clashes on a unique key is overwritten, not duplicated. Null events and events with no
     * eventType are skipped.
     */
    public void saveAll(ArrayList<TrackEvent> events) {
        if (events.isEmpty()) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;
            db.beginTransaction();
            for (TrackEvent event : events) {
                if (event == null || event.eventType == null) continue;
                ContentValues values = new ContentValues();
                values.put("event_id", event.eventId);
                values.put("track_event_type", event.eventType.ordinal());
                values.put("event_name", event.eventName);
                values.put("session_id", event.sessionId);
                values.put("event_status", event.eventStatus);
                values.put("event_priority", event.eventPriority);
                values.put("event_storage_time", event.eventStorageTime);
                values.put("is_hb", event.hbFlag);

                // When eventData is null, no event_data value is put in the row, and cursorToEvent
                // then leaves eventData unset.
                if (event.eventData != null) {
                    values.put("event_data", event.eventData.toString());
                }

                db.replace("zm_track", null, values);
            }
            // Reached only when every row was written. If anything throws first, endTransaction
            // rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns pending rows (status 0 or 3), highest priority first and oldest first within the
     * same priority. Returns an empty list when the database is missing, closed or the query
     * fails.
     */
    public ArrayList<TrackEvent> queryPending(int batchSize) {
        ArrayList<TrackEvent> list = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM zm_track WHERE event_status in (?,?)  ORDER BY event_priority DESC, event_storage_time ASC");
            // A batchSize of 0 or less adds no LIMIT, so every pending row is returned. For
            // example, 100 appends " LIMIT 100".
            if (batchSize > 0) sb.append(" LIMIT ").append(batchSize);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) return list;
            String sql = sb.toString();
            if (db.isOpen()) {
                try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(0), String.valueOf(3)})) {
                    while (cursor != null && cursor.moveToNext()) {
                        list.add(cursorToEvent(cursor));
                    }
                }
            }
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
        return list;
    }

    /**
     * Sets every row with status 1 back to 0 so that queryPending can select those rows again.
     */
    public void resetPendingStatus() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;
            ContentValues values = new ContentValues();
            values.put("event_status", 0);
            db.update("zm_track", values,
                    "event_status = ?", new String[]{String.valueOf(1)});
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
    }

    /**
     * Sets each event's row to status 1 inside one transaction, so if an update throws, none of
     * the updates are kept.
     */
    public void markSent(ArrayList<TrackEvent> events) {
        if (events.isEmpty()) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;
            db.beginTransaction();
            for (TrackEvent event : events) {
                if (event == null) continue;
                ContentValues values = new ContentValues();
                values.put("event_status", 1);
                db.update("zm_track", values,
                        "event_id = ?", new String[]{event.eventId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds one "event_id IN (?,...)" clause with a placeholder for each event. For example,
     * three events give "event_id IN (?,?,?)" with their ids bound in order.
     */
    public void deleteByIds(ArrayList<TrackEvent> events) {
        if (events.isEmpty()) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) return;
            StringBuilder whereClause = new StringBuilder("event_id IN (");
            String[] args = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                args[i] = String.valueOf(events.get(i).eventId);
                whereClause.append("?");
                if (i < events.size() - 1) whereClause.append(",");
            }
            whereClause.append(")");
            db.delete("zm_track", whereClause.toString(), args);
        } catch (Exception e) {
            DeveloperLog.LogD("MergeTrackDao", e.getMessage());
        }
    }
}
