/*
 * Starts the launcher's UI engine and connects the launcher scene to the host application.
 * create() resets engine preferences and input handling, records the screen size, reloads default
 * icons and clears any scene already on the stage. It then builds a new scene, gives it to the
 * host callback as model listener, posts the host's onResume to the UI thread, and runs the scene.
 * The scene reaches the host only through sceneAdapter, whose methods each look up the host and
 * forward the call, doing nothing or returning null when there is no host.
 */
package com.milarix.launcher.applicationlistener;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.Preferences;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.scene.MIScene;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.applicationlistener.BaseApplicationListener;
import com.milarix.launcherframework.applicationlistener.LauncherSceneCallback;
import com.milarix.launcherframework.scene.BaseLauncherScene;
import com.milarix.launcherframework.scene.LauncherCallback;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

public class LauncherApplicationListener extends BaseApplicationListener
{
	public LauncherApplicationListener(LauncherSceneCallback callback)
	{
		super(callback);
	}
	
	@Override
	public void create()
	{
		Log.i("LFApplicationListener", "Create");
		Log.i("LFApplicationListener", "Graphics width=" + Gdx.graphics.getWidth() + " height=" + Gdx.graphics.getHeight());
		
		// These preferences are overwritten on every create, so the stats display is off and the
		// font offset is zero whatever earlier runs stored; flush writes them out.
		final Preferences preferences = Gdx.app.getPreferences("ui.engine");
		preferences.putBoolean("engine.display_stats", false);
		preferences.putInteger("font.offset", 0);
		preferences.flush();
		

	
		// Frames are drawn only on request, not continuously; the menu and back keys are caught so
		// the engine receives them instead of the system handling them.
		Gdx.graphics.setContinuousRendering(false);
		Gdx.input.setCatchMenuKey(true);
		Gdx.input.setCatchBackKey(true);
		
		Gdx.app.setLogLevel(Gdx.app.LOG_DEBUG);

		
		// screenWidth and screenHeight are inherited fields, taken from the current surface size.
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();

		// Icon observers left from an earlier create are removed before the default icon is loaded
		// again.
		ThemeChangeNotifier.removeAllIconObservers();
		IconManager.getInstance().loadDefaultIcon();
		
		// create can run while a scene is still on the stage; in that case input interception is
		// switched off, every scene is popped and the stage is resumed before the new scene runs.
		UIScene runningScene = UIStage.getInstance().getRunningScene();
		if (runningScene != null) {
			UIStage.getInstance().setInterceptInput(false);
			UIStage.getInstance().popAllScene();
			UIStage.getInstance().resume();
		}
		
		// The new scene is stored and handed to the host as model listener before runWithScene, so
		// the host already has its listener when the scene starts.
		BaseLauncherScene runningLauncherScene = createLauncherScene();
		
		launcherScene = runningLauncherScene;
		// Both the reference and the object it holds are checked; the local variable shadows the
		// field of the same name.
		if (callback != null && callback.get() != null) {
			LauncherSceneCallback callback = this.callback.get();
			callback.setModelListener(runningLauncherScene);
		}
		// The host's onResume is posted through runOnUIThreadSafely rather than called directly
		// here. It is skipped when Gdx.cntx is null.
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnUIThreadSafely(new Runnable() {
				@Override
				public void run() {
					// The host is looked up again when the runnable actually runs, because it can
					// be gone by the time the UI thread gets to it.
					if (callback != null && callback.get() != null) {
						LauncherSceneCallback callback = LauncherApplicationListener.this.callback.get();
						callback.onResume();
					}
				}
			});
		}
		UIStage.getInstance().runWithScene(runningLauncherScene);
	}

	/**
	 * Adapter handed to MIScene; every override fetches the host through getCallback() on each
	 * call instead of keeping it, and some forward under other names on the host.
	 */
	private LauncherCallback sceneAdapter = new com.milarix.launcher.scene.BaseLauncherScene() {
		
		@Override
		public void setWorkspaceListener(WorkspaceListener listener) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.setWorkspace(listener);
		}
		
		@Override
		public void openFolderNameEditor(FolderInfo info, float editTopMargin) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.openFolderNameEditor(info, editTopMargin);
		}
		
		@Override
		public void release() {
			// On the scene side, release only clears the host's icon cache.
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.clearIconCache();
		}
		
		@Override
		public void resetOrientation() {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.resetOrientation();
		}
		
		@Override
		public void onWidgetAdded(LauncherAppWidgetInfo info,
				int pageIndex, Object... arg2) {
			// The extra varargs are dropped; only the info and page index reach the host.
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.onWidgetAdded(info, pageIndex);
		}
		
		@Override
		public void onWidgetRemoved(LauncherAppWidgetInfo info, Object... arg1) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.onWidgetRemoved(info, arg1);
		}
		
		@Override
		public void postIndexedEvent(int currentPage, int pageCount, Object... arg2) {
			// Forwarded as postEventWithSize with the current page and page count; the extra
			// arguments are dropped.
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.postEventWithSize(currentPage, pageCount);
		}
		
		@Override
		public void postEvent(int pageCount, Object... arg1) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.postEvent(pageCount, arg1);
		}
		
		@Override
		public void notifyEvent(int screen, Object... arg1) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.notifyEvent(screen, arg1);
		}
		
		@Override
		public void toggleOrientation() {
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.toggleOrientation();
		}
		
		@Override
		public Intent registerReceiver(BroadcastReceiver arg0, IntentFilter arg1) {
			// Returns whatever the host returns, or null when there is no host.
			LauncherSceneCallback callback = getCallback();
			if (callback != null) {
				return callback.registerReceiver(arg0, arg1);
			}
			return null;
		}
		
		@Override
		public void unregisterReceiver(BroadcastReceiver arg0) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.unregisterReceiver(arg0);
		};
		
		@Override
		public IconCache getIconCache() {
			LauncherSceneCallback callback = getCallback();
			return (callback != null) ? callback.getIconCache() : null;
		}
		
		@Override
		public LauncherModel getModel() {
			LauncherSceneCallback callback = getCallback();
			return (callback != null) ? callback.getModel() : null;
		}
		
		@Override
		public void addPendingWidget(PendingWidgetInfo info, long container,
				int screen, int[] cell, int[] spans, int[] sizeRatio)
		{
			// A pending widget becomes addAppWidget on the host, with the same placement arrays.
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.addAppWidget(info, container, screen, cell, spans, sizeRatio);
		}
		
		@Override
		public void addComponentItem(ComponentName name, long container, int screen, int[] cell, int[] position) {
			// Forwarded as addItemAtPosition on the host.
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.addItemAtPosition(name, container, screen, cell, position);
		}
		
		@Override
		public void addPluginWidget(PluginWidgetInfo info, long container, int screen,
				int[] cell, int[] spans, int[] sizeRatio) {
			// Forwarded as addWidget on the host.
			LauncherSceneCallback callback = getCallback();
			if (callback != null) 
				callback.addWidget(info, container, screen, cell, spans, sizeRatio);
		}
		
		@Override
		public void openWidgetPicker(Object... arg0) {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.openWidgetPicker(arg0);
		}
		
		@Override
		public IBinder getWindowToken() {
			LauncherSceneCallback callback = getCallback();
			return (callback != null) ? callback.getWindowToken() : null; 
		};
		
		@Override
		protected void showGameFolderDeleteDialog(GameFolderInfo folder,
				FolderEventListener listener) {
			LauncherSceneCallback callback = getCallback();
			// The delete dialog is shown only when the host extends GameFolderListener. Otherwise the
			// request is silently dropped.
			if (callback != null && callback instanceof GameFolderListener)
				((GameFolderListener) callback).showGameFolderDeleteDialog(folder, listener);
		}
		
		@Override
		public void showLoading() {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.showLoading();
		}
		
		@Override
		public void hideLoading() {
			LauncherSceneCallback callback = getCallback();
			if (callback != null)
				callback.hideLoading();
			
		}
	};

	@Override
	public BaseLauncherScene createLauncherScene() {
		// Each call builds a fresh MIScene around the same adapter instance.
		return new MIScene(sceneAdapter);
	}

}
