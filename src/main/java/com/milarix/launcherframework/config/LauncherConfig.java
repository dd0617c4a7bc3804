/*
 * Reads and writes launcher settings in SharedPreferences. Most live in the default preferences
 * file; the nature effect and hidden-app values sit in a private launcher_config_preferences file,
 * and the self sort order sits in launcher.self.order.config. Several getters take their default
 * from a bundled resource, and two of them first try a resource looked up by name, so a stored
 * preference overrides the resource whenever one exists. Every writer uses commit, and
 * setNatureEffectId also posts a SettingsNotifier notification. Per-item values are kept under
 * keys formed from a prefix plus the given string.
 */
package com.milarix.launcherframework.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.desktopsetting.SettingsNotifier;
import com.milarix.launcherframework.resources.LauncherResources;

import java.util.ArrayList;

/**
 * Class used to get some configuration properties.
 */
public class LauncherConfig {

    private static boolean initialized = false;
    private static ArrayList<String> ignoredKeys = new ArrayList<String>();

    /**
     * The default comes from a resource looked up by name, falling back to the bundled R.integer
     * when that lookup gives no positive id; a value saved with setEnterDrawerAnimation overrides
     * either one.
     */
    public static int getEnterDrawerAnimation(Context context) {
        int resId = LauncherResources.getIntegerValue(context,
                "lq_enter_drawer_transition_animation");

        int defValue;
        if (resId > 0) {
            defValue = LauncherResources.getIntegerById(context, resId);
        } else {
            defValue = LauncherResources.getIntegerById(context,
                    R.integer.enter_drawer_transition_animation);
        }

        int newD = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "enter_drawer_transition_animation", defValue);

