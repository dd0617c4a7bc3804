/*
 * Checks how package broadcasts sent through the app reach the launcher's model and home screen.
 * An install adds an icon and one favorites row; a change with a new icon resource rebuilds the
 * icon texture; a removal drops both. A replacing remove/add pair leaves the same node in place,
 * and a component disabled then enabled gets back a single row at its old place, also inside a
 * folder. Each test changes Robolectric's package manager first and then sends the broadcast,
 * since the model reads the package manager when it handles one. Waits go through until, settle or
 * frames, because results reach the database from a worker and the scene on frames.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.android.launcher.sdk10.LauncherSettings;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;


/** The package manager's broadcasts change the icons on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class PackageChangesTest {
	/**
	 * Every broadcast in this class names this package, so the tests install their changing app
	 * under it.
	 */
	private static final String NOTES = "com.example.notes";

	/**
	 * Set by each test; tearDown stops it when it is not null.
	 */
	private LauncherHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/** The system's broadcast for the package (data package:NAME). */
	private void broadcast(String action, boolean replacing) {
		// The package travels as the intent's data URI, package:com.example.notes; EXTRA_REPLACING
		// marks the removed/added pair that an update sends.
		Intent intent = new Intent(action, Uri.fromParts("package", NOTES, null));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		host.app.sendBroadcast(intent);
	}

	/**
	 * Counts favorites rows by title; awaitWorker comes first so that writes queued by the model's
	 * worker are in the table before the query.
	 */
	private int rowsOf(String title) {
		LauncherHost.awaitWorker();
		Cursor c = host.app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
				null, "title=?", new String[] { title }, null);
		// The cursor is closed in finally even if getCount throws.
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * The cast limits this to app icons; the update test compares the returned texture by
	 * identity.
	 */
	private static Texture icon(ItemNode node) {
		return ((LauncherIconView) node).getIconTexture();
	}

	@Test
	public void installingUpdatingAndRemovingAnAppChangesItsIcon() throws Exception {
		// the model compares changes with the apps it loaded: there is one at least
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		host = new LauncherHost().start();
		// The shadow lets the test add activities, icon resources and removals that the model then
		// sees.
		ShadowPackageManager packages = shadowOf(host.app.getPackageManager());

		// installed: its icon comes onto the home screen and into the database
		ComponentName notes = LauncherHost.installApp(NOTES, NOTES + ".Edit", "Notes");
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		// Waiting for the node alone is not enough: the condition also requires that its texture
		// is not the default icon.
		host.until("the installed app's icon",
				() -> host.find("Notes") != null && !IconManager.getInstance().isDefaultIcon(icon(host.find("Notes"))));
		assertEquals(1, rowsOf("Notes"));

		// updated with a new icon: the icon on the home screen is made again
		final Texture old = icon(host.find("Notes"));
		// Gives the activity an icon resource id and makes that id resolve, for this package, to a
		// 48×48 red bitmap, so the changed broadcast leads to an icon that differs from the
		// earlier one.
		packages.addActivityIfNotPresent(notes).icon = 0x7f020001;
		Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		packages.addDrawableResolution(NOTES, 0x7f020001, new BitmapDrawable(host.app.getResources(), red));
		broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
		// The new texture must be a different object and must not be the default icon.
		host.until("the updated app's new icon", () -> icon(host.find("Notes")) != old
				&& !IconManager.getInstance().isDefaultIcon(icon(host.find("Notes"))));

		// removed: its icon and its row go
		packages.removePackage(NOTES);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		host.until("the removed app's icon to go", () -> host.find("Notes") == null);
		assertEquals(0, rowsOf("Notes"));
	}

	@Test
	public void anAppBeingReplacedKeepsItsIconInItsPlace() throws Exception {
		LauncherHost.installApp(NOTES, NOTES + ".Edit", "Notes");
		host = new LauncherHost().start();
		ItemNode node = host.find("Notes");
		assertNotNull(node);
		// Screen, cellX and cellY are copied out now, so a later move of the same node would show
		// up in the comparison.
		int[] place = { node.getItemInfo().screen, node.getItemInfo().cellX, node.getItemInfo().cellY };

		// an update sends "removed" and "added", both replacing: no removal, one changed app
		broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
		broadcast(Intent.ACTION_PACKAGE_ADDED, true);
		host.frames(80, 0.05f);

		// assertSame requires the very same node object, not a new node with equal data.
		assertSame(node, host.find("Notes"));
		// The place is compared as a "screen,x,y" string so that a failure shows both triples.
		assertEquals(place[0] + "," + place[1] + "," + place[2],
				node.getItemInfo().screen + "," + node.getItemInfo().cellX + "," + node.getItemInfo().cellY);
		assertEquals(1, rowsOf("Notes"));
	}

	@Test
	public void anAppDisabledThenEnabledComesBackWithOneRowAtItsPlace() throws Exception {
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = LauncherHost.installApp(NOTES, NOTES + ".Edit", "Notes");
		host = new LauncherHost().start();
		// Records the container and cell from the database before the change; row gives those
		// columns of the titled row as longs.
		List<Long> place = host.row("Notes", "container", "cellX", "cellY");
		PackageManager packages = host.app.getPackageManager();

		// Disabling the component and broadcasting CHANGED makes the icon go; enabling it and
		// broadcasting again brings the icon back.
		packages.setComponentEnabledSetting(notes, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
		host.until("the disabled app's icon to go", () -> host.find("Notes") == null);
		packages.setComponentEnabledSetting(notes, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
		host.until("the enabled app's icon", () -> host.find("Notes") != null);

		// its cell on Mail's page (the empty pages before it went meanwhile)
		assertEquals(1, rowsOf("Notes"));
		// Container and cell must match the recorded values, while the screen is checked against
		// Mail's, because page numbers can shift between the two waits.
		assertEquals(place, host.row("Notes", "container", "cellX", "cellY"));
		assertEquals(host.row("Mail", "screen"), host.row("Notes", "screen"));
	}

	@Test
	public void anAppInAPageFolderDisabledThenEnabledKeepsItsRow() throws Exception {
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = LauncherHost.installApp(NOTES, NOTES + ".Edit", "Notes");
		host = new LauncherHost();
		// The folder row's id becomes the container for both apps, which sit inside it at cells
		// (0, 0) and (1, 0).
		long docs = host.insert(2, -100, 0, 0, 0, "Docs", null);
		host.insert(0, docs, 0, 0, 0, "Mail", mail);
		host.insert(0, docs, 0, 1, 0, "Notes", notes);
		host.start();
		PackageManager packages = host.app.getPackageManager();

		packages.setComponentEnabledSetting(notes, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
		// settle after each broadcast makes sure the disable is handled before the enable is sent.
		host.settle();
		packages.setComponentEnabledSetting(notes, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
		host.settle();

		assertEquals(1, rowsOf("Notes"));
		// The row still names the folder as its container, so the enable kept the old row rather
		// than placing the app on a page.
		assertEquals(docs, (long) host.row("Notes", "container").get(0));
	}
}
