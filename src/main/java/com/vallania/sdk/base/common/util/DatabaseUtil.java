package com.vallania.sdk.base.common.util;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseUtil {

    public static boolean isValid(Object value) {
        return value != null;
    }

    public static boolean isUsable(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }
}
