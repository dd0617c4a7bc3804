/*
 * Creates a Database from a name, version, open and close statements.
 */
package com.badlogic.gdx.sql;

public interface DatabaseFactory {
	public Database getNewDatabase(String dbName, int version, String defOpenStatement, String defCloseStatement);
}
