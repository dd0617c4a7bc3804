/*
 * Adapts the launcher framework's StatisticListener to LiveSdkHelper. Only verify and
 * onPackageReport pass anything on; every other callback is left empty and ignores its arguments.
 */
package com.milarix.launcher.log;

import android.app.Activity;
import android.content.Context;

import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.log.StatisticListener;

public class LogBridge implements StatisticListener {

	@Override
	public void onTime(Context context, long time) {
	}

	@Override
	public void onCost(Context context, long cost) {
	}

	@Override
	public void onEvent(Context context) {
	}

	@Override
	public void onActivityStart(Activity activity) {
	}

	@Override
	public void onActivityResume(Activity activity) {
	}

	@Override
	public void onActivityPause(Activity activity) {
	}

	@Override
	public void onActivityStop(Activity activity) {
	}

	@Override
    public void verify(Context context) {
	    LiveSdkHelper.verifyConfig(context);
    }

	@Override
	public void onPackageAdded(Context context, String packageName, int versionCode) {
    }

	@Override
	public void onPackageReport(Context context, String packageName, int from, int type) {
		// reportPackage drops the report when the context or package name is null, or when
		// hasNqLiveSdk is false, so this call never has to check its arguments.
		LiveSdkHelper.reportPackage(context, packageName, from, type);
    }
}
