/*
 * Abstract launcher scene that builds its view tree in a fixed order in the constructor: root
 * view, drag layer, dialog host, workspace, drawer and content node. It then receives loader
 * callbacks through LauncherCallbacks. Most binding callbacks merge lists on the calling thread
 * and post the view change with postRunnable, which libGDX runs on the render thread, and the
 * posted steps that touch views first check isDisposed. Shared lists such as
 * shortcutAndWidgetItems, appInfos, nativeWidgetInfos and folderInfos record what has been bound,
 * so later calls can drop duplicates or prune entries by package. Subclasses supply the home
 * screen, folder, widget and plugin behaviour through the abstract and overridable factory
 * methods, and dispose tears everything down once.
 */
package com.milarix.launcherframework.scene;

import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.LauncherCallbacks;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.notification.NotificationHelper;
import com.milarix.launcherframework.resources.LauncherResources;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.utils.WidgetUtils;
import com.milarix.launcherframework.views.drawer.utils.DrawerTextManager;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.welcome.WelcomeView;
import com.milarix.launcherframework.views.window.WindowViewHelper;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UIKeypadListener;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The scene is its own gesture and keypad listener: the constructor registers it with the stage
 * keypad dispatcher and as the root view's gesture capture listener, and dispose removes the
 * keypad registration.
 */
public abstract class BaseLauncherScene extends UIScene implements LauncherCallbacks, WelcomeView.LoadCallback, UIGestureListener, UIKeypadListener {

	/**
	 * Optional background sprite; dispose disposes its texture before dropping the reference.
	 */
	protected UISprite background;
	protected boolean blurWallpaperEnabled;
	protected int screenHeight;

	/**
	 * onWorkspaceReady sets this to true, and showWelcomeScreen sets it to false when a welcome
	 * view is shown.
	 */
	protected boolean launcherPaused = false;
	/**
	 * onWorkspaceReady reads this flag: while it is false and a welcome view exists, the posted
	 * step there dismisses the welcome view.
	 */
	protected boolean welcomeDismissed = false;
	/**
	 * Becomes true in the posted step of finishBinding, and isLoaded reports it.
	 */
	protected boolean dataLoaded = false;
	/**
	 * Holds the flag last passed to onLoadResult.
	 */
	protected boolean removed = false;

	/**
	 * initIconSize sets both sizes to IconManager's icon size.
	 */
	protected int iconSize;
	protected int iconSizeAlt;

	/**
	 * Folder data keyed by folder id: addFolder inserts, removeFolder removes, bindFolders
	 * replaces the whole map on the render thread, and dispose clears it.
	 */
	public HashMap<Long, FolderInfo> folderInfos = new HashMap<Long, FolderInfo>(1);
	/**
	 * Drawer entries for widget providers, shortcut activities and plugins. Each update in this
	 * class builds a new list from a copy of this one and then replaces these contents with the
	 * result.
	 */
	protected ArrayList<ComponentItemInfo> shortcutAndWidgetItems = new ArrayList<ComponentItemInfo>(10);
	/**
	 * Apps already handed to the drawer; onShortcutsLoaded replaces it, and bindAppsAdded uses it
	 * to filter out apps it already holds.
	 */
	protected ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>(10);
	/**
	 * App widgets already added to the workspace, so that bindAppWidget adds each item once,
	 * judged by equals.
	 */
	protected ArrayList<ItemInfo> boundAppWidgets = new ArrayList<ItemInfo>(10);
	/**
	 * Plugin widgets that bindPluginWidgets has placed on the workspace.
	 */
	protected ArrayList<ItemInfo> nativeWidgetItems = new ArrayList<ItemInfo>(1);
	/**
	 * Plugin widget entries offered in the drawer; buildPluginWidgetInfos checks new plugins
	 * against it, so a plugin already listed is not built again.
	 */
	protected ArrayList<PluginWidgetInfo> nativeWidgetInfos = new ArrayList<PluginWidgetInfo>(2);
	/**
	 * Every item that has gone through bindDesktopItems, so repeated binds skip them.
	 */
	protected ArrayList<ItemInfo> boundShortcuts = new ArrayList<ItemInfo>(10);
	protected float wallpaperOffsetX;
	protected float wallpaperOffsetY;
	/**
	 * Minimum change in pinch distance, in pixels, before onZoom acts. The constructor multiplies
	 * the base of 5 by display density, so density 2.0 gives 10 and density 1.5 gives 7 after the
	 * int cast.
	 */
	private int zoomThreshold = 5;

	protected WallpaperController wallpaperManager;
	protected PluginHost pluginHost;
	protected CustomTrueTypeFont fontManager;
	protected WelcomeView welcomeScreen;
	protected LauncherCallback callback;
	protected UINode contentNode;
	protected UINode placeholderNode;
	protected com.milarix.launcherframework.views.homescreen.HomeScreenHost homeScreen;
	protected com.milarix.launcherframework.views.folder.FolderCallback folderView;
	protected com.milarix.launcherframework.views.widget.Activatable widgetView;

	protected BroadcastReceiver unlockReceiver;
	/**
	 * Screen orientation read from ScreenOrientation at construction and again on each resize.
	 */
	private int displayMetric;

	protected UIView rootView;
	protected UIDragLayer dragLayer;
	protected com.milarix.launcherframework.views.homescreen.HomeScreen workspaceView;
	protected com.milarix.launcherframework.views.drawer.DrawerLayoutView drawerView;
	/**
	 * Host node for dialog content; it sits on the root view only while a dialog is shown, and its
	 * size is 0 otherwise.
	 */
	private UIView dialogView;

	/**
	 * The order of steps matters: rootView must exist before attachDragLayer adds the drag layer
	 * to it, and the drag layer must exist before the workspace, drawer and content node attach to
	 * it. onSceneReady runs inside this base constructor, so a subclass override runs before that
	 * subclass's own field initializers have run.
	 */
	protected BaseLauncherScene(LauncherCallback sceneCallback) {
		// A null Gdx.cntx stops construction with a RuntimeException, because the application
		// context below is taken from it.
		if (Gdx.cntx == null) {
			throw new RuntimeException("Gdx.cntx must be not null when init launcher scene");
		}
		wallpaperManager = WallpaperController.getInstance();
		Context cntx = (Context) Gdx.cntx.getApplicationContext();

		if (cntx != null) {
			LauncherUtils.initGlQcomFlag(cntx);
			Resources res = cntx.getResources();
			// Scaling by density means a similar physical finger movement is needed on screens of
			// different pixel density.
			zoomThreshold = (int) (zoomThreshold * res.getDisplayMetrics().density);
			screenHeight = res.getDisplayMetrics().heightPixels;
		}

		callback = sceneCallback;
		// The callback and behaviour objects come from subclass factories, which the base
		// constructor calls before any views exist.
		homeScreen = createHomeScreenCallback();
		folderView = createFolderCallback();
		widgetView = createWidgetBehavior();
		pluginHost = createPluginHost();
		initIconSize();
		fontManager = createFontManager();
		DrawerTextManager.setup();

		// On first run the welcome view is shown and the first-run flag is cleared at once, so a
		// later scene skips the welcome view even if this one never finishes loading.
		if (com.milarix.launcherframework.config.LauncherConfig.isFirstRun(cntx)) {
			welcomeScreen = createWelcomeScreen();
			showWelcomeScreen();
			com.milarix.launcherframework.config.LauncherConfig.setFirstRun(cntx, false);
		}
		rootView = createRootView(this);
		attachRootView();
		dragLayer = createDragLayer();
		attachDragLayer();
		dialogView = createDialogView();
		// dialogListener is set by an instance field initializer, which Java runs before this
		// constructor body, so it is already non-null here.
		registerDialogListener();
		workspaceView = createHomeScreen();
		attachWorkspace();
		drawerView = createDrawer();
		attachDrawer();
		contentNode = createContentNode();
		attachContentNode();
		onSceneReady();

		// dispose removes this keypad registration again.
		UIStage.getInstance().getKeypadDispatcher().addListener(this);
		rootView.setOnGestureCaptureListener(this);

		unlockReceiver = createUnlockReceiver();
		registerUnlockReceiver();
		displayMetric = ScreenOrientation.getScreenOrientation();

		// Without a welcome view, touch and keypad input are turned off and the host shows its
		// loading indicator; enableInput reverses the input part.
		if (welcomeScreen == null) {
			disableInput();
			callback.showLoading();
		}
	}

