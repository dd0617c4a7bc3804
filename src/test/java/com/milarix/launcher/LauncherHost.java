package com.milarix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherProvider;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ModelHost;
import com.android.launcher.sdk10.UserFolderInfo;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.GLThreadStandIn;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.launcherframework.views.folder.AbstractFolderView;
import com.milarix.launcherframework.views.homescreen.HomeScreen;
import com.milarix.launcherframework.views.hotseat.BaseHotseat;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the launcher as the device would, under Robolectric: MILauncherApplication (the test's
 * application), the launcher database's provider, LiveLauncher with its GL view, and the GL
 * thread's part done by the renderer stand-in; it drives frames until the model has bound, and
 * reads back what the home screen holds.
 */
public class LauncherHost {
	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;

	public final MILauncherApplication app = (MILauncherApplication) RuntimeEnvironment.getApplication();
	public ActivityController<LiveLauncher> controller;
	public LiveLauncher launcher;
	public View view;
	public GLThreadStandIn glThread;

	/** Registers the launcher database's provider, as the device does from the manifest. */
	public LauncherHost() {
		Robolectric.setupContentProvider(LauncherProvider.class, "com.milarix.launcher3.changhong.settings");
	}

	/** An app with a launcher activity: the package manager lists it as installed. */
	public static ComponentName installApp(String packageName, String className, String label) {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		if (packages.getInternalMutablePackageInfo(packageName) == null) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
			packages.installPackage(info);
		}
		ComponentName component = new ComponentName(packageName, className);
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.exported = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Writes a row of the launcher database, with the app's launch intent, and returns its id. */
	public long insert(int itemType, long container, int screen, int cellX, int cellY, String title, ComponentName app) {
		return ModelHost.insert(this.app, itemType, container, screen, cellX, cellY, 1, 1, title, app == null ? null
				: new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0), -1);
	}

	/** The model's worker thread, which writes the launcher database, has done what is due. */
	public static void awaitWorker() {
		shadowOf(ReflectionHelpers.<Handler>getStaticField(LauncherModel.class, "workerHandler").getLooper()).idle();
	}

	/** The values of the columns of the database row titled so, or null when there is none. */
	public List<Long> row(String title, String... columns) {
		awaitWorker();
		Cursor c = app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, columns,
				"title=?", new String[] { title }, null);
		try {
			List<Long> values = new ArrayList<Long>();
			for (int i = 0; c.moveToFirst() && i < columns.length; i++) {
				values.add(c.getLong(i));
			}
			return values.isEmpty() ? null : values;
		} finally {
			c.close();
		}
	}

	/**
	 * The app's data (its databases, preferences and files) is what the directory beside the given
	 * launcher database keeps (the file's name with ".data"), and the launcher database is the
	 * file's copy; what has no copy is kept as it is.
	 */
	public static void useData(Context app, File database) throws IOException {
		copyTree(new File(database.getPath() + ".data"), app.getDataDir());
		if (database.isFile()) {
			File target = app.getDatabasePath("launcher.db");
			target.getParentFile().mkdirs();
			Files.copy(database.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Writes the app's data back: the launcher database to the given file, the rest to the directory beside it. */
	public void saveData(File database) throws IOException {
		awaitWorker();
		QueuedWork.waitToFinish();
		File copy = new File(database.getPath() + ".data");
		if (copy.isDirectory()) {
			try (Stream<Path> paths = Files.walk(copy.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		copyTree(app.getDataDir(), copy);
		File saved = new File(copy, "databases/launcher.db");
		if (saved.isFile()) {
			Files.move(saved.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void copyTree(File from, File to) throws IOException {
		if (!from.isDirectory()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(from.toPath())) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(path));
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** The activity comes up, the surface comes, and frames run until the model has bound. */
	public LauncherHost start() {
		return start(Robolectric.buildActivity(LiveLauncher.class).setup());
	}

	/** The activity is created again in the running process, as on a configuration change, and comes up. */
	public LauncherHost recreate() {
		return start(controller.recreate());
	}

	private LauncherHost start(ActivityController<LiveLauncher> controller) {
		this.controller = controller;
		launcher = controller.get();
		view = ((AndroidGraphics) launcher.getGraphics()).getView();
		glThread = GLThreadStandIn.surfaceChanged(launcher, WIDTH, HEIGHT);
		until("bound model", this::isLoaded);
		// the pages away from the current one are bound a little later, and icons settle
		frames(20, 0.05f);
		return this;
	}

	private boolean isLoaded() {
		BaseLauncherScene scene = scene();
		if (scene == null || !scene.isLoaded()) {
			return false;
		}
		// the scene takes touches again once everything it waits for has loaded
		UIView root = ReflectionHelpers.getField(scene, "rootView");
		return root != null && root.isTouchEnabled();
	}

	/**
	 * One frame after the main thread's work, with what libGDX's timer has handed on by then, and
	 * a moment for the loader's.
	 */
	public void step(float seconds) {
		frame(seconds);
		EngineHost.pause(5);
	}

	private void frame(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
		EngineHost.awaitTimers();
		glThread.frame(seconds);
	}

	public void frames(int count, float seconds) {
		for (int i = 0; i < count; i++) {
			step(seconds);
		}
	}

	/** Frames run, and go on until the workspace's pages stop: their snap runs on the clock. */
	public void settle() {
		frames(30, 0.05f);
		until("the pages to stop", () -> !workspace().isMoving());
	}

	/** Frames run until the condition holds: what it waits for runs on other threads and the clock. */
	public void until(String what, BooleanSupplier condition) {
		EngineHost.until(what, condition, () -> frame(0.05f));
	}

	public BaseLauncherScene scene() {
		return (BaseLauncherScene) UIStage.getInstance().getRunningScene();
	}

	public HomeScreen homeScreen() {
		return ReflectionHelpers.getField(scene(), "workspaceView");
	}

	public WorkspaceListener workspace() {
		return homeScreen().getWorkspace();
	}

	public BaseHotseat hotseat() {
		return homeScreen().getHotseat();
	}

	/** The item views of the page. */
	public List<ItemNode> itemsOf(int page) {
		List<ItemNode> items = new ArrayList<ItemNode>();
		UINode node = workspace().getPageAt(page);
		if (node instanceof UICellLayout && ((UICellLayout) node).getContainer().getChildren() != null) {
			for (UINode child : ((UICellLayout) node).getContainer().getChildren()) {
				if (child instanceof ItemNode && ((ItemNode) child).getItemInfo() != null) {
					items.add((ItemNode) child);
				}
			}
		}
		return items;
	}

	/** The item view titled so on any page, or null. */
	public ItemNode find(String title) {
		for (int page = 0; page < workspace().getPageCount(); page++) {
			for (ItemNode node : itemsOf(page)) {
				if (title.equals(title(node.getItemInfo()))) {
					return node;
				}
			}
		}
		return null;
	}

	/** The item views of the dock, in order. */
	public List<ItemNode> dockItems() {
		List<ItemNode> items = new ArrayList<ItemNode>();
		BaseHotseat hotseat = hotseat();
		for (int i = 0; hotseat != null && i < hotseat.getChildCount(); i++) {
			UINode node = hotseat.getItemAt(i);
			if (node instanceof ItemNode && ((ItemNode) node).getItemInfo() != null) {
				items.add((ItemNode) node);
			}
		}
		return items;
	}

	/** The item views of the open folder, in order; none when no folder is open. */
	public List<ItemNode> openFolderItems() {
		List<ItemNode> items = new ArrayList<ItemNode>();
		if (scene().getOpenFolder() instanceof AbstractFolderView) {
			UICellLayout cells = ReflectionHelpers.getField(scene().getOpenFolder(), "cellLayout");
			for (UINode child : cells.getContainer().getChildren()) {
				if (child instanceof ItemNode && ((ItemNode) child).getItemInfo() != null) {
					items.add((ItemNode) child);
				}
			}
		}
		return items;
	}

	/** The screen position (pixels, y down) of the middle of the node. */
	public float[] screenCenter(UINode node) {
		float[] xy = new float[] { node.getX(), node.getY() };
		if (node.isIgnoreAnchorPointForPosition()) {
			xy[0] += node.getWidth() / 2;
			xy[1] += node.getHeight() / 2;
		} else {
			xy[0] += (0.5f - node.getAnchorPointX()) * node.getWidth();
			xy[1] += (0.5f - node.getAnchorPointY()) * node.getHeight();
		}
		node.getParentNode().convertToWorldSpace(xy);
		return new float[] { xy[0], HEIGHT - xy[1] };
	}

	/**
	 * A tap on the middle of the node; frames run until what its click effect hands over on
	 * libGDX's timer (0.14 s of the clock after the tap) has run.
	 */
	public void tap(UINode node) {
		float[] at = screenCenter(node);
		touch(at[0], at[1], at[0], at[1], 0);
		until("the tap's click effect", () -> !EngineHost.timerTaskWithin(1000));
		step(0.016f);
	}

	/** The nodes of the type under the root, outermost first (a match's children are not searched). */
	public static <T> List<T> nodes(UINode root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root != null && root.getChildren() != null) {
			for (UINode child : root.getChildren()) {
				found.addAll(nodes(child, type));
			}
		}
		return found;
	}

	/** A finger goes down at (x, y) and moves to (toX, toY) in the given steps, then up. */
	public void touch(float x, float y, float toX, float toY, int steps) {
		long down = SystemClock.uptimeMillis();
		dispatch(MotionEvent.ACTION_DOWN, x, y, down);
		for (int i = 1; i <= steps; i++) {
			step(0.016f);
			dispatch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / steps, y + (toY - y) * i / steps, down);
		}
		step(0.016f);
		dispatch(MotionEvent.ACTION_UP, toX, toY, down);
		step(0.016f);
	}

	private long pressTime;
	private float pressX;
	private float pressY;

	/** A finger goes down at (x, y) and rests there until a long press has fired (libGDX's Timer runs on the clock) and settled. */
	public void press(float x, float y) {
		pressTime = SystemClock.uptimeMillis();
		pressX = x;
		pressY = y;
		dispatch(MotionEvent.ACTION_DOWN, x, y, pressTime);
		hold(0.7f);
		// what the long press starts (a drag, the workspace zooming out) settles
		frames(10, 0.05f);
	}

	/**
	 * The pressed finger rests where it is for the given seconds, in frames and on the clock
	 * (libGDX's Timer runs on it): a frame each 0.03 s of both.
	 */
	public void hold(float seconds) {
		long start = System.currentTimeMillis();
		for (int frame = 1; frame <= Math.round(seconds / 0.03f); frame++) {
			step(0.03f);
			dispatch(MotionEvent.ACTION_MOVE, pressX, pressY, pressTime);
			EngineHost.pause(Math.max(0, start + frame * 30 - System.currentTimeMillis()));
		}
	}

	/** The pressed finger moves to (x, y) in the given steps. */
	public void moveTo(float x, float y, int steps) {
		float fromX = pressX;
		float fromY = pressY;
		for (int i = 1; i <= steps; i++) {
			pressX = fromX + (x - fromX) * i / steps;
			pressY = fromY + (y - fromY) * i / steps;
			step(0.016f);
			dispatch(MotionEvent.ACTION_MOVE, pressX, pressY, pressTime);
		}
	}

	/** The pressed finger lifts where it is; frames run until what it started settles. */
	public void release() {
		step(0.016f);
		dispatch(MotionEvent.ACTION_UP, pressX, pressY, pressTime);
		frames(20, 0.05f);
	}

	/** The pressed finger takes what it holds to the point (pixels, y down), rests and lifts. */
	public void dropAt(float[] at) {
		moveTo(at[0], at[1], 10);
		hold(0.3f);
		release();
	}

	/** The next activity the launcher starts, once it has started it. */
	public Intent nextStartedActivity() {
		Intent[] started = new Intent[1];
		until("activity started", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The screen position (pixels, y down) of the middle of the page's cell. */
	public float[] cellCenter(int page, int cellX, int cellY) {
		UICellLayout layout = (UICellLayout) workspace().getPageAt(page);
		int[] center = new int[2];
		layout.regionToCenterPoint(cellX, cellY, 1, 1, center);
		float[] xy = new float[] { center[0], center[1] };
		layout.convertToWorldSpace(xy);
		return new float[] { xy[0], HEIGHT - xy[1] };
	}

	/**
	 * Two fingers go down side by side around (x, y), fromDistance apart, and move in the given
	 * steps until they are toDistance apart, then both come up: a pinch when the distance shrinks.
	 */
	public void pinch(float x, float y, float fromDistance, float toDistance, int steps) {
		long down = SystemClock.uptimeMillis();
		dispatch(down, MotionEvent.ACTION_DOWN, x - fromDistance / 2, y, x + fromDistance / 2, y, 1);
		step(0.016f);
		dispatch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - fromDistance / 2, y, x + fromDistance / 2, y, 2);
		float half = fromDistance / 2;
		for (int i = 1; i <= steps; i++) {
			step(0.016f);
			half = (fromDistance + (toDistance - fromDistance) * i / steps) / 2;
			dispatch(down, MotionEvent.ACTION_MOVE, x - half, y, x + half, y, 2);
		}
		step(0.016f);
		dispatch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - half, y,
				x + half, y, 2);
		step(0.016f);
		dispatch(down, MotionEvent.ACTION_UP, x - half, y, x + half, y, 1);
		step(0.016f);
	}

	private void dispatch(long downTime, int action, float x0, float y0, float x1, float y1, int pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key (back, menu) is pressed and released on the GL view. */
	public void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		step(0.016f);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		step(0.016f);
	}

	/** The home key while the launcher is shown: the HOME intent comes to it again. */
	public void home() {
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		step(0.016f);
	}

	private void dispatch(int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** What the home screen holds: the pages with their items, the dock, folders, widgets. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		WorkspaceListener workspace = workspace();
		List<ItemNode> folders = new ArrayList<ItemNode>();
		List<ItemNode> widgets = new ArrayList<ItemNode>();
		for (int page = 0; page < workspace.getPageCount(); page++) {
			out.append("page ").append(page).append(page == workspace.getCurrentPage() ? " (current)" : "").append('\n');
			for (ItemNode node : itemsOf(page)) {
				out.append("  ").append(describe(node.getItemInfo())).append('\n');
				collect(node, folders, widgets);
			}
		}
		out.append("dock\n");
		for (ItemNode node : dockItems()) {
			out.append("  ").append(describe(node.getItemInfo())).append('\n');
			collect(node, folders, widgets);
		}
		for (ItemNode node : folders) {
			FolderInfo folder = (FolderInfo) node.getItemInfo();
			out.append("folder ").append(folder.title).append('\n');
			for (ItemInfo item : ((UserFolderInfo) folder).getContents()) {
				out.append("  ").append(describe(item)).append('\n');
			}
		}
		out.append("widgets\n");
		for (ItemNode node : widgets) {
			out.append("  ").append(describe(node.getItemInfo())).append('\n');
		}
		out.append("current page ").append(workspace.getCurrentPage()).append('\n');
		return out.toString();
	}

	private static void collect(ItemNode node, List<ItemNode> folders, List<ItemNode> widgets) {
		ItemInfo info = node.getItemInfo();
		if (info instanceof UserFolderInfo) {
			folders.add(node);
		} else if (info.itemType == 4 || info.itemType == 8) {
			widgets.add(node);
		}
	}

	/** "title, kind, cell x,y, span w x h". */
	public static String describe(ItemInfo info) {
		String kind = info instanceof DashFolderInfo ? "stub folder" : kind(info.itemType);
		return title(info) + ", " + kind + ", cell " + info.cellX + "," + info.cellY + ", span " + info.spanX + "x" + info.spanY;
	}

	private static String title(ItemInfo info) {
		try {
			Field field = info.getClass().getField("title");
			Object title = field.get(info);
			return title != null ? title.toString() : "";
		} catch (ReflectiveOperationException e) {
			return info.getClass().getSimpleName();
		}
	}

	private static String kind(int itemType) {
		switch (itemType) {
		case 0:
			return "app";
		case 1:
			return "shortcut";
		case 2:
			return "folder";
		case 4:
			return "widget";
		case 8:
			return "plugin widget";
		case 1020:
			return "game folder";
		case -999:
			return "stub";
		default:
			return "item " + itemType;
		}
	}

	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		UIStage.destroyInstance();
		Gdx.cntx = null;
		// the process ends here on a device: the views' theme observers go with it
		ThemeChangeNotifier.removeAllIconObservers();
		for (Object target : new ArrayList<Object>(
				ReflectionHelpers.<List<Object>>getStaticField(ThemeChangeNotifier.class, "themeTargets"))) {
			ThemeChangeNotifier.removeThemeObserver(target);
		}
	}
}
