/*
 * Hosts the launcher activity on top of LFLauncher: it picks the screen orientation, registers
 * receivers for theme wallpaper changes and screen on/off, applies a pending theme wallpaper, and
 * chooses the resolution folder used for resource lookup. appLauncherListener, handed to the
 * framework through createApplicationListener, forwards scene requests to the activity and to its
 * workspaceListener. It also routes game-folder delete requests into the managed dialog with id
 * 88. showDeleteDialog stores the folder and its listener in fields that GameFolderDeleteDialog
 * reads on each click, so they must be set before showDialog runs. Receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.milarix.launcher;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.LauncherAppWidgetHost;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.launcher.applicationlistener.GameFolderListener;
import com.milarix.launcher.applicationlistener.LauncherApplicationListener;
import com.milarix.launcher.config.WelcomeConfig;
import com.milarix.launcher.log.LogBridge;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.resource.theme.LQThemeWallpaperReceiver;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.applicationlistener.BaseApplicationListener;
import com.milarix.launcherframework.applicationlistener.LauncherSceneCallback;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.launcher.LFLauncher;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.log.StatisticListener;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LiveLauncher extends LFLauncher {
	// requested orientation for each display rotation 0..3
	private static final int[] rotationMap = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE };

	/**
	 * Set by showDeleteDialog and read by the delete dialog's click handlers; they keep their
	 * values after the dialog closes.
	 */
	private FolderEventListener folderListener;
	private GameFolderInfo folderInfo;
	
	public void setScreenOrientation(int screenOrientation) {
		setRequestedOrientation(screenOrientation);
	}
	
	public void toggleOrientation() {
		final int rotation = getWindowManager().getDefaultDisplay().getOrientation();

		// choose the next orientation when the rotation has the same parity as the natural orientation
		if (rotation % 2 == naturalOrientation % 2) {
			// Example with naturalOrientation 0: rotation 0 requests rotationMap[1] (landscape),
			// and rotation 2 requests rotationMap[3]; a rotation of 3 would wrap to
			// rotationMap[0].
			setRequestedOrientation(rotationMap[(rotation + 1) % rotationMap.length]);
		} else {
			// With a rotation of the other parity, the orientation of the current rotation itself
			// is requested; for example, natural 0 and rotation 1 locks landscape.
			setRequestedOrientation(rotationMap[rotation]);
		}
	}
	
	/**
	 * Restores the orientation saved in SystemBarSettings; hideLoading calls this to undo the
	 * toggle made by showLoading.
	 */
	public void resetOrientation() {
		setRequestedOrientation(SystemBarSettings.getScreenOrientation(getApplicationContext()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenOrientation = SystemBarSettings.getScreenOrientation(getApplicationContext());
		// On a first run that needs the welcome screen, portrait is forced instead of the saved
		// orientation; if the saved value is already portrait, nothing is requested here.
		if (LauncherConfig.isFirstRun(getApplicationContext()) && WelcomeConfig.isWelcomeNeeded(getApplicationContext())) { // first welcome
			if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // but saved orientation is not portrait
				setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			setScreenOrientation(screenOrientation);
		}
		
		IntentFilter intentFilter = new IntentFilter("lq_theme_wallpaper_change");
		// Paired with the unconditional unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);
		
		//Receive screen on/off event
		screenStateReceiver = new ScreenStateReceiver();
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("android.intent.action.SCREEN_OFF");
		theFilter.addAction("android.intent.action.SCREEN_ON");
		registerReceiver(screenStateReceiver, theFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
		if(screenStateReceiver != null) {
			unregisterReceiver(screenStateReceiver);
		}
		// Started after the receivers are removed and without extras, unlike the resume path,
		// which adds service_operate.
		startService(new Intent(this, LiveForegroundEmptyService.class));
	}
	
	private boolean firstResume = true;
	@Override
	public void onResume() {
		super.onResume();
		LiveSdkHelper.clearCache(this);
		// The first resume after creation only clears the flag; each later resume starts
		// LiveForegroundEmptyService with service_operate set to byte 1.
		if(firstResume) {
			firstResume = false;
		}else{
			Intent serviceIntent = new Intent(this, LiveForegroundEmptyService.class);
			serviceIntent.putExtra("service_operate", (byte) 1);
			startService(serviceIntent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void initWallpaper() {
		ResourceManager rm = ResourceManager.getInstance();
		// Nothing happens unless a theme wallpaper change is pending. The stream is tried first, and the bitmap
		// only if no stream was set.
		if (rm.isWallpaperChangePending()) {

			InputStream in = null;
			// A failure while opening or applying the stream is logged and falls through to the
			// bitmap attempt below.
			try {
				in = rm.getDefaultWallpaperStream();
				if (in != null) {
					WallpaperController.getInstance().setStream(in);
					rm.clearWallpaperChangePending();
					ConfigCenterPrefs.saveWallpaper(getApplicationContext(), "wallpaper_default");
	              	LiveSdkHelper.setCurrentWallpaperId(getApplicationContext(), "wallpaper_default");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also runs on the early return, so the stream is closed as soon as setStream has
				// returned.
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when the stream was null or failed; a null bitmap only clears the pending flag and
			// does not save the default wallpaper choice.
			try {
				Bitmap bg = rm.getDefaultWallpaper();
				if (bg != null) {
					WallpaperController.getInstance().setBitmap(bg);
					rm.clearWallpaperChangePending();
					ConfigCenterPrefs.saveWallpaper(getApplicationContext(), "wallpaper_default");
					LiveSdkHelper.setCurrentWallpaperId(getApplicationContext(), "wallpaper_default");
				} else {
					rm.clearWallpaperChangePending();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public BaseApplicationListener createApplicationListener() {
		return new LauncherApplicationListener(appLauncherListener);
	}

	@Override
	protected StatisticListener createStatistic() {
		return new LogBridge();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 99 are consumed here and never reach the base class.
		if (requestCode != 99) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void fillSearchPaths(ArrayList<String> list) {
		// These defaults apply only if the size below fails the check; getRealScreenSize returns
		// two values.
		int WIDTH = 480;
		int HEIGHT = 800;
		int statusBarHeight = SystemBarSettings.getNavigationBarHeight(getApplicationContext());
		int[] result = getRealScreenSize();
		if (result != null && result.length == 2) {
			if (com.badlogic.gdx.Gdx.graphics != null) {
				int glSurfaceHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
				// If the GL surface height matches neither the real height nor the real height
				// minus the getNavigationBarHeight value, the stored status bar height is set to
				// 0; for example, real 1920 and value 96 keep it for surface 1824 and clear it for
				// 1776.
				if (glSurfaceHeight != result[1] && glSurfaceHeight + statusBarHeight != result[1]) {
					SystemBarSettings.setStatusBarHeight(getApplicationContext(), 0);
				}
			}
			WIDTH = result[0];
			HEIGHT = result[1];
		}

		// Exactly one folder name is added. Landscape compares the long side against long-side
		// thresholds and portrait compares the short side, so 2340x1080 and 1080x2340 both give
		// 1080x1920.
		if (WIDTH > HEIGHT) {
			if (WIDTH >= 2560) {
				list.add("1440x2560");
			} else if (WIDTH >= 1920) {
				list.add("1080x1920");
			} else if (WIDTH >= 1280) {
				list.add("720x1280");
			} else if (WIDTH >= 1024) {
				list.add("600x1024");
			} else if (WIDTH >= 960) {
				list.add("540x960");
			} else if (WIDTH >= 800) {
				list.add("480x800");
			} else {
				list.add("320x480");
			}
		} else {
			if (WIDTH >= 1440) {
				list.add("1440x2560");
			} else if (WIDTH >= 1080) {
				list.add("1080x1920");
			} else if (WIDTH >= 720) {
				list.add("720x1280");
			} else if (WIDTH >= 600) {
				list.add("600x1024");
			} else if (WIDTH >= 540) {
				list.add("540x960");
			} else if (WIDTH >= 480) {
				list.add("480x800");
			} else {
				list.add("320x480");
			}
		}

	}

	/**
	 * folder event, callback method
	 */
	private LauncherSceneCallback appLauncherListener = new GameFolderListener() {

		// Each override forwards to the enclosing activity; a null icon cache is skipped.
		@Override
		public void clearIconCache() {
			IconCache iconCache = LiveLauncher.this.getIconCache();
			if (iconCache != null) {
				iconCache.clear();
			}
		}

		@Override
		public LauncherModel getModel() {
			return model;
		}

		@Override
		public IconCache getIconCache() {
			return LiveLauncher.this.getIconCache();
		}

		@Override
		public void setModelListener(LauncherCallbacks callback) {
			LiveLauncher.this.setModelListener(callback);
		}

		@Override
		public void openFolderNameEditor(FolderInfo folderInfo, float editTopMargin) {
			LiveLauncher.this.openFolderNameEditor(folderInfo, editTopMargin);
		}

		@Override
		public void notifyEvent(int eventId, Object... objects) {
			// notifyEvent, postEvent and postEventWithSize map to onScreenChanged,
			// onTotalPageChanged and onScreenCountChanged, and drop their varargs. Nothing happens
			// before a workspace listener exists.
			if (workspaceListener != null) {
				workspaceListener.onScreenChanged(eventId);
			}
		}

		@Override
		public void postEvent(int eventId, Object... objects) {
			if (workspaceListener != null) {
				workspaceListener.onTotalPageChanged(eventId);
			}
		}

		@Override
		public void onWidgetAdded(LauncherAppWidgetInfo info, int page) {
			if (workspaceListener != null) {
				workspaceListener.onWidgetAdded(info, page);
			}
		}

		@Override
		public void postEventWithSize(int eventId, int screenNum, Object... objects) {
			if (workspaceListener != null) {
				workspaceListener.onScreenCountChanged(eventId, screenNum);
			}
		}

		@Override
		public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			return LiveLauncher.this.registerReceiverOnce(receiver, filter);
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) {
			LiveLauncher.this.unregisterReceiverSafely(receiver);
		}

		@Override
		public void addAppWidget(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
			LiveLauncher.this.addPendingWidget(info, container, screen, cell, span, loc);
		}

		@Override
		public void setWorkspace(WorkspaceListener workspaceListener) {
			// The parameter shadows the field: the activity's own listener is attached to the one
			// passed in, only when it is non-null, and the passed listener is not stored.
			if (LiveLauncher.this.workspaceListener != null) {
				workspaceListener.addListener(LiveLauncher.this.workspaceListener);
			}
		}

		@Override
		public void onWidgetRemoved(final LauncherAppWidgetInfo launcherInfo, Object... objects) {

			if (workspaceListener != null) {
				workspaceListener.onWidgetRemoved(launcherInfo.getHostView());
			}

			final LauncherAppWidgetHost appWidgetHost = getAppWidgetHost();
			if (appWidgetHost != null) {
				// The widget id is deleted on a separate thread, so deletion may finish after this
				// method returns; the host view was already handed to the workspace listener.
				new Thread("deleteAppWidgetId") {
					public void run() {
						appWidgetHost.deleteAppWidgetId(launcherInfo.appWidgetId);
					}
				}.start();
			}

		}

		@Override
		public void onResume() {
			LiveLauncher.this.onLauncherResume();
		}

		@Override
		protected void showGameFolderDeleteDialog(GameFolderInfo info, FolderEventListener fel) {
			showDeleteDialog(info, fel);
		}

		@Override
		public void showLoading() {
			// Calls this listener's toggleOrientation before showing progress;
			// nothing happens when the flag is false.
			boolean showProgress = LiveLauncher.this.getResources().getBoolean(R.bool.need_showprogress);
			if (showProgress) {
				toggleOrientation();
				LiveLauncher.this.setLoadingVisible(true);
			}
		}

		@Override
		public void resetOrientation() {
			LiveLauncher.this.resetOrientation();
		}

		@Override
		public void hideLoading() {
			// Restores the saved orientation before hiding the loading view, undoing the toggle
			// from showLoading.
			resetOrientation();
			LiveLauncher.this.setLoadingVisible(false);
		}

		@Override
		public void toggleOrientation() {
			LiveLauncher.this.toggleOrientation();
		}

		@Override
		public void addItemAtPosition(ComponentName cn, long container, int screen, int[] cell, int[] loc) {
			LiveLauncher.this.addComponentItem(cn, container, screen, cell, loc);
		}

		@Override
		public void addWidget(PluginWidgetInfo widgetInfo, long container, int screen, int[] cell, int[] span, int[] loc) {
			LiveLauncher.this.addPluginWidget(widgetInfo, container, screen, cell, span, loc);
		}

		@Override
		public IBinder getWindowToken() {
			// Stays null when the window or its focused view is missing.
			IBinder windowToken = null;
			if (getWindow() != null && getWindow().getCurrentFocus() != null) {
				View contentView = null;
				if (getWindow().getCurrentFocus() != null) {
					contentView = getWindow().getCurrentFocus();
				}
				windowToken = contentView.getWindowToken();
			}
			return windowToken;
		}

		@Override
		public void openWidgetPicker(Object... objects) {
			// The varargs are ignored.
			pickAppWidget();
		}

	};

	private ScreenStateReceiver screenStateReceiver;

	private class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen on is reported with code 2005 and screen off with 2006; other actions are
			// ignored.
			if(Intent.ACTION_SCREEN_ON.equals(action)) {
				LiveSdkHelper.reportAction(context, 0, "2005", "", 0, "");
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
				LiveSdkHelper.reportAction(context, 0, "2006", "", 0, "");
			}
		}
	}

	public void showDeleteDialog(GameFolderInfo folderInfo, FolderEventListener fel) {
		// init
		this.folderListener = fel;
		this.folderInfo = folderInfo;

		// create the dialog
		showDialog(88);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 88:
				dialog = new GameFolderDeleteDialog(this).createDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	private class GameFolderDeleteDialog {
		private Context context;
		Button deleteButton, cancelButton;

		public GameFolderDeleteDialog(Context context) {
			this.context = context;
		}

		Dialog createDialog() {
			Dialog dialog = new Dialog(context, R.style.game_folder_delete_dialog_style);
			dialog.setContentView(R.layout.game_folder_delete_dialog_layout);

			// Cancelling by touch outside or by back dismisses the dialog without any
			// FolderEventListener callback and without removeDialog.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);

			deleteButton = (Button) dialog.findViewById(R.id.live_gamefolder_dialog_delete);
			cancelButton = (Button) dialog.findViewById(R.id.live_gamefolder_dialog_cancel);
			// Delete fires onDeleteClicked then onDeleteConfirmed, and closeDialog then adds onDialogClosed.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both callbacks need the listener and the folder; without them the dialog
					// still closes.
					if (folderListener != null && folderInfo != null) {
						folderListener.onDeleteClicked(context, folderInfo);
						folderListener.onDeleteConfirmed(context, folderInfo);
					}
					closeDialog();
				}
			});
			// Cancel fires onCancelClicked, then closeDialog fires onDialogClosed.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (folderListener != null && folderInfo != null) {
						folderListener.onCancelClicked(context, folderInfo);
					}
					closeDialog();
				}
			});

			return dialog;
		}

		private void closeDialog() {
			if (folderListener != null && folderInfo != null) {
				folderListener.onDialogClosed(context, folderInfo);
			}
			// removeDialog drops the managed instance, so the next showDialog(88) builds a fresh
			// dialog through onCreateDialog.
			dismissDialog(88);
			removeDialog(88);// remove Dialog bound with the context.
		}
	};

	private int[] getRealScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		// getRealMetrics is called by reflection; when the call yields null, getMetrics fills dm
		// instead.
		Object size = ReflectUtils.invokeMethodWithArgs(display, "getRealMetrics", new Class<?>[] {
			DisplayMetrics.class
		}, new Object[] {
			dm
		});
		if (size == null) {
			display.getMetrics(dm);
		}

		// Width comes first, then height.
		return new int[] {
			dm.widthPixels, dm.heightPixels
		};
	}
	
	/**
	 * Registered for lq_theme_wallpaper_change in onCreate and unregistered in onDestroy.
	 */
	private LQThemeWallpaperReceiver wallpaperReceiver = new LQThemeWallpaperReceiver();
}