        return newD;
    }

    /**
     * commit writes to disk before returning, unlike apply.
     */
    public static void setEnterDrawerAnimation(Context context, int value) {
        SharedPreferences mSharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedStore.edit()
                .putInt("enter_drawer_transition_animation", value)
                .commit();
    }

    public static void setQcom(Context context, boolean isQCOM) {
        SharedPreferences sharedStore = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedStore.edit();
        editor.putBoolean("isqcom", isQCOM);
        editor.commit();
    }

    /**
     * Stays false until setQcom stores a value.
     */
    public static boolean isQcom(Context context) {
        boolean isQCOM = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "isqcom", false);
        return isQCOM;
    }

    /**
     * All three click-effect getters follow the same pattern: the bundled resource supplies the
     * default, and a preference stored under the same name replaces it.
     */
    public static int getWorkspaceIconClickEffect(Context context) {
        int click_type = LauncherResources.getIntegerById(context,
                R.integer.workspace_icon_click_effect_type);
        int newD = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("workspace_icon_click_effect_type", click_type);
        return newD;
    }

    public static int getFolderIconClickEffect (Context context) {
        int click_type = LauncherResources.getIntegerById(context,
                R.integer.folder_icon_click_effect_type);
        int newD = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("folder_icon_click_effect_type", click_type);
        return newD;
    }

    public static int getHotseatIconClickEffect (Context context) {
        int click_type = LauncherResources.getIntegerById(context,
                R.integer.hotseat_icon_click_effect_type);
        int newD = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("hotseat_icon_click_effect_type", click_type);
        return newD;
    }

    /**
     * Stays true until setFirstRun(context, false) is stored, so a fresh install reports a first
     * run.
     */
    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("first_run", true);
    }

    public static void setFirstRun(Context context, boolean isFirstRun) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("first_run", isFirstRun).commit();
    }

    /**
     * Tracked apart from first_run under its own key, and also defaults to true.
     */
    public static boolean isFirstLoadXml(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("first_load_xml", true);
    }

    public static void setFirstLoadXml(Context context, boolean isFirstRun) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("first_load_xml", isFirstRun).commit();
    }

    /**
     * The key includes a trailing colon, and getRecentAppsClick reads the same literal; the string
     * is stored as given.
     */
    public static void setRecentAppsClick(Context context, String values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("recent_apps_click:", values).commit();
    }
    
    /**
     * Returns an empty string when nothing has been stored.
     */
    public static String getRecentAppsClick(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "recent_apps_click:", "");
    }

    /**
     * Reads a separate private preferences file, not the default one, and returns an empty string
     * when no order is stored.
     */
    public static String getSelfSortOrder(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "launcher.self.order.config", Context.MODE_PRIVATE);
        return pref.getString("sort_self", "");
    }

    /**
     * Keys are per item, formed from the prefix NEW_INSTALLED: plus the given string, so removing
     * one entry leaves the others untouched.
     */
    public static void removeNewInstalled(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("NEW_INSTALLED:" + value).commit();
    }

    /**
     * Absent keys read as false, so an item counts as new only after setNewInstalled(..., true).
     */
    public static boolean isNewInstalled(Context context, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("NEW_INSTALLED:" + value, false);
    }

    public static void setNewInstalled(Context context, String key, boolean values) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("NEW_INSTALLED:" + key, values).commit();
    }

    /**
     * Reads the current count and stores it plus one: for an item never seen, getFrequency gives 0
     * and 1 is written, and a stored 4 becomes 5.
     */
    public static void incrementFrequency(Context context, String value) {
        int count = getFrequency(context, value);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("FREQUENCY:" + value, count + 1).commit();
    }

    public static int getFrequency(Context context, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "FREQUENCY:" + value, 0);
    }

    /**
     * Returns false when the named boolean resource is not found.
     */
    public static boolean hasNqLiveSdk(Context context) {
        int resId = LauncherResources.getBooleanValue(context,
                "have_nq_live_sdk");
        if (resId > 0) {
            return LauncherResources.getBooleanById(context, resId);
        } else {
            return false;
        }
    }

    /**
     * The default is resolved like the drawer animation default, but the override is read from
     * launcher_config_preferences instead of the default preferences, matching setNatureEffectId.
     */
    public static int getNatureEffectId(Context context) {

        int resId = LauncherResources.getIntegerValue(context,
                "lq_workspace_nature_effect_id");

        int natureEffectID;
        if (resId > 0) {
            natureEffectID = LauncherResources.getIntegerById(context, resId);
        } else {
            natureEffectID = LauncherResources.getIntegerById(context,
                    R.integer.workspace_nature_effect_id);
        }

        return context.getSharedPreferences("launcher_config_preferences",
                Context.MODE_PRIVATE).getInt("nature_effect_id",
                natureEffectID);

    }
    
    /**
	 * 获取是否显示自己的Icon
	 */
    public static boolean isShowOwnIcon(Context context) {
    	// A null context yields false instead of an exception.
    	if(context == null)
    		return false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to the bundled lq_show_own_icon flag when the user has stored nothing.
		boolean isShowOwn = sp.getBoolean(
				"show_own_icon", context
						.getResources().getBoolean(R.bool.lq_show_own_icon));
		return isShowOwn;
	}
    
    /**
	 * 获取绑定Widget的时候是否弹窗询问
	 */
    public static boolean isBindWidgetAllowDialog(Context context) {
    	// Read straight from resources with no preference override, so only the build's resource
    	// value decides.
    	return context.getResources().getBoolean(R.bool.lf_bind_widget_allow_dialog);
    }

    /**
	 * 是否自动删除不存在包名的item
	 */
    public static boolean isAutoDeleteNotExist(Context context) {
    	// Also a resource-only flag, never stored in preferences.
    	Resources resources = context.getResources();
    	return resources.getBoolean(R.bool.lf_auto_delete_not_exist);
    }
    
	public static void setNatureEffectId(Context context, int values) {
		SharedPreferences sp = context.getSharedPreferences(
				"launcher_config_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("nature_effect_id", values);
		editor.commit();
		// The notification is posted after commit, so listeners that read nature_effect_id already
		// see the new value.
		SettingsNotifier
				.postNotification("nature_effect_id");
	}
	
	public static void setUninstallApkFileSize(Context context, long fileSize, String packageName) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sp.edit();
		// The package name is appended to the prefix with no separator, which gives one entry per
		// package.
		editor.putLong("config_key_uninstall_apk_file_size" + packageName, fileSize);
		editor.commit();
	}
	
	public static long getUninstallApkFileSize(Context context, String packageName) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);		
		// Returns 0 for a package with no recorded size.
		return sp.getLong("config_key_uninstall_apk_file_size" + packageName, 0);
	}
	
	/**
	 * Stays true until setWallpaperChangedFirstRun stores false.
	 */
	public static boolean isWallpaperChangedFirstRun(Context context) {
		return PreferenceManager
				.getDefaultSharedPreferences(context)
				.getBoolean("wallpaper_changed_first_run",
						true);
	}
	
	public static void setWallpaperChangedFirstRun(Context context,
	boolean isFirstRun) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit()
				.putBoolean("wallpaper_changed_first_run",
						isFirstRun).commit();
	}
	
	public static void setBlurWallpaperSettings(Context context,
	boolean blured) {
		SharedPreferences sp = PreferenceManager

		.getDefaultSharedPreferences(context);
		sp.edit()
				.putBoolean("config_key_blur_wallpaper_settings",
						blured).commit();
	}
	
	/**
	 * Blur stays off until setBlurWallpaperSettings stores true.
	 */
	public static boolean isBlurWallpaperSettings(Context context) {
		return PreferenceManager

		.getDefaultSharedPreferences(context)
				.getBoolean("config_key_blur_wallpaper_settings",
						false);
	}
	
	/**
	 * Returns null, not an empty string, when no hidden-app value is stored in
	 * launcher_config_preferences.
	 */
	public static String getHideApps(Context context) {
        return context.getSharedPreferences(
                "launcher_config_preferences",
                Context.MODE_PRIVATE).getString("config_key_hide_apps", null);
    }

	/**
	 * 根据key查询SharedPreferences的属性是否需要相应的隐藏操作
	 * @param context
	 */
    public static boolean isNeedHideApp(Context context) {
        // Reads the need-hide flag from launcher_config_preferences and defaults to false when
        // unset.
        return context.getSharedPreferences("launcher_config_preferences",
                Context.MODE_PRIVATE).getBoolean("config_key_need_hide_app", false);
    }
}
