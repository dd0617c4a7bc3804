/*
 * Static front for a single pluggable StatisticListener. Each record method forwards to one
 * listener callback and does nothing while no listener is set. recordIntentLaunch and
 * launchWithStatistics work out which package an intent or shortcut targets and record that launch
 * with the shortcut's item type. launchWithStatistics then starts the activity, moving the
 * component to the front of recent apps on success and showing a toast on failure.
 */
package com.milarix.launcherframework.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.launcherframework.views.drawer.utils.AppSortUtils;

public class StatisticsLogger {
	
	/**
	 * Shared by all callers; it is replaced by each setStatistic call and stays null until the
	 * first one.
	 */
	private static StatisticListener statistic;

	public static void setStatistic(StatisticListener statisticListener) {
		StatisticsLogger.statistic = statisticListener;
	}

	/**
	 * Forwards to onPackageAdded, with the entry string and key code passed through unchanged.
	 */
	public static void recordVersion(Context context, String entry, int keyCode) {
		if(statistic!=null){
			statistic.onPackageAdded(context, entry, keyCode);
		}
	}

	public static void recordLaunch(Context context, String packageName,
			int from, int type) {
		if(statistic!=null){
			statistic.onPackageReport(context, packageName, from, type);
		}
	}

	/**
	 * Forwards to the listener's onEvent callback.
	 */
	public static void recordCreate(Context mLauncher) {
		if(statistic!=null){
			statistic.onEvent(mLauncher);
		}
	}

	public static void recordLaunchTime(Context context, long laucherTime) {
		if(statistic!=null){
			statistic.onTime(context,laucherTime);
		}
		
	}

	public static void recordUsageTime(Context context, long l) {
		if(statistic!=null){
			statistic.onCost(context,l);
		}
		
	}

	/**
	 * Forwards to the listener's verify callback.
	 */
	public static void recordDestroy(Context context) {
		if(statistic!=null){
			statistic.verify(context);
		}
		
	}

	public static void recordResume(Activity activity) {
		if(statistic!=null){
			statistic.onActivityResume(activity);
		}
		
	}

	public static void recordPause(Activity activity) {
		if(statistic!=null){
			statistic.onActivityPause(activity);
		}
		
	}

	public static void recordStart(Activity activity) {
		if(statistic!=null){
			statistic.onActivityStart(activity);
		}
		
	}

	public static void recordStop(Activity activity) {
		if(statistic!=null){
			statistic.onActivityStop(activity);
		}
	}

	/**
	 * For a ShortcutItemInfo or AppShortcutInfo, the item's own intent decides the package
	 * (its component first, then its package) and the passed intent's package is ignored.
	 * Otherwise the passed intent's component wins over its package. If still null, the intent
	 * action is recorded instead, and nothing when that is null too.
	 */
	public static void recordIntentLaunch(Context context, Intent intent,Object data,int from) {
		// Stays 0 when data is neither shortcut type.
		int intType = 0;
		String packageName = intent.getPackage();
		ComponentName comp = intent.getComponent();
		
		if (comp != null) {
			packageName = comp.getPackageName();
		}
		
		if(data instanceof  com.android.launcher.sdk10.ShortcutItemInfo){
			com.android.launcher.sdk10.ShortcutItemInfo info = (com.android.launcher.sdk10.ShortcutItemInfo)data;
			intType = info.itemType;
			packageName = info.intent
					.getPackage();

			comp = info.getComponent();

			if (comp != null) {
				packageName = comp.getPackageName();
			}
		}else if(data instanceof com.android.launcher.sdk10.AppShortcutInfo){
			com.android.launcher.sdk10.AppShortcutInfo info = (com.android.launcher.sdk10.AppShortcutInfo)data;
			intType = info.itemType;
			packageName = info.intent.getPackage();

			comp = info.getComponentName();

			if (comp != null) {
				packageName = comp.getPackageName();
			}
		}
		if(packageName == null){
			packageName = intent.getAction();
		}
		// A launch is recorded only when a package or action was found.
		if(packageName!=null){
			recordLaunch(context, packageName, from,intType);
		}
		
	}
	
	public static void launchWithStatistics(final Context context, final Intent intent,Object data,int from){
        // Used only as the starting target; a component on the intent replaces it.
        final String packageName = intent.getPackage();
		int intType = 0;
        ComponentName comp = intent.getComponent();

        String targetPackage = packageName;

        if (comp != null) {
            targetPackage = comp.getPackageName();
        }

        // Same target resolution as recordIntentLaunch: the shortcut's own intent and component
        // replace the passed intent's package.
        if(data instanceof  ShortcutItemInfo){
            ShortcutItemInfo info = (ShortcutItemInfo)data;
            intType = info.itemType;
            targetPackage = info.intent
                    .getPackage();

            comp = info.getComponent();

            if (comp != null) {
                targetPackage = comp.getPackageName();
            }
        }else if(data instanceof  AppShortcutInfo){
            AppShortcutInfo info = (AppShortcutInfo)data;
            intType = info.itemType;
            targetPackage = info.intent
                    .getPackage();

            comp = info.getComponentName();

            if (comp != null) {
                targetPackage = comp.getPackageName();
            }
        }

        if(targetPackage == null){
            targetPackage = intent.getAction();
        }

        // The launch is recorded before the activity starts, so a failed start is still counted.
        if(targetPackage!=null){
            StatisticsLogger.recordLaunch(context, targetPackage, from, intType);
        }

        try {
            // The callback reports whether the start succeeded. Success moves the passed intent's
            // component to recent apps, and failure shows a short "not found" toast.
            AppUtils.startActivityWithCallback(context, intent, new AppUtils.ResultCallback() {
                @Override
                public void onResult(boolean isLaunched) {
                    if(isLaunched){
                        // Uses the passed intent's component, not the shortcut's. An intent with
                        // only a package or action does not update recent apps.
                        if(intent != null && intent.getComponent() != null) {
                            AppSortUtils.moveToFrontOfRecentApps(context, intent.getComponent());
                        }
                    } else {
                        ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
	}
}
