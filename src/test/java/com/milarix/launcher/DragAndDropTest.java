/*
 * Tests dragging a long-pressed icon to another cell, to the next page, and onto the drop target
 * bar's info, delete and uninstall places. prepare writes the favorites rows straight to the
 * provider before start, the same way DockTest does. Results are checked on the item info, the
 * stored row and the activity the launcher starts. The tests read the bar's places from its width:
 * info near the left, delete in the middle and uninstall near the right.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A long-pressed icon is dragged to a cell, another page or a drop target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class DragAndDropTest {
	private LauncherHost host;
	/**
	 * The default screen from the resources, where the launcher opens and where Mail and Maps sit.
	 */
	private int page;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/** Mail and Maps on the default page, Notes on the page before it (empty pages go after a drop). */
	private void prepare() throws Exception {
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = LauncherHost.installApp("com.example.notes", "com.example.notes.Edit", "Notes");
		page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_screen);
		host = new LauncherHost();
		// The favorites table is emptied so that only the three rows written below are loaded.
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		host.insert(0, -100, page, 1, 2, "Mail", mail);
		host.insert(0, -100, page - 1, 0, 0, "Notes", notes);
		host.insert(0, -100, page, 0, 0, "Maps", LauncherHost.installApp("com.example.maps", "com.example.maps.Map", "Maps"));
	}

	@Test
	public void aLongPressedIconMovesToAnotherCellAndTheDatabaseFollows() throws Exception {
		prepare();
		host.start();
		float[] from = host.screenCenter(host.find("Mail"));
		host.press(from[0], from[1]);
		host.dropAt(host.cellCenter(page, 3, 0));

		ItemInfo info = host.find("Mail").getItemInfo();
		// The in-memory item and the stored row must both show screen page and cell (3, 0).
		assertEquals(Arrays.asList(page, 3, 0), Arrays.asList(info.screen, info.cellX, info.cellY));
		assertEquals(Arrays.asList((long) page, 3L, 0L, -100L), host.row("Mail", "screen", "cellX", "cellY", "container"));
	}

	@Test
	public void anIconHeldAtTheEdgeGoesToTheNextPage() throws Exception {
		prepare();
		host.start();
		float[] from = host.screenCenter(host.find("Mail"));
		host.press(from[0], from[1]);
		// The icon is moved to 5 pixels from the right edge in 10 steps and held there 1.2 s, so
		// the workspace turns to the next page.
		host.moveTo(LauncherHost.WIDTH - 5, from[1], 10);
		host.hold(1.2f);
		assertEquals(page + 1, host.workspace().getCurrentPage());
		host.dropAt(host.cellCenter(page + 1, 2, 2));

		assertEquals(Arrays.asList((long) page + 1, 2L, 2L, -100L), host.row("Mail", "screen", "cellX", "cellY", "container"));
		assertTrue(host.itemsOf(page + 1).contains(host.find("Mail")));
	}

	/** The drop target bar's point over the given fraction of its width. */
	private float[] bar(float fraction) {
		// The bar is taken to sit 40 pixels from the top of the screen, so only the fraction of
		// the width picks the target.
		return new float[] { LauncherHost.WIDTH * fraction, 40 };
	}

	@Test
	public void anAppDroppedOnUninstallAsksTheSystemUninstaller() throws Exception {
		prepare();
		host.start();
		float[] from = host.screenCenter(host.find("Mail"));
		host.press(from[0], from[1]);
		host.dropAt(bar(0.9f));

		Intent started = host.nextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		// The uninstall request names the dragged app as a package: URI.
		assertEquals("package:com.example.mail", started.getDataString());
	}

	@Test
	public void anAppDroppedOnInfoAsksForItsDetailsScreen() throws Exception {
		prepare();
		host.start();
		float[] from = host.screenCenter(host.find("Mail"));
		host.press(from[0], from[1]);
		host.dropAt(bar(0.1f));

		Intent started = host.nextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
		assertEquals("package:com.example.mail", started.getDataString());
	}

	@Test
	public void aShortcutDroppedOnDeleteIsRemoved() throws Exception {
		prepare();
		// Type 1 with no component makes a shortcut row; its mailto view intent is written into
		// the row afterwards, before start, so the launcher loads it with that intent.
		long inbox = host.insert(1, -100, page, 3, 3, "Inbox", null);
		ContentValues values = new ContentValues();
		values.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:me@example.com")).toUri(0));
		host.app.getContentResolver().update(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, values, "_id=" + inbox, null);
		host.start();
		float[] from = host.screenCenter(host.find("Inbox"));
		host.press(from[0], from[1]);
		host.dropAt(bar(0.5f));

		assertNull(host.find("Inbox"));
		// The shortcut's row is deleted, while Mail's row shows the other rows are left alone.
		assertNull(host.row("Inbox", "_id"));
		assertNotNull(host.row("Mail", "_id"));
	}

	@Test
	public void aSystemAppOffersOnlyItsDetailsAndTheUninstallerRefusesIt() throws Exception {
		prepare();
		// The system flag is set before start so the launcher sees Mail as a system app when it
		// loads.
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo("com.example.mail").applicationInfo.flags
				|= ApplicationInfo.FLAG_SYSTEM;
		host.start();
		float[] from = host.screenCenter(host.find("Mail"));
		host.press(from[0], from[1]);
		// the bar is all info: the uninstall place asks for the details screen
		host.dropAt(bar(0.9f));
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", host.nextStartedActivity().getAction());

		AppUtils.uninstallPackage(host.launcher, "com.example.mail");
		// The frames let the launcher show its refusal; no activity is started and the toast
		// carries the system-app text.
		host.frames(20, 0.05f);
		assertNull(shadowOf(host.app).getNextStartedActivity());
		assertEquals(host.app.getString(R.string.uninstall_system_app_text), ShadowToast.getTextOfLatestToast());
	}
}
