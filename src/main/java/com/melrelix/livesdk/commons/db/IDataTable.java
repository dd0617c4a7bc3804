package com.melrelix.livesdk.commons.db;

/**
 * A table of the SDK's database.
 */
public interface IDataTable {
    String getName();

    String getCreateSql();
}
