package com.milarix.launcherframework.log;

import android.app.Activity;
import android.content.Context;

/**
 * Sink of the launcher's statistics; StatisticsLogger hands every record call to the one set with
 * setStatistic.
 */
public interface StatisticListener {
	/** The launcher resumed at this time (ms). */
	void onTime(Context context, long time);

	/** The launcher was in use for this long (ms) until it paused. */
	void onCost(Context context, long cost);

	/** The launcher was created. */
	void onEvent(Context context);

	void onActivityStart(Activity activity);

	void onActivityResume(Activity activity);

	void onActivityPause(Activity activity);

	void onActivityStop(Activity activity);

	/** Checks the statistics configuration once the launcher is up. */
	void verify(Context context);

	/** A package was seen with this version. */
	void onPackageAdded(Context context, String packageName, int versionCode);

	/** A package was launched from a place (from) as an item of a type. */
	void onPackageReport(Context context, String packageName, int from, int type);
}
