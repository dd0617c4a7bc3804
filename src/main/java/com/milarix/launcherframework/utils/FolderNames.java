/*
 * Maps an app's component to a folder title, using a static map that preloadFolderNames fills from
 * resources on a background thread; all access synchronizes on the map itself. getFolderName falls
 * back to the generic folder_name string whenever the map has no entry, which includes calls made
 * before preloading has finished or after clearCache has emptied it.
 */
package com.milarix.launcherframework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.resources.LauncherResources;

import java.util.HashMap;

/**
 * This class implements a cache policy of folder names. 
 */
public class FolderNames {
	
	/**
	 * Keys join two component name parts with "/" in the order the resource entries give them;
	 * values are resolved titles.
	 */
	private static HashMap<String, String> nameCache = new HashMap<String, String>(0);
	
	/**
	 * @static
	 * @function get the folder's name according to its component name
	 * @param context
	 * @param cName
	 * @return folder's name
	 */
	public static String getFolderName(Context context, ComponentName cName) {
	    synchronized (nameCache) {
	        if (cName != null && cName.getClassName() != null && cName.getPackageName() != null) {
	            // Both orders are tried, so a resource entry may list class and package either way
	            // round.
	            String key = cName.getClassName() + "/" + cName.getPackageName();
	            String key1 = cName.getPackageName() + "/" + cName.getClassName();
	            if (nameCache.containsKey(key)) {
	                return nameCache.get(key);
	            } else if (nameCache.containsKey(key1)) {
	                return nameCache.get(key1);
	            }
	        }
	        return context.getString(R.string.folder_name);
	    }
	}
	
	/**
	 * Preload folder names. 
	 * @param context
	 */
	public static void preloadFolderNames(final Context context) {
		// Runs off the calling thread; lookups made before it finishes get the default title.
		new Thread() {
			@Override
			public void run() {
				synchronized (nameCache) {
					// Only an empty map is filled, so repeated calls do nothing until clearCache
					// runs.
					if (nameCache.size() == 0) {
						Resources res = context.getResources();
						String[] appsName = res.getStringArray(R.array.lf_folder_name_by_type);
						String[] folderName = res.getStringArray(R.array.folder_name);
						for (String str : appsName) {
							// Entry format is "first,second,index": for example "a,b,2" stores the
							// title for folderName[2] under the key "a/b".
							String[] strings = str.split(",");
							String tmp = folderName[Integer.parseInt(strings[2])];

							int m_TitleID = LauncherResources.getStringValue(context, tmp);
							String title = tmp;
							// A positive ID means a string resource was found for tmp; otherwise
							// tmp itself becomes the title.
							if(m_TitleID > 0){
								title = LauncherResources.getStringById(context, m_TitleID);
							}

							nameCache.put(strings[0] + "/" + strings[1], title);
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Clear cache 
	 */
	public static void clearCache() {
		synchronized (nameCache) {
			nameCache.clear();
		}
	}

}
