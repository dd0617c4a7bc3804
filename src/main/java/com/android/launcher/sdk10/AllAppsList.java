package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.milarix.launcherframework.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every launchable app, plus the apps that the last changes added, removed or modified. The
 * model takes the three change lists and empties them.
 */
public class AllAppsList {
    public ArrayList<AppShortcutInfo> data = new ArrayList<AppShortcutInfo>();
    public ArrayList<AppShortcutInfo> added = new ArrayList<AppShortcutInfo>();
    public ArrayList<AppShortcutInfo> removed = new ArrayList<AppShortcutInfo>();
    public ArrayList<AppShortcutInfo> modified = new ArrayList<AppShortcutInfo>();

    private final IconCache iconCache;

    public AllAppsList(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /**
     * An app whose component is listed already is not added twice.
     */
    public void add(AppShortcutInfo info) {
        if (findApp(info.getComponentName()) != null) {
            return;
        }
        data.add(info);
        added.add(info);
    }

    public void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
    }

    public int size() {
        return data.size();
    }

    public void addPackage(Context context, String packageName) {
        for (ResolveInfo info : LauncherUtils.queryLauncherActivities(context, packageName)) {
            add(new AppShortcutInfo(context, context.getPackageManager(), info, iconCache));
        }
    }

    /**
     * The package's apps leave the list and the icon cache.
     */
    public void removePackage(String packageName) {
        for (int i = data.size() - 1; i >= 0; i--) {
            AppShortcutInfo info = data.get(i);
            ComponentName component = info.getComponentName();
            if (packageName.equals(component.getPackageName())) {
                data.remove(i);
                removed.add(info);
                iconCache.removeComponent(component);
            }
        }
    }

    /**
     * Apps the package no longer has are removed, the ones it still has get their title and icon
     * again, and new ones are added.
     */
    public void updatePackage(Context context, String packageName) {
        List<ResolveInfo> matches = LauncherUtils.queryLauncherActivities(context, packageName);
        for (int i = data.size() - 1; i >= 0; i--) {
            AppShortcutInfo info = data.get(i);
            ComponentName component = info.getComponentName();
            if (packageName.equals(component.getPackageName()) && findActivity(matches, component) == null) {
                data.remove(i);
                removed.add(info);
                iconCache.removeComponent(component);
            }
        }
        for (ResolveInfo match : matches) {
            ComponentName component = new ComponentName(match.activityInfo.packageName,
                    match.activityInfo.name);
            AppShortcutInfo info = findApp(component);
            if (info == null) {
                add(new AppShortcutInfo(context, context.getPackageManager(), match, iconCache));
            } else {
                iconCache.onComponentUpdated(component);
                iconCache.loadAppIcon(info, match);
                info.iconStale = true;
                modified.add(info);
            }
        }
    }

    private AppShortcutInfo findApp(ComponentName component) {
        for (AppShortcutInfo info : data) {
            if (info.getComponentName().equals(component)) {
                return info;
            }
        }
        return null;
    }

    private static ResolveInfo findActivity(List<ResolveInfo> infos, ComponentName component) {
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals(component.getPackageName())
                    && info.activityInfo.name.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
