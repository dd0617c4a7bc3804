/*
 * Checks home-screen folders end to end on a launcher started under Robolectric: one made by
 * long-pressing Notes and dropping it on Mail, and one the dock loads from the database. Each test
 * starts from a favorites table holding only the rows that setUp writes, then drives touches and
 * frames through LauncherHost. It asserts both the bound nodes and the database rows, which
 * LauncherHost.row reads after the model's worker has caught up. The folder is found by scanning
 * the default page for UserFolderInfo, so a test that empties it can observe that it is gone.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Folders made by dropping an icon on another, or loaded from the database; opened, launched from, renamed, filled and emptied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class FolderTest {
	/**
	 * Built fresh in setUp and stopped in tearDown, so no test sees another's launcher.
	 */
	private LauncherHost host;
	/**
	 * The default page from resources; every workspace row and drop in these tests uses it.
	 */
	private int page;
	private ComponentName mail;
	private ComponentName phone;
	private ComponentName camera;

	@Before
	public void setUp() throws Exception {
		mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName notes = LauncherHost.installApp("com.example.notes", "com.example.notes.Edit", "Notes");
		ComponentName maps = LauncherHost.installApp("com.example.maps", "com.example.maps.Map", "Maps");
		page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_screen);
		host = new LauncherHost();
		host.app.getLauncherProvider().shouldLoadDefault(0);
		// Clears every favorites row, so the launcher binds only the rows inserted below.
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		// Mail sits at cell (1,2), which the folder made from it takes, and which Notes takes
		// again once it is the folder's last item.
		host.insert(0, -100, page, 1, 2, "Mail", mail);
		host.insert(0, -100, page, 3, 2, "Notes", notes);
		host.insert(0, -100, page, 0, 0, "Maps", maps);
		// the page before keeps an item: an empty one goes after a drop
		host.insert(0, -100, page - 1, 0, 0, "Clock", LauncherHost.installApp("com.example.clock", "com.example.clock.Alarm", "Clock"));
		// a folder of two apps that the start loads from the database, in the dock
		phone = LauncherHost.installApp("com.example.phone", "com.example.phone.Dial", "Phone");
		camera = LauncherHost.installApp("com.example.camera", "com.example.camera.Shoot", "Camera");
		// itemType 2 is a folder and -101 the dock container; the returned id becomes the
		// container of the two rows after it, whose cellX 0 and 1 give the order the
		// database-folder test asserts.
		long tools = host.insert(2, -101, 0, 0, 0, "Tools", null);
		host.insert(0, tools, 0, 0, 0, "Phone", phone);
		host.insert(0, tools, 0, 1, 0, "Camera", camera);
		host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Only the default page is searched; null once the folder has gone.
	 */
	private ItemNode folder() {
		for (ItemNode node : host.itemsOf(page)) {
			if (node.getItemInfo() instanceof UserFolderInfo) {
				return node;
			}
		}
		return null;
	}

	/** Drops Notes on Mail: a folder of both takes Mail's cell. */
	private ItemNode makeFolder() throws Exception {
		// The long press on Notes starts its drag, and dropAt carries it to Mail's centre.
		float[] notes = host.screenCenter(host.find("Notes"));
		host.press(notes[0], notes[1]);
		host.dropAt(host.screenCenter(host.find("Mail")));
		return folder();
	}

	@Test
	public void anIconDroppedOnAnotherMakesAFolderOfBoth() throws Exception {
		ItemNode folder = makeFolder();

		assertNotNull(folder);
		UserFolderInfo info = (UserFolderInfo) folder.getItemInfo();
		assertEquals(2, info.getContents().size());
		// The row is looked up by whatever title the folder was given; its _id must equal the
		// container of both Mail's and Notes' rows.
		List<Long> row = host.row(info.title.toString(), "itemType", "container", "screen", "cellX", "cellY", "_id");
		assertEquals(Arrays.asList(2L, -100L, (long) page, 1L, 2L), row.subList(0, 5));
		assertEquals(row.get(5), host.row("Mail", "container").get(0));
		assertEquals(row.get(5), host.row("Notes", "container").get(0));
	}

	/** A tap in the middle of the node; what it opens settles. */
	private void tap(UINode node) throws Exception {
		host.tap(node);
		// Twenty 0.05 s frames give one second of clock for the folder's open animation.
		host.frames(20, 0.05f);
	}

	@Test
	public void aFolderOpensAndLaunchesItsItems() throws Exception {
		tap(makeFolder());
		assertTrue(host.scene().isFolderOpen());
		List<ItemNode> items = host.openFolderItems();
		assertEquals(2, items.size());

		// The first item is expected to be Mail, the icon that was dropped on.
		tap(items.get(0));
		assertEquals(mail, host.nextStartedActivity().getComponent());
	}

	@Test
	public void aFolderFromTheDatabaseOpensWithItsItemsInOrderAndLaunchesThem() throws Exception {
		tap(host.dockItems().get(0));
		List<ItemNode> items = host.openFolderItems();
		assertEquals(2, items.size());
		assertEquals(phone, ((ShortcutItemInfo) items.get(0).getItemInfo()).getComponent());
		assertEquals(camera, ((ShortcutItemInfo) items.get(1).getItemInfo()).getComponent());

		tap(items.get(1));
		assertEquals(camera, host.nextStartedActivity().getComponent());
	}

	/** The first text editor in the view tree, or null. */
	private static EditText editorIn(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// Leaves and non-group views fail the loop test at once; children are searched depth
		// first, in order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText editor = editorIn(((ViewGroup) view).getChildAt(i));
			if (editor != null) {
				return editor;
			}
		}
		return null;
	}

	@Test
	public void aTapOnTheOpenFoldersTitleRenamesIt() throws Exception {
		ItemNode folder = makeFolder();
		long id = folder.getItemInfo().id;
		tap(folder);
		// The title label is reached by reflection on the open folder view.
		tap(ReflectionHelpers.<UINode>getField(host.scene().getOpenFolder(), "titleLabel"));

		// The editor is a platform view in the window, outside the GL scene.
		EditText editor = editorIn(host.launcher.getWindow().getDecorView());
		assertNotNull(editor);
		editor.setText("Games");
		// Done commits the name and, as asserted below, removes the editor.
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.frames(5, 0.05f);

		assertEquals("Games", ((UserFolderInfo) folder.getItemInfo()).title.toString());
		// The row now titled Games keeps the folder's id, so the rename updates that row rather
		// than writing a new one.
		assertEquals(Long.valueOf(id), host.row("Games", "_id").get(0));
		assertNull(editorIn(host.launcher.getWindow().getDecorView()));
	}

	@Test
	public void aFolderTakesAnIconDroppedOnIt() throws Exception {
		ItemNode folder = makeFolder();
		float[] maps = host.screenCenter(host.find("Maps"));
		host.press(maps[0], maps[1]);
		host.dropAt(host.screenCenter(folder));

		assertEquals(3, ((UserFolderInfo) folder.getItemInfo()).getContents().size());
		// Maps leaves its page, and its row's container becomes the folder's id.
		assertNull(host.find("Maps"));
		assertEquals(Long.valueOf(folder.getItemInfo().id), host.row("Maps", "container").get(0));
	}

	@Test
	public void aFolderGivesUpItsItemsAndGoesWhenEmptied() throws Exception {
		ItemNode folder = makeFolder();
		String title = ((UserFolderInfo) folder.getItemInfo()).title.toString();
		tap(folder);
		float[] from = host.screenCenter(host.openFolderItems().get(0));
		host.press(from[0], from[1]);
		// Mail, the folder's first item, is dropped on the empty cell (3,0).
		host.dropAt(host.cellCenter(page, 3, 0));

		assertEquals(Arrays.asList(0L, -100L, (long) page, 3L, 0L), host.row("Mail", "itemType", "container", "screen", "cellX", "cellY"));
		assertTrue(host.itemsOf(page).contains(host.find("Mail")));
		// with one item left the folder goes, and Notes takes its place
		assertNull(folder());
		// A null row means no database row carries the folder's title any more.
		assertNull(host.row(title, "_id"));
		assertEquals(Arrays.asList(0L, -100L, (long) page, 1L, 2L), host.row("Notes", "itemType", "container", "screen", "cellX", "cellY"));
		assertTrue(host.itemsOf(page).contains(host.find("Notes")));
	}
}
