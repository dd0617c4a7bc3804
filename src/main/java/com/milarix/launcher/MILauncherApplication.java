/*
 * Application subclass that refreshes LiveSdkHelper on creation and supplies MILauncherModel as
 * its launcher model.
 */
package com.milarix.launcher;

import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherModel;
import com.milarix.launcher.nqsdk.LiveSdkHelper;

public class MILauncherApplication extends LauncherApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		LiveSdkHelper.refresh(this);
	}
	
	@Override
	protected LauncherModel createModel() {
		return new MILauncherModel(this, iconCache);
	}

}
