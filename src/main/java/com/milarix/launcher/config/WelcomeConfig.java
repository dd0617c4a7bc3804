/*
 * Reports whether a welcome screen is needed, read from the need_welcome boolean resource of the
 * given context.
 */
package com.milarix.launcher.config;

import android.content.Context;
import android.content.res.Resources;

import com.milarix.launcher3.changhong.R;

public class WelcomeConfig {
	
	public static boolean isWelcomeNeeded(Context context){
		Resources resources = context.getResources();
		if(resources.getBoolean(R.bool.need_welcome)){
			return true;
		}
		return false;
	}
}
