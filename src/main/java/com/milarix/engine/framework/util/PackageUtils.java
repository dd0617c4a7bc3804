/*
 * Checks whether an app package is installed and starts its launcher activity, both through
 * PackageManager. Both methods return quietly on a null context or an empty package name.
 */
package com.milarix.engine.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageUtils {
	/**
	 * getPackageInfo throws NameNotFoundException for an uninstalled package, and that exception
	 * is turned into false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isPackageExisted = false;
        if (context == null || isEmpty(packageName)) {
            return false;
        }
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if(packageInfo != null) {
				isPackageExisted = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
        return isPackageExisted;
    }
	
	public static void launchPackage(Context context,String packageName) {
	    if (context == null || isEmpty(packageName)) {
	        return;
	    }
	    
	    PackageManager packageManager = context.getPackageManager();
	    Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
	    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Lists every launcher activity on the device and keeps the first one whose package
	    // matches. With no match, launchActivity stays empty and nothing is started.
	    List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
	    String launchActivity = "";
	    for (ResolveInfo ri : apps) {
	        ActivityInfo activityInfo = ri.activityInfo;
	        if(activityInfo.packageName.equals(packageName)){
	            launchActivity = activityInfo.name;
	            break;
	        }
	    }
	    
	    if(!"".equals(launchActivity)){
            // The system launch intent is preferred; when it is null, an explicit intent to the
            // activity found above is built instead.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(packageName, launchActivity));
                // NEW_TASK is required when an activity is started from a non-Activity context,
                // such as an application context.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
	}
	
	/**
	 * True for null or the empty string; a non-empty string or any other object counts as not
	 * empty.
	 */
	private static boolean isEmpty(Object object){
        return null == object || object.equals("");
    }
}
