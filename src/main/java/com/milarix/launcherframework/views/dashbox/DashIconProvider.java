/*
 * ContentProvider over an SQLite database, dashicon.db, that holds a single dashicon table. Each
 * CRUD method turns the URI and selection into a table, where clause and args through
 * LauncherProvider.SqlArguments and runs against the writable database. Writes that change rows
 * notify the content resolver unless the URI's notify parameter says otherwise. onCreate builds
 * dbHelper, so it must run before any other method. Query cursors are registered for change
 * notification on the request URI.
 */
package com.milarix.launcherframework.views.dashbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.android.launcher.sdk10.LauncherProvider;

public class DashIconProvider extends ContentProvider {
	
    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	LauncherProvider.SqlArguments t = new LauncherProvider.SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Notification fires only when at least one row was deleted.
		int count = db.delete(t.table, t.where, t.args);
		if (count > 0) {
		    notifyUriChanged(uri);
		}
		return count;
    }

    @Override
    public String getType(Uri uri) {
    	LauncherProvider.SqlArguments t = new LauncherProvider.SqlArguments(uri, null, null);
		// An empty where clause gives the directory type: for table dashicon with no row selected,
		// the result is "vnd.android.cursor.dir/dashicon".
		return TextUtils.isEmpty(t.where) ? ("vnd.android.cursor.dir/" + t.table)
		        : ("vnd.android.cursor.item/" + t.table);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
    	LauncherProvider.SqlArguments t = new LauncherProvider.SqlArguments(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri retUri = null;
		// db.insert returns -1 on failure, in which case null is returned and nothing is notified.
		long rowId = db.insert(t.table, null, initialValues);
		if (rowId > 0) {
		    // Notification goes to the row URI: a URI for dashicon with rowId 7 becomes that URI
		    // with "/7" appended.
		    retUri = ContentUris.withAppendedId(uri, rowId);
		    notifyUriChanged(retUri);
		}
		return retUri;
    }

    @Override
    public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
    	LauncherProvider.SqlArguments t = new LauncherProvider.SqlArguments(uri, selection, selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t.table);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor ret = qb.query(db, projection, t.where, t.args, null, null,
		        sortOrder);
		// The cursor watches the request URI, so the notifyChange calls from writes reach open
		// queries.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	LauncherProvider.SqlArguments t = new LauncherProvider.SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(t.table, values, t.where, t.args);
		if (count > 0) {
		    notifyUriChanged(uri);
		}
		return count;
    }

    private void notifyUriChanged(Uri uri) {
		String notify = uri.getQueryParameter("notify");
		// A missing notify parameter, or "true", sends the notification; any other value, such as
		// "false", suppresses it.
		if (notify == null || "true".equals(notify)) {
		    getContext().getContentResolver().notifyChange(uri, null);
		}
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
		    // Schema version 1; a different stored version triggers onUpgrade.
		    super(context, "dashicon.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE dashicon (_id INTEGER PRIMARY KEY,"
					+ "titleName TEXT,"
					+ "intent TEXT,"
					+ "packageName TEXT,"
					+ "className TEXT,"
					+ "rate FLOAT,"
					+ "sourceType INTEGER,"
					+ "localTime LONG,"
					+ "size LONG,"
					+ "iconUrl TEXT,"
					+ "categoryOne TEXT,"
					+ "categoryTwo TEXT,"
					+ "description TEXT,"
					+ "appUrl TEXT,"
					+ "version TEXT,"
					+ "icon BLOB,"
					+ "resId TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    // An upgrade drops the table and recreates it, which discards every stored row.
		    if (newVersion != oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS dashicon");
                onCreate(db);
            }
		}
    }
}
