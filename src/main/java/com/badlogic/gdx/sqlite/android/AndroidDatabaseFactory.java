/*
 * Creates Android Database objects that hold only the application context and the name, version,
 * open statement and close statement they were given. The constructor takes the context once from
 * Gdx.app, so the factory must be built after the libGDX application exists.
 */
package com.badlogic.gdx.sqlite.android;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.sql.DatabaseFactory;

public class AndroidDatabaseFactory implements DatabaseFactory {
	private Context		context	= null;

	public AndroidDatabaseFactory() {
		// The cast throws ClassCastException when Gdx.app is not an AndroidApplication.
		context = ((AndroidApplication)Gdx.app).getApplicationContext();
	}

	private class AndroidDatabase implements com.badlogic.gdx.sql.Database {
		private Context		context	= null;
		private final String	dbName;

		private final int		version;

		private final String	defOpenStatement;

		private final String	defCloseStatement;

		private AndroidDatabase(Context context, String dbName, int version, String defOpenStatement, String defCloseStatement) {
			this.context = context;
			this.dbName = dbName;
			this.version = version;
			this.defOpenStatement = defOpenStatement;
			this.defCloseStatement = defCloseStatement;
		}
	}

	@Override
	public com.badlogic.gdx.sql.Database getNewDatabase(String dbName, int version, String defOpenStatement, String defCloseStatement) {
		// Each call returns a new object; nothing is opened here.
		return new AndroidDatabase(context, dbName, version, defOpenStatement, defCloseStatement);
	}
}
