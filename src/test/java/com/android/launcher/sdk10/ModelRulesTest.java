/*
 * Checks model rules on their own. A load removes rows that clash with a taken cell, lie off the
 * grid or point at an app that is not installed. After a restart the provider hands out ids above
 * the highest row, and item URIs refuse a where clause. AllAppsList adds each activity once and,
 * when a package is updated, drops the activities it lost.
 */
package com.android.launcher.sdk10;

import static com.android.launcher.sdk10.ModelHost.insert;
import static com.android.launcher.sdk10.ModelHost.launchIntent;
import static com.milarix.launcher.LauncherHost.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class ModelRulesTest {
	private ModelHost host;

	@After
	public void tearDown() {
		host.tearDown();
	}

	@Test
	public void itemsOnTakenOrMissingCellsLoseTheirRows() throws Exception {
		host = new ModelHost();
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = installApp("com.example.notes", "com.example.notes.List", "Notes");
		// Default items are not loaded and the table is emptied, so only the four rows below
		// exist.
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		insert(host.app, 0, -100, 0, 1, 1, 1, 1, "Mail", launchIntent(mail), -1);
		// Notes takes Mail's cell (1,1) on screen 0, and this row is the one dropped.
		insert(host.app, 0, -100, 0, 1, 1, 1, 1, "Notes", launchIntent(notes), -1);
		// A free cell, but with x 9 the expected rows show this row dropped as well.
		insert(host.app, 0, -100, 0, 9, 0, 1, 1, "Notes", launchIntent(notes), -1);
		// Component a.b/a.b.C is not installed, so this row goes too.
		insert(host.app, 0, -100, 0, 2, 2, 1, 1, "Gone", launchIntent(new ComponentName("a.b", "a.b.C")), -1);
		host.load();

		// Only Mail survives. Notes, now off the workspace, is the single app offered in all apps.
		assertEquals(Arrays.asList("Mail:-100/0/1/1"), host.rows());
		assertEquals(1, host.launcher.allApps.size());
	}

	@Test
	public void providerIdsFollowTheHighestRowAndItemUrisTakeNoWhereClause() {
		host = new ModelHost();
		ContentValues values = new ContentValues();
		values.put("_id", 40);
		values.put("title", "x");
		host.app.getContentResolver().insert(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, values);
		// the next start hands out ids after the highest row
		Robolectric.setupContentProvider(LauncherProvider.class, "com.milarix.launcher3.changhong.settings");
		// The highest _id was 40, so the restarted provider's next id is 41.
		assertEquals(41, host.app.getLauncherProvider().generateNewId());

		Uri item = LauncherSettings.FavoritesColumns.getFavoriteUri(40, false);
		// Deleting through the item URI alone removes exactly one row.
		assertEquals(1, host.app.getContentResolver().delete(item, null, null));
		try {
			// With a where clause the same URI throws UnsupportedOperationException; fail() runs
			// only if it doesn't.
			host.app.getContentResolver().delete(item, "title=?", new String[] {"x"});
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void allAppsListHoldsEachAppOnceAndDropsActivitiesAPackageLost() {
		host = new ModelHost();
		AllAppsList list = new AllAppsList(host.app.getIconCache());
		installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName outbox = installApp("com.example.mail", "com.example.mail.Outbox", "Outbox");
		list.addPackage(host.app, "com.example.mail");
		// Adding the same package again adds nothing, so the two activities, Inbox and Outbox,
		// give size 2.
		list.addPackage(host.app, "com.example.mail");
		assertEquals(2, list.size());

		shadowOf(host.app.getPackageManager()).removeActivity(outbox);
		list.updatePackage(host.app, "com.example.mail");
		assertEquals(1, list.size());
		// The update leaves Inbox alone, lists the lost Outbox in removed, and records one entry
		// in modified.
		assertEquals(outbox, list.removed.get(0).getComponentName());
		assertEquals(1, list.modified.size());
	}
}