	/**
	 * Scans only the direct children of the drag layer and returns the first FolderView whose data
	 * reports it is opened. onFolderOpen moves folders into the drag layer, which is what makes
	 * them findable here. Returns null when the drag layer is gone after dispose or when no folder
	 * is open.
	 */
	public FolderView getOpenFolder() {
		if (dragLayer != null) {
			ArrayList<UINode> list = dragLayer.getChildren();
			int count = list.size();

			for (int i = 0; i < count; i++) {
				UINode child = list.get(i);

				if (child instanceof FolderView) {
					FolderView f = (FolderView) child;

					if (f.getFolderData().isOpened()) {
						return f;
					}
				}
			}
		}
		return null;
	}

	/**
	 * onHomePressed uses this to decide whether Home closes a folder before anything else.
	 */
	public boolean isFolderOpen() {
		FolderView folder = getOpenFolder();
		return folder != null && folder.getFolderData().isOpened();
	}

	/**
	 * A pending refresh is consumed once: the flag is cleared before input is disabled and the
	 * loading indicator is shown, so each request takes effect on one frame only.
	 */
	@Override
	public void beforeRender() {
		super.beforeRender();

		if (pendingRefresh) {
			pendingRefresh = false;

			if (callback != null) {
				disableInput();
				callback.showLoading();
			}
		}
	}

	protected CustomTrueTypeFont createFontManager() {
		return new CustomTrueTypeFont();
	}

	/**
	 * Passes the host's window token, or null when there is no callback, to the wallpaper
	 * controller, then calls onSceneReady again so subclasses react as they do at startup.
	 */
	@Override
	public void onWallpaperChanged() {
		IBinder token = null;
		if (callback != null) {
			token = callback.getWindowToken();
		}
		WallpaperController.getInstance().notifyChanged(token);

		onSceneReady();
	}

	@Override
	public boolean isLoaded() {
		return dataLoaded;
	}

	@Override
	public void onLoadResult(boolean isRemoved) {
		removed = isRemoved;
	}

