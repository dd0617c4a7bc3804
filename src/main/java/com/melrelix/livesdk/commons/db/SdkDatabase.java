/*
 * Opens livesdk.db, version 1, through one lazily made helper on AppContext's context, so
 * AppContext.setContext must run before the first get. get returns the writable database; onCreate
 * and onUpgrade do nothing, so each table comes from whatever code uses it.
 */
package com.melrelix.livesdk.commons.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrelix.livesdk.commons.AppContext;

/**
 * The SDK's database; each module creates its tables in it when it loads.
 */
public class SdkDatabase extends SQLiteOpenHelper {

    private static SdkDatabase instance;

    private SdkDatabase() {
        super(AppContext.getContext(), "livesdk.db", null, 1);
    }

    public static synchronized SQLiteDatabase get() {
        if (instance == null) {
            instance = new SdkDatabase();
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
