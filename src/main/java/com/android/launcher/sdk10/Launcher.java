package com.android.launcher.sdk10;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.launcher.LauncherCallbacks;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.plugins.widget.LauncherWidgetInfo;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.backends.android.UIAndroidActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher activity: it hosts the engine (its subclasses build the GL view in the template
 * hooks), starts the model once the scene is there, and hands each of the model's binds to the
 * scene as its model listener. It also adds what the scene asks for: app widgets, plugin widgets
 * and third-party shortcuts (and those other apps install), the folder rename editor, and the
 * wallpaper picked from the gallery.
 */
public abstract class Launcher extends UIAndroidActivity implements LauncherModel.Callbacks {
	protected static final int REQUEST_PICK_WALLPAPER = 74;
	protected static final int REQUEST_CREATE_SHORTCUT = 75;
	protected static final int REQUEST_CREATE_APPWIDGET = 76;
	protected static final int REQUEST_BIND_APPWIDGET = 77;
	protected static final int REQUEST_PICK_APPWIDGET = 78;
	private static final int APPWIDGET_HOST_ID = 1024;
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/** Held by the apps that may put shortcuts on the workspace (the manifest declares it). */
	private static final String PERMISSION_INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";

	/** Handed to the scene when the model starts binding. */
	public static class StartOperation {
	}

	protected LauncherModel model;
	/** The Android side of the workspace (the app widgets' host views); it hears the launcher's events. */
	protected AppWidgetWorkspace workspaceListener;
	/** The workspace whose wallpaper offsets are reset on resume, when one is set. */
	protected WorkspaceListener wallpaperClient;
	/** 0 when the device's natural orientation is portrait, 1 when it is landscape. */
	protected int naturalOrientation;

	private LauncherAppWidgetHost appWidgetHost;
	private LauncherCallbacks modelListener;
	private boolean loaderStarted;
	private FrameLayout rootLayout;

	/** Where an item waiting for an activity's result goes: container, screen, cell. */
	private long pendingContainer;
	private int pendingScreen;
	private int[] pendingCell;
	private int[] pendingSpan;
	private int pendingWidgetId = -1;
	private EditText folderNameEditor;

