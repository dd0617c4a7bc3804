/*
 * Keeps a process-wide list of package names to hide, filled once from the lf_config_hide_package
 * resource array on the first request.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;

import java.util.ArrayList;
import java.util.List;

public class HiddenPackages {
	
	private static List<String> hiddenPackages = new ArrayList<String>(0);
	private static boolean loaded = false;
	
	/**
	 * Synchronized so the list is filled only once; the same mutable list is returned every time,
	 * so a caller's additions or removals affect every later check.
	 */
	public static synchronized List<String> getHiddenPackages(Context context) {
		if (!loaded) {
			String[] defaultList = context.getResources().getStringArray(R.array.lf_config_hide_package);
			for (String string : defaultList) {
				hiddenPackages.add(string);
			}
			loaded = true;
		}
		return hiddenPackages;
	}
	
	public static boolean isHiddenPackage(Context context, String pkg) {
		// A null package name counts as hidden.
		if (pkg != null) {
			List<String> hiddenPackages = getHiddenPackages(context);
			if (!hiddenPackages.contains(pkg)){
				return false;
			}
		}
		return true;
	}

}
