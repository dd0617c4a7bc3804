/*
 * Tests the jobs fed by the live SDK, with a LiveSdkServer started fresh by SdkTestCase.freshSdk
 * for each test before the launcher starts. It covers stub folders and desktop stubs arriving on
 * refresh, download progress on a stub, a stub becoming its app once that app is installed, a
 * stored stub-folder row loading as a DashFolderIcon, the update check from the desktop settings,
 * and the game folder with its server recommendations. Listeners registered through LiveSdkHelper,
 * together with CountDownLatches, carry data and timing from the SDK's threads back to the test
 * thread. Scene nodes are found with LauncherHost.nodes, and private fields are read by
 * reflection; tearDown stops the host before the server.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.graphics.Color;
import com.melrelix.live.R;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcher.views.configcenter.settings.SettingsCell;
import com.milarix.launcher.views.dashfolder.DashFolderIcon;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.dashfolder.DashFolderManager;
import com.milarix.launcher.views.desktopsetting.MIDesktopSettingActivity;
import com.milarix.launcher.views.gamefolder.GameFolderGallery;
import com.milarix.launcher.views.gamefolder.RecommendIconView;
import com.milarix.launcher.views.gamefolder.RecommendItemInfo;
import com.milarix.launcher.views.gamefolder.SlotFolder;
import com.milarix.launcher.views.gamefolder.SnapshotStackView;
import com.milarix.launcherframework.font.HtmlFont;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.update.LatestVersionDialog;
import com.milarix.launcherframework.update.UpdateDialog;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.stubs.livesdk.LiveSdkServer;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** The jobs the live SDK feeds, from the launcher's start (LauncherHost) on the SDK's stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class SdkJobsTest {
	/**
	 * Set by start() or by a test itself; tearDown stops it when it is not null.
	 */
	private LauncherHost host;
	/**
	 * Kept so that tearDown can stop it, and so that one test can stop it early to make the update
	 * check fail.
	 */
	private LiveSdkServer server;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The launcher starts with the SDK pointed at a fresh stand-in server. */
	private void start() throws Exception {
		// The host is built first so that its app exists for freshSdk, which sets up the SDK's
		// server before start() lets the launcher use it.
		host = new LauncherHost();
		server = SdkTestCase.freshSdk(host.app);
		host.start();
	}

	/** A tap on the node; the activity it starts. */
	private Intent tapAndStart(UINode node) {
		// Returns whatever the tap started; the tests use it both for ACTION_VIEW page intents and
		// for app launches.
		host.tap(node);
		return host.nextStartedActivity();
	}

	/** Swipes to the page. */
	private void showPage(int page) throws Exception {
		// Each pass swipes one page toward the target, right to left when the target is later and
		// left to right when it is earlier, then settles before the page is read again; the page
		// must exist, since the loop ends only on reaching it.
		float y = LauncherHost.HEIGHT / 2;
		while (host.workspace().getCurrentPage() != page) {
			boolean next = host.workspace().getCurrentPage() < page;
			host.touch(LauncherHost.WIDTH * (next ? 0.8f : 0.2f), y, LauncherHost.WIDTH * (next ? 0.2f : 0.8f), y, 8);
			host.settle();
		}
	}

	@Test
	public void stubFoldersAndStubsAppearShowProgressAndOpen() throws Exception {
		start();
		// A one-element array lets the anonymous listener store the AppData handed to onAppClick;
		// maps[0] is read after the stub appears and is used for the download and the URL checks
		// below.
		final AppData[] maps = new AppData[1];
		LiveSdkHelper.registerListener(host.app, new DefaultListener() {
			@Override
			public void onAppClick(AppData app, Intent intent) {
				maps[0] = app;
			}
		});
		// the SDK's periodic work brings the server's stub folder and desktop stub
		LiveSdkHelper.refresh(host.app);
		host.until("the stub folder and stub", () -> host.find("Tools") != null && host.find("Maps") != null);
		// The worker's writes must land before the query, which finds the row by a LIKE on the
		// stored intent text containing com.dash.folder7001/com.dash.lq; its screen must equal the
		// Tools node's.
		LauncherHost.awaitWorker();
		Cursor row = host.app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
				new String[] { "screen", "cellX", "cellY" }, "intent like ?", new String[] { "%com.dash.folder7001/com.dash.lq%" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(host.find("Tools").getItemInfo().screen, row.getInt(0));
		// Closed by hand; an assertion that fails above leaves it open.
		row.close();

		// halfway through the SDK's download of the stub's app, the stub shows how far it is
		final CountDownLatch halfway = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		LiveSdkHelper.registerListener(host.app, new DefaultListener() {
			@Override
			public void onAppDownloadProgress(AppData app, AppStatus status) {
				// The count check makes only the first in-between callback block; later ones pass
				// straight through.
				if (status.getProgress() > 0 && status.getProgress() < 100 && halfway.getCount() > 0) {
					halfway.countDown();
					try {
						release.await(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						// Restores the interrupt flag so that the calling thread can still see it.
						Thread.currentThread().interrupt();
					}
				}
			}
		});
		// Starts the download of the stub's app, which drives the progress callbacks above.
		LauncherSdk.getInstance(host.app).registerApp(maps[0]);
		assertTrue(halfway.await(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS));
		// Two frames let the scene show the progress before percentLabel, a private field of the
		// stub node, is read.
		host.frames(2, 0.05f);
		ItemNode box = host.find("Maps");
		UITextLabelTTF percent = ReflectionHelpers.getField(box, "percentLabel");
		assertTrue(percent.isVisible());
		// A label such as "42%" loses its percent sign and is parsed; the number must lie strictly
		// between 0 and 100.
		int shown = Integer.parseInt(percent.getString().replace("%", ""));
		assertTrue(shown > 0 && shown < 100);
		// Releases the blocked callback so the download can finish, after which the label hides.
		release.countDown();
		host.until("the download's end", () -> !percent.isVisible());

		// a tap on the stub opens its page
		showPage(box.getItemInfo().screen);
		Intent started = tapAndStart(box);
		// While the app is not installed, the tap opens its page: an ACTION_VIEW whose data is the
		// app URL the SDK gave.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(maps[0].getAppUrl(), started.getDataString());

		// the folder opens on the apps it recommends; a tap on one opens its page
		showPage(host.find("Tools").getItemInfo().screen);
		host.tap(host.find("Tools"));
		host.until("the open stub folder", () -> DashFolderManager.getInstance().isShowing());
		// The open folder's item views are reached through three private fields:
		// currentFolderView, its contentView, then itemViews.
		List<UINode> items = ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(DashFolderManager.getInstance(), "currentFolderView"), "contentView"), "itemViews");
		List<String> titles = new ArrayList<String>();
		for (UINode item : items) {
			titles.add(((DashItemInfo) item.getUserObject()).title.toString());
		}
		// The titles are compared in the folder's own order, so a different order fails.
		assertEquals("[Notes, Radio]", titles.toString());
		// items.get(1) is Radio, and its page's data ends with the APK's file name.
		started = tapAndStart(items.get(1));
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue(started.getDataString().endsWith("com.example.radio.apk"));
	}

	@Test
	public void aStubWhoseAppIsInstalledLaunchesItAndTheIconsAfterItLaunchTheirs() throws Exception {
		// Mail is installed before start so that its icon exists to tap at the end.
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		start();
		LiveSdkHelper.refresh(host.app);
		host.until("the stub", () -> host.find("Maps") != null);
		// a tap on the stub opens its page
		showPage(host.find("Maps").getItemInfo().screen);
		// Before the app is installed, the tap opens a page rather than launching.
		assertEquals(Intent.ACTION_VIEW, tapAndStart(host.find("Maps")).getAction());
		// its app is installed: the stub becomes the app, and a tap on it (its second click effect) launches it
		ComponentName maps = LauncherHost.installApp("com.example.maps", "com.example.maps.Main", "Maps");
		// installApp adds the activity and the ADDED broadcast tells the launcher; the stub counts
		// as swapped once its item info is no longer a DashItemInfo.
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.maps", null)));
		host.until("the stub turned app", () -> !(host.find("Maps").getItemInfo() instanceof DashItemInfo));
		// The same title's node now starts the installed activity.
		assertEquals(maps, tapAndStart(host.find("Maps")).getComponent());
		// and the other icons launch theirs after it
		showPage(host.find("Mail").getItemInfo().screen);
		// A later tap on an ordinary icon must still start its own app.
		assertEquals(mail, tapAndStart(host.find("Mail")).getComponent());
	}

	@Test
	public void aStubFolderStoredInTheDatabaseComesBackAsOne() throws Exception {
		host = new LauncherHost();
		// The server is set up but the launcher not yet started, so the refresh and its listener
		// run with no home screen.
		server = SdkTestCase.freshSdk(host.app);
		// the SDK knows the server's stub folder from an earlier start
		final CountDownLatch known = new CountDownLatch(1);
		LiveSdkHelper.registerListener(host.app, new DefaultListener() {
			@Override
			public void onFolderCreate(AppStubFolder folder) {
				known.countDown();
			}
		});
		LiveSdkHelper.refresh(host.app);
		// Waiting for onFolderCreate ensures the SDK holds the folder before the row that refers
		// to it is inserted and loaded.
		assertTrue(known.await(EngineHost.WAIT_MILLIS, TimeUnit.MILLISECONDS));
		// The row's component is the folder's com.dash.folder7001/com.dash.lq; at load it must
		// become a DashFolderIcon whose folder title is the server's "Useful tools".
		host.insert(1, -100, 0, 2, 2, "Tools", new ComponentName("com.dash.folder7001", "com.dash.lq"));
		host.start();

		ItemNode tools = host.find("Tools");
		assertTrue(tools instanceof DashFolderIcon);
		assertEquals("Useful tools", ((DashFolderInfo) tools.getItemInfo()).getFolder().getTitle());
	}

	@Test
	public void theUpdateCheckFromTheSettingsTellsOfANewVersionOrNone() throws Exception {
		start();
		// swiping up opens the config center; its settings tab opens the system's settings and the desktop settings
		host.touch(LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.9f, LauncherHost.WIDTH / 2, LauncherHost.HEIGHT * 0.3f, 8);
		host.frames(30, 0.05f);
		ConfigCenterView center = LauncherHost.nodes(host.scene(), ConfigCenterView.class).get(0);
		host.tap(LauncherHost.nodes(center, TabHostView.TabItem.class).get(3));
		host.frames(10, 0.05f);
		List<SettingsCell> cells = LauncherHost.nodes(center, SettingsCell.class);
		assertEquals(2, cells.size());
		// The second cell opens the system settings; the first starts MIDesktopSettingActivity,
		// which Robolectric then builds from that same intent.
		assertEquals("android.settings.SETTINGS", tapAndStart(cells.get(1)).getAction());
		Intent started = tapAndStart(cells.get(0));
		assertEquals(MIDesktopSettingActivity.class.getName(), started.getComponent().getClassName());
		MIDesktopSettingActivity settings = Robolectric.buildActivity(MIDesktopSettingActivity.class, started).setup().get();

		// A click first shows the check_update toast at once, and the dialog comes only after the
		// server answers.
		settings.findViewById(R.id.live_settings_check_update_layout).performClick();
		assertEquals(settings.getString(com.milarix.launcherframework.R.string.check_update), ShadowToast.getTextOfLatestToast());
		host.until("the update offer", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("New version", ((TextView) offer.findViewById(com.milarix.launcherframework.R.id.lq_commonui_dialog_title_text)).getText().toString());
		// "yes" starts the package installer on the APK the server served
		offer.findViewById(com.milarix.launcherframework.R.id.lf_common_dialog_button_ok).performClick();
		// The installer intent points at a local file whose ZIP entry package.txt must read
		// "launcher 100\n", which ties it to the APK the server served.
		Intent install = host.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertEquals("launcher 100\n", new String(apk.getInputStream(apk.getEntry("package.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}

		// this version is the newest
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 100;
		// Raising the installed versionCode to 100 just before this click turns the answer into a
		// LatestVersionDialog.
		settings.findViewById(R.id.live_settings_check_update_layout).performClick();
		host.until("the newest version's dialog", () -> ShadowDialog.getLatestDialog() instanceof LatestVersionDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// without the server the check asks for the network
		server.stop();
		// With the server stopped, the check ends in a toast with a custom view, so its text is
		// read from txt_dashbox_toast; getView is checked for null first.
		settings.findViewById(R.id.live_settings_check_update_layout).performClick();
		String checkNetwork = settings.getString(com.milarix.launcherframework.R.string.check_network);
		host.until("the network toast", () -> ShadowToast.getLatestToast().getView() != null && checkNetwork.equals(((TextView) ShadowToast.getLatestToast()
				.getView().findViewById(com.milarix.launcherframework.R.id.txt_dashbox_toast)).getText().toString()));
	}

	@Test
	public void theGameFolderGathersTheGamesAndOpensOnTheServersRecommendationsOneOfWhichItFetches() throws Exception {
		LauncherHost.installApp("com.example.racer", "com.example.racer.Main", "Racer");
		LauncherHost.installApp("com.example.kart", "com.example.kart.Main", "Kart");
		start();
		// The pkgname extra names the game to gather; the first broadcast creates the Games folder
		// and takes Racer off the pages.
		host.app.sendBroadcast(new Intent("com.milarix.launcher.action.ADD_GAME_FOLDER").putExtra("pkgname", "com.example.racer"));
		host.until("the game folder", () -> host.find("Games") != null);
		UINode games = host.find("Games");
		UserFolderInfo folder = (UserFolderInfo) ((ItemNode) games).getItemInfo();
		// The test expects itemType 1020 for the folder, holding Racer alone, with no separate
		// Racer node left.
		assertEquals(1020, folder.itemType);
		assertEquals("[Racer]", titles(folder.getContents()));
		assertNull(host.find("Racer"));
		// another game joins the folder there is
		host.app.sendBroadcast(new Intent("com.milarix.launcher.action.ADD_GAME_FOLDER").putExtra("pkgname", "com.example.kart"));
		// Kart's own node vanishing marks it as moved in; the folder must remain the same node
		// object with two entries.
		host.until("the second game to join", () -> host.find("Kart") == null);
		assertEquals(2, folder.getContents().size());
		assertSame(games, host.find("Games"));
		// After awaitWorker, Racer's row must carry container -5999.
		LauncherHost.awaitWorker();
		Cursor row = host.app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
				new String[] { "container" }, "title = ?", new String[] { "Racer" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(-5999, row.getLong(0));
		row.close();

		// the folder opens on the games the server recommends
		host.tap(games);
		// the slot machine pulls its joystick once: the reels roll in a second list of them
		SlotFolder slots = LauncherHost.nodes(host.scene(), SlotFolder.class).get(0);
		// The recommendations are looked up again on each poll; three must exist and the first
		// must be visible.
		host.until("the recommendations", () -> recommended().size() == 3 && recommended().get(0).isVisible());
		List<RecommendIconView> first = recommended();
		// The second list is in when the server has seen two game/list requests, the slot folder
		// takes touches again, no SnapshotStackView remains, and the first icon is not one from
		// the first list.
		host.until("the second list rolled in", () -> Collections.frequency(server.getRequests(), "game/list") == 2 && slots.isTouchEnabled()
				&& LauncherHost.nodes(slots, SnapshotStackView.class).isEmpty() && !first.contains(recommended().get(0))
				&& recommended().size() == 3 && recommended().get(0).isVisible());
		List<String> names = new ArrayList<String>();
		RecommendIconView puzzle = null;
		// Each icon's item info prints as ShortcutInfo(title=...); Puzzle's view is kept for the
		// tap.
		for (RecommendIconView view : recommended()) {
			names.add(view.getItemInfo().toString());
			if (view.getItemInfo().toString().contains("Puzzle")) {
				puzzle = view;
			}
		}
		// containsAll accepts the three titles in any order.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("ShortcutInfo(title=Chess)", "ShortcutInfo(title=Racer)",
				"ShortcutInfo(title=Puzzle)")));

		// a tap on one shows it in the gallery and fetches it, for the game folder
		host.tap(puzzle);
		// The tapped icon's AppData is what the SDK's status query takes, and the test waits until
		// it reports DOWNLOADED.
		AppData app = ((RecommendItemInfo) puzzle.getItemInfo()).getAppInfo();
		host.until("the fetched game", () -> LauncherSdk.getInstance(host.app).queryAppStatus(app).getStatus() == AppStatus.DOWNLOADED);
		// After the fetch, LiveSdkHelper knows the package and the gallery is visible.
		assertTrue(LiveSdkHelper.hasPackage(host.app, "com.example.puzzle"));
		assertTrue(LauncherHost.nodes(host.scene(), GameFolderGallery.class).get(0).isVisible());
	}

	@Test
	public void theGameDetailsFontBreaksItsLinesAtTheMarkup() {
		// Only the engine is needed here, so an EngineHost is started on its own and disposed
		// after drawing.
		EngineHost engine = new EngineHost().start();
		HtmlFont font = new HtmlFont();
		// Measures one line of 20-point Helvetica, top-left aligned; the same call on "one<br>two"
		// must give exactly twice that height, so the markup breaks the line with no extra
		// spacing.
		int oneLine = font.generatePixmap("one", "Helvetica", 20, UIFont.HAlignment.LEFT, UIFont.VAlignment.TOP, Color.WHITE,
				new UIFont.StringBounds()).getHeight();
		int twoLines = font.generatePixmap("one<br>two", "Helvetica", 20, UIFont.HAlignment.LEFT, UIFont.VAlignment.TOP,
				Color.WHITE, new UIFont.StringBounds()).getHeight();
		// Disposed before the assertion, so the engine is released whether or not the check
		// passes.
		engine.dispose();
		assertEquals(2 * oneLine, twoLines);
	}

	/**
	 * Looked up afresh on each call, so the waits see nodes added or replaced since the last call.
	 */
	private List<RecommendIconView> recommended() {
		return LauncherHost.nodes(host.scene(), RecommendIconView.class);
	}

	/**
	 * Casts each item to ShortcutItemInfo and prints the titles as a list, such as [Racer].
	 */
	private static String titles(List<? extends ItemInfo> items) {
		List<String> titles = new ArrayList<String>();
		for (ItemInfo item : items) {
			titles.add(((ShortcutItemInfo) item).title.toString());
		}
		return titles.toString();
	}

}
