/*
 * Checks how the launcher's scene reacts to screen-off and screen-on broadcasts, to the back, home
 * and menu keys, and to the first run's welcome screen. The scene's state number is read through
 * MIScene after each step: the tests expect 3 with the config center open, 5 with the menu key's
 * drawer open, and 2 once either is closed. Screen off and on also add rows with codes 2006 and
 * 2005 to the SDK's stat-event table, counted before and after each broadcast so that earlier rows
 * do not matter.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.KeyEvent;

import com.melrelix.livesdk.commons.db.SdkDatabase;
import com.melrelix.livesdk.modules.stat.table.StatEventTable;
import com.milarix.launcher.scene.MIScene;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.views.welcome.WelcomeView;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The screen going off, the back and home keys, and the welcome screen, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ScreenJobsTest {
	private LauncherHost host;

	/**
	 * Stops the host the test started, if any, before the next test builds its own.
	 */
	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/**
	 * The cast to MIScene gives access to getSceneState.
	 */
	private MIScene scene() {
		return (MIScene) host.scene();
	}

	/** Swiping up opens the config center. */
	private ConfigCenterView openConfigCenter() throws InterruptedException {
		// A drag from 85% to 30% of the height down the centre in 10 steps; 30 frames of 0.05 s
		// let the panel finish opening before the state is checked.
		host.touch(LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.85f, LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.3f, 10);
		host.frames(30, 0.05f);
		assertEquals(3, scene().getSceneState());
		return LauncherHost.nodes(scene(), ConfigCenterView.class).get(0);
	}

	/** The SDK's recorded events of the code. */
	private static long reported(String code) {
		// Counts rows in the SDK database's stat-event table whose code column equals the given
		// code.
		return DatabaseUtils.queryNumEntries(SdkDatabase.get(), StatEventTable.NAME, "code = ?", new String[] { code });
	}

	@Test
	public void screenOffClosesTheOpenPanelAndIsReported() throws Exception {
		host = new LauncherHost().start();
		ConfigCenterView center = openConfigCenter();
		// Baseline counts taken before the broadcasts.
		long off = reported("2006");
		long on = reported("2005");

		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.frames(10, 0.05f);
		// A single SCREEN_OFF must close the panel and add exactly one 2006 row.
		assertEquals(2, scene().getSceneState());
		assertFalse(center.isVisible());
		assertEquals(off + 1, reported("2006"));

		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.frames(2, 0.05f);
		assertEquals(on + 1, reported("2005"));
	}

	@Test
	public void screenOffClosesTheWidgetDrawer() throws Exception {
		host = new LauncherHost().start();
		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(20, 0.05f);
		assertEquals(5, scene().getSceneState());

		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.frames(10, 0.05f);
		assertEquals(2, scene().getSceneState());
	}

	@Test
	public void backAndHomeCloseWhatIsOpen() throws Exception {
		host = new LauncherHost().start();
		ConfigCenterView center = openConfigCenter();
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		assertEquals(2, scene().getSceneState());
		assertFalse(center.isVisible());

		// Reopened so that home is tested in the same way; the visibility check reuses the node
		// found the first time.
		openConfigCenter();
		host.home();
		host.frames(20, 0.05f);
		assertEquals(2, scene().getSceneState());
		assertFalse(center.isVisible());

		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(20, 0.05f);
		assertEquals(5, scene().getSceneState());
		host.home();
		host.frames(20, 0.05f);
		assertEquals(2, scene().getSceneState());
	}

	@Test
	public void theWelcomeScreenShowsOnTheFirstStartOnly() throws Exception {
		host = new LauncherHost().start();
		// welcomeScreen is a private field of the scene read by reflection; on the first start it
		// exists but has no parent node, and the first-run flag is already cleared.
		WelcomeView welcome = ReflectionHelpers.getField(scene(), "welcomeScreen");
		assertNotNull(welcome);
		assertNull(welcome.getParentNode());
		assertFalse(LauncherConfig.isFirstRun(host.app));
		// Stopped here so that the second start in the same test must come up without a welcome
		// screen.
		host.stop();

		host = new LauncherHost().start();
		assertNull(ReflectionHelpers.getField(scene(), "welcomeScreen"));
	}
}
