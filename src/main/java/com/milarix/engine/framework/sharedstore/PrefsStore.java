/*
 * Thin wrapper around one private SharedPreferences file and a single Editor created with it.
 * Every save call puts one value and commits at once, and reads go straight to the preferences.
 */
package com.milarix.engine.framework.sharedstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {

    private Context context = null;
    /**
     * Used when the constructor gets a null or empty name.
     */
    private String fileName = "common_config";

    public SharedPreferences preferences = null;
    /**
     * Created once and reused by every save call, so all edits through one instance share this
     * editor.
     */
    public SharedPreferences.Editor editor = null;

    public PrefsStore(Context context, String fileName) {

        this.context = context;
        if (!TextUtils.isEmpty(fileName)) {
            this.fileName = fileName;
        }

        this.preferences = this.context.getSharedPreferences(
                    this.fileName,
                    Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public void saveString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    /**
     * Each save method already commits, so this matters mainly for edits made directly through the
     * public editor field.
     */
    public void commit() {
        this.editor.commit();
    }
}