	/**
	 * The base scene ignores these gestures; among the gesture handlers here, only onZoom acts.
	 */
	@Override
	public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
	}

	@Override
	public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button) {
	}

	@Override
	public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
	}

	@Override
	public void onTouchCancelled(UIInputEvent event, int pointer, int button) {

	}

	@Override
	public void onTap(UIInputEvent event, float x, float y, int count, int button) {
	}

	@Override
	public boolean onLongPress(UIInputEvent event, float x, float y) {
		return false;

	}

	@Override
	public void onFling(UIInputEvent event, float velocityX, float velocityY, int button) {
	}

	@Override
	public void onPan(UIInputEvent event, float x, float y, float deltaX, float deltaY) {

	}

	@Override
	public void onPinch(UIInputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
			Vector2 pointer2) {
	}

	/**
	 * Time of the last accepted zoom, or of the last zoom event seen during the cooldown; onZoom
	 * allows a new zoom only when more than 1000 ms have passed since this time.
	 */
	private long lastZoomTime;

	/**
	 * Does nothing while a drag is in progress. Otherwise it takes touch focus away from other
	 * views, then zooms in if the fingers spread by more than zoomThreshold or zooms out if they
	 * closed by more. With a threshold of 10 and an initial distance of 200, a current distance of
	 * 215 zooms in and 205 does nothing.
	 */
	@Override
	public void onZoom(UIInputEvent event, float initialDistance, float distance) {
		if (!dragLayer.isDragging()) {
			this.rootView.cancelOtherTouchFocus(this.rootView.getOnGestureCaptureListener());

			// Inside the cooldown, every event moves lastZoomTime forward: the elapsed time in
			// that branch is at most 1000 ms, so it is always under the 60000 ms limit. A
			// continuous pinch therefore keeps blocking zoom until the fingers pause for more than
			// a second.
			if ((System.currentTimeMillis() - 1000) > lastZoomTime) {
				if (distance > initialDistance) {
					if (distance - initialDistance > zoomThreshold) {
						// The timestamp is taken before zooming, so the cooldown starts even when
						// zoomIn returns false because there is no workspace.
						lastZoomTime = System.currentTimeMillis();
						if (zoomIn()) {

						}
					}
				}

				if (distance < initialDistance) {
					if (initialDistance - distance > zoomThreshold) {
						lastZoomTime = System.currentTimeMillis();
						if (zoomOut()) {

						}
					}
				}
			} else {
				final long delayLimit = 60000;
				long delay = System.currentTimeMillis() - lastZoomTime;
				if (delay < delayLimit) {
					lastZoomTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Posted so that onReady runs on the render thread; if the workspace was dropped by dispose in
	 * the meantime, the call is skipped.
	 */
	@Override
	public void onWorkspaceBound(AndroidApplication context) {
		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (workspaceView != null) {
					workspaceView.onReady();
				}
			}
		});
	}

	/**
	 * Splits the loader's items into hotseat, current page and other pages, and skips hidden apps
	 * when hiding is enabled. The hotseat and the current page are each bound in one posted step,
	 * while items on other pages are bound one at a time by delayed timers, so the visible page
	 * fills first.
	 */
	@Override
	public void bindDesktopItems(AndroidApplication context, final ArrayList<ItemInfo> shortcuts) {
		final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
		final ArrayList<ItemInfo> hotseatItems = new ArrayList<ItemInfo>();
		final ArrayList<ItemInfo> currentPageWorkspaceItems = new ArrayList<ItemInfo>();
		boolean isNeedHideApp = com.milarix.launcherframework.config.LauncherConfig.isNeedHideApp(context);
		// Falls back to the stored default screen until the workspace exists.
		int currentPage = WorkspacePreferences.getDefaultScreen(context);
		if (workspaceView != null && workspaceView.getWorkspace() != null) {
			currentPage = workspaceView.getWorkspace().getCurrentPage();
		}

		// Relies on ItemInfo equality to drop items bound earlier; the caller's list is modified
		// in place.
		shortcuts.removeAll(boundShortcuts);

		int size = shortcuts.size();
		// A 4 by 4 grid is assumed when there is no workspace to report its own grid.
		int countX = 4;
		int countY = 4;
		if (workspaceView != null && workspaceView.getWorkspace() != null) {
			countX = workspaceView.getWorkspace().getCountX();
			countY = workspaceView.getWorkspace().getCountY();
		}
		ItemInfo lastItemInfo = null;
		int lastPosition = 0;
		for (int i = 0; i < size; i++) {
			ItemInfo item = shortcuts.get(i);
			// Hidden apps and shortcuts are skipped here but stay in shortcuts, so they are
			// recorded in boundShortcuts below and are also skipped on later binds.
			if (isNeedHideApp) {
				if (item instanceof AppShortcutInfo) {
					// Intent.getComponent returns null for an intent without an explicit
					// component, and the result is dereferenced directly here.
					String pkgName = ((AppShortcutInfo) item).intent.getComponent().getPackageName();
					String clsName = ((AppShortcutInfo) item).intent.getComponent().getClassName();

					if (LauncherUtils.isHiddenApp(context, pkgName, clsName)) {
						Log.i("HideApps", "LauncherScene.onBindItems.needHideApplication()==>" + pkgName + "/" + clsName);
						continue;
					}
				} else if (item instanceof ShortcutItemInfo) {
					String pkgName = ((ShortcutItemInfo) item).intent.getComponent().getPackageName();
					String clsName = ((ShortcutItemInfo) item).intent.getComponent().getClassName();

					if (LauncherUtils.isHiddenApp(context, pkgName, clsName)) {
						Log.i("HideApps", "LauncherScene.onBindItems.needHideShortcut()==>" + pkgName + "/" + clsName);
						continue;
					}
				}
			}
			// -100: desktop, -101: hotseat
			if (item.container == -100L) {
				if (item.screen == currentPage) {
					currentPageWorkspaceItems.add(item);
				} else {
					// the item with the highest position is bound together with the current page
					int position = item.screen * countX * countY + (countY - 1 - item.cellY) * countX + item.cellX;
					if (position > lastPosition) {
						lastItemInfo = item;
						lastPosition = position;
					}
					workspaceItems.add(item);
				}
			} else if (item.container == -101L) {
				hotseatItems.add(item);
			}
		}

		// Moving the chosen item into the current-page batch binds it without delay, together with
		// the visible page.
		if (lastItemInfo != null) {
			workspaceItems.remove(lastItemInfo);
			currentPageWorkspaceItems.add(lastItemInfo);
		}

		boundShortcuts.addAll(shortcuts);

		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				// Each posted step and timer checks isDisposed again, because dispose may run
				// before it fires and sets workspaceView to null.
				if (!isDisposed()) {
					workspaceView.updateHotseatApps(hotseatItems);
				}
			}
		});

		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (!isDisposed()) {
					workspaceView.bindWorkspaceApps(currentPageWorkspaceItems);
				}
			}
		});

		// items on other pages are added one after another with a growing delay
		size = workspaceItems.size();
		for (int i = 0; i < size; i++) {
			final ItemInfo info = workspaceItems.get(i);
			// The delay grows by 0.02 per item, so the tenth item (index 9) waits 0.18 in
			// scheduleOnce's time units.
			float delayTime = i * 0.02f;
			scheduleOnce(new UITimerTask() {
				@Override
				public void run(Object target, float extra) {
					if (!isDisposed()) {
						workspaceView.bindWorkspaceApp(info);
					}
				}
			}, delayTime);
		}
	}

	/**
	 * Replaces the whole folder map on the render thread, so folders that addFolder stored before
	 * this runs are dropped unless the loader's map contains them.
	 */
	@Override
	public void bindFolders(AndroidApplication context, final HashMap<Long, FolderInfo> folders) {
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					folderInfos.clear();
					folderInfos.putAll(folders);
				}
			}
		});
	}

	/**
	 * In one posted step, marks loading as done, applies any theme ResourceManager is holding
	 * back, then calls the subclass's onPauseLauncher.
	 */
	@Override
	public void finishBinding(AndroidApplication context) {
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					dataLoaded = true;
					ResourceManager.getInstance().applyPendingTheme();
					onPauseLauncher();
				}
			}
		});
	}

	@Override
	public void bindAppWidget(AndroidApplication context, final LauncherAppWidgetInfo item) {
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					if (!boundAppWidgets.contains(item)) {
						workspaceView.addWidget(item);
						boundAppWidgets.add(item);
					}
				}
			}
		});
	}

	/**
	 * Replaces the drawer's app list with the loaded apps. The early exit skips the post when the
	 * scene is disposed or has no host or context, and appInfos is refilled after the drawer
	 * binds, on the same thread.
	 */
	@Override
	public void onShortcutsLoaded(final AndroidApplication context, final ArrayList<AppShortcutInfo> apps) {
		if (isDisposed() || callback == null || Gdx.cntx == null) {
			return;
		}
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				appInfos.clear();
				ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
				for (final AppShortcutInfo item : apps) {
					added.add(item);
				}

				if (drawerView != null) {
					drawerView.bindApps(added);
				}

				appInfos.addAll(added);
			}
		});
	}

	/**
	 * Only apps not already in appInfos reach the drawer, and the caller's list is trimmed in
	 * place inside the posted step. If there is no drawer, the filtered apps still join appInfos.
	 */
	@Override
	public void bindAppsAdded(AndroidApplication context, final ArrayList<ItemInfo> apps, final boolean installed) {
		if (isDisposed()) {
			return;
		}
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				apps.removeAll(appInfos);

				if (apps.size() > 0) {
					if (drawerView != null) {
						drawerView.bindAppsInstalled(apps, installed);
						refreshDrawer();
					}
					appInfos.addAll(apps);
				}
			}
		});
	}

	/**
	 * For each app entry, sends the component name's string form to NotificationHelper; other item
	 * types are ignored.
	 */
	@Override
	public void onAppsChanged(AndroidApplication context, final ArrayList<ItemInfo> apps) {
		if (isDisposed()) {
			return;
		}
		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				int appCount = apps.size();
				for (int k = 0; k < appCount; k++) {
					ItemInfo item = apps.get(k);
					if (item instanceof AppShortcutInfo) {
						AppShortcutInfo app = (AppShortcutInfo) item;
						Intent intent = app.intent;
						LauncherUtils.intentToString(intent);

						ComponentName cn = app.getComponentName();
						if (cn != null) {
							NotificationHelper.onAppChanged(cn.toString());
						}
					}
				}
			}
		});
	}

	/**
	 * The parameter appInfos shadows the field, so the posted step passes the caller's list on
	 * rather than the drawer's app list.
	 */
	@Override
	public void bindAppsRemoved(AndroidApplication context, final ArrayList<String> packageNames,
			final ArrayList<ItemInfo> appInfos, final boolean permanent) {
		if (isDisposed()) {
			return;
		}
		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (workspaceView != null) {
					workspaceView.updatePackages(packageNames, appInfos, permanent);
				}

				if (drawerView != null) {
					drawerView.bindAppsFiltered(packageNames, appInfos, permanent);
					refreshDrawer();
				}
			}
		});
	}

	/**
	 * Merges the new providers and shortcut activities into a copy of shortcutAndWidgetItems on
	 * the calling thread, swaps the field to the result, and posts only the drawer bind. Entries
	 * already present under the same key are kept, not replaced.
	 */
	@Override
	public void onWidgetsLoaded(AndroidApplication context, ArrayList<Object> widgetsAndShortcuts) {
		if (isDisposed() || callback == null || Gdx.cntx == null) {
			return;
		}
		Context applicationContext = (Context) Gdx.cntx.getApplicationContext();
		final ArrayList<ComponentItemInfo> widgetsAndShortcut = new ArrayList<ComponentItemInfo>(
				shortcutAndWidgetItems);
		IconCache iconcache = callback.getIconCache();
		for (Object obj : widgetsAndShortcuts) {
			collectWidgetOrShortcut(applicationContext, iconcache, obj, widgetsAndShortcut);
		}
		shortcutAndWidgetItems.clear();
		shortcutAndWidgetItems.addAll(widgetsAndShortcut);

		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (drawerView != null) {
					drawerView.bindWidgets(widgetsAndShortcut);
				}
			}
		});
	}

	/**
	 * An empty list is ignored; otherwise the items go to the workspace and are recorded in
	 * nativeWidgetItems.
	 */
	@Override
	public void bindPluginWidgets(AndroidApplication context, final ArrayList<ItemInfo> nativeAppWidgets) {
		context.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (!isDisposed() && nativeAppWidgets.size() > 0) {
					workspaceView.addAppWidgetViews(nativeAppWidgets);
					nativeWidgetItems.addAll(nativeAppWidgets);
				}
			}
		});
	}

	/**
	 * buildPluginWidgetInfos leaves out plugins already in nativeWidgetInfos. The posted step then
	 * clears nativeWidgetInfos, keeps only what was built here, and hands the same list to the
	 * drawer.
	 */
	@Override
	public void bindPlugins(AndroidApplication context, List<Plugin> plugins) {
		if (Gdx.cntx == null) {
			return;
		}
		Context applicationContext = (Context) Gdx.cntx.getApplicationContext();
		final ArrayList<PluginWidgetInfo> widgetsAndShortcut = buildPluginWidgetInfos(applicationContext, plugins,
				nativeWidgetInfos);
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				nativeWidgetInfos.clear();
				nativeWidgetInfos.addAll(widgetsAndShortcut);
				if (drawerView != null) {
					drawerView.bindShortcuts(widgetsAndShortcut);
				}
			}
		});
	}

	/**
	 * Builds entries against a snapshot of nativeWidgetInfos, so only new plugins come back; the
	 * posted step appends them and passes just those to the drawer's updateShortcuts.
	 */
	@Override
	public void bindPluginsAdded(AndroidApplication context, List<Plugin> plugins) {
		if (Gdx.cntx == null) {
			return;
		}
		Context applicationContext = (Context) Gdx.cntx.getApplicationContext();
		ArrayList<PluginWidgetInfo> oldNativeWidgetInfos = new ArrayList<PluginWidgetInfo>(nativeWidgetInfos);
		final ArrayList<PluginWidgetInfo> newNativeWidgetInfos = buildPluginWidgetInfos(applicationContext, plugins,
				oldNativeWidgetInfos);

		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}

				nativeWidgetInfos.addAll(newNativeWidgetInfos);

				if (drawerView != null) {
					drawerView.updateShortcuts(newNativeWidgetInfos);
				}
			}
		});
	}

	/**
	 * Prunes a copy of nativeWidgetInfos by package and stops if nothing matched; otherwise the
	 * posted step swaps the pruned copy in and refreshes the drawer. The local removed shadows the
	 * field of the same name.
	 */
	@Override
	public void onPackagesRemoved(AndroidApplication context, ArrayList<String> removedPackageNames) {
		if (isDisposed()) {
			return;
		}

		final ArrayList<PluginWidgetInfo> oldNativeWidgetInfos = new ArrayList<PluginWidgetInfo>(nativeWidgetInfos);
		final boolean removed = removeNativeWidgetsByPackage(removedPackageNames, oldNativeWidgetInfos);
		if (!removed) {
			return;
		}

		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				nativeWidgetInfos.clear();
				nativeWidgetInfos.addAll(oldNativeWidgetInfos);
				if (drawerView != null) {
					drawerView.updateShortcuts(nativeWidgetInfos);
					refreshDrawer();
				}
			}
		});
	}

	/**
	 * Works like onWidgetsLoaded but first sorts the merged list by label. The sort throws
	 * IllegalArgumentException when it detects a comparator that breaks its contract; the catch
	 * logs the exception, and the list is still used in whatever order the sort left it.
	 */
	@Override
	public void bindPackagesAdded(AndroidApplication context, ArrayList<Object> widgetsAndShortcuts) {
		if (isDisposed() || callback == null || Gdx.cntx == null) {
			return;
		}
		Context applicationContext = (Context) Gdx.cntx.getApplicationContext();
		final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<ComponentItemInfo>(
				shortcutAndWidgetItems);
		IconCache iconcache = callback.getIconCache();
		for (Object obj : widgetsAndShortcuts) {
			collectWidgetOrShortcut(applicationContext, iconcache, obj, widgetsAndShortcutsItemInfos);
		}
		try {
			Collections.sort(widgetsAndShortcutsItemInfos, new LauncherModel.LabelComparator());
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		shortcutAndWidgetItems.clear();
		shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (drawerView != null) {
					drawerView.bindWidgets(widgetsAndShortcutsItemInfos);
				}
			}
		});
	}

	/**
	 * Existing entries for components in the incoming list are removed first, so the update
	 * rebuilds them from fresh provider data instead of keeping the old ones, which
	 * collectWidgetOrShortcut would otherwise treat as already present.
	 */
	@Override
	public void bindAppsWithExtras(AndroidApplication context, ArrayList<ItemInfo> apps,
			ArrayList<Object> widgetsAndShortcuts) {
		if (isDisposed() || callback == null || Gdx.cntx == null) {
			return;
		}
		Context applicationContext = (Context) Gdx.cntx.getApplicationContext();
		final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<ComponentItemInfo>(
				shortcutAndWidgetItems);
		IconCache iconcache = callback.getIconCache();
		removeUpdatedWidgets(widgetsAndShortcuts, widgetsAndShortcutsItemInfos);
		for (Object obj : widgetsAndShortcuts) {

			collectWidgetOrShortcut(applicationContext, iconcache, obj, widgetsAndShortcutsItemInfos);
		}
		// Requests the legacy merge sort, which does not check the comparator contract. Unlike
		// bindPackagesAdded, this sort has no catch around it.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(widgetsAndShortcutsItemInfos, new LauncherModel.LabelComparator());
		shortcutAndWidgetItems.clear();
		shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (drawerView != null) {
					drawerView.updateWidgets(widgetsAndShortcutsItemInfos);
					refreshDrawer();
				}
			}
		});
	}

	/**
	 * The field is rewritten even when nothing matched, but the drawer is updated only when at
	 * least one entry was removed.
	 */
	@Override
	public void removePackagesFromAllApps(AndroidApplication context, ArrayList<String> packageNames) {
		if (isDisposed()) {
			return;
		}
		final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<ComponentItemInfo>(
				shortcutAndWidgetItems);
		boolean removed = removeItemsByPackage(packageNames, widgetsAndShortcutsItemInfos);
		shortcutAndWidgetItems.clear();
		shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
		if (!removed) {
			return;
		}
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (drawerView != null) {
					drawerView.updateWidgets(widgetsAndShortcutsItemInfos);
					refreshDrawer();
				}
			}
		});
	}

	/** The drawer goes away and the home screen shows again. */
	public void hideDrawer() {
		if (drawerView != null) {
			drawerView.setVisible(false);
		}
		if (workspaceView != null) {
			workspaceView.setVisible(true);
		}
	}

	/**
	 * Tells the drawer to dismiss its current content; the bind methods call this after changing
	 * the drawer's lists.
	 */
	public void refreshDrawer() {
		if (drawerView != null) {
			drawerView.dismissContent();
		}
	}

	/**
	 * Overridden by subclasses; the base scene returns false.
	 */
	public boolean isDrawerOpenable() {
		return false;
	}

	/**
	 * Sets launcherPaused at once, then on the render thread dismisses the welcome view if one
	 * exists and is not yet dismissed, and asks the host to reset the orientation.
	 */
	@Override
	public void onWorkspaceReady(AndroidApplication context) {
		launcherPaused = true;

		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (welcomeScreen != null && !welcomeDismissed) {
					welcomeScreen.dismiss();

					if (callback != null) {
						callback.resetOrientation();
					}
				}
			}
		});
	}

	/**
	 * Forwards every argument to relocateItem; the animation source becomes its last two ints.
	 */
	@Override
	public void moveItemAnimated(ShortcutItemInfo info, long container, int screen, int[] cell, int[] first,
			boolean forceMove, int animateSourceX, int animateSourceY, Runnable run) {
		relocateItem(info, container, screen, cell, first, forceMove, animateSourceX, animateSourceY, run);
	}

	/**
	 * The parameter callback shadows the field; it is the runnable passed through to the
	 * workspace.
	 */
	@Override
	public void relocateItem(ShortcutItemInfo info, long container, int screen, int[] oldCell, int[] newCell,
			boolean repositionOriginal, int cellX, int cellY, Runnable callback) {
		if (workspaceView != null) {
			workspaceView.addShortcut(info, container, screen, oldCell, newCell, repositionOriginal, cellX, cellY,
					callback);
		}
	}

	@Override
	public AppWidgetNode findCellNode(int screen, int column, int row, LauncherAppWidgetInfo item, Runnable callback) {
		if (workspaceView != null) {
			return workspaceView.findCellNode(screen, column, row, item, callback, false);
		}
		return null;
	}

	/**
	 * Passes screen -1 and no cells, which leaves placement to the workspace's addShortcut.
	 */
	@Override
	public void bindShortcut(AndroidApplication context, ShortcutItemInfo info) {
		if (workspaceView != null) {
			// -100: desktop
			workspaceView.addShortcut(info, -100L, -1, null, null, false, -1, -1,
					null);
		}
	}

	/**
	 * Posts a language-change notice at the start of each bind; a null context skips it.
	 */
	@Override
	public void onBindStart(Launcher.StartOperation startOperation, AndroidApplication context) {
		if (context != null) {
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					LanguageNotifier.postLanguageChanged();
				}
			});
		}
	}

	@Override
	public abstract void onPauseLauncher();

	@Override
	public void onDestroy() {

	}

	/**
	 * Home first closes an open folder, then the drawer if the subclass allows it, and only then
	 * reaches the visible workspace; a single press does only one of these.
	 */
	@Override
	public void onHomePressed() {
		if (isFolderOpen()) {
			hideDashFolder(true);
		} else if (isDrawerOpenable() && drawerView != null) {
			drawerView.dismiss();
		} else if (workspaceView != null && workspaceView.isVisible()) {
			workspaceView.onHomePressed();
		}
	}

	@Override
	public boolean addAppWidget(AppWidgetProviderInfo pendingWidgetInfo, ItemInfo pendingAddInfo, int requestCode,
			int result, Runnable runnable) {
		if (workspaceView != null) {
			return workspaceView.addPendingWidget(pendingWidgetInfo, pendingAddInfo, requestCode, result, runnable);
		}
		return false;
	}

	@Override
	public boolean addPluginWidget(ItemInfo pendingAddInfo, Plugin plugin) {
		if (workspaceView != null) {
			return workspaceView.addPendingPlugin(pendingAddInfo, plugin);
		}
		return false;
	}

	@Override
	public boolean findEmptyCell(long container, int screen, int[] cellXY, int spanX, int spanY) {
		if (workspaceView != null) {
			return workspaceView.hasSpaceForSpan(container, screen, cellXY, spanX, spanY);
		}
		return false;
	}

	@Override
	public int[] findSpanForDrop(long container, int screen, int touchX, int touchY, int minSpanX,
			int minSpanY, int spanX, int spanY, int[] result, int[] resultSpan) {
		if (workspaceView != null) {
			return workspaceView.findFreeCell(container, screen, touchX, touchY, minSpanX, minSpanY, spanX,
					spanY, result, resultSpan);
		}
		return null;
	}

	/**
	 * Creates a folder at the given cell with createFolderAtCell's default title, then runs the
	 * drag runnable, if one is given, on the calling thread.
	 */
	@Override
	public void addItemAtPosition(long container, int screen, int cellX, int cellY, boolean reposition, int x, int y,
			Runnable dragRunnable) {
		createFolderAtCell(container, screen, cellX, cellY);
		if (dragRunnable != null) {
			dragRunnable.run();
		}
	}

	/**
	 * Guarded by isDisposed, so repeated calls do nothing. The receiver is unregistered before
	 * callback.release because unregisterUnlockReceiver goes through the callback, and
	 * super.dispose runs last, after the textures are released.
	 */
	@Override
	public void dispose() {
		if (!isDisposed()) {

			UILogTrace.Log("SceneTrace", "launcher scene disposeScene:id=" + this.hashCode());
			unregisterUnlockReceiver();
			UIStage.getInstance().getKeypadDispatcher().removeListener(this);

			if (callback != null) {
				callback.release();
			}

			fontManager = null;
			DrawerTextManager.teardown();
			rootView = null;
			dialogView = null;
			dragLayer = null;
			workspaceView = null;
			drawerView = null;
			contentNode = null;

			if (background != null) {
				background.getTexture().dispose();
				background = null;
			}

			folderInfos.clear();

			ResourceManager.getInstance().releaseAllTextures();

			super.dispose();
		}

	}

	public void disableInput() {
		if (rootView != null) {
			rootView.disableTouch();
			rootView.disableKeypad();
		}
	}

	public void enableInput() {
		if (rootView != null) {
			rootView.enableTouch();
			rootView.enableKeypad();
		}
	}

	/**
	 * Stops running actions and clears touch focus on the root view, so no gesture stays attached
	 * to the old size.
	 */
	@Override
	public void resize(int width, int height) {
		setSize(width, height);

		stopAllActions();
		if (rootView != null) {
			rootView.setSize(width, height);
			rootView.cancelOtherTouchFocus(null);
		}

		if (dragLayer != null) {
			dragLayer.setSize(width, height);
		}

		displayMetric = ScreenOrientation.getScreenOrientation();
	}

	abstract protected com.milarix.launcherframework.views.widget.Activatable createWidgetBehavior();

	abstract protected PluginHost createPluginHost();

	abstract protected com.milarix.launcherframework.views.homescreen.HomeScreenHost createHomeScreenCallback();

	abstract protected com.milarix.launcherframework.views.folder.FolderCallback createFolderCallback();

	/** Spreading fingers: the workspace zooms back in. */
	protected boolean zoomIn() {
		// Returns false without zooming when no workspace is attached; onZoom ignores the return
		// value.
		if (workspaceView == null || workspaceView.getWorkspace() == null) {
			return false;
		}
		workspaceView.getWorkspace().zoomIn();
		return true;
	}

	/** Pinching: the workspace zooms out to its pages. */
	protected boolean zoomOut() {
		if (workspaceView == null || workspaceView.getWorkspace() == null) {
			return false;
		}
		workspaceView.getWorkspace().zoomOut();
		return true;
	}

	public abstract com.milarix.launcherframework.views.homescreen.HomeScreen createHomeScreen();

	protected void initIconSize() {
		iconSize = iconSizeAlt = IconManager.getInstance().getIconSize();
	}

	/**
	 * The base root view is a bare UIView with touch enabled; disableInput and enableInput toggle
	 * its touch and keypad input later.
	 */
	protected UIView createRootView(BaseLauncherScene scene) {
		UIView view = new UIView();
		view.enableTouch();
		return view;
	}

	protected void attachRootView() {
		if (rootView != null) {
			addChild(rootView);
		}
	}

	protected UIDragLayer createDragLayer() {
		return new UIDragLayer();
	}

	/**
	 * Must run after attachRootView, since it adds the drag layer to rootView.
	 */
	protected void attachDragLayer() {
		if (dragLayer != null) {
			rootView.addChild(dragLayer);
		}
	}

	/**
	 * Starts at size 0 with its anchor point counted in positioning; dialogListener later sets its
	 * size and places it at the scene centre.
	 */
	protected UIView createDialogView() {
		UIView dialogWindow = new UIView();
		dialogWindow.enableTouch();
		dialogWindow.setName("dialog");
		dialogWindow.ignoreAnchorPointForPosition(false);
		dialogWindow.setSize(0, 0);
		return dialogWindow;
	}

	protected void registerDialogListener() {
		if (dialogListener != null) {
			WindowViewHelper.addWindowObserver(BaseLauncherScene.this, dialogListener, null);
		}
	}

	/**
	 * Handles window notifications that carry a HashMap with the keys window_state, window_width,
	 * window_height and content_view. Showing fills dialogView and adds it to rootView only when
	 * rootView has no child named dialog, so a second show while one is up is ignored; hiding
	 * reverses these steps. A missing or wrongly typed value throws on the cast or the unboxing.
	 */
	private UINotificationListener dialogListener = new UINotificationListener() {
		@Override
		public void onReceive(Object userObject) {
			if (userObject instanceof HashMap<?, ?>) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) userObject;
				boolean showDialog = (Boolean) map.get("window_state");
				if (showDialog) {
					float w = (Float) map.get("window_width");
					float h = (Float) map.get("window_height");
					UINode contentView = (UINode) map.get("content_view");
					contentView.setName("dialog");

					if (rootView.getChildByName("dialog") == null) {

						dialogView.removeAllChildren();
						dialogView.addChild(contentView);
						dialogView.setSize(w, h);
						// getWidth and getHeight are the scene's, so this is the centre of the
						// scene.
						dialogView.setPosition(getWidth() / 2, getHeight() / 2);
						BaseLauncherScene.this.onDialogShown(contentView);
						rootView.addChild(dialogView, 1100);
					}
				} else {
					if (rootView.getChildByName("dialog") != null) {
						dialogView.removeAllChildren();
						dialogView.setSize(0, 0);
						BaseLauncherScene.this.onDialogHidden();
						rootView.removeChild(dialogView);
					}
				}
			}
		}
	};

	public UINode getOverlayNode() {
		return null;
	}

	public void onDialogShown(UINode parent) {

	}

	public void onDialogHidden() {

	}

	/**
	 * The workspace receives the drag layer before it is added as a child of it.
	 */
	protected void attachWorkspace() {
		if (workspaceView != null) {
			workspaceView.setDragLayer(dragLayer);
			dragLayer.addChild(workspaceView);
		}
	}

	/**
	 * The base scene has no drawer; with null, attachDrawer does nothing and every drawer update
	 * in this class is skipped.
	 */
	public com.milarix.launcherframework.views.drawer.DrawerLayoutView createDrawer() {
		return null;
	}

	/**
	 * The drawer starts hidden; hideDrawer hides it again and shows the workspace.
	 */
	protected void attachDrawer() {
		if (drawerView != null) {
			drawerView.setVisible(false);
			drawerView.setScene(this);
			drawerView.setDragLayer(dragLayer);
			dragLayer.addChild(drawerView);
		}
	}

	public WelcomeView createWelcomeScreen() {
		return null;
	}

	/**
	 * The welcome view is added with order Integer.MAX_VALUE so it sits above the other scene
	 * children, with touch turned off, and it reports back through LoadCallback.
	 */
	public void showWelcomeScreen() {
		if (welcomeScreen != null) {
			launcherPaused = false;
			welcomeScreen.disableTouch();
			welcomeScreen.setLoadCallback(this);
			addChild(welcomeScreen, Integer.MAX_VALUE);
			welcomeScreen.startDelayedCheck();
		}
	}

	protected UINode createContentNode() {
		return null;
	}

	protected void attachContentNode() {
		if (contentNode != null) {
			contentNode.setVisible(true);
			dragLayer.addChild(contentNode);
		}
	}

	/**
	 * The base receiver does nothing when a broadcast arrives; subclasses override this method to
	 * react.
	 */
	protected BroadcastReceiver createUnlockReceiver() {
		BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		return unlockReceiver;
	}

	/**
	 * Listens for the system user-present broadcast and a second custom action. Registration goes
	 * through the callback, so nothing is registered when there is none.
	 */
	protected void registerUnlockReceiver() {
		if (unlockReceiver != null) {
			IntentFilter unlockFilter = new IntentFilter();
			unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
			unlockFilter.addAction("com.milarix.locker.unlocked");

			if (callback != null) {
				callback.registerReceiver(unlockReceiver, unlockFilter);
			}
		}
	}

	protected void unregisterUnlockReceiver() {
		if (unlockReceiver != null && callback != null) {
			callback.unregisterReceiver(unlockReceiver);
		}
	}

	public void onSceneReady() {

	}

	/**
	 * Returns null without a context; otherwise the folder gets the localized default folder name.
	 */
	public FolderViewHost createFolderAtCell(long container, int screen, int cellX, int cellY) {
		if (Gdx.cntx == null) {
			return null;
		}
		Context cntx = (Context) Gdx.cntx.getApplicationContext();
		FolderViewHost folderIcon = createFolder(container, screen, cellX, cellY,
				LauncherResources.getStringById(cntx, R.string.folder_name));
		return folderIcon;
	}

	public FolderViewHost createFolder(long container, int screen, int cellX, int cellY, String title) {
		UserFolderInfo folderInfo = new UserFolderInfo();
		folderInfo.setTitle(title);
		return addFolder(folderInfo, container, screen, cellX, cellY);
	}

	/**
	 * Stores the position on folderInfo and asks the workspace for a folder view only for the
	 * desktop or hotseat. The info is filed under its id in every case, so other containers get a
	 * null view but still get a map entry, and an id already in the map is replaced.
	 */
	public FolderViewHost addFolder(UserFolderInfo folderInfo, long container, int screen, int cellX, int cellY) {
		folderInfo.screen = screen;
		folderInfo.cellX = cellX;
		folderInfo.cellY = cellY;

		FolderViewHost folderIcon = null;
		// -100: desktop, -101: hotseat
		if (container == -100L
				|| container == -101L) {
			folderIcon = workspaceView.getFolderAt(folderInfo, container, screen, cellX, cellY);
		}
		folderInfos.put(folderInfo.id, folderInfo);

		return folderIcon;
	}

	/**
	 * Only UserFolderInfo is accepted; another FolderInfo type throws ClassCastException. The map
	 * entry is removed even when there is no context and LauncherModel.deleteItemAndChildren is
	 * skipped.
	 */
	public void removeFolder(FolderInfo folderInfo) {
		((UserFolderInfo) folderInfo).reset();
		folderInfos.remove(folderInfo.id);

		if (Gdx.cntx != null) {
			Context cntx = (Context) Gdx.cntx.getApplicationContext();
			if (cntx != null) {
				LauncherModel.deleteItemAndChildren(cntx, folderInfo);
			}
		}
	}

	/**
	 * Removing and then adding the drop target keeps the folder registered once. Moving the folder
	 * into the drag layer is what lets getOpenFolder find it; a folder that is not a UIView is
	 * neither moved nor opened.
	 */
	public void onFolderOpen(FolderViewHost folderIcon, Object... args) {
		FolderView folder = folderIcon.getFolderView();

		dragLayer.removeDropTarget(folder);
		dragLayer.addDropTarget(folder);

		if (folder instanceof UIView) {
			UIView folderUIView = (UIView) folder;

			folderUIView.removeFromParent();
			dragLayer.addChild(folderUIView, 1200);
			folder.open(args);
		}
	}

	public void closeFolder(FolderView folder, Object... args) {
		folder.close(args);
	}

	/**
	 * Closes only the first open folder that getOpenFolder finds.
	 */
	public void hideDashFolder(Object... args) {
		FolderView folder = getOpenFolder();
		if (folder != null) {
			closeFolder(folder, args);
		}
	}

	/**
	 * Returns null for an unknown id.
	 */
	public FolderInfo getFolderInfo(long id) {
		FolderInfo info = folderInfos.get(id);
		if (info == null) {
			info = null;
		}

		return info;
	}

	/**
	 * Adds one drawer entry for an AppWidgetProviderInfo or a ResolveInfo unless an entry with the
	 * same key is already in the list; other object types are ignored. Widget providers are added
	 * only when LauncherUtils.isSystemApp is true for the context, and a provider whose computed
	 * span has a zero side is dropped.
	 */
	public void collectWidgetOrShortcut(Context context, IconCache iconcache, Object widget,
			ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
		String title;
		if (widget instanceof AppWidgetProviderInfo) {
			AppWidgetProviderInfo appWidgetProviderInfo = (AppWidgetProviderInfo) widget;
			if (LauncherUtils.isSystemApp(context)) {
				// The key is the provider ComponentName's toString form, and it also becomes the
				// entry's label.
				title = appWidgetProviderInfo.provider.toString();// key
				boolean find = false;
				for (ComponentItemInfo allPendingAddItemInfo : allShortcutAndWidgetsList) {
					if (allPendingAddItemInfo instanceof PendingWidgetInfo) {
						String addWidgetKey = ((PendingWidgetInfo) allPendingAddItemInfo).providerInfo.provider
								.toString();
						if (addWidgetKey.equals(title)) {
							find = true;
						}
					}
				}
				if (!find) {
					int[] span = WidgetUtils.calcSpan(context, appWidgetProviderInfo.provider,
							appWidgetProviderInfo.minWidth, appWidgetProviderInfo.minHeight);
					if (span[0] == 0 || span[1] == 0) {
						return;
					}
					ComponentItemInfo pengdingAddItemInfo = new PendingWidgetInfo(appWidgetProviderInfo, span[0],
							span[1]);
					pengdingAddItemInfo.label = title;
					allShortcutAndWidgetsList.add(pengdingAddItemInfo);
				}
			}
		} else if (widget instanceof ResolveInfo) {
			ResolveInfo resolveInfo = (ResolveInfo) widget;
			// The key is the package and activity name joined by a slash, and it overwrites the
			// label after the entry is built.
			title = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;// key
			boolean find = false;
			for (ComponentItemInfo allPendingAddItemInfo : allShortcutAndWidgetsList) {
				if (allPendingAddItemInfo instanceof ResolveShortcutInfo) {
					ActivityInfo activityInfo = ((ResolveShortcutInfo) allPendingAddItemInfo).resolveInfo.activityInfo;
					String activityInfoKey = activityInfo.packageName + "/" + activityInfo.name;
					if (activityInfoKey.equals(title)) {
						find = true;
					}
				}
			}
			if (!find) {
				ComponentItemInfo pengdingAddItemInfo = new ResolveShortcutInfo(resolveInfo,
						iconcache.getLabel(resolveInfo));
				pengdingAddItemInfo.label = title;
				allShortcutAndWidgetsList.add(pengdingAddItemInfo);
			}
		}
	}

	/**
	 * For each incoming item, removes every existing entry whose component matches on both package
	 * and class name. An AppWidgetProviderInfo is compared by its provider, and a ResolveInfo by
	 * its application package and activity name. Removal happens after each item's scan, so the
	 * index loop is not disturbed.
	 */
	protected void removeUpdatedWidgets(ArrayList<Object> widgetsAndShortcuts,
			ArrayList<ComponentItemInfo> allWidgetAndShortcuts) {
		ArrayList<Object> removed = new ArrayList<Object>();
		for (Object item : widgetsAndShortcuts) {
			for (int i = 0; i < allWidgetAndShortcuts.size(); i++) {
				if (item instanceof AppWidgetProviderInfo) {
					AppWidgetProviderInfo updateWidget = (AppWidgetProviderInfo) item;
					Object shortcutAndWidget = allWidgetAndShortcuts.get(i);
					if (shortcutAndWidget instanceof PendingWidgetInfo) {
						if (updateWidget != null && updateWidget.provider != null
								&& updateWidget.provider.getPackageName() != null
								&& updateWidget.provider.getClassName() != null
								&& updateWidget.provider.getPackageName()
										.equals(((PendingWidgetInfo) shortcutAndWidget).componentName.getPackageName())
								&& updateWidget.provider.getClassName()
										.equals(((PendingWidgetInfo) shortcutAndWidget).componentName.getClassName())) {
							removed.add(shortcutAndWidget);
						}
					} else if (shortcutAndWidget instanceof ResolveShortcutInfo) {

						if (updateWidget.provider != null && updateWidget.provider.getPackageName() != null
								&& updateWidget.provider.getClassName() != null && updateWidget.provider
										.getPackageName().equals(((ResolveShortcutInfo) shortcutAndWidget).componentName
												.getPackageName())
								&& updateWidget.provider.getClassName()
										.equals(((ResolveShortcutInfo) shortcutAndWidget).componentName.getClassName())) {
							removed.add(shortcutAndWidget);
						}
					}
				} else if (item instanceof ResolveInfo) {
					ResolveInfo updateWidget = (ResolveInfo) item;
					Object shortcutAndWidget = allWidgetAndShortcuts.get(i);
					if (shortcutAndWidget instanceof PendingWidgetInfo) {
						if (updateWidget.activityInfo.applicationInfo != null
								&& updateWidget.activityInfo.applicationInfo.packageName != null
								&& updateWidget.activityInfo.name != null && updateWidget.activityInfo.applicationInfo.packageName
										.equals(((PendingWidgetInfo) shortcutAndWidget).componentName.getPackageName())
								&& updateWidget.activityInfo.name
										.equals(((PendingWidgetInfo) shortcutAndWidget).componentName.getClassName())) {
							removed.add(shortcutAndWidget);
						}
					} else if (shortcutAndWidget instanceof ResolveShortcutInfo) {

						if (updateWidget.activityInfo != null
								&& updateWidget.activityInfo.applicationInfo.packageName != null
								&& updateWidget.activityInfo.name != null && updateWidget.activityInfo.applicationInfo.packageName.equals(
										((ResolveShortcutInfo) shortcutAndWidget).componentName.getPackageName())
								&& updateWidget.activityInfo.name
										.equals(((ResolveShortcutInfo) shortcutAndWidget).componentName.getClassName())) {
							removed.add(shortcutAndWidget);
						}
					}
				}
			}
			if (removed.size() > 0) {
				allWidgetAndShortcuts.removeAll(removed);
				removed.clear();
			}
		}

	}

	/**
	 * Drops PendingWidgetInfo, ResolveShortcutInfo and PluginWidgetInfo entries whose component
	 * package matches any of the names, and returns true if at least one was removed. Removals are
	 * done after each package's scan, outside the index loop.
	 */
	protected boolean removeItemsByPackage(ArrayList<String> packageNames,
			ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
		boolean removeBoolean = false;
		ArrayList<Object> removed = new ArrayList<Object>();
		for (String packageName : packageNames) {
			for (int i = 0; i < allShortcutAndWidgetsList.size(); i++) {
				Object shortcutAndWidget = allShortcutAndWidgetsList.get(i);
				if (shortcutAndWidget instanceof PendingWidgetInfo) {
					if (packageName.equals(((PendingWidgetInfo) shortcutAndWidget).componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				} else if (shortcutAndWidget instanceof ResolveShortcutInfo) {
					if (packageName.equals(((ResolveShortcutInfo) shortcutAndWidget).componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				} else if (shortcutAndWidget instanceof PluginWidgetInfo) {

					if (packageName.equals(((PluginWidgetInfo) shortcutAndWidget).componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				}
			}
			if (removed.size() > 0) {
				removeBoolean = true;
				allShortcutAndWidgetsList.removeAll(removed);
				removed.clear();
			}
		}
		return removeBoolean;
	}

	/**
	 * Works the same way for plugin entries, skipping any entry without a component name.
	 */
	protected boolean removeNativeWidgetsByPackage(ArrayList<String> packageNames,
			ArrayList<PluginWidgetInfo> nativeWidgets) {
		boolean removeBoolean = false;
		ArrayList<Object> removed = new ArrayList<Object>();
		for (String packageName : packageNames) {
			for (int i = 0; i < nativeWidgets.size(); i++) {
				Object nativeWidget = nativeWidgets.get(i);

				if (nativeWidget instanceof ComponentItemInfo) {
					ComponentItemInfo itemInfo = (ComponentItemInfo) nativeWidget;
					ComponentName componentName = itemInfo.componentName;
					if (componentName != null && packageName.equals(componentName.getPackageName())) {
						removed.add(nativeWidget);
					}
				}
			}
			if (removed.size() > 0) {
				removeBoolean = true;
				nativeWidgets.removeAll(removed);
				removed.clear();
			}
		}
		return removeBoolean;
	}

	/**
	 * Returns the view at the screen and cell of a folder with this title, taken from the
	 * workspace page; the container is not consulted. If that cell holds something else, the
	 * search moves on to the next folder with the same title.
	 */
	protected FolderViewHost findFolderViewByName(String name) {
		if (name != null) {
			Collection<FolderInfo> infos = folderInfos.values();
			for (FolderInfo folderInfo : infos) {
				if (name.equals(folderInfo.title)) {
					if (workspaceView != null && workspaceView.getWorkspace() != null) {
						UINode cellLayout = workspaceView.getWorkspace().getPageAt(folderInfo.screen);
						if (cellLayout instanceof UICellLayout) {
							UICellLayout layout = (UICellLayout) cellLayout;
							if (layout != null) {
								UICellView child = layout.getChildAt(folderInfo.cellX, folderInfo.cellY);
								if (child instanceof FolderViewHost) {
									return (FolderViewHost) child;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds one entry for each plugin whose user data is a ResolveInfo and which has no isSameAs
	 * match in allWidgetInfos, so the result holds only new entries. A plugin that throws while
	 * being built is logged and skipped, but user data of another type throws ClassCastException
	 * outside the try and ends the whole build.
	 */
	protected ArrayList<PluginWidgetInfo> buildPluginWidgetInfos(Context applicationContext,
			List<Plugin> widgetPlugins, ArrayList<PluginWidgetInfo> allWidgetInfos) {
		final PackageManager pm = applicationContext.getPackageManager();
		ArrayList<PluginWidgetInfo> pendingAddItemInfos = new ArrayList<PluginWidgetInfo>();
		for (Plugin plugin : widgetPlugins) {
			ResolveInfo resolveInfo = (ResolveInfo) plugin.getUserData();
			if (resolveInfo != null) {
				String title = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;// key
				boolean find = false;
				for (PluginWidgetInfo allPendingAddItemInfo : allWidgetInfos) {
					if (allPendingAddItemInfo.plugin.isSameAs(plugin)) {
						find = true;
						break;
					}
				}
				if (!find) {
					try {
						PluginWidgetInfo pengdingAddLQWidgetInfo = new PluginWidgetInfo();
						// A null label falls back to the activity name.
						CharSequence str = resolveInfo.loadLabel(pm);
						if (str == null) {
							str = resolveInfo.activityInfo.name;
						}

						pengdingAddLQWidgetInfo.plugin = plugin;
						pengdingAddLQWidgetInfo.title = str.toString();
						pengdingAddLQWidgetInfo.label = title;
						pengdingAddLQWidgetInfo.componentName = new ComponentName(resolveInfo.activityInfo.packageName,
								resolveInfo.activityInfo.name);

						int[] spanXY = new int[2];
						spanXY[0] = plugin.getSpanX();
						spanXY[1] = plugin.getSpanY();

						// -1: the plugin has no span of its own
						if (spanXY[0] == -1 || spanXY[1] == -1) {
							// Both spans are recomputed together from the plugin's scale when
							// either is -1, so a plugin with spans 2 and -1 gets both sides from
							// calculateSpan.
							spanXY = CellLayoutConfig.getInstance().calculateSpan(applicationContext,
									(int) plugin.getScaleY(), (int) plugin.getScaleX(), null);
						}

						long pluginId = plugin.getId();

						pengdingAddLQWidgetInfo.spanX = spanXY[0];
						pengdingAddLQWidgetInfo.spanY = spanXY[1];
						pengdingAddLQWidgetInfo.resolveInfo = resolveInfo;
						pendingAddItemInfos.add(pengdingAddLQWidgetInfo);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return pendingAddItemInfos;
	}

	/**
	 * beforeRender reads and clears this flag.
	 */
	private boolean pendingRefresh = false;

}
