/*
 * Turns a title or string key into its localized resource text, and returns the given text
 * unchanged when no resource matches.
 */
package com.milarix.launcherframework.language;

import android.content.Context;

import com.milarix.launcherframework.resources.LauncherResources;

public class LanguageStrings {
	public static String getLocalizedTitle(Context context, String originTitle, boolean isFolder) {
		if(isFolder) {
			String id = "___" + originTitle + "___";
			String title = getLocalizedString(context, id);
			// Folder names are looked up as "___name___"; a miss returns that wrapped id, so the
			// plain folder name is returned instead.
			if(id.equals(title)) {
				return originTitle;
			}
			return title;
		} else {
			return getLocalizedString(context, originTitle);
		}
	}
	
	public static String getLocalizedString(Context context, String originString) {
		int id = LauncherResources.getStringValue(context, originString);
		if(id > 0){
			String target = LauncherResources.getStringById(context, id);
			if(target != null) {
				return target;
			}
		}
		return originString;
	}
}
