/*
 * Robolectric tests, run on the launcher's application, of shortcuts reaching the workspace. In
 * one test, an activity picked from the half drawer answers the launcher's CREATE_SHORTCUT
 * request, and the test plays the system by handing the reply back. The other tests send
 * INSTALL_SHORTCUT broadcasts: a proper one is placed once, and a repeat adds nothing. A broadcast
 * without a launch intent, or sent without the permission, places nothing. Each test starts its
 * own LauncherHost and advances it with frames before reading the scene and the favorites rows.
 * tearDown stops the host.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.launcher.shortcut.ThemeActivity;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Shortcuts from the start: one that an app's CREATE_SHORTCUT activity makes, one that an app installs (once). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ShortcutJobsTest {
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * This is passed as sendBroadcast's receiver permission, and the test that leaves it out
	 * expects nothing to be installed.
	 */
	private static final String PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT";

	/**
	 * This stays null if start() throws, because it is assigned only after start() returns.
	 * tearDown checks for that.
	 */
	private LauncherHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void theShortcutThatTheChosenActivityMakesGoesWhereTheDrawerPutIt() throws Exception {
		host = new LauncherHost().start();
		ComponentName themes = new ComponentName(host.app, ThemeActivity.class);

		// Opens the half drawer with the menu key, swipes its row until the ThemeActivity item
		// shows, then taps it.
		WidgetJobsTest.addFromHalfDrawer(host, themes);

		// the launcher asks the activity for its shortcut, and the activity answers
		ShadowActivity.IntentForResult request = shadowOf(host.launcher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
		assertEquals(themes, request.intent.getComponent());
		// The result is read after setup(), which takes the activity through create, start and
		// resume.
		Activity answer = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
		shadowOf(host.launcher).receiveResult(request.intent, shadowOf(answer).getResultCode(),
				shadowOf(answer).getResultIntent());
		// Ten frames with a step of 0.05f let the launcher add and lay out the item before it is
		// looked up.
		host.frames(10, 0.05f);

		ItemNode shortcut = host.find("Themes");
		// host.describe() is the failure message, so the scene is printed if no "Themes" node is
		// found.
		assertNotNull(host.describe(), shortcut);
		ShortcutItemInfo info = (ShortcutItemInfo) shortcut.getItemInfo();
		assertEquals(host.workspace().getCurrentPage(), info.screen);
		// The stored intent names a class other than ThemeActivity. This shows the reply's launch
		// intent is kept, not the picked component.
		assertEquals("com.melrelix.livesdk.commons.ui.StoreMainActivity", info.intent.getComponent().getClassName());
		// row() waits for the worker and reads the favorites row of itemType 1. The row must match
		// the node's cell and a 1x1 span.
		assertEquals(Arrays.asList(info.cellX, info.cellY, 1, 1), WidgetJobsTest.row(host, info.id, 1));
	}

	/**
	 * launch may be null, which gives a broadcast with no shortcut intent.
	 */
	private static Intent installShortcut(String name, Intent launch) {
		return new Intent(INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
	}

	@Test
	public void anInstalledShortcutComesOntoTheWorkspace() throws Exception {
		host = new LauncherHost().start();
		Intent call = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tel:123"));

		host.app.sendBroadcast(installShortcut("Call home", call), PERMISSION);
		host.frames(10, 0.05f);

		ItemNode shortcut = host.find("Call home");
		assertNotNull(host.describe(), shortcut);
		ShortcutItemInfo info = (ShortcutItemInfo) shortcut.getItemInfo();
		// Intents are compared through toUri(0) because Intent does not define value equality.
		assertEquals(call.toUri(0), info.intent.toUri(0));
		assertEquals(Arrays.asList(info.cellX, info.cellY, 1, 1), WidgetJobsTest.row(host, info.id, 1));

		// the same broadcast again adds no second one
		host.app.sendBroadcast(installShortcut("Call home", call), PERMISSION);
		host.frames(10, 0.05f);
		// Waits for the model's worker so that any second insert has finished before counting.
		LauncherHost.awaitWorker();
		// Splitting on the label gives one piece more than its occurrences when text follows the
		// last one. For example, "x Call home y" splits into "x " and " y", so 2 means a single
		// shortcut.
		assertEquals(host.describe(), 2, host.describe().split("Call home").length);
	}

	@Test
	public void aShortcutWithoutItsIntentOrWithoutThePermissionIsNotInstalled() throws Exception {
		host = new LauncherHost().start();

		host.app.sendBroadcast(installShortcut("Nothing", null), PERMISSION);
		// This broadcast has a launch intent but is sent without the receiver permission.
		host.app.sendBroadcast(installShortcut("Unasked", new Intent(Intent.ACTION_VIEW)));
		host.frames(10, 0.05f);

		assertNull(host.find("Nothing"));
		assertNull(host.find("Unasked"));
	}
}
