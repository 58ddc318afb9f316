package com.vallania.sdk.base.common.util;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseUtil {

    public static boolean isValid(Object value) {
        return value != null;
    }

    /** Whether the click URL's target came from the cache of resolved URLs, not from its redirects now. */
    public static boolean isCached(java.util.Map clickData) {
        return clickData != null && Boolean.TRUE.equals(clickData.get("click_url_cached"));
    }

    public static boolean isUsable(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }
}
