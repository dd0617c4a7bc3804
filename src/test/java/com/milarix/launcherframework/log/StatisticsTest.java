/*
 * Checks that StatisticsLogger passes each record call on to the StatisticListener set with
 * setStatistic, and that launching an item both starts its activity and reports the launch.
 * recorder() turns every listener callback into a string in calls, so one list comparison checks
 * which callbacks fired, with what values and in what order. tearDown clears the static listener
 * so that it gets no calls from the next test, and it disposes the EngineHost only where a test
 * started one.
 */
package com.milarix.launcherframework.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * JUnit makes a new test instance for each test, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private EngineHost host;

	@After
	public void tearDown() {
		StatisticsLogger.setStatistic(null);
		if (host != null) {
			host.dispose();
		}
	}

	private StatisticListener recorder() {
		return new StatisticListener() {
			public void onTime(Context context, long time) { calls.add("time " + time); }
			public void onCost(Context context, long cost) { calls.add("cost " + cost); }
			public void onEvent(Context context) { calls.add("event"); }
			public void onActivityStart(Activity activity) { calls.add("start"); }
			public void onActivityResume(Activity activity) { calls.add("resume"); }
			public void onActivityPause(Activity activity) { calls.add("pause"); }
			public void onActivityStop(Activity activity) { calls.add("stop"); }
			public void verify(Context context) { calls.add("verify"); }
			public void onPackageAdded(Context context, String packageName, int versionCode) {
				calls.add("added " + packageName + " " + versionCode);
			}
			public void onPackageReport(Context context, String packageName, int from, int type) {
				calls.add("launch " + packageName + " from " + from + " type " + type);
			}
		};
	}

	@Test
	public void statisticsReachTheListenerAndTheLaunchStarts() {
		// Only this test starts an EngineHost, which is why tearDown checks host for null.
		host = new EngineHost().start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StatisticsLogger.setStatistic(recorder());

		// The expected list maps each call to its callback: recordCreate to event, recordDestroy
		// to verify, recordLaunchTime 1000 to "time 1000", recordResume to resume, recordUsageTime
		// 250 to "cost 250", recordPause to pause and recordVersion to "added com.example.mail 7".
		StatisticsLogger.recordCreate(activity);
		StatisticsLogger.recordDestroy(activity);
		StatisticsLogger.recordLaunchTime(activity, 1000);
		StatisticsLogger.recordResume(activity);
		StatisticsLogger.recordUsageTime(activity, 250);
		StatisticsLogger.recordPause(activity);
		StatisticsLogger.recordVersion(activity, "com.example.mail", 7);

		ShortcutItemInfo mail = new ShortcutItemInfo();
		mail.setActivity(new ComponentName("com.example.mail", "com.example.mail.Inbox"), 0);
		// Passes the source 3. itemType is left unset and is reported as type 0. Idling the main
		// looper lets any posted start run before the started activity is read.
		StatisticsLogger.launchWithStatistics(activity, mail.intent, mail, 3);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[event, verify, time 1000, resume, cost 250, pause, added com.example.mail 7, "
				+ "launch com.example.mail from 3 type 0]", calls.toString());
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"),
				shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void launchIsRecordedUnderTheItemsPackageOrTheAction() {
		// Called with no listener set and a null activity, before setStatistic. The empty calls
		// list at the start of the final comparison shows that nothing was recorded.
		StatisticsLogger.recordResume(null);
		StatisticsLogger.setStatistic(recorder());
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		ShortcutItemInfo mail = new ShortcutItemInfo();
		mail.setActivity(new ComponentName("com.example.mail", "com.example.mail.Inbox"), 0);
		mail.itemType = 1;

		// The intent names another package, yet the launch is recorded under the item's own
		// package with its itemType 1. When the item is not a ShortcutItemInfo, as with the String
		// below, the intent's action is recorded with type 0.
		StatisticsLogger.recordIntentLaunch(context, new Intent().setPackage("com.example.other"), mail, 2);
		StatisticsLogger.recordIntentLaunch(context, new Intent("com.example.SEARCH"), "not an item", 0);

		assertEquals("[launch com.example.mail from 2 type 1, launch com.example.SEARCH from 0 type 0]",
				calls.toString());
	}
}
