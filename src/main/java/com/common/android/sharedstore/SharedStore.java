/*
 * Opens a private SharedPreferences file under the given name, or under the default name when the
 * argument is null or empty, and creates one editor up front for later writes.
 */
package com.common.android.sharedstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedStore {
	private Context     context			= null;
	private String      prefsName		= "common_config";

	public SharedPreferences preferences		= null;
	public SharedPreferences.Editor       editor			= null;

	public SharedStore(Context context, String prefsName) {
		this.context 	= context;

		if (!TextUtils.isEmpty(prefsName)) {
			this.prefsName = prefsName;
		}
		preferences = this.context.getSharedPreferences( 
				this.prefsName,
				Context.MODE_PRIVATE
				);
		editor = preferences.edit();
	}
}
