/*
 * Exercises the workspace's pages through input fed by LauncherHost: flings, a pinch into and back
 * out of the pages overview, edit mode opened with the menu key adding and removing a spare empty
 * page, the home key returning to the default page, and the page-turn effect, chosen in the config
 * center or stored before the start. Gestures are touch paths in pixels derived from
 * LauncherHost.WIDTH and HEIGHT. The clock is then advanced with frames or settle before the page
 * index, zoom state, page count or stored preferences are read.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcher.views.configcenter.effects.EffectsInfo;
import com.milarix.launcher.views.configcenter.effects.SettingsIconView;
import com.milarix.launcher.views.workspace.LiveWorkspace;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.barrels.transitions.UIBarrelCube;
import com.milarix.uiengine.barrels.transitions.UIBarrelFlip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The workspace's pages from the start: paging, the overview, edit mode and the effects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class PagingJobsTest {
	/**
	 * Every horizontal gesture in this class runs along half of the screen's height.
	 */
	private static final float MIDDLE_Y = LauncherHost.HEIGHT / 2;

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
	 * host.workspace() is cast to LiveWorkspace for its zoom, page-count and effect getters.
	 */
	private LiveWorkspace workspace() {
		return (LiveWorkspace) host.workspace();
	}

	/** A short quick move turns the page the way it went: the speed, not the distance, counts. */
	private void fling(float fromX, float toX) throws InterruptedException {
		// Two steps, against the eight of a normal swipe, make the move fast even though it covers
		// only 15% of the width in the tests below.
		host.touch(fromX, MIDDLE_Y, toX, MIDDLE_Y, 2);
		host.settle();
	}

	@Test
	public void aFlingTurnsOnePageEitherWay() throws Exception {
		host = new LauncherHost().start();
		int page = workspace().getCurrentPage();

		// A leftward fling shows the next page, and the reverse fling then returns to the starting
		// one.
		fling(LauncherHost.WIDTH * 0.6f, LauncherHost.WIDTH * 0.45f);
		assertEquals(page + 1, workspace().getCurrentPage());
		fling(LauncherHost.WIDTH * 0.45f, LauncherHost.WIDTH * 0.6f);
		assertEquals(page, workspace().getCurrentPage());
	}

	@Test
	public void aPinchShowsThePagesOverviewAndSpreadingFingersLeavesIt() throws Exception {
		host = new LauncherHost().start();

		// The fingers close from 400 px apart to 100 px apart around the centre in 8 steps; the
		// second pinch below spreads them from 100 to 400.
		host.pinch(LauncherHost.WIDTH / 2, MIDDLE_Y, 400, 100, 8);
		host.frames(10, 0.05f);
		assertTrue(workspace().isZoomedOut());
		// Being zoomed out also means the workspace is drawn below full scale.
		assertTrue(workspace().getScaleX() < 1);

		// one zoom step a second at most
		Thread.sleep(1100);
		host.pinch(LauncherHost.WIDTH / 2, MIDDLE_Y, 100, 400, 8);
		host.frames(10, 0.05f);
		assertFalse(workspace().isZoomedOut());
		// Back at full scale, within 0.001.
		assertEquals(1f, workspace().getScaleX(), 0.001f);
	}

	@Test
	public void editModeAddsAnEmptyPageAndTakesItAwayAndTheDefaultPageStays() throws Exception {
		host = new LauncherHost();
		// With the default layout off and the table emptied, only the three rows below exist, one
		// page each.
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		// One app for each of pages 0, 1 and 2, each at cell (1, 1), installed and inserted in the
		// same call.
		for (int page = 0; page < 3; page++) {
			host.insert(0, -100, page, 1, 1, "App" + page,
					LauncherHost.installApp("com.example.app" + page, "com.example.app" + page + ".Main", "App" + page));
		}
		host.start();
		int defaultPage = workspace().getDefaultPage();
		assertEquals(3, workspace().getPageCount());

		// the menu key opens the widget drawer: edit mode, with an empty page to put things on
		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(20, 0.05f);
		// The fourth page, index 3, is the new empty one, and the stored screen count follows the
		// workspace.
		assertEquals(4, workspace().getPageCount());
		assertTrue(host.itemsOf(3).isEmpty());
		assertEquals(4, WorkspacePreferences.getScreenCount(host.app));

		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		// Back leaves edit mode; the unused empty page goes again, both in the workspace and in
		// the stored count.
		assertEquals(3, workspace().getPageCount());
		assertEquals(3, WorkspacePreferences.getScreenCount(host.app));

		// away from the default page, home brings it back
		fling(LauncherHost.WIDTH * 0.6f, LauncherHost.WIDTH * 0.45f);
		assertEquals(defaultPage + 1, workspace().getCurrentPage());
		// The scroll back to the default page animates, so the index is read only after settle.
		host.home();
		host.settle();
		assertEquals(defaultPage, workspace().getCurrentPage());
		// The stored default screen is left unchanged by the page added and taken away.
		assertEquals(defaultPage, WorkspacePreferences.getDefaultScreen(host.app));
	}

	@Test
	public void editModeAddsNoPageWhileOneIsEmpty() throws Exception {
		host = new LauncherHost().start();
		int pages = workspace().getPageCount();
		// Precondition: the last page is already empty after the default start, so the menu key
		// must add no page.
		assertTrue(host.itemsOf(pages - 1).isEmpty());

		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(20, 0.05f);
		assertEquals(pages, workspace().getPageCount());
	}

	@Test
	public void theEffectChosenInTheEffectsTabTurnsThePages() throws Exception {
		host = new LauncherHost().start();
		int page = workspace().getCurrentPage();

		// swiping up opens the config center; its third tab lists every effect of the array
		host.touch(LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.85f, LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.3f, 10);
		host.frames(30, 0.05f);
		ConfigCenterView center = LauncherHost.nodes(host.scene(), ConfigCenterView.class).get(0);
		// Index 2 is the third tab, the effects tab.
		host.tap(LauncherHost.nodes(center, TabHostView.TabItem.class).get(2));
		host.frames(10, 0.05f);
		List<SettingsIconView> effects = LauncherHost.nodes(center, SettingsIconView.class);
		// One SettingsIconView is expected for each entry of the effects string array.
		assertEquals(host.app.getResources().getStringArray(R.array.mi_workspace_effects_preference).length, effects.size());
		SettingsIconView flip = null;
		// Picks the icon whose EffectsInfo has effectId 1; the loop keeps the last match, and flip
		// stays null if there is none.
		for (SettingsIconView effect : effects) {
			if (((EffectsInfo) effect.getItemInfo()).effectId == 1) {
				flip = effect;
			}
		}
		host.tap(flip);
		// The choice takes effect only after the click effect has played, so the test waits for
		// the effect to read 1 instead of checking at once.
		host.until("the effect, taken once the click effect has played", () -> workspace().getTransitionEffect() == 1);
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);

		// Four steps over 30% of the width; the transition is read during the drag, before settle
		// ends the turn.
		host.touch(LauncherHost.WIDTH * 0.8f, MIDDLE_Y, LauncherHost.WIDTH * 0.5f, MIDDLE_Y, 4);
		// Effect 1 must give a UIBarrelFlip; the message names the actual transition on failure.
		assertTrue(String.valueOf(workspace().getTransition()), workspace().getTransition() instanceof UIBarrelFlip);
		host.settle();
		assertEquals(page + 1, workspace().getCurrentPage());
		// The choice is stored as position 1; -1 is the default passed to the read.
		assertEquals(1, WorkspacePreferences.getEffectsPosition(host.app, -1));
	}

	@Test
	public void theEffectChosenBeforeTurnsThePagesFromTheStart() throws Exception {
		host = new LauncherHost();
		// Position 7 is written before start so the workspace reads it when it loads, and the
		// first drag must then use UIBarrelCube.
		WorkspacePreferences.setEffectsPosition(host.app, 7);
		host.start();

		host.touch(LauncherHost.WIDTH * 0.8f, MIDDLE_Y, LauncherHost.WIDTH * 0.5f, MIDDLE_Y, 4);
		assertTrue(String.valueOf(workspace().getTransition()), workspace().getTransition() instanceof UIBarrelCube);
	}
}
