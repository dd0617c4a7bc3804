/*
 * Tests launching from the dock and dragging icons into and out of it. setUp installs four apps
 * and empties the favorites table. It then writes rows directly, Phone and Sms in the dock
 * (container -101) and Mail and Notes on the default page (container -100), and then starts the
 * launcher on them. Results are checked both on the screen, through dockItems and find, and in the
 * stored rows, through row.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The dock's apps launch; icons dragged into and out of the dock stay where dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class DockTest {
	private LauncherHost host;
	private int page;
	private ComponentName phone;

	@Before
	public void setUp() throws Exception {
		phone = LauncherHost.installApp("com.example.phone", "com.example.phone.Dial", "Phone");
		ComponentName sms = LauncherHost.installApp("com.example.sms", "com.example.sms.Chat", "Sms");
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = LauncherHost.installApp("com.example.notes", "com.example.notes.Edit", "Notes");
		// The default page number comes from the app's resources, so the rows follow whatever page
		// the launcher opens on.
		page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_screen);
		host = new LauncherHost();
		// The favorites table is emptied so that the rows written next are the only items the
		// launcher loads.
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		// The insert arguments are item type, container, screen, cellX, cellY, title and
		// component; in the dock the screen value is the icon's place.
		host.insert(0, -101, 0, 0, 0, "Phone", phone);
		host.insert(0, -101, 1, 1, 0, "Sms", sms);
		host.insert(0, -100, page, 1, 2, "Mail", mail);
		host.insert(0, -100, page, 0, 0, "Notes", notes);
		host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private List<String> dockTitles() {
		List<String> titles = new java.util.ArrayList<String>();
		for (ItemNode node : host.dockItems()) {
			// describe gives comma-separated fields with the title first.
			titles.add(LauncherHost.describe(node.getItemInfo()).split(",")[0]);
		}
		return titles;
	}

	@Test
	public void anAppInTheDockLaunches() throws Exception {
		host.tap(host.dockItems().get(0));

		assertEquals(phone, host.nextStartedActivity().getComponent());
	}

	@Test
	public void anIconDraggedIntoTheDockStaysWhereDropped() throws Exception {
		float[] from = host.screenCenter(host.find("Mail"));
		float[] phoneAt = host.screenCenter(host.dockItems().get(0));
		float[] smsAt = host.screenCenter(host.dockItems().get(1));
		host.press(from[0], from[1]);
		// The drop lands halfway between Phone and Sms, at Phone's height.
		host.dropAt(new float[] { (phoneAt[0] + smsAt[0]) / 2, phoneAt[1] });

		// the dock's place is the row's screen
		assertEquals(Arrays.asList("Phone", "Mail", "Sms"), dockTitles());
		// Mail takes place 1 and Sms is pushed to place 2.
		assertEquals(Arrays.asList(-101L, 1L), host.row("Mail", "container", "screen"));
		assertEquals(Arrays.asList(-101L, 2L), host.row("Sms", "container", "screen"));
		// Mail is gone from the workspace pages once it sits in the dock.
		assertNull(host.find("Mail"));
	}

	@Test
	public void anIconDraggedOutOfTheDockStaysWhereDropped() throws Exception {
		float[] from = host.screenCenter(host.dockItems().get(0));
		host.press(from[0], from[1]);
		// Phone is dropped on cell (3, 1) of the default page.
		host.dropAt(host.cellCenter(page, 3, 1));

		assertEquals(Arrays.asList("Sms"), dockTitles());
		assertEquals(Arrays.asList(-100L, (long) page, 3L, 1L), host.row("Phone", "container", "screen", "cellX", "cellY"));
		// Sms moves up from place 1 to place 0 once Phone leaves the dock.
		assertEquals(Arrays.asList(-101L, 0L), host.row("Sms", "container", "screen"));
		assertTrue(host.itemsOf(page).contains(host.find("Phone")));
	}
}
