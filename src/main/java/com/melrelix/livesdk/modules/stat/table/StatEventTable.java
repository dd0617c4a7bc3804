/*
 * Schema of the table that StatManager writes event statistics into and reads back on upload.
 */
package com.melrelix.livesdk.modules.stat.table;

import com.melrelix.livesdk.commons.db.IDataTable;

/**
 * Recorded events: the launcher's actions and the SDK's own.
 */
public class StatEventTable implements IDataTable {

    public static final String NAME = "stat_event";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCreateSql() {
        // AUTOINCREMENT keeps ids rising and never reuses those of deleted rows, which the
        // upload's delete of _id at or below the last id read relies on.
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, code TEXT, res_id TEXT, action_type INTEGER, scene TEXT, day TEXT)";
    }
}
