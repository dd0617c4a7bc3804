/*
 * Stores each statistic as one row in the event or log table, stamped with the current day. On
 * upload it folds all rows into counted items keyed by StatDetail.key, posts them, and then
 * deletes the rows it read. record and upload are synchronized on the single instance, so no row
 * is added between reading the tables and deleting them. A failed post leaves every row for the
 * next upload.
 */
package com.melrelix.livesdk.modules.stat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrelix.livesdk.commons.db.SdkDatabase;
import com.melrelix.livesdk.commons.info.EnvConfig;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.system.SystemFacade;
import com.melrelix.livesdk.modules.stat.table.StatEventTable;
import com.melrelix.livesdk.modules.stat.table.StatLogTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the statistics in the SDK's tables until they are uploaded: POST stat/upload {items:
 * [{count, detail}], switchTime}; the uploaded rows are then cleared.
 */
public class StatManager {

    private static StatManager instance;

    public static synchronized StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    /**
     * Stored apart from the rows and sent with every upload; it reads as 0 until first recorded.
     */
    public void recordSwitchTime(long time) {
        EnvConfig.settings().edit().putLong("stat_switch_time", time).commit();
    }

    public synchronized void record(StatDetail detail) {
        // The day comes from SystemFacade's clock in the default time zone, with a fixed US
        // locale; the same detail on two days gives two items.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                new Date(SystemFacade.getInstance().getCurrentTimeMillis()));
        ContentValues values = new ContentValues();
        // res_id, type and day are columns of both tables; the remaining columns depend on the
        // kind.
        values.put("res_id", detail.resId);
        values.put("type", detail.type);
        values.put("day", day);
        if (detail.event) {
            values.put("code", detail.code);
            values.put("action_type", detail.actionType);
            values.put("scene", detail.scene);
            SdkDatabase.get().insert(StatEventTable.NAME, null, values);
        } else {
            values.put("package", detail.packageName);
            values.put("source", detail.source);
            SdkDatabase.get().insert(StatLogTable.NAME, null, values);
        }
    }

    /**
     * Sends what is recorded, when anything is; false when that failed (the rows stay).
     */
    public synchronized boolean upload() {
        SQLiteDatabase db = SdkDatabase.get();
        Map<String, StatItem> items = new LinkedHashMap<String, StatItem>();
        // Events are read first, so their items come first in the uploaded list.
        long lastEvent = read(db, true, items);
        long lastLog = read(db, false, items);
        // Nothing recorded counts as success and sends nothing.
        if (items.isEmpty()) {
            return true;
        }
        try {
            JSONArray list = new JSONArray();
            for (StatItem item : items.values()) {
                JSONObject detail = new JSONObject();
                // Every field is sent for both kinds; any field a kind lacks goes as an empty
                // string or 0.
                detail.put("kind", item.detail.event ? "event" : "log");
                detail.put("type", item.detail.type);
                detail.put("code", item.detail.code);
                detail.put("resId", item.detail.resId);
                detail.put("packageName", item.detail.packageName);
                detail.put("actionType", item.detail.actionType);
                detail.put("scene", item.detail.scene);
                detail.put("source", item.detail.source);
                detail.put("day", item.detail.day);
                list.put(new JSONObject().put("count", item.count).put("detail", detail));
            }
            JSONObject params = new JSONObject();
            params.put("items", list);
            params.put("switchTime", EnvConfig.settings().getLong("stat_switch_time", 0));
            // Only an exception marks failure; the answer itself is not examined.
            AbstractService.post("stat/upload", params);
        } catch (Exception e) {
            Logger.error("stat upload", e);
            return false;
        }
        // Deletes up to the highest id read rather than clearing the table; an empty table gives
        // last 0, which matches no row because AUTOINCREMENT ids start at 1.
        db.delete(StatEventTable.NAME, "_id <= ?", new String[] {String.valueOf(lastEvent)});
        db.delete(StatLogTable.NAME, "_id <= ?", new String[] {String.valueOf(lastLog)});
        return true;
    }

    /**
     * Counts the rows of one table into items; returns the last row's id.
     */
    private long read(SQLiteDatabase db, boolean event, Map<String, StatItem> items) {
        long last = 0;
        Cursor cursor = db.query(event ? StatEventTable.NAME : StatLogTable.NAME, null, null, null,
                null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Rows become details through the same factories used at record time, so nulls
                // turn into empty strings and keys match.
                StatDetail detail = event
                        ? StatDetail.event(cursor.getInt(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("code")),
                                cursor.getString(cursor.getColumnIndex("res_id")),
                                cursor.getInt(cursor.getColumnIndex("action_type")),
                                cursor.getString(cursor.getColumnIndex("scene")))
                        : StatDetail.log(cursor.getString(cursor.getColumnIndex("package")),
                                cursor.getString(cursor.getColumnIndex("res_id")),
                                cursor.getInt(cursor.getColumnIndex("source")),
                                cursor.getInt(cursor.getColumnIndex("type")));
                detail.day = cursor.getString(cursor.getColumnIndex("day"));
                // Equal details share one item: two rows with the same fields and day give one
                // item with count 2.
                StatItem item = items.get(detail.key());
                if (item == null) {
                    item = new StatItem();
                    item.detail = detail;
                    items.put(detail.key(), item);
                }
                item.count++;
                // Rows come in _id order, so the last one seen has the highest id.
                last = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }
        return last;
    }
}
