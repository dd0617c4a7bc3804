package com.milarix.launcher.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.resource.theme.LQThemeWallpaperReceiver;
import com.milarix.launcher.views.configcenter.theme.ThemePanel;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperPanel;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.workspace.LiveWorkspace;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;

/**
 * Applies themes, and keeps the config-center theme and wallpaper lists and the workspace in step
 * with downloads, deletions and app-stub events.
 */
class MIScene$24 extends DefaultListener {
	final MIScene scene;
	
	MIScene$24(MIScene scene) {
		this.scene = scene;
	}
	@Override
	public boolean onApplyTheme(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		String themeFilePath = theme.getFilePath();
		boolean success = false;
		// Only a path of exactly "default" switches to the system theme. A null path goes on to
		// loadTheme.
		if(themeFilePath != null && themeFilePath.equals("default")) {
			ThemeInfo defaultTheme = ResourceManager.getInstance().getSystemTheme();
			ResourceManager.getInstance().switchTheme(defaultTheme);
			success = true;
		} else {
			// Context stays null when e.j is null. The theme still loads, but no wallpaper
			// broadcast is sent.
			Context context = null;
			if (Gdx.j != null) {
				context = (Context) Gdx.j.getApplicationContext();
			}
			success = ResourceManager.getInstance().importTheme(themeFilePath, theme.getId());
			
			// The wallpaper broadcast is sent only after a successful load with a ready resource
			// manager, because the receiver does nothing when the manager is not ready.
			if(context != null && success && ResourceManager.getInstance().isReady()) {
				LQThemeWallpaperReceiver.notifyThemeWallpaperChanged(context);
			}
			
		}
		return success;
		
	}
	@Override
	public void onThemeUpdate(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {

	}
	
	@Override
	public void onWallpaperDownload(LiveWallpaperInfo wallpaper) {
		// List updates are skipped without notice when the config center or its panel does not
		// exist yet.
		if (scene.configCenter != null) {
			WallpaperPanel lqWallpaper = scene.configCenter.getWallpaperPanel();
			if(lqWallpaper != null) {
				lqWallpaper.getListView().addItem(wallpaper);
			}
		}
	}
	@Override
	public void onWallpaperDelete(LiveWallpaperInfo wallpaper) {
		if (scene.configCenter != null) {
			WallpaperPanel lqWallpaper = scene.configCenter.getWallpaperPanel();
			if(lqWallpaper != null) {
				lqWallpaper.getListView().removeItem(wallpaper);
			}
		}
	}
	@Override
	public void onThemeDownload(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		if (scene.configCenter != null) {
			ThemePanel lqThemes = scene.configCenter.getThemePanel();
			if(lqThemes != null) {
				lqThemes.getListView().addItem(theme);
			}
		}
	}
	@Override
	public void onThemeDelete(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		if (scene.configCenter != null) {
			ThemePanel lqThemes = scene.configCenter.getThemePanel();
			if(lqThemes != null) {
				lqThemes.getListView().removeItem(theme);
			}
		}
	}

	@Override
	public void onAppClick(final AppData app, final Intent intent) {
		if (Gdx.j != null) {
			// When e.j is null the event is dropped instead of being queued.
			Gdx.j.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					// The scene may have been disposed by the time this runs, so it is checked
					// inside the runnable.
					if (!scene.isDisposed()) {
						if (Gdx.j != null) {
							Context context = (Context) Gdx.j.getApplicationContext();
							if (context != null) {
								Log.d("LiveMainScene", "onAppStubAdd()");
								MIScene.access$3400(scene, context, app, intent);
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onFolderCreate(final AppStubFolder folder) {
		Context context = null;
		if(Gdx.j != null) {
			context = (Context) Gdx.j.getApplicationContext();
		}
		
		// Context may be null here and is passed on unchanged.
		LauncherSdk.getInstance(context).loadFolderIcon(folder, new ImageLoadListener() {
			@Override
			public void onLoaded(Bitmap b) {
				processDashFolderAdd(b, folder);
			}

			@Override
			public void onFailed() {
				Log.e("LiveMainScene", "onBind dash folder icon = null");
				// A failed icon load still adds the folder, just with a null icon.
				processDashFolderAdd(null, folder);
			}
		});
	}
	
	private void processDashFolderAdd(final Bitmap b, final AppStubFolder folder) {
		Log.i("AppStubFolderManager", "processDashFolderAdd b=" + b + " folder=" + folder 
				+ " showRed=" + folder.isShowRedDot());

		if(Gdx.j != null) {
			Gdx.j.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					if (!scene.isDisposed()) {
						DashFolderInfo dashFolderInfo = new DashFolderInfo(folder);
						dashFolderInfo.setIcon(b);

						if (scene.workspaceView != null && scene.workspaceView.getWorkspace() != null) {
							WorkspaceListener listener = scene.workspaceView.getWorkspace();
							// Only a LiveWorkspace takes a dash folder. With any other workspace
							// the folder is dropped.
							if (listener instanceof LiveWorkspace) {
								LiveWorkspace caWorkspace = (LiveWorkspace) listener;

								int[] cellPosition = caWorkspace.findEmptySpace();
								// When no free cell is found, the folder is neither added nor
								// reported.
								if (cellPosition != null) {
									Context context = null;
									if (Gdx.j != null) {
										context = (Context) Gdx.j.getApplicationContext();
									}
									caWorkspace.addDashFolder(context, dashFolderInfo, cellPosition);
									LiveSdkHelper.updateFolder(context, 
											dashFolderInfo.getFolder().getId(), 0);
								}
							}
						}

					}
				}
			});
		}

	}
}
