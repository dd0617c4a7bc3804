package com.milarix.uiengine.backends.android;

import com.badlogic.gdx.sql.a;
import com.badlogic.gdx.sql.b;
import com.milarix.uiengine.extensions.database.sqlite.UIDatabaseFactory;

/**
 * Android implementation of {@code UIDatabaseFactory} backed by the Android SQLite backend.
 */
public class UIAndroidDatabaseFactory implements UIDatabaseFactory {

	/**
	 * the SQL database factory, created on first use
	 */
	private b database;

	@Override
	public a getNewDatabase(String dbName, int version, String defOpenStatement, String defCloseStatement) {
		// The instance is created on the first call and reused for every later database.
		if (database == null) {
			database = new com.badlogic.gdx.sqlite.android.a();
		}
		return database.a(dbName, version, defOpenStatement, defCloseStatement);
	}

}