	/** Another app's shortcut goes on the workspace, in the first free cell from the last page, unless it is there. */
	private final BroadcastReceiver installShortcutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			final ShortcutItemInfo info = model != null ? model.createShortcutFromIntent(context, data, null) : null;
			if (info != null && modelListener != null && !LauncherModel.shortcutExists(context, info.intent, info.intent)) {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						modelListener.bindShortcut(Launcher.this, info);
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WallpaperController.setup(getApplicationContext());
		LauncherApplication app = (LauncherApplication) getApplication();
		model = app.model;

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		boolean portrait = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
		naturalOrientation = (rotation % 2 == 0) == portrait ? 0 : 1;

		appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
		appWidgetHost.startListening();

		rootLayout = new FrameLayout(this);
		workspaceListener = new AppWidgetWorkspace(this);
		rootLayout.addView(workspaceListener, createLayoutParams());
		onBuildBackground(rootLayout);
		onBuildContent(rootLayout);
		addLoadingView(rootLayout);
		setContentView(rootLayout);

		registerReceiver(installShortcutReceiver, new IntentFilter(ACTION_INSTALL_SHORTCUT), PERMISSION_INSTALL_SHORTCUT,
				null);

		// The model loads now, afresh for an activity created again; it binds once the scene is there (onLauncherResume).
		if (model != null) {
			model.resetLoadedState(true, true);
			model.bindCallbacks(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(installShortcutReceiver);
		if (model != null) {
			model.stopLoader();
		}
		try {
			appWidgetHost.stopListening();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (modelListener != null) {
			modelListener.onDestroy();
		}
	}

	/** The home key while the launcher is shown: the scene goes home. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_MAIN.equals(intent.getAction()) && modelListener != null) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					modelListener.onHomePressed();
				}
			});
		}
	}

	/************************ template hooks ************************/

	/** Adds what lies behind the engine's view. */
	protected void onBuildBackground(FrameLayout rootLayout) {
	}

	/** Adds the engine's GL view. */
	protected void onBuildContent(FrameLayout rootLayout) {
	}

	/** Adds what shows while the model loads. */
	protected void addLoadingView(FrameLayout rootLayout) {
	}

	/** How the engine's view lies in the root layout. */
	protected FrameLayout.LayoutParams createLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/************************ the scene ************************/

	/** The scene that receives the model's binds. */
	public void setModelListener(LauncherCallbacks listener) {
		modelListener = listener;
		loaderStarted = false;
	}

	/** The scene is up: the model binds to it. */
	public void onLauncherResume() {
		if (!loaderStarted && modelListener != null && model != null) {
			loaderStarted = true;
			model.startLoader(this, true);
		}
	}

	public IconCache getIconCache() {
		return ((LauncherApplication) getApplication()).getIconCache();
	}

	@Override
	public LauncherAppWidgetHost getAppWidgetHost() {
		return appWidgetHost;
	}

	/************************ the model's binds ************************/

	@Override
	public void startBinding() {
		if (modelListener != null) {
			modelListener.onBindStart(new StartOperation(), this);
		}
	}

	@Override
	public void bindDesktopItems(ArrayList<ItemInfo> items) {
		if (modelListener != null) {
			modelListener.bindDesktopItems(this, new ArrayList<ItemInfo>(items));
		}
	}

	@Override
	public void bindFolders(HashMap<Long, FolderInfo> folders) {
		if (modelListener != null) {
			modelListener.bindFolders(this, new HashMap<Long, FolderInfo>(folders));
		}
	}

	@Override
	public void bindAppWidgets(ArrayList<LauncherAppWidgetInfo> appWidgets) {
		if (modelListener == null) {
			return;
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		for (LauncherAppWidgetInfo info : appWidgets) {
			AppWidgetProviderInfo provider = manager != null ? manager.getAppWidgetInfo(info.appWidgetId) : null;
			if (info.hostView == null) {
				info.hostView = appWidgetHost.createView(this, info.appWidgetId, provider);
				info.hostView.setTag(info);
			}
			modelListener.bindAppWidget(this, info);
		}
	}

	@Override
	public void bindPluginWidgets(ArrayList<ItemInfo> widgets) {
		if (modelListener != null) {
			modelListener.bindPluginWidgets(this, new ArrayList<ItemInfo>(widgets));
		}
	}

	@Override
	public void onWorkspaceBound() {
		if (modelListener != null) {
			modelListener.onWorkspaceBound(this);
		}
	}

	@Override
	public void bindAllApps(ArrayList<AppShortcutInfo> apps) {
		if (modelListener != null) {
			modelListener.onShortcutsLoaded(this, new ArrayList<AppShortcutInfo>(apps));
		}
	}

	@Override
	public void bindNativeWidgets(List<Plugin> plugins) {
		if (modelListener != null) {
			modelListener.bindPlugins(this, plugins);
		}
	}

	@Override
	public void bindWidgetsAndShortcuts(ArrayList<Object> widgets) {
		if (modelListener != null) {
			modelListener.onWidgetsLoaded(this, widgets);
		}
	}

	@Override
	public void finishBinding() {
		if (modelListener != null) {
			modelListener.onWorkspaceReady(this);
			modelListener.finishBinding(this);
		}
	}

	@Override
	public void bindPluginsAdded(List<Plugin> plugins) {
		if (modelListener != null) {
			modelListener.bindPluginsAdded(this, plugins);
		}
	}

	@Override
	public void bindAppsAdded(ArrayList<ItemInfo> apps, boolean permanent) {
		if (modelListener != null) {
			modelListener.bindAppsAdded(this, new ArrayList<ItemInfo>(apps), permanent);
		}
	}

	@Override
	public void onAppsAdded(ArrayList<ItemInfo> apps) {
		if (modelListener != null && model != null) {
			modelListener.bindAppsWithExtras(this, apps, model.getWidgetsForApps(this, apps));
		}
	}

	@Override
	public void bindAppsUpdated(ArrayList<ItemInfo> apps) {
		if (modelListener != null) {
			modelListener.onAppsChanged(this, apps);
		}
	}

	@Override
	public void onAppsUpdated(ArrayList<ItemInfo> apps) {
		onAppsAdded(apps);
	}

	@Override
	public void bindPackagesAdded(ArrayList<String> packageNames) {
		if (modelListener != null && model != null) {
			modelListener.bindPackagesAdded(this, model.getWidgetsForPackages(this, packageNames));
		}
	}

	@Override
	public void bindAppsRemoved(ArrayList<String> packageNames, ArrayList<ItemInfo> shortcuts, boolean permanent) {
		if (modelListener != null) {
			modelListener.bindAppsRemoved(this, packageNames, shortcuts, permanent);
		}
	}

	@Override
	public void removePackagesFromWorkspace(ArrayList<String> packageNames) {
		if (modelListener != null) {
			modelListener.onPackagesRemoved(this, packageNames);
		}
	}

	@Override
	public void removePackagesFromAllApps(ArrayList<String> packageNames) {
		if (modelListener != null) {
			modelListener.removePackagesFromAllApps(this, packageNames);
		}
	}

	/** The wallpaper changed. */
	@Override
	public void onWallpaperChanged() {
		if (modelListener != null) {
			modelListener.onWallpaperChanged();
		}
	}

	/************************ items the scene adds ************************/

	/** Binds an app widget from the widget drawer and puts it at the cell. */
	public void addPendingWidget(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span,
			int[] loc) {
		setPending(container, screen, cell, span);
		int appWidgetId = appWidgetHost.allocateAppWidgetId();
		if (LauncherUtils.bindWidgetId(AppWidgetManager.getInstance(this), appWidgetId, info.componentName)) {
			configureOrAddWidget(appWidgetId);
		} else {
			pendingWidgetId = appWidgetId;
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.componentName);
			startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
		}
	}

	private void configureOrAddWidget(int appWidgetId) {
		AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		if (provider != null && provider.configure != null) {
			pendingWidgetId = appWidgetId;
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(provider.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
		} else {
			completeAddAppWidget(appWidgetId, provider);
		}
	}

	private void completeAddAppWidget(int appWidgetId, AppWidgetProviderInfo provider) {
		pendingWidgetId = -1;
		if (provider == null || modelListener == null) {
			appWidgetHost.deleteAppWidgetId(appWidgetId);
			return;
		}
		LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId, provider.provider);
		info.spanX = pendingSpan != null ? pendingSpan[0] : 1;
		info.spanY = pendingSpan != null ? pendingSpan[1] : 1;
		int[] cell = pendingCell != null ? pendingCell : new int[] { 0, 0 };
		LauncherModel.addItemToDatabase(this, info, pendingContainer, pendingScreen, cell[0], cell[1], false);
		info.hostView = appWidgetHost.createView(this, appWidgetId, provider);
		info.hostView.setTag(info);
		modelListener.addAppWidget(provider, info, REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, null);
	}

	/** Puts a plugin's widget at the cell. */
	public void addPluginWidget(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
		if (info.plugin == null || modelListener == null) {
			return;
		}
		LauncherWidgetInfo item = new LauncherWidgetInfo(info.plugin.getId(), info.title != null ? info.title.toString() : null);
		item.plugin = info.plugin;
		item.intent = new Intent().setComponent(info.componentName);
		item.spanX = span != null ? span[0] : info.spanX;
		item.spanY = span != null ? span[1] : info.spanY;
		LauncherModel.addItemToDatabase(this, item, container, screen, cell[0], cell[1], false);
		WidgetManager.getInstance().putWidgetInfo(item);
		modelListener.addPluginWidget(item, info.plugin);
	}

	/** Asks the activity of a third-party shortcut for the shortcut, to put at the cell. */
	public void addComponentItem(ComponentName component, long container, int screen, int[] cell, int[] loc) {
		setPending(container, screen, cell, null);
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		intent.setComponent(component);
		startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
	}

	/** Opens the system's widget picker (the drawer's "all widgets"). */
	public void pickAppWidget() {
		pendingWidgetId = appWidgetHost.allocateAppWidgetId();
		setPending(-100L, -1, null, null);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId);
		startActivityForResult(intent, REQUEST_PICK_APPWIDGET);
	}

	private void setPending(long container, int screen, int[] cell, int[] span) {
		pendingContainer = container;
		pendingScreen = screen;
		pendingCell = cell != null ? cell.clone() : null;
		pendingSpan = span != null ? span.clone() : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean ok = resultCode == Activity.RESULT_OK;
		switch (requestCode) {
		case REQUEST_PICK_WALLPAPER:
			if (ok && data != null && data.getData() != null) {
				try {
					WallpaperController.getInstance().setStream(getContentResolver().openInputStream(data.getData()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_CREATE_SHORTCUT:
			if (ok && data != null && model != null && modelListener != null) {
				ShortcutItemInfo info = model.createShortcutFromIntent(this, data, null);
				if (info != null) {
					int[] cell = pendingCell;
					modelListener.relocateItem(info, pendingContainer, pendingScreen, cell, null, false,
							cell != null ? cell[0] : -1, cell != null ? cell[1] : -1, null);
				}
			}
			break;
		case REQUEST_PICK_APPWIDGET:
		case REQUEST_BIND_APPWIDGET:
			if (ok && pendingWidgetId != -1) {
				int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId)
						: pendingWidgetId;
				configureOrAddWidget(appWidgetId);
			} else if (pendingWidgetId != -1) {
				appWidgetHost.deleteAppWidgetId(pendingWidgetId);
				pendingWidgetId = -1;
			}
			break;
		case REQUEST_CREATE_APPWIDGET:
			if (pendingWidgetId != -1) {
				if (ok) {
					completeAddAppWidget(pendingWidgetId, AppWidgetManager.getInstance(this).getAppWidgetInfo(pendingWidgetId));
				} else {
					appWidgetHost.deleteAppWidgetId(pendingWidgetId);
					pendingWidgetId = -1;
				}
			}
			break;
		default:
			break;
		}
	}

	/************************ folder name ************************/

	/**
	 * Shows the folder's name in an editor over the scene, editTopMargin below the top; the name
	 * entered is stored when the editor is done.
	 */
	public void openFolderNameEditor(final FolderInfo info, float editTopMargin) {
		if (info == null || rootLayout == null) {
			return;
		}
		closeFolderNameEditor();
		final EditText editor = new EditText(this);
		editor.setSingleLine(true);
		editor.setGravity(Gravity.CENTER);
		editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editor.setText(info.title != null ? info.title : "");
		editor.selectAll();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		params.topMargin = (int) editTopMargin;
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				renameFolder(info, view.getText().toString());
				return true;
			}
		});
		folderNameEditor = editor;
		rootLayout.addView(editor, params);
		editor.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void renameFolder(final FolderInfo info, final String name) {
		closeFolderNameEditor();
		if (name.trim().length() == 0) {
			return;
		}
		// The folder's views listen to its title on the GL thread.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				info.setTitle(name);
			}
		});
		info.title = name;
		LauncherModel.updateItemInDatabase(this, info);
	}

	private void closeFolderNameEditor() {
		if (folderNameEditor != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(folderNameEditor.getWindowToken(), 0);
			}
			rootLayout.removeView(folderNameEditor);
			folderNameEditor = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (folderNameEditor != null) {
			closeFolderNameEditor();
		} else {
			super.onBackPressed();
		}
	}
}
