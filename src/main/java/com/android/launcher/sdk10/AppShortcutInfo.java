/*
 * Builds the launcher's model entry for one launchable activity from a ResolveInfo: an explicit
 * MAIN/LAUNCHER intent, system-app bits, install time, new-install mark and a rank from the
 * version code, then either icon and label or label only via IconCache. loadIcon refreshes the
 * texture on demand and uses iconStale to keep retrying while only the default placeholder is
 * available. toContentValues adds title and the intent URI after the superclass values.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.views.icon.IconManager;

import java.io.File;

/**
 * Represents an app in ui model.
 */
public class AppShortcutInfo extends ItemInfo {
    /**
     * Cached texture; loadIcon replaces it when forced, stale, null or when its GL handle is 0.
     */
    public Texture icon;

    public CharSequence title;

    public Intent intent;

    public boolean visible;

    /**
     * Bit 1: not a system app; bit 2: additionally flagged as an updated system app.
     */
    public byte flags = 0;

    public boolean newInstalled;

    public long firstInstallTime;

    public String key;

    /**
     * True while icon is missing or is the shared default texture, so the next loadIcon call asks
     * the cache again.
     */
    public boolean iconStale;

    public AppShortcutInfo() {
        // Item type 1 here; initIntent switches it to 0.
        itemType = 1;
    }

    /**
     * The Intent is duplicated so changes to the copy leave the original alone; icon, key and
     * iconStale are not copied and start at their defaults.
     */
    public AppShortcutInfo(AppShortcutInfo info) {
        super(info);
        title = info.title;
        intent = new Intent(info.intent);
        firstInstallTime = info.firstInstallTime;
        visible = info.visible;
        newInstalled = info.newInstalled;
        flags = info.flags;
    }

    public AppShortcutInfo(Context ctx, PackageManager manager, ResolveInfo info, IconCache iconCache) {
        // Loads the icon as well as the label.
        this(ctx, manager, info, iconCache, true);
    }
    
    /**
     * If the package lookup throws, flags stays 0 and firstInstallTime, newInstalled and rank keep
     * their defaults. The icon or label is still loaded.
     */
    public AppShortcutInfo(Context ctx, PackageManager manager, ResolveInfo info, IconCache iconCache, boolean loadIcon) {
    	final String packageName = info.activityInfo.applicationInfo.packageName;
        final ComponentName componentName = new ComponentName(packageName, info.activityInfo.name);
        container = NO_ID;
        // Launch flags start a new task or bring the existing one forward; this call also sets
        // itemType to 0.
        initIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
    		ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);
    		if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
    		    // Resulting values: 0 for a FLAG_SYSTEM app, 1 for a non-system app, 3 for a
    		    // non-system app that also carries FLAG_UPDATED_SYSTEM_APP.
    		    flags |= 1;
    		    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
    		        flags |= 2;
    		    }
    		}
    		PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
    	    // Read through ReflectUtils by field name; a zero result triggers the fallback below.
    	    firstInstallTime = ReflectUtils.getLongField(packageInfo, packageInfo.getClass(), "firstInstallTime");
            // Fall back to the APK's modification time when the install time is unavailable
            if (firstInstallTime == 0) {
                firstInstallTime = getSourceModifiedTime(manager, packageName);
            }
            newInstalled = LauncherConfig.isNewInstalled(ctx, componentName.flattenToString());
            // Rank holds the package's version code.
            rank = packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
        if (loadIcon) {
            iconCache.loadAppIcon(this, info);
        } else {
            // Without an icon load only the title is filled; icon stays null until loadIcon runs.
            title = iconCache.getLabel(info);
        }
	}
    
    public final void initIntent(ComponentName componentName, int flags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(flags);
        itemType = 0;
    }

    public ComponentName getComponentName() {
        if (intent != null && intent.getComponent() != null) {
        	return intent.getComponent();
        } else {
        	return null;
        }
    }

    public ShortcutItemInfo makeShortcut() {
        return new ShortcutItemInfo(this);
    }

    @Override
    public String toString() {
        // A null title prints as "ApplicationInfo(title=null)".
        return "ApplicationInfo" + "(title=" + (title != null ? title.toString() : null) + ")";
    }

    public boolean isSystemApp() {
        // Also true when the package lookup in the constructor failed, because flags then stays 0.
        return flags == 0;
    }

    @Override
    public void toContentValues(ContentValues values) {
        super.toContentValues(values);
        values.put("title", title != null? title.toString() : null);
        // The intent is stored as a URI string from toUri(0), or null.
        values.put("intent", intent != null? intent.toUri(0) : null);
    }
    
    /**
     * Returns the APK file's lastModified time, or 0 if the package is not found;
     * File.lastModified also gives 0 for a missing file.
     */
    private long getSourceModifiedTime(PackageManager manager, String pkgName) {
        long time = 0;
        try {
            ApplicationInfo info = manager.getApplicationInfo(pkgName, 0);
            String scrDir = info.sourceDir;
            final File file = new File(scrDir);
            time = file.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return time;
    }

    public Texture loadIcon(IconCache iconCache, TextureLoadListener iconObserver, boolean forceUpdateIcon) {
        // A handle of 0 means the texture has no GL object, so it is fetched again even if icon is
        // non-null.
        if ((forceUpdateIcon || iconStale || (icon == null) || icon.getTextureObjectHandle() == 0)) {
            icon = iconCache.getIcon(intent, iconObserver);
        }
        Texture drawable;
        if (icon == null) {
            // Null from the cache marks the icon stale and falls back to the default texture so
            // callers never get null.
            iconStale = true;
            drawable = IconManager.getInstance().getDefaultIconTexture();
        } else {
            // A default texture returned by the cache still counts as stale, so a real icon is
            // requested next time.
            iconStale = IconManager.getInstance().isDefaultIcon(icon);
            drawable = icon;
        }
        return drawable;
    }

}
