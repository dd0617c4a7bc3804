/*
 * Schema of the table that StatManager writes launch and resource-use statistics into.
 */
package com.melrelix.livesdk.modules.stat.table;

import com.melrelix.livesdk.commons.db.IDataTable;

/**
 * Recorded app launches and resource uses.
 */
public class StatLogTable implements IDataTable {

    public static final String NAME = "stat_log";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCreateSql() {
        // Uses the same _id scheme as the event table, so an upload can delete the rows it read by
        // their highest id.
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " package TEXT, res_id TEXT, source INTEGER, type INTEGER, day TEXT)";
    }
}
