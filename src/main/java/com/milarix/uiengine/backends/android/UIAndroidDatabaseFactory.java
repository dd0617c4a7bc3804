package com.milarix.uiengine.backends.android;

import com.badlogic.gdx.sql.Database;
import com.badlogic.gdx.sql.DatabaseFactory;
import com.milarix.uiengine.extensions.database.sqlite.UIDatabaseFactory;

/**
 * Android implementation of {@code UIDatabaseFactory} backed by the Android SQLite backend.
 */
public class UIAndroidDatabaseFactory implements UIDatabaseFactory {

	/**
	 * the SQL database factory, created on first use
	 */
	private DatabaseFactory databaseFactory;

	@Override
	public Database getNewDatabase(String dbName, int version, String defOpenStatement, String defCloseStatement) {
		// The instance is created on the first call and reused for every later database.
		if (databaseFactory == null) {
			databaseFactory = new com.badlogic.gdx.sqlite.android.AndroidDatabaseFactory();
		}
		return databaseFactory.getNewDatabase(dbName, version, defOpenStatement, defCloseStatement);
	}

}
