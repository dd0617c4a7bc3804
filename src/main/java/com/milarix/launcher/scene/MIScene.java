/*
 * Drives the launcher's main scene. It builds the home screen, a pull-down config center and a
 * half-height widget drawer on one scroll drag layer, and routes scroll, fling, key and touch
 * events to them according to the integer sceneState. Model callbacks arrive with lists of items,
 * widgets and plugins. Each callback builds its new list on the calling thread, stores it in a
 * shared base-class field, and posts the view update to the GL thread through postRunnable or
 * runOnGLThreadSafely. Blurred copies of the wallpaper are cached per orientation and shown behind
 * dialogs, and also behind the whole scene when blur is on for a static wallpaper. If loading is
 * still running when the welcome screen is dismissed, input stays disabled behind a loading
 * indicator until workspace binding, config center modules and drawer data have all reported in.
 */
package com.milarix.launcher.scene;

import android.app.WallpaperInfo;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.plugin.EmptyPluginHost;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcher.views.configcenter.theme.ThemePanel;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.dashfolder.DashFolderManager;
import com.milarix.launcher.views.dashfolder.DashItemObservers;
import com.milarix.launcher.views.draglayer.DragInterceptor;
import com.milarix.launcher.views.draglayer.ScrollDragLayer;
import com.milarix.launcher.views.gamefolder.AppLaunchUtils;
import com.milarix.launcher.views.gamefolder.FolderCallbackAdapter;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolder;
import com.milarix.launcher.views.gamefolder.GameFolderIconView;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcher.views.gamefolder.RecommendIconRegistry;
import com.milarix.launcher.views.halfdrawer.HalfWidgetDrawer2;
import com.milarix.launcher.views.halfdrawer.HalfWidgetDrawerCallback;
import com.milarix.launcher.views.homescreen.HomeScreenFolderBase;
import com.milarix.launcher.views.homescreen.MiHomeScreen;
import com.milarix.launcher.views.relatedapp.RelatedAppCallback;
import com.milarix.launcher.views.relatedapp.RelatedAppInfo;
import com.milarix.launcher.views.relatedapp.RelatedAppManager;
import com.milarix.launcher.views.workspace.LiveWorkspace;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcher.config.WelcomeConfig;
import com.milarix.launcher.resource.theme.LQThemeWallpaperReceiver;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.desktopsetting.SettingsNotifier;
import com.milarix.launcherframework.font.ShadowFont;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.notification.HomeNotifier;
import com.milarix.launcherframework.scene.LauncherCallback;
import com.milarix.launcherframework.scene.LauncherWallpaperScene;
import com.milarix.launcherframework.smartmoving.SmartMoveInfo;
import com.milarix.launcherframework.smartmoving.SmartMoveNotifier;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.utils.WidgetUtils;
import com.milarix.launcherframework.views.dashbox.DashIconNotifier;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.drawer.DrawerLayoutView;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.homescreen.HomeScreen;
import com.milarix.launcherframework.views.homescreen.HomeScreenHost;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.views.welcome.LoadingSpinnerView;
import com.milarix.launcherframework.views.welcome.WelcomeView;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.views.window.WindowViewHelper;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.launcherframework.weathertheme.WeatherLayer2;
import com.milarix.launcherframework.weathertheme.WeatherNotifier;
import com.milarix.plugin.weather.view.WeatherWidgetView;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.filter.UIBlurColorFilter;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scene is its own DragScrollListener, although it is only attached to the drag layer in
 * onWorkspaceReady. It is also a UINotificationListener, registered for weather updates, which
 * arrive in onReceive.
 */
public class MIScene extends LauncherWallpaperScene implements ScrollDragLayer.DragScrollListener, UINotificationListener {


	/**
	 * Stage coordinates of the last touch down that landed on a widget. Drag and release offsets
	 * are measured from here, with y flipped.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Result of the last pressWidgetAt call. onLongPress uses it to decide whether widget frames
	 * are cleared.
	 */
	private boolean touchOnItem;

	// 2: launcher, 3: config center, 5: half widget drawer
	private int	sceneState 		= 2;
	/**
	 * Package-private so the SDK observer can reach the wallpaper and theme tabs through
	 * scene.configCenter.
	 */
	ConfigCenterView 	configCenter;
	/**
	 * Added to the base drag layer at z 2, above the config center at z 1, and hidden until a pull
	 * or openPanel shows it.
	 */
	private HalfWidgetDrawer2 	halfDrawer;
	private HalfWidgetDrawerCallback halfDrawerCallback;
	/**
	 * Typed reference to the home screen. It is assigned in createHomeScreen, which runs during
	 * the base constructor, before this class's constructor body.
	 */
	private MiHomeScreen			homeScreen2;
	/**
	 * Typed reference to the drag layer, assigned in createDragLayer during the base constructor.
	 * It provides the scroll-range and interceptor calls that the base type lacks.
	 */
	private ScrollDragLayer			dragLayer2;
	private ConfigCenterCallback	configCenterCallback;
	/**
	 * Registered once, the first time onWorkspaceReady's posted runnable runs. dispose unregisters
	 * it and sets it back to null.
	 */
	private GameFolderReceiver gameFolderReceiver;

	//网络天气主题层
	private WeatherLayer2 weatherTheme = null;

	/**
	 * True from a touch down on a widget until touch up or cancel. dragLayerListener reports this
	 * flag to the drag layer as its intercept state.
	 */
	private boolean dragging = false;

	/**
	 * Set inside onShortcutsLoaded's posted runnable when any installed component matches the
	 * call-log icon config. It is reset at the end of the same run, as long as homeScreen2 exists.
	 */
	private boolean hasCalllogApp;

	/**
	 * Startup gates: [0] off-page workspace items bound, [1] config center modules loaded, [2] half
	 * drawer data changed. They are never cleared, so checkAllLoaded does its work once every flag
	 * is set.
	 */
	private boolean[] loadedFlags = new boolean[3];

	/**
	 * Holds the same -5999 id that getFolderInfo and getSpecialFolderItems are queried with. A
	 * game folder created through nextGameFolderId is therefore the one those lookups find.
	 */
	private long gameFolderId = -5999L;

	/**
	 * Installed as the drag layer's listener in onWorkspaceReady rather than in the constructor.
	 * Scroll and fling events reach the scene only after the workspace is ready.
	 */
	private ScrollDragLayer.DragScrollListener dragLayerCallback = this;

	/**
	 * Receives live SDK events. It is registered in the constructor and unregistered in dispose.
	 * The theme and wallpaper handlers act on the caller's thread, while app clicks and folder
	 * icons are handed to the GL thread before touching views.
	 */
	private DefaultListener nqSdkObserver = new DefaultListener() {
		// Captures the outer scene so the nested Runnables and listeners can check isDisposed and
		// reach its fields.
		final MIScene scene = MIScene.this;

		@Override
		public boolean onApplyTheme(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
			String themeFilePath = theme.getFilePath();
			boolean success = false;
			// The literal path "default" means the built-in theme: the system theme is switched in
			// and the call always reports success.
			if(themeFilePath != null && themeFilePath.equals("default")) {
				com.milarix.engine.framework.resources.theme.ThemeInfo defaultTheme = ResourceManager.getInstance().getSystemTheme();
				ResourceManager.getInstance().switchTheme(defaultTheme);
				success = true;
			} else {
				// Context stays null when Gdx.cntx is null. The theme still loads, but no wallpaper
				// broadcast is sent.
				Context context = null;
				if (Gdx.cntx != null) {
					context = (Context) Gdx.cntx.getApplicationContext();
				}
				// Any other path is imported under the theme's id, and the result of the import
				// decides the return value.
				success = ResourceManager.getInstance().importTheme(themeFilePath, theme.getId());
			
				// The wallpaper broadcast is sent only after a successful load with a theme wallpaper
				// change pending, because the receiver does nothing when none is pending.
				if(context != null && success && ResourceManager.getInstance().isWallpaperChangePending()) {
					LQThemeWallpaperReceiver.notifyThemeWallpaperChanged(context);
				}
			
			}
			return success;
		
		}
		@Override
		public void onThemeUpdate(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {

		}
	
		@Override
		public void onWallpaperDownload(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaper) {
			// Downloaded wallpapers are added to the wallpaper tab's panel. Nothing happens when
			// the config center or its wallpaper tab is absent.
			if (scene.configCenter != null) {
				com.milarix.launcher.views.configcenter.wallpaper.WallpaperController lqWallpaper = scene.configCenter.getWallpaperTab();
				if(lqWallpaper != null) {
					lqWallpaper.getWallpaperPanel().addDownloadedWallpaper(wallpaper);
				}
			}
		}
		@Override
		public void onWallpaperDelete(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaper) {
			// Mirrors onWallpaperDownload, removing the wallpaper from the same panel.
			if (scene.configCenter != null) {
				com.milarix.launcher.views.configcenter.wallpaper.WallpaperController lqWallpaper = scene.configCenter.getWallpaperTab();
				if(lqWallpaper != null) {
					lqWallpaper.getWallpaperPanel().removeDownloadedWallpaper(wallpaper);
				}
			}
		}
		@Override
		public void onThemeDownload(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
			if (scene.configCenter != null) {
				ThemePanel lqThemes = scene.configCenter.getThemeTab();
				if(lqThemes != null) {
					// only a theme of the server's list is downloaded
					lqThemes.getThemeAdapter().installOnlineTheme((com.melrelix.livesdk.modules.theme.OnlineTheme) theme);
				}
			}
		}
		@Override
		public void onThemeDelete(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
			// Removes the theme from the theme tab's adapter. Nothing happens when the tab is
			// missing.
			if (scene.configCenter != null) {
				ThemePanel lqThemes = scene.configCenter.getThemeTab();
				if(lqThemes != null) {
					lqThemes.getThemeAdapter().removeOnlineTheme(theme);
				}
			}
		}

		@Override
		public void onAppClick(final AppData app, final Intent intent) {
			if (Gdx.cntx != null) {
				// When Gdx.cntx is null the event is dropped instead of being queued.
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					@Override
					public void run() {
						if (!scene.isDisposed()) {
							if (Gdx.cntx != null) {
								Context context = (Context) Gdx.cntx.getApplicationContext();
								if (context != null) {
									Log.d("LiveMainScene", "onAppStubAdd()");
									scene.loadDashIcon(context, app, intent);
								}
							}
						}
					}
				});
			}
		}
	
		@Override
		public void onFolderCreate(final com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder folder) {
			Context context = null;
			if(Gdx.cntx != null) {
				context = (Context) Gdx.cntx.getApplicationContext();
			}
		
			com.melrelix.livesdk.LauncherSdk.getInstance(context).loadFolderIcon(folder, new ImageLoadListener() {
				@Override
				public void onLoaded(Bitmap b) {
					// Passes the loaded bitmap to processDashFolderAdd, which defers the actual
					// workspace change to the GL thread.
					processDashFolderAdd(b, folder);
				}

				@Override
				public void onFailed() {
					Log.e("LiveMainScene", "onBind dash folder icon = null");
					processDashFolderAdd(null, folder);
				}
			});
		}
	
		// Builds a DashFolderInfo on the GL thread and places it in the first empty space of a
		// LiveWorkspace. If Gdx.cntx is null, the workspace is of another type, or findEmptySpace
		// returns null, the folder is dropped and nothing is reported to the SDK.
		private void processDashFolderAdd(final Bitmap b, final com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder folder) {
			Log.i("AppStubFolderManager", "processDashFolderAdd b=" + b + " folder=" + folder 
					+ " showRed=" + folder.isShowRedDot());

			if(Gdx.cntx != null) {
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					@Override
					public void run() {
						// Disposal is checked on the GL thread itself, because the icon load
						// finishes some time after the request was made.
						if (!scene.isDisposed()) {
							DashFolderInfo dashFolderInfo = new DashFolderInfo(folder);
							dashFolderInfo.setIconBitmap(b);

							if (scene.workspaceView != null && scene.workspaceView.getWorkspace() != null) {
								WorkspaceListener listener = scene.workspaceView.getWorkspace();
								if (listener instanceof LiveWorkspace) {
									LiveWorkspace caWorkspace = (LiveWorkspace) listener;

									// findEmptySpace returns null when no cell is free, and that
									// case skips both the add and the SDK update.
									int[] cellPosition = caWorkspace.findEmptySpace();
									if (cellPosition != null) {
										Context context = null;
										if (Gdx.cntx != null) {
											context = (Context) Gdx.cntx.getApplicationContext();
										}
										caWorkspace.addDashFolder(context, dashFolderInfo, cellPosition);
										// Reports status 0 for the new folder's id, after the
										// folder has been placed on the workspace.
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
	};

	/**
	 * The content node comes from createWelcomeView, which returns null in this class.
	 */
	@Override
	protected UINode createContentNode() {
		return createWelcomeView();
	}

	protected boolean isCustomBackgroundEnabled() {
		return false;
	}

	protected boolean isCustomOverlayEnabled() {
		return false;
	}

	/**
	 * Relies on the base constructor having already called createDragLayer and createHomeScreen,
	 * which set dragLayer2 and homeScreen2. Each callback is created before the view it is passed
	 * to.
	 */
	public MIScene(LauncherCallback sceneCallback) {
		super(sceneCallback);
		// The interceptor lets the drag layer stand back while a widget is being dragged, through
		// the dragging flag.
		dragLayer2.setInterceptor(dragLayerListener);
		halfDrawerCallback = createHalfDrawerCallback();
		// The home screen gets the drawer callback before the drawer itself exists. The callback
		// reads halfDrawer only when it is called, by which point the field is set.
		homeScreen2.setHalfWidgetDrawer(halfDrawerCallback);
		halfDrawer = createHalfDrawer();
		attachHalfDrawer();
		configCenterCallback = createConfigCenterCallback();
		// Needs configCenterCallback to exist already, because ConfigCenterView receives it in its
		// constructor.
		configCenter = createConfigCenter();


		// Hides the config center, builds its children and adds it to the base drag layer at z 1.
		attachConfigCenter();

		// These three registrations are paired with the unregister calls in dispose.
		registerWeatherTheme();
		registerScreenOffReceiver();
		registerNqListener(nqSdkObserver);
		// Starts false. applyBlurredWallpaper and onResume overwrite it with the stored blur
		// setting, and onResume reacts only when the stored value differs from this one.
		blurWallpaperEnabled = false;
	}

	/**
	 * Read by the widget behavior and the plugin host: both report themselves active whenever this
	 * is not 2.
	 */
	public int getSceneState(){
		return sceneState;
	}

	private void registerWeatherTheme() {
		// The scene is both the target and the listener, so weather notifications arrive in
		// onReceive.
		WeatherNotifier.addWeatherObserver(this, this);
	}

	private void unregisterWeatherTheme() {
		WeatherNotifier.removeWeatherObserver(this);
	}

	/**
	 * The observer is cast to SdkListener for registration. When Gdx.cntx is null nothing is
	 * registered and only an error is logged.
	 */
	private void registerNqListener(DefaultListener observer) {
		if(Gdx.cntx != null) {
			Context cntx = (Context)Gdx.cntx.getApplicationContext();
			if(cntx != null) {
				LiveSdkHelper.registerListener(cntx, observer);
			}
		} else {
			Log.e("LiveMainScene" ,"Warning!! Gdx.cntx is null when onCreateBackground registerOnUpdateListener");
			return;
		}
	}

	private void unregisterNqListener(DefaultListener observer) {
		if(Gdx.cntx != null) {
			Context cntx = (Context)Gdx.cntx.getApplicationContext();
			if(cntx != null) {
				LiveSdkHelper.unregisterListener(cntx, observer);
			}
		} else {
			Log.e("LiveMainScene", "Warning!! Gdx.cntx is null when onCreateBackground unregisterOnUpdateListener");
			return;
		}
	}

	/**
	 * Reacts only to ACTION_SCREEN_OFF. It hops to the GL thread and there closes panels and
	 * folders through onScreenOff, unless the scene has been disposed by then.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action) && Gdx.cntx != null) {
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					@Override
					public void run() {
						if (isDisposed() == false) {
							onScreenOff();
						}
					}
				});
			}
		}
	};

	/**
	 * Registration goes through the launcher callback. When callback is null nothing is
	 * registered, and unregisterScreenOffReceiver then skips the unregister as well.
	 */
	private void registerScreenOffReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if (screenOffReceiver != null && callback != null) {
			callback.registerReceiver(screenOffReceiver, filter);
		}
	}

	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null && callback != null) {
			callback.unregisterReceiver(screenOffReceiver);
		}
	}

	/**
	 * Run after a wallpaper change. It rebuilds the blurred node for the current orientation and
	 * then disposes the cached node of the other orientation, so onSceneReady reloads that one the
	 * next time it sees an empty slot.
	 */
	private void captureWallpaperBlur() {
		final int orientation = ScreenOrientation.getScreenOrientation();
		// ORIENTATION_PORTRAIT rebuilds wallpaperNode and drops secondaryNode.
		// ORIENTATION_LANDSCAPE does the reverse. Any other orientation leaves both caches alone.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadWallpaper(new WallpaperLoadCallback() {
				@Override
				public void onWallpaperLoaded(Pixmap wallpaperPixmap) {
					if (null != wallpaperPixmap) {
						applyBlurredWallpaper(orientation,wallpaperPixmap);
						// Disposes the landscape cache only after the portrait node has been
						// rebuilt from a real pixmap.
						if (secondaryNode != null) {
							secondaryNode.removeFromParent();
							secondaryNode.dispose();
							secondaryNode = null;
						}
					} else {
						// A failed load still rebuilds the portrait node, with no texture, but
						// keeps the landscape cache.
						applyBlurredWallpaper(orientation,wallpaperPixmap);
					}
				}
			});
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadWallpaper(new WallpaperLoadCallback() {
				@Override
				public void onWallpaperLoaded(Pixmap wallpaperPixmap) {
					if (null != wallpaperPixmap) {
						applyBlurredWallpaper(orientation,wallpaperPixmap);
						// Disposes the portrait cache after the landscape node has been rebuilt
						// from a real pixmap.
						if (wallpaperNode != null) {
							wallpaperNode.removeFromParent();
							wallpaperNode.dispose();
							wallpaperNode = null;
						}
					} else {
						// With no pixmap, the landscape slot is filled with an empty node only if
						// it is vacant. An existing blurred node is kept.
						if (secondaryNode == null) {
							applyBlurredWallpaper(orientation,wallpaperPixmap);
						}
					}
				}
			});
		}
	}

	/**
	 * Each orientation caches its own blurred node: portrait in wallpaperNode, landscape in
	 * secondaryNode. A load starts only when that slot is empty.
	 */
	@Override
	public void onSceneReady() {
		final int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (wallpaperNode == null) {
				loadWallpaper(new WallpaperLoadCallback() {
					@Override
					public void onWallpaperLoaded(Pixmap wallpaperPixmap) {
						if (null != wallpaperPixmap) {
							applyBlurredWallpaper(orientation,wallpaperPixmap);
						} else {
							// Checked again when the load finishes: with a null pixmap, a slot
							// filled in the meantime is kept, and only a still-empty slot gets a
							// node with no texture.
							if (wallpaperNode == null) {
								applyBlurredWallpaper(orientation,wallpaperPixmap);
							}
						}
					}
				});
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (secondaryNode == null) {
				loadWallpaper(new WallpaperLoadCallback() {
					@Override
					public void onWallpaperLoaded(Pixmap wallpaperPixmap) {
						if (null != wallpaperPixmap) {
							applyBlurredWallpaper(orientation,wallpaperPixmap);
						} else {
							if (secondaryNode == null) {
								applyBlurredWallpaper(orientation,wallpaperPixmap);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Blurs the pixmap, wraps it in a texture and installs it in the orientation's slot and in
	 * placeholderNode. It then attaches or detaches the placeholder according to the blur setting.
	 * It holds the base lock, which onDialogShown also takes, so building a node and moving a node
	 * never interleave.
	 */
	private void applyBlurredWallpaper(int orientation, Pixmap blurPixmap) {
		lock = getLock();
		synchronized (lock) {
			Texture texture = null;
			if (null != blurPixmap) {
				// The filter, built with 16, changes the pixmap in place before the texture data
				// is created from it.
				new UIBlurColorFilter(16).apply(blurPixmap);
				// In the libGDX constructor, a null format keeps the pixmap's own format, false
				// disables mipmaps and true lets the data dispose the pixmap.
				final PixmapTextureData textureData = new PixmapTextureData(blurPixmap, null, false, true);
				texture = new UITexture(textureData) {
					// Disposal only acts when a GL handle exists. A managed texture's pixmap is
					// taken back and disposed first, then the GL texture is released.
					@Override
					public void dispose() {
						if (glHandle != 0) {
							if (getTextureData().isManaged()) {
								getTextureData().consumePixmap().dispose();
							}
							super.dispose();
						}
					}
				};
			}

			// A null blurPixmap leaves texture null, so the slot is created or replaced with a
			// node that has no texture.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (wallpaperNode == null) {
					wallpaperNode = createWallpaperNode(texture);
				} else {
					wallpaperNode = replaceWallpaperNode(wallpaperNode, texture);
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (secondaryNode == null) {
					secondaryNode = createWallpaperNode(texture);
				} else {
					secondaryNode = replaceWallpaperNode(secondaryNode, texture);
				}
			}

			// placeholderNode always follows the most recent blur, whatever the orientation, and
			// it is the node added under the whole scene.
			if (placeholderNode == null) {
				placeholderNode = createWallpaperNode(texture);
			} else {
				placeholderNode = replaceWallpaperNode(placeholderNode, texture);
			}

			// check UI context
			if (Gdx.cntx != null) {
				Context ctx = (Context)Gdx.cntx.getApplicationContext();

				WallpaperInfo wallpaperInfo = WallpaperController.getInstance().getWallpaperInfo();
				// blurWallpaperEnabled keeps the blur wallpaper setting. onResume compares
				// against it to detect a change.
				blurWallpaperEnabled = com.milarix.launcherframework.config.LauncherConfig.isBlurWallpaperSettings(ctx);

				// The placeholder is shown only when blur is on and WallpaperController reports no
				// wallpaper info. It goes in at z -20, just below the dialog overlay at -19.
				if (blurWallpaperEnabled && wallpaperInfo == null) {
					// The hasParent check keeps a repeated call from adding the same node twice.
					if (rootView != null && placeholderNode.hasParent() == false) {
						rootView.addChild(placeholderNode, -20);
					}
				} else {
					if (placeholderNode != null) {
						placeholderNode.removeFromParent();
					}
				}
			}
		}
	}

	/**
	 * Only portrait and landscape have their own overlay. Any other value falls back to the base
	 * class.
	 */
	@Override
	public UINode getOverlayNode() {
		final int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return wallpaperNode;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return secondaryNode;
		}
		return super.getOverlayNode();
	}

	@Override
	public void onDialogShown(UINode parent) {
		// Takes the same lock as applyBlurredWallpaper, so a node is never re-parented while it is
		// being replaced.
		lock = getLock();
		synchronized (lock) {
			final int orientation = ScreenOrientation.getScreenOrientation();
			// Moves the current orientation's blurred node under the dialog's parent at z -19,
			// aligned at wallpaperOffsetY. When no node exists yet, a black view at 0.8 alpha of
			// the scene's size is created and cached in its place.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (wallpaperNode != null) {
					UINode parentNode = wallpaperNode.getParentNode();
					if (parentNode != null) {
						// Actions on the node's old parent are stopped before the node is
						// detached, then the node is re-parented.
						parentNode.stopAllActions();
					}

					wallpaperNode.removeFromParent();
					wallpaperNode.setPosition(0, wallpaperOffsetY);
					// Clipping is reset because the node arrives from another parent, and that
					// parent may have clipped it.
					wallpaperNode.setClippingRect(-1, -1, -1, -1);
					parent.addChild(wallpaperNode, -19);
				} else {
					wallpaperNode = new UIColorView(new Color(0.0f, 0.0f, 0.0f, 0.8f));
					wallpaperNode.ignoreAnchorPointForPosition(true);
					wallpaperNode.setSize(getWidth(), getHeight());
					wallpaperNode.setPosition(0, wallpaperOffsetY);
					wallpaperNode.setClippingToBounds(true);
					parent.addChild(wallpaperNode, -19);
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (secondaryNode != null) {
					UINode parentNode = secondaryNode.getParentNode();
					if (parentNode != null) {
						parentNode.stopAllActions();
					}

					secondaryNode.removeFromParent();
					secondaryNode.setPosition(0, wallpaperOffsetY);
					secondaryNode.setClippingRect(-1, -1, -1, -1);
					parent.addChild(secondaryNode, -19);
				} else {
					secondaryNode = new UIColorView(new Color(0.0f, 0.0f, 0.0f, 0.8f));
					secondaryNode.ignoreAnchorPointForPosition(true);
					secondaryNode.setSize(getWidth(), getHeight());
					secondaryNode.setPosition(0, wallpaperOffsetY);
					secondaryNode.setClippingToBounds(true);
					parent.addChild(secondaryNode, -19);
				}
			}
		}
	}

	@Override
	public void onDialogHidden() {
		// Both cached nodes are only detached, not disposed, so the next dialog can reuse them.
		if (wallpaperNode != null && wallpaperNode.hasParent()) {
			wallpaperNode.removeFromParent();
		}
		if (secondaryNode != null && secondaryNode.hasParent()) {
			secondaryNode.removeFromParent();
		}
	}

	@Override
	public void onResume() {
		// The base resume runs first, then the weather clock, then the blur placeholder, and
		// finally the related-app callback.
		super.onResume();

		if (WeatherWidgetView.getInstance() != null) {
			// When a weather widget instance exists, its clock view is resumed with the launcher.
			WeatherWidgetView.getInstance().currentView.getClockView().onResume();
		}

		if(Gdx.cntx != null) {
			Context context = (Context)Gdx.cntx.getApplicationContext();
			WallpaperInfo wallpaperInfo = WallpaperController.getInstance().getWallpaperInfo();
			if (context != null) {
				boolean blured = com.milarix.launcherframework.config.LauncherConfig.isBlurWallpaperSettings(context);
				// The placeholder is only touched when the stored blur setting differs from
				// blurWallpaperEnabled. Turning blur on adds it for a static wallpaper, and
				// turning it off removes it.
				if(blurWallpaperEnabled != blured && Gdx.cntx != null) {
					blurWallpaperEnabled = com.milarix.launcherframework.config.LauncherConfig.isBlurWallpaperSettings(context);

					if (blurWallpaperEnabled) {
						if (rootView != null && wallpaperInfo == null && placeholderNode.hasParent() == false) {
							rootView.addChild(placeholderNode, -20);
						}
					} else {
						if (placeholderNode != null) {
							placeholderNode.removeFromParent();
						}
					}
				}
			}
			
			// Once WallpaperController reports wallpaper info, the placeholder is detached
			// regardless of the blur setting.
			if (wallpaperInfo != null) {
				if (placeholderNode != null && placeholderNode.hasParent()) {
					placeholderNode.removeFromParent();
				}
			}
		}

		RelatedAppManager relatedMgr = RelatedAppManager.getInstance();
		// The related-app callback is added only when the related app is not visible and its info
		// names a package and carries appInfo.
		if(relatedMgr != null && !relatedMgr.isRelatedAppVisible()) {
			final RelatedAppInfo info = relatedMgr.getInfo();
			if(info != null && !StringUtil.isEmpty(info.packageName)) {
				if(info.appInfo != null) {
					relatedMgr.addCallback(relatedAppListener);
				}
			}
		}
	}

	@Override
	protected void loadWallpaper(WallpaperLoadCallback callback) {
		super.loadWallpaper(callback);
	}

	@Override
	public void resize(int width, int height) {
		// Open panels and folders are closed before the base resize. onSceneReady then loads the
		// blurred wallpaper for the new orientation if that slot is still empty.
		resetSceneState();

		super.resize(width, height);

		onSceneReady();
	}

	private RelatedAppCallback relatedAppListener = new RelatedAppCallback() {

	};

	@Override
	public CustomTrueTypeFont createFontManager() {
		return new ShadowFont();
	}


	@Override
	public UIDragLayer createDragLayer() {
		// Keeps a typed reference for the scroll-range and interceptor calls made later. The
		// constructor depends on this having run.
		dragLayer2 = new ScrollDragLayer();
		return dragLayer2;
	}

	@Override
	public HomeScreen createHomeScreen() {
		// Built from the base class's homeScreen, folderView, widgetView and pluginHost fields,
		// which must already be set when the base class asks for the home screen.
		homeScreen2 = new MiHomeScreen(homeScreen, folderView, widgetView, pluginHost);
		return homeScreen2;
	}

	@Override
	protected void attachWorkspace() {
		super.attachWorkspace();
	}

	@Override
	public DrawerLayoutView createDrawer() {
		return null;
	}
	
	protected LoadingSpinnerView createWelcomeView()
	{
		return null;
	}

	@Override
	public WelcomeView createWelcomeScreen() {
		// A WelcomeView is returned only when a context exists and WelcomeConfig asks for the
		// welcome. Otherwise the result is null.
		Context ctx = null;
		if(Gdx.cntx != null) {
			ctx = (Context)Gdx.cntx.getApplicationContext();
		}
		if(ctx != null && WelcomeConfig.isWelcomeNeeded(ctx)) {
			return new WelcomeView();
		} else {
			return null;
		}
	}

	@Override
	public void bindDesktopItems(AndroidApplication app, ArrayList<ItemInfo> itemInfos) {
		ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
		ArrayList<ItemInfo> hotseatItems = new ArrayList<ItemInfo>();
		final ArrayList<ItemInfo> currentPageWorkspaceItems = new ArrayList<ItemInfo>();
		ArrayList<UserFolderInfo> exceptionItems = new ArrayList<UserFolderInfo>();

		//过滤应用
		boolean isNeedHideApp = LauncherConfig.isNeedHideApp(app);
		int currentPage = WorkspacePreferences.getDefaultScreen(app);
		if (null != workspaceView && workspaceView.getWorkspace() != null) {
			// The live workspace's current page overrides the stored default screen.
			currentPage = workspaceView.getWorkspace().getCurrentPage();
		}
		// Items already bound by an earlier call are dropped, and all items remaining after this
		// step are recorded in boundShortcuts, so a repeated call binds only new entries.
		itemInfos.removeAll(boundShortcuts);
		int newSize = itemInfos.size();
		// The grid size defaults to 4 by 4 when no workspace exists yet. It only matters for the
		// position ranking below.
		int countX = 4;
		int countY = 4;
		if (null != workspaceView && workspaceView.getWorkspace() != null) {
			countX = workspaceView.getWorkspace().getCountX();
			countY = workspaceView.getWorkspace().getCountY();
		}
		ItemInfo iteminfo = null;
		// lastPosition starts at 0 and the comparison is strict, so an off-page item whose
		// position is 0 is never chosen.
		int lastPosition = 0;
		for(int i = 0; i < newSize; i++){
			ItemInfo itemInfo = itemInfos.get(i);

			if (isNeedHideApp) {
				if (itemInfo instanceof AppShortcutInfo) {
					AppShortcutInfo appShortcutInfo = (AppShortcutInfo) itemInfo;
					if (appShortcutInfo.intent.getComponent() != null) {
						//获得app的包名
						String packageName = appShortcutInfo.intent.getComponent().getPackageName();
						String className = appShortcutInfo.intent.getComponent().getClassName();
						boolean needhide = LauncherUtils.isHiddenApp(app, packageName, className);
						if (needhide) {
							Log.i("LauncherScene", "LauncherScene.onBindItems.needHideApplication()==>" + packageName + "/" + className);
							continue;
						}
					}
				} else if (itemInfo instanceof ShortcutItemInfo) {
					ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) itemInfo;
					if (shortcutItemInfo.intent.getComponent() != null) {
						//获得app的包名
						String packageName = shortcutItemInfo.intent.getComponent().getPackageName();
						String className = shortcutItemInfo.intent.getComponent().getClassName();
						boolean needhide = LauncherUtils.isHiddenApp(app, packageName, className);
						if (needhide) {
							Log.i("LauncherScene", "LauncherScene.onBindItems.needHideShortcut()==>" + packageName + "/" + className);
							continue;
						}
					}
				}
			}

			if(itemInfo.container == -100L){
				//总体思路：分离出非当前页的菜单项，在界面创建完成后执行绘制
				if (itemInfo.screen == currentPage) {
					currentPageWorkspaceItems.add(itemInfo);
				} else {
					// Ranks off-page items by screen, then by inverted row, then by column. On a 4
					// by 4 grid, screen 2 cell (1,3) gives 2*16+0*4+1 = 33, and screen 2 cell
					// (0,0) gives 32+12+0 = 44, so the second one ranks later.
					int position = itemInfo.screen * (countX * countY) + (countY - 1 - itemInfo.cellY) * countX + itemInfo.cellX;
					if (position > lastPosition) {
						iteminfo = itemInfo;
						lastPosition = position;
					}
					workspaceItems.add(itemInfo);
				}
			}else if(itemInfo.container == -101L){
				hotseatItems.add(itemInfo);
			}
			else if(itemInfo.container == -200L && itemInfo instanceof UserFolderInfo) {
				// Folders stored under container -200 are changed to -100 and collected, so the
				// home screen can remove them as exception folders.
				itemInfo.container = -100L;
				exceptionItems.add((UserFolderInfo) itemInfo);
			}
		}

		// The highest-ranked off-page item is moved into the first, immediate binding with the
		// current page.
		if (null != iteminfo) {
			workspaceItems.remove(iteminfo);
			currentPageWorkspaceItems.add(iteminfo);
		}

		//保存为已绑定过的快捷方式
		boundShortcuts.addAll(itemInfos);
		// The hotseat, the current page and the exception folders are handled in one posted
		// runnable, before the timer binds the rest.
		app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(!isDisposed()){
					workspaceView.updateHotseatApps(hotseatItems);
					workspaceView.bindWorkspaceApps(currentPageWorkspaceItems);
					homeScreen2.removeExceptionFolders(exceptionItems);
				}
			}
		});
	// Off-page items are bound one by one after a 0.02 s delay. The workspace is relaid out once,
	// after the last item, or straight away when there are none. Either way loadedFlags[0] is set.
	scheduleOnce(new UITimerTask() {
		@Override
		public void run(Object target, float elapsed) {
			int length = workspaceItems.size();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					ItemInfo itemInfo = workspaceItems.get(i);
					boolean isLast = (i == length - 1);

					workspaceView.bindWorkspaceApp(itemInfo);

					if (isLast) {
						workspaceView.relayoutWorkspace();

						loadedFlags[0] = true;
						checkAllLoaded();
					}
				}
			} else {
				workspaceView.relayoutWorkspace();

				loadedFlags[0] = true;
				checkAllLoaded();
			}
		}
	}, 0.02F);
	}

	@Override
	public void onShortcutsLoaded(AndroidApplication app, final ArrayList<AppShortcutInfo> apps) {
		if(isDisposed()) {
			return;
		}
		Log.i("LauncherScene", "onBindAllApplications -- apps = " + apps);
		final ArrayList<ItemInfo> specialItems = new ArrayList<ItemInfo>(0);
		// -5999 is the game folder's id. The model's special items are fetched only when that
		// folder exists.
		Object obj = getFolderInfo(-5999L);
		final UserFolderInfo gameFolderInfo = (UserFolderInfo) obj;
		if(callback != null && Gdx.cntx != null){
			if(gameFolderInfo != null){
				LauncherModel model = callback.getModel();
				if(model != null){
					specialItems.addAll(model.getSpecialFolderItems(-5999L));
				}
			}
			app.postRunnable(new Runnable() {
				@Override
				public void run() {

					ResourceManager resourceManager = ResourceManager.getInstance();
					// Marks hasCalllogApp when any configured call-log entry contains an app's
					// component string. When the component is null, the intent string is used
					// instead.
					String[] calllogArray = resourceManager.getStringArray(app, R.array.lf_theme_calllog_icon_config);
					for (AppShortcutInfo applicationInfo : apps) {
						ShortcutItemInfo shortcutInfo = applicationInfo.makeShortcut();
						String name = LauncherUtils.intentToString(shortcutInfo.intent);
						ComponentName cn = shortcutInfo.getComponent();
						if(cn != null){
							name = cn.toString();
						}
						for (int i = 0; i < calllogArray.length; i++) {
							if(calllogArray[i].contains(name)){
								hasCalllogApp = true;
							}
						}
					}

					// extractToolApps removes the system apps from apps in place. The game-folder
					// pass below therefore only sees the non-system apps.
					ArrayList<AppShortcutInfo> toolApps = null;
					if(!hasCalllogApp){
						toolApps = extractToolApps(apps);
					}

					ArrayList<ItemInfo> allAppsList =new ArrayList<ItemInfo>() ;
					for (AppShortcutInfo info : apps) {
						String packageName = info.getComponentName().getPackageName();
						boolean isGameFolderItem = false;
						// Each app is matched by package against the special items, through the
						// intent's package or its component. A matched item is removed from
						// specialItems, so no item is used twice, and is added to the game folder.
						if(specialItems != null && specialItems.size() > 0){
							for (ItemInfo specialFolderItem : specialItems) {
								if(specialFolderItem instanceof ShortcutItemInfo){
									Intent intent = ((ShortcutItemInfo)specialFolderItem).intent;
									if(intent != null && ((intent.getPackage() != null && intent.getPackage().equals(packageName))
											|| intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName))){
										isGameFolderItem = true;
										specialItems.remove(specialFolderItem);
										gameFolderInfo.addItem(specialFolderItem, true, false);
										break;
									}
								}else if(specialFolderItem instanceof AppShortcutInfo){
									Intent intent = ((AppShortcutInfo)specialFolderItem).intent;
									if(intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName)){
										isGameFolderItem = true;
										specialItems.remove(specialFolderItem);
										gameFolderInfo.addItem(((AppShortcutInfo)specialFolderItem).makeShortcut(), true, false);
										break;
									}
								}
							}
						}
						if(!isGameFolderItem){
							allAppsList.add(info);
						}
					}
					if(homeScreen2 != null) {
						if(!hasCalllogApp){
							homeScreen2.addToolApps(toolApps);
						}
						// Reset after each batch, so the next call starts with no call-log app
						// found.
						hasCalllogApp = false;
						homeScreen2.addApplications(allAppsList);
					}
					// Apps routed to the game folder are left out of appInfos here.
					appInfos.addAll(allAppsList);

				}
			});
		}
	}

	@Override
	public void onWidgetsLoaded(final AndroidApplication app, ArrayList<Object> widgetsAndShortcuts) {
		if(isDisposed()) {
			return;
		}
		if(callback != null){
			if(Gdx.cntx != null) {
				Context context = (Context)Gdx.cntx.getApplicationContext();
				final ArrayList<ComponentItemInfo> widgetsAndShortcut = new ArrayList<>(shortcutAndWidgetItems);
				IconCache iconcache = callback.getIconCache();
				for (Object item : widgetsAndShortcuts) {
					// Appends to the end, since isAddToFront is false. Entries already present are
					// skipped by their provider or activity key.
					addWidgetOrResolveInfo(context, iconcache, item, widgetsAndShortcut, false);
				}
				shortcutAndWidgetItems.clear();
				shortcutAndWidgetItems.addAll(widgetsAndShortcut);
				app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if(halfDrawer != null){
							halfDrawer.setShortcutsAndWidgets(widgetsAndShortcut);
						}
					}
				});
			}
		}
	}

	@Override
	public void bindAppsAdded(AndroidApplication app, final ArrayList<ItemInfo> apps, final boolean status) {
		if(isDisposed()) {
			return;
		}
		Log.i("LauncherScene", "onBindAppsAdded -- apps = " + apps);

		final ArrayList<ItemInfo> specialItems = new ArrayList<ItemInfo>(0);
		Object obj = getFolderInfo(-5999L);
		final UserFolderInfo gameFolderInfo = (UserFolderInfo) obj;
		if(callback != null && gameFolderInfo != null){
			LauncherModel model = callback.getModel();
			if(model != null){
				specialItems.addAll(model.getSpecialFolderItems(-5999L));
			}
		}
		app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Apps already known from appInfos are removed first. An app reported twice is
				// therefore handled only once.
				apps.removeAll(appInfos);
				final int length = apps.size();
				if(length > 0) {

					ArrayList<AppShortcutInfo> allAppsList =new ArrayList<AppShortcutInfo>() ;
					for (ItemInfo item : apps) {
						if(item instanceof AppShortcutInfo){
							AppShortcutInfo app = (AppShortcutInfo) item;
							String packageName = app.getComponentName().getPackageName();
							// The recommend registry and the dash item observers are notified
							// independently of each other and of the branch below.
							if(RecommendIconRegistry.contains(packageName)){
								ShortcutItemInfo shortcutInfo = app.makeShortcut();
								RecommendIconRegistry.post(packageName,shortcutInfo);
							}
							if (DashItemObservers.isObserved(packageName)) {
								ShortcutItemInfo shortcutInfo = app.makeShortcut();
								DashItemObservers.postItemUpdate(packageName,shortcutInfo);
							}
							// A package registered with DashIconNotifier is only posted there. It
							// never reaches the game-folder check or the home screen.
							if(DashIconNotifier.isRegistered(packageName)){
								ShortcutItemInfo shortcutInfo = app.makeShortcut();
								DashIconNotifier.postNotification(packageName,shortcutInfo);
							}else{
								boolean isGameFolderItem = false;
								if(specialItems != null && specialItems.size() > 0){
									for (ItemInfo specialFolderItem : specialItems) {
										if(specialFolderItem instanceof ShortcutItemInfo){
											Intent intent = ((ShortcutItemInfo)specialFolderItem).intent;
											if(intent != null && ((intent.getPackage() != null && intent.getPackage().equals(packageName))
													|| intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName))){
												isGameFolderItem = true;
												gameFolderInfo.addItem(specialFolderItem, true, false);
												break;
											}
										}else if(specialFolderItem instanceof AppShortcutInfo){
											Intent intent = ((AppShortcutInfo)specialFolderItem).intent;
											if(intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName)){
												isGameFolderItem = true;
												gameFolderInfo.addItem(((AppShortcutInfo)specialFolderItem).makeShortcut(), true, false);
												break;
											}
										}
									}
								}
								if(!isGameFolderItem){
									allAppsList.add(app);
								}
							}
						}
					}
					if(homeScreen2 != null && allAppsList.size() > 0){
						homeScreen2.addApps(allAppsList, status);
					}
					// Unlike onShortcutsLoaded, every remaining app is recorded in appInfos,
					// including those sent to the game folder or to a dash icon.
					appInfos.addAll(apps);
				}
			}
		});
	}

	@Override
	public void bindPackagesAdded(AndroidApplication context, ArrayList<Object> widgetsAndShortcuts) {
		if(isDisposed() ) {
			return;
		}
		if(callback != null) {
			if(Gdx.cntx != null) {
				Context cntx = (Context)Gdx.cntx.getApplicationContext();
				final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<>(shortcutAndWidgetItems);
				IconCache iconcache = callback.getIconCache();
				for (Object item : widgetsAndShortcuts) {
					collectWidgetOrShortcut(cntx, iconcache, item, widgetsAndShortcutsItemInfos);
				}
				try {
					// If LauncherModel.LabelComparator causes the sort to throw
					// IllegalArgumentException, the trace is printed and the list is used in
					// whatever order it has.
					Collections.sort(widgetsAndShortcutsItemInfos, new LauncherModel.LabelComparator());
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}

				shortcutAndWidgetItems.clear();
				shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
				context.postRunnable(new Runnable() {
					@Override
					public void run() {
						if(halfDrawer != null){
							halfDrawer.setShortcutsAndWidgets(widgetsAndShortcutsItemInfos);
						}
					}
				});
			}
		}
	}

	@Override
	public void bindAppsWithExtras(AndroidApplication context, ArrayList<ItemInfo> removed, ArrayList<Object> added) {
		if(isDisposed() ) {
			return;
		}
		if(callback != null && Gdx.cntx != null) {
			Context cntx = (Context) Gdx.cntx.getApplicationContext();
			IconCache iconcache = callback.getIconCache();
			final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<>(shortcutAndWidgetItems);
			removeUpdatedWidgets(added, widgetsAndShortcutsItemInfos);
			for(Object item : added){
				collectWidgetOrShortcut(cntx, iconcache, item, widgetsAndShortcutsItemInfos);
			}
			shortcutAndWidgetItems.clear();
			shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(halfDrawer != null){
						halfDrawer.updateShortcutsAndWidgets(widgetsAndShortcutsItemInfos);
					}
				}
			});
		}
	}

	@Override
	public void removePackagesFromAllApps(AndroidApplication context,  final ArrayList<String> removed) {
		if(isDisposed() ) {
			return;
		}
		final ArrayList<ComponentItemInfo> widgetsAndShortcutsItemInfos = new ArrayList<>(shortcutAndWidgetItems);
		boolean isRemoveSuccess = removeItemsByPackage(removed, widgetsAndShortcutsItemInfos);
		shortcutAndWidgetItems.clear();
		shortcutAndWidgetItems.addAll(widgetsAndShortcutsItemInfos);
		if (isRemoveSuccess) {
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (halfDrawer != null) {
						halfDrawer.updateShortcutsAndWidgets(widgetsAndShortcutsItemInfos);
						refreshDrawer();
					}
				}
			});
		}
	}

	@Override
	protected boolean removeItemsByPackage(ArrayList<String> removedPackageNames,
										   ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
		boolean removeBoolean = false;
		ArrayList<Object> removed = new ArrayList<Object>();
		for(String removedPackageName : removedPackageNames) {
			for(int i = 0; i < allShortcutAndWidgetsList.size(); i++) {
				Object shortcutAndWidget = allShortcutAndWidgetsList.get(i);
				if (shortcutAndWidget instanceof PendingWidgetInfo) {
					PendingWidgetInfo pengdingAddItemInfo = (PendingWidgetInfo) shortcutAndWidget;
					if (removedPackageName.equals(pengdingAddItemInfo.componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				}else if(shortcutAndWidget instanceof ResolveShortcutInfo) {
					ResolveShortcutInfo resolveShortcutInfo = (ResolveShortcutInfo) shortcutAndWidget;
					if (removedPackageName.equals(resolveShortcutInfo.componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				}else if(shortcutAndWidget instanceof PluginWidgetInfo) {
					PluginWidgetInfo resolveShortcutInfo = (PluginWidgetInfo) shortcutAndWidget;
					if (removedPackageName.equals(resolveShortcutInfo.componentName.getPackageName())) {
						removed.add(shortcutAndWidget);
					}
				}
			}
			// Matches are removed after each package's scan rather than during it, so the index
			// loop never skips an element.
			if(removed.size() > 0){
				removeBoolean = true;
				allShortcutAndWidgetsList.removeAll(removed);
				removed.clear();
			}
		}
		return removeBoolean;
	}

	@Override
	public void bindAppsRemoved(AndroidApplication context, ArrayList<String> packageNames, ArrayList<ItemInfo> removed, boolean permanent) {
		if (isDisposed() == false) {
			final ArrayList<String> pkgNames = packageNames;
			final ArrayList<ItemInfo> apiRemoved = removed;
			final boolean uninstall = permanent;
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(homeScreen2 !=null){
						homeScreen2.updatePackages(pkgNames, apiRemoved, uninstall);
					}
					ArrayList<ItemInfo> removes = new ArrayList<ItemInfo>();
					for (ItemInfo info : appInfos) {
						if(info instanceof AppShortcutInfo){
							AppShortcutInfo appInfo = (AppShortcutInfo) info;
							if(appInfo.getComponentName() != null ){
								String packageName = appInfo.getComponentName().getPackageName();
								if (pkgNames.contains(packageName)) {
									removes.add(info);
								}
							}
						}
					}
					appInfos.removeAll(removes);
				}
			});

		}
	}

	@Override
	public void bindPlugins(AndroidApplication context, List<Plugin> plugins) {
		if(Gdx.cntx != null) {
			Context cntx = (Context)Gdx.cntx.getApplicationContext();
			final ArrayList<PluginWidgetInfo> widgetsAndShortcut = buildPluginWidgetInfos(cntx, plugins, nativeWidgetInfos);
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(!isDisposed()){
						nativeWidgetInfos.clear();
						nativeWidgetInfos.addAll(widgetsAndShortcut);
						if(halfDrawer != null){
							halfDrawer.setNativeWidgets(nativeWidgetInfos);
						}
					}
				}
			});
		}
	}

	@Override
	public void bindPluginsAdded(AndroidApplication context, List<Plugin> plugins) {
		if(Gdx.cntx != null) {
			Context cntx = (Context)Gdx.cntx.getApplicationContext();
			final ArrayList<PluginWidgetInfo> oldNativeWidgetInfos = new ArrayList<>(nativeWidgetInfos);
			final ArrayList<PluginWidgetInfo> newNativeWidgetInfos = buildPluginWidgetInfos(cntx, plugins, oldNativeWidgetInfos);
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(!isDisposed()){
						nativeWidgetInfos.addAll(newNativeWidgetInfos);
						if(halfDrawer != null){
							halfDrawer.updateNativeWidgets(nativeWidgetInfos);
						}
					}
				}
			});
		}
	}

	@Override
	public void onPackagesRemoved(AndroidApplication context, ArrayList<String> packageList) {
		if(isDisposed()) {
			return;
		}
		final ArrayList<PluginWidgetInfo> oldNativeWidgetInfos = new ArrayList<>(nativeWidgetInfos);
		boolean removed = removeNativeWidgetsByPackage(packageList, oldNativeWidgetInfos);
		if(removed) {
			context.postRunnable(new Runnable() {
				@Override
				public void run() {
					nativeWidgetInfos.clear();
					nativeWidgetInfos.addAll(oldNativeWidgetInfos);
					if(halfDrawer != null){
						halfDrawer.updateNativeWidgets(nativeWidgetInfos);
					}
				}
			});
		}
	}

	@Override
	public void onWorkspaceReady(final AndroidApplication context) {
		launcherPaused = true;
		context.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (welcomeScreen != null && !welcomeDismissed) {
					welcomeScreen.dismiss();

					if(callback != null){
						// Posted one more time, so the loaded check runs after the dismissal
						// itself.
						context.postRunnable(new Runnable() {
							@Override
							public void run() {
								// This runs one post after the welcome screen is dismissed. If any
								// load has not finished, input is disabled and callback.showLoading
								// runs, and checkAllLoaded undoes this later.
								for (boolean isLoaded : loadedFlags) {
									if(!isLoaded){
										disableInput();
										callback.showLoading();
										break;
									}
								}
							}
						});
					}
				}
				sceneState = 2;
				
				if(dragLayer2 != null){
					dragLayer2.setListener(dragLayerCallback);
				}
				if(callback != null){
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.milarix.launcher.action.ADD_GAME_FOLDER");
					if(gameFolderReceiver == null){
						gameFolderReceiver = new GameFolderReceiver();
						callback.registerReceiver(gameFolderReceiver, intentFilter);
					}

					// With no game folder, the SDK's current id is cleared. When one exists, the
					// model's pending special folder items are cleared instead.
					boolean isGameFolderExit = hasGameFolder();
					if(!isGameFolderExit){
						LiveSdkHelper.clearCurrentId(context.getApplicationContext());
					}else if(callback.getModel() != null){
						callback.getModel().clearSpecialFolderItems();
					}

				}
			}
		});
	}

	@Override
	public void onPauseLauncher() {
		if(sceneState != 2){
			if (sceneState == 0) {
				homeScreen2.setVisible(true);
				setSceneState(2);
			} else if(sceneState == 3){
				closeConfigCenter();
			} else if(sceneState == 5){
				closePanel();
			}
		}
	}

	@Override
	public void onKeyBackDown() {
		// Back key presses reach only the home screen, and only in state 2.
		if(!isDisposed()){
			switch (sceneState) {
				case 2:
				if (homeScreen2 != null) {
					homeScreen2.onKeyBackDown();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onKeyBackUp() {
		if(!isDisposed()){
			if (isFolderOpen()) {
				hideDashFolder();
			}else {
				if(homeScreen2 != null){
					homeScreen2.removeWidgetFrames();
				}
				switch (sceneState) {
					case 2:
						if (homeScreen2 != null) {
							homeScreen2.onKeyBackUp();
						}
						break;
					case 3:
						closeConfigCenter();
						break;
					case 5:
						closePanel();
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public void onKeyMenuDown() {
		if(!isDisposed()){
			switch (sceneState) {
				case 2:
					if (homeScreen2 != null) {
						homeScreen2.onKeyMenuDown();
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onKeyMenuUp() {
		if(!isDisposed()){
			if(homeScreen2 != null){
				homeScreen2.removeWidgetFrames();
			}
			switch (sceneState) {
				case 2:
					// In state 2, the home screen gets the menu release only when WidgetManager
					// does not intercept the menu key.
					if (!WidgetManager.getInstance().isMenuIntercepted()) {
						if (homeScreen2 != null) {
							homeScreen2.onKeyMenuUp();
						}
					}
					break;
				case 3:
					closeConfigCenter();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onHomePressed() {
		if(homeScreen2 !=null){
			homeScreen2.removeWidgetFrames();
		}
		// The home event is posted to observers before any folder or panel is closed.
		HomeNotifier.postHomeEvent();
		if (isFolderOpen()) {
			hideDashFolder();
		} else {
			switch (sceneState) {
				case 2:
					homeScreen2.onHomePressed();
					break;
				case 3:
					closeConfigCenter();
					break;
				case 5:
					closePanel();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onTap(float x, float y) {
		switch (sceneState) {
			case 3:
				// In state 3, a tap outside the config center closes it as a back release would,
				// then clears other touch focus on the drag layer.
				if (configCenter != null && !configCenter.isHitSelf(x, y)) {
					onKeyBackUp();
					dragLayer2.cancelOtherTouchFocus(null);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onScrollStart(int direct) {
		switch (sceneState) {
			case 2:
				openWorkspaceDrawer(direct);
				break;

			case 3:
				beginConfigCenterPull(direct);
				break;

			case 5:
				beginDrawerPull(direct);
				break;

			default:
				break;
		}
	}

	@Override
	public void onScrollProgress(int direct, float progress) {
		switch (sceneState) {
			case 2:
				onConfigDragProgress(direct, progress);
				break;

			case 3:
				onConfigCenterDrag(direct, progress);
				break;

			case 5:
				onDrawerDragProgress(direct, progress);
				break;

			default:
				break;
		}
	}

	/**
	 * A fling in state 5 settles through endDrawerPull, while a plain scroll end uses
	 * endConfigPull. The two treat a true result from the drawer as opposite states.
	 */
	@Override
	public void onFlingStart(int direct) {
		switch (sceneState) {
			case 2:
				settleConfigCenter(direct);
				break;

			case 3:
				endConfigCenterDrag(direct);
				break;
			case 5:
				endDrawerPull(direct);
				break;

			default:
				break;
		}
	}

	@Override
	public void onScrollEnd(int direct) {
		switch (sceneState) {
			case 2:
				endConfigCenterPull(direct);
				break;

			case 3:
				cancelConfigCenter(direct);
				break;

			case 5:
				endConfigPull(direct);
				break;

			default:
				break;
		}
	}

	@Override
	public void onTouchDown(UIInputEvent event, float x, float y,
			int pointer, int button) {
		if(homeScreen2 !=null){
			touchOnItem = homeScreen2.pressWidgetAt(x, y);
			if (touchOnItem) {
				touchDownX = x;
				touchDownY = y;
				dragging = true;
			} else {
				if (homeScreen2.hasWidgetFrames()) {
					homeScreen2.removeWidgetFrames();
				}
			}
		}
	}

	@Override
	public boolean onLongPress(UIInputEvent event, float x, float y) {
		if(homeScreen2 !=null){
			if (!touchOnItem) {
				homeScreen2.removeWidgetFrames();
			}
		}
		return super.onLongPress(event, x, y);
	}

	@Override
	public void onTouchDragged(UIInputEvent event, float x,
			float y, int pointer, int button) {
		if(homeScreen2 !=null){
			homeScreen2.dragWidget(x - touchDownX, touchDownY - y);
		}
	}

	@Override
	public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
		super.onTouchUp(event, x, y, pointer, button);
		if(homeScreen2 !=null){
			homeScreen2.releaseWidget(x - touchDownX, touchDownY - y);
			dragging = false;
		}
	}

	@Override
	public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
		super.onTouchCancelled(event, pointer, button);
		if(homeScreen2 !=null){
			// A cancelled touch releases the widget at the event's stage coordinates, with the
			// same offset rule as onTouchUp.
			homeScreen2.releaseWidget(event.getStageX() - touchDownX, touchDownY - event.getStageY());
			dragging = false;
		}
	}

	private final DragInterceptor dragLayerListener = new DragInterceptor() {
		// The drag layer asks this whether to intercept, and it answers with the dragging flag.
		@Override
		public boolean isIntercepting() {
			return dragging;
		}
	};

	@Override
	public void onReceive(Object userObject) {
		if(!isDisposed()&&Gdx.cntx!=null){
			Context ctx= (Context)Gdx.cntx.getApplicationContext();
			int effectID = com.milarix.launcherframework.config.LauncherConfig.getNatureEffectId(ctx);
			if(userObject==null){
				return;
			}
			
			if( userObject instanceof WeatherInfo && effectID == -2){
				final WeatherInfo weather = (WeatherInfo)userObject;
				final int weatherIndex = getWeatherIndex(weather);
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					
					@Override
					public void run() {
						if(!isDisposed()&&weatherTheme !=null && !weatherTheme.isDisposed()){
							weatherTheme.setWeather(weatherIndex);
						}
					}
				});
			}
		}
	}

	@Override
	public void onFolderOpen(FolderViewHost folderIcon, Object... params) {
		Context cntx = null;
		if(Gdx.cntx != null){
			cntx = (Context)Gdx.cntx.getApplicationContext();
		}
		FolderView folder = folderIcon.getFolderView();
		if(folder instanceof GameFolder){
			GameFolderInfo gamefolder = (GameFolderInfo) folder.getFolderData();
			LiveSdkHelper.updateFolder(cntx, gamefolder.id, 4);
		}
		super.onFolderOpen(folderIcon, params);
		if(folder instanceof GameFolder){
			GameFolderInfo gamefolder = (GameFolderInfo) folder.getFolderData();
			LiveSdkHelper.updateFolder(cntx, gamefolder.id, 1);
		}
	}

	@Override
	public void removeFolder(FolderInfo folderInfo) {
		super.removeFolder(folderInfo);
		Context cntx = null;
		if(Gdx.cntx != null){
			cntx = (Context)Gdx.cntx.getApplicationContext();
		}
		if(folderInfo instanceof GameFolderInfo){
			GameFolderInfo info = (GameFolderInfo)folderInfo;
			LiveSdkHelper.updateFolder(cntx, info.id, 2);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		DashFolderManager.destroy();
		RelatedAppManager.destroy();
		unregisterNqListener(nqSdkObserver);
		unregisterWeatherTheme();
		unregisterScreenOffReceiver();
		if (gameFolderReceiver != null && callback != null) {
			callback.unregisterReceiver(gameFolderReceiver);
			gameFolderReceiver = null;
		}
	}

	@Override
	public AppWidgetNode findCellNode(int screen, int cellX, int cellY, LauncherAppWidgetInfo info, Runnable callback) {
		if (workspaceView != null) {
			// Delegates to the workspace view with a final false argument. The result is null
			// before a workspace view exists.
			return workspaceView.findCellNode(screen, cellX, cellY, info, callback, false);
		}
		return null;
	}

	@Override
	protected Activatable createWidgetBehavior() {
		// Widgets count as active whenever the scene is not in the launcher state 2.
		return new Activatable() {

			@Override
			public boolean isActive() {
				return getSceneState() != 2;
			}

		};
	}

	@Override
	protected PluginHost createPluginHost() {
		return new EmptyPluginHost() {
			
			@Override
			public boolean isActive() {
				return getSceneState() != 2;
			}
			
			@Override
			public int getHostId() {
				if (workspaceView != null && workspaceView.getWorkspace() != null) {
					return workspaceView.getWorkspace().getCellWidth();
				}
				return 80;
			}
			
			@Override
			public int getWidgetCount() {
				if (workspaceView != null && workspaceView.getWorkspace() != null) {
					return workspaceView.getWorkspace().getCellHeight();
				}
				return 80;
			}
			
			@Override
			public void addSettingObserver(Object target,
					UINotificationListener observer, String title, Object userdata) {
				SettingsNotifier.addObserver(target, observer, title, userdata);
			}

			@Override
			public void setContentView(UINode view) {
				WindowViewHelper.showWindow(view);
			}

			@Override
			public void reload() {
				WindowViewHelper.hideWindow();
			}
			
			@Override
			public void addObserver(Object target, UINotificationListener observer,
					Object userdata) {
				HomeNotifier.addHomeObserver(target, observer, userdata);
			}

			@Override
			public void removeObserver(Object target,
					UINotificationListener observer, Object userdata) {
				WallpaperController.getInstance().registerObserver(target, observer, userdata);
			}
			
			@Override
			public boolean isEditing() {
				return WallpaperController.getInstance().isLiveWallpaper();
			}

			// True only when a context exists and the nature effect id is -2.
			@Override
			public boolean isVisible() {
				if (Gdx.cntx != null) {
					Context ctx = (Context)Gdx.cntx.getApplicationContext();
					return LauncherConfig.getNatureEffectId(ctx) == -2;
				}
				return false;
			}
			
			@Override
			public void setWeatherIcon(int icon, Object userdata) {
				WeatherNotifier.postWeatherIcon(icon);
			}

		};
	}

	@Override
	protected HomeScreenHost createHomeScreenCallback() {
		return new HomeScreenFolderBase() {
			// Returning true tells the caller the touch was consumed by closing the config center.
			@Override
			public boolean closeConfigCenterIfOpen(Object... params) {
				if (sceneState == 3) {
					closeConfigCenter();
					return true;
				}
				return false;
			}
			
			@Override
			public int getIconHeight() {
				return iconSizeAlt;
			}
			
			@Override
			public int getIconWidth() {
				return iconSize;
			}
			
			@Override
			public FolderViewHost createNamedFolder(long container, int screen, int cellX,
					int cellY, String title, Object... params) {
				return MIScene.this.createFolder(container, screen, cellX, cellY, title);
			}
			
			@Override
			public FolderViewHost createFolder(long container, int screen,
					int cellX, int cellY, Object... params) {
				return MIScene.this.createFolderAtCell(container, screen, cellX, cellY);
			}
			
			@Override
			public void onFolderOpen(FolderViewHost folderIcon, Object... params) {
				// The varargs are not passed on. The scene's own onFolderOpen therefore runs with
				// no extra parameters.
				MIScene.this.onFolderOpen(folderIcon);
			}
			
			@Override
			public void hideDashboard(Object... params) {
				if (!MIScene.this.isDisposed()) {
					MIScene.this.hideDashFolder(params);
				}
			}
			
			@Override
			public boolean isFolderOpen(Object... params) {
				return MIScene.this.isFolderOpen();
			}
			
			@Override
			public void removeFolder(FolderInfo userFolderInfo, Object... params) {
				if (!MIScene.this.isDisposed()) {
					MIScene.this.removeFolder(userFolderInfo);
				}
			}
			
			@Override
			public FolderInfo findFolderInfo(long id, Object... params) {
				return folderInfos.get(id);
			}
			
			@Override
			public FolderView getOpenFolder(Object... params) {
				return MIScene.this.getOpenFolder();
			}
			
			@Override
			public void postEvent(int pageCount, Object... params) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.postEvent(pageCount, params);
				}
			}
			
			@Override
			public void notifyEvent(int screen, Object... params) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.notifyEvent(screen, params);
				}
			}
			
			@Override
			public void onWidgetRemoved(LauncherAppWidgetInfo appWidgetInfo, Object... params) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.onWidgetRemoved(appWidgetInfo, params);
				}
			}
			
			@Override
			public void postIndexedEvent(int currentPage, int pageCount, Object... params) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.postIndexedEvent(currentPage, pageCount, params);
				}
			}
			
			@Override
			public void setWorkspaceListener(WorkspaceListener hostView) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.setWorkspaceListener(hostView);
				}
			}
			
			@Override
			public void onWidgetAdded(LauncherAppWidgetInfo appWidgetInfo,
					int screen, Object... params) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.onWidgetAdded(appWidgetInfo, screen, params);
				}
			}
			
			@Override
			public IBinder getWindowToken() {
				return MIScene.this.callback != null ? MIScene.this.callback.getWindowToken() : null;
			}
			
			// Opens the half drawer only from state 2, but always reports true.
			@Override
			public boolean showPanel(Object... params) {
				if (sceneState == 2) {
					openPanel();
				}
				
				return true;
			}


			@Override
			public void addPendingWidgetToLauncher(PendingWidgetInfo pendinginfo, long container, int screen,
					int[] cell, int[] span, int[] loc) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.addPendingWidget(pendinginfo, container, screen, cell, span, loc);
				}
			}
			
			@Override
			public void addComponentItemToLauncher(ComponentName componentName, long container, int screen,
					int[] cell, int[] loc) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.addComponentItem(componentName, container, screen, cell, loc);
				}
			}
			
			@Override
			public void addPluginWidgetToLauncher(PluginWidgetInfo pluginWidgetInfo, long container, int screen,
					int[] cell, int[] span, int[] loc) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.addPluginWidget(pluginWidgetInfo, container, screen, cell, span, loc);
				}
			}
			
			@Override
			public boolean isPanelOpen(Object... params) {
				// True while either the config center (3) or the half drawer (5) is open.
				return sceneState == 5 || sceneState == 3;
			}
			
			@Override
			public void openConfigCenter(Object... params) {
				MIScene.this.openConfigCenter();
			}
			
			@Override
			public void closeActivePanel(Object... params) {
				if (sceneState == 3) {
					closeConfigCenter();
				} else if (sceneState == 5) {
					closePanel();
				}
			}
			
			@Override
			public CustomTrueTypeFont getFont() {
				return fontManager;
			}

			@Override
			public void onEnter() {
				// onEnter and onExit bracket a home screen mode with the scene's input disabled
				// and then enabled again.
				MIScene.this.disableInput();
			}
			
			@Override
			public void onExit() {
				MIScene.this.enableInput();
			}
			
			@Override
			public void toggleOrientation() {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.toggleOrientation();
				}
			}

			@Override
			public void resetOrientation() {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.resetOrientation();
				}
			}

			@Override
			protected FolderCallback getFolderCallback() {
				return folderView;
			}

			@Override
			protected void showGameFolderDeleteDialog(GameFolderInfo folderInfo,
					FolderEventListener listener) {
				// The delete dialog is shown only when the launcher callback is a
				// BaseLauncherScene. Otherwise nothing happens.
				if(MIScene.this.callback != null && MIScene.this.callback instanceof BaseLauncherScene){
					((BaseLauncherScene)MIScene.this.callback).showGameFolderDeleteDialog(folderInfo, listener);
				}
			}
			
			@Override
			public FolderViewHost findFolder(String group) {
				FolderViewHost icon = findFolderViewByName(group);
				if (icon == null) {
					icon = null;
				}
				return icon;
			}
		};
	}

	@Override
	protected FolderCallback createFolderCallback() {
		// Folder hooks. They forward to the launcher callback, the workspace view and the scene's
		// own registration helpers.
		return new FolderCallbackAdapter() {
			@Override
			public void openFolderNameEditor(FolderInfo container, float y) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.openFolderNameEditor(container, y);
				}
			}
			
			@Override
			public int getCurrentPage() {
				return iconSizeAlt;
			}
			
			@Override
			public int getPageCount() {
				return iconSize;
			}
			
			@Override
			public UIDragLayer getDragLayer() {
				return MIScene.this.dragLayer;
			}
			
			@Override
			public HomeScreen getHomeScreen() {
				return workspaceView;
			}
			
			@Override
			public void sendFolderEvent(FolderInfo userFolderInfo, Object... params) {
				// A folder event is handled by removing the folder from the scene.
				MIScene.this.removeFolder(userFolderInfo);
			}
			
			@Override
			public void addItemToWorkspace(ItemInfo itemInfo,
					float[] pos) {
				if(workspaceView != null && workspaceView.getWorkspace() != null){
					workspaceView.getWorkspace().addItemView(itemInfo, pos);
				}
			}
			
			@Override
			public void addItemToHotseat(ItemInfo itemInfo, float[] pos) {
				if(workspaceView != null && workspaceView.getHotseat() != null){
					workspaceView.getHotseat().addItemView(itemInfo, pos);
				}
			}
			
			@Override
			public void setHotseatEditable(boolean editable) {
				if(workspaceView != null && workspaceView.getHotseat() != null){
					workspaceView.getHotseat().setEditable(editable);
				}
			}
			
			@Override
			public void onFolderClosed() {
				if(workspaceView != null && workspaceView.getPageIndicator() != null){
					workspaceView.getPageIndicator().setVisible(true);
				}
			}
			
			@Override
			public CustomTrueTypeFont getTextFactory() {
				return fontManager;
			}

			@Override
			public void addNqSdkObserver(DefaultListener nqSDKUpdateObserver) {
				registerNqListener(nqSDKUpdateObserver);
			}

			@Override
			public void removeNqSdkObserver(DefaultListener nqSDKUpdateObserver) {
				unregisterNqListener(nqSDKUpdateObserver);
			}
			
			@Override
			public void registerReceiver(BroadcastReceiver receiver,
					IntentFilter filter) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.registerReceiver(receiver, filter);
				}
			}
			
			@Override
			public void unregisterReceiver(BroadcastReceiver receiver) {
				if (MIScene.this.callback != null) {
					MIScene.this.callback.unregisterReceiver(receiver);
				}
			}

			// Both only reach the launcher while the scene is alive.
			@Override
			public void toggleOrientation() {
				if(MIScene.this.callback != null && !MIScene.this.isDisposed()){
					MIScene.this.callback.toggleOrientation();
				}
			}

			@Override
			public void resetOrientation() {
				if(MIScene.this.callback != null && !MIScene.this.isDisposed()){
					MIScene.this.callback.resetOrientation();
				}
			}


		};
	}

	@Override
	public void onWallpaperChanged() {
		Context cntx = null;
		if(Gdx.cntx != null){
			cntx = (Context)Gdx.cntx.getApplicationContext();
		}
		final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		boolean isLiveWallpaper = wallpaperInfo != null;
		if (isLiveWallpaper) {
			LiveSdkHelper.setCurrentWallpaperId(cntx, "current_wallpaper_livewallpaper");
			ConfigCenterPrefs.saveWallpaper(cntx, "current_wallpaper_livewallpaper");
		}

		IBinder token = null;
		if (callback != null) {
			token = callback.getWindowToken();
		}
		WallpaperController.getInstance().computeDominantColor();
		// A null token is passed on when callback is null.
		WallpaperController.getInstance().notifyWallpaperChanged(token, isLiveWallpaper);
		
		captureWallpaperBlur();
		
	}

	@Override
	public boolean isFolderOpen() {
		return DashFolderManager.getInstance().isShowing() 
				? true 
				: super.isFolderOpen();
	}
	
	@Override
	public void hideDashFolder(Object... params) {
		if (DashFolderManager.getInstance().isShowing()) {
			boolean anim = true;
			if(params != null && params.length == 1 && params[0] instanceof Boolean){
				anim = (Boolean) params[0];
			}
			DashFolderManager.getInstance().hide(anim);
		} else {
			super.hideDashFolder(params);
		}
	}

	private HalfWidgetDrawer2 createHalfDrawer() {
		return new HalfWidgetDrawer2(halfDrawerCallback);
	}

	private void attachHalfDrawer() {
		// Starts hidden and sits at z 2 on the base drag layer, above the config center at z 1.
		if (halfDrawer != null) {
			halfDrawer.setVisible(false);
			dragLayer.addChild(halfDrawer, 2);
		}
	}
	private HalfWidgetDrawerCallback createHalfDrawerCallback() {
		// The drawer's overlay and dialog hooks reuse the scene's blurred-wallpaper handling, and
		// its key and folder hooks are the scene's own handlers.
		return new HalfWidgetDrawerCallback() {

			@Override
			public void onDialogShown(UINode view) {
				MIScene.this.onDialogShown(view);
			}

			@Override
			public UINode getOverlayNode() {
				return MIScene.this.getOverlayNode();
			}

			@Override
			public void onDialogHidden() {
				MIScene.this.onDialogHidden();
			}

			@Override
			public void onKeyBackDown() {
				MIScene.this.onKeyBackDown();
			}

			@Override
			public void onKeyBackUp() {
				MIScene.this.onKeyBackUp();
			}

			@Override
			public boolean isFolderOpen() {
				return MIScene.this.isFolderOpen();
			}

			@Override
			public void onItemClicked(
					ComponentItemInfo info, float x, float y, DrawerWidgetView drawerWidgetView) {
				// A picked widget is added at the drop point, only on a LiveWorkspace.
				if (workspaceView != null) {
					WorkspaceListener workspace = workspaceView.getWorkspace();
					if(workspace != null && workspace instanceof LiveWorkspace) {
						((LiveWorkspace) workspace).addWidget(info, x, y, drawerWidgetView);
					}
				}
			}

			@Override
			public void onAllWidgetsClicked() {
				if (MIScene.this.callback != null) {
					// Opens the launcher's full widget picker with no arguments.
					MIScene.this.callback.openWidgetPicker(new Object[]{});
				}
			}

			@Override
			public HalfWidgetDrawer2 getLayout() {
				return halfDrawer;
			}
			
			@Override
			public IconCache getIconCache() {
				return MIScene.this.callback != null ? MIScene.this.callback.getIconCache() : null;
			}
			
			@Override
			public void onDataChanged() {
				// Flag 2 marks the drawer data as loaded.
				loadedFlags[2] = true;
				checkAllLoaded();
			}
			
		};
	}

	private ConfigCenterCallback createConfigCenterCallback() {
		// Config center hooks. The overlay and dialog calls reuse the blurred wallpaper, and the
		// effect calls read or set the workspace's transition effect.
		return new ConfigCenterCallback() {

			@Override
			public void onDialogShown(UINode view) {
				MIScene.this.onDialogShown(view);
			}

			@Override
			public void onDialogHidden() {
				MIScene.this.onDialogHidden();
			}

			@Override
			public UINode getOverlayNode() {
				return MIScene.this.getOverlayNode();
			}

			@Override
			public boolean isFolderOpen() {
				return MIScene.this.isFolderOpen();
			}

			@Override
			public int getEffectsArrayId() {
				int result = 0;

				if (workspaceView != null) {
					WorkspaceListener workspace = workspaceView.getWorkspace();					
					result = workspace.getEffectType();
				}

				return result;
			}

			@Override
			public int getSelectedEffect() {
				int result = 0;

				if (workspaceView != null) {
					WorkspaceListener workspace = workspaceView.getWorkspace();					
					result = workspace.getSelectedEffect();
				}

				return result;
			}

			@Override
			public void onEffectIdsLoaded(int[] ids) {
				if (workspaceView != null) {
					WorkspaceListener workspace = workspaceView.getWorkspace();
					if(workspace != null){
						workspace.setTransitionTypeMapTbl(ids);
					}
				}
			}

			@Override
			public void onEffectChanged(int id) {
				if (workspaceView != null) {
					WorkspaceListener workspace = workspaceView.getWorkspace();
					if(workspace != null){
						workspace.setSelectedEffect(id);
					}
				}
			}

			@Override
			public void onItemClick(UIView priview, UIInputEvent event) {
				if (workspaceView != null) {
					// check workspace item
					WorkspaceListener workspace = workspaceView.getWorkspace();
					if(workspace != null){
						if(workspace.isMoving()){
							workspace.onTouchCancelled(priview, event);
						}
					}
				}
			}

			@Override
			public void closeConfigCenter(boolean anim, Runnable listener) {
				// Acts only in state 3. The animated close runs the normal pull-and-release path
				// with a 0.3 s tween and passes the listener on. The immediate close hides the
				// panel and sets state 2.
				if (sceneState == 3) {
					if (anim) {
						configCenter.setTweenDuration(0.3f);
						beginConfigCenterPull(-1);
						releaseConfigCenter(-1, listener);
						configCenter.resetTweenDuration();
					} else {
						if (configCenter != null) {
							configCenter.hidePanel();
							setSceneState(2);
						}
					}
				}
			}

			// Flag 1 marks the config center modules as loaded.
			@Override
			public void onModulesLoaded() {
				loadedFlags[1] = true;
				checkAllLoaded();
			}

		};
	}

	public void onScreenOff() {
		// Widget frames are removed only if the home screen still exists and is not disposed. Then
		// every panel and folder is closed without animation.
		if (homeScreen2 != null && homeScreen2.isDisposed() == false) {
			homeScreen2.removeWidgetFrames();
		}
		resetSceneState();
	}

	/**
	 * Closes whatever is open without animation. sceneState is set directly instead of through
	 * setSceneState, so callback.resetOrientation is not called. Any open folder is told to update
	 * afterwards.
	 */
	private void resetSceneState() {
		switch (sceneState) {
			// In state 2 only a dash or other folder is hidden, without animation.
			case 2: {
				if (isFolderOpen()) {
					hideDashFolder(false);
				}
				break;
			}
			case 3: {
				if (configCenter != null) {
					configCenter.hidePanel();
				}
				sceneState = 2;
				break;
			}
			case 5: {
				// Hides the half drawer immediately and re-installs the home screen drop target.
				hidePanels();
				sceneState = 2;
				break;
			}
		}

		FolderView folder = getOpenFolder();
		if (folder != null) {
			folder.close(false);
		}
	}

	private ConfigCenterView createConfigCenter() {
		// The config center is laid out with its tabs at the top and its center at the bottom,
		// placed at the origin with its anchor point ignored.
		ConfigCenterView configCenterView = new ConfigCenterView(configCenterCallback,
				TabContainer.TabLocation.Top,
				TabContainer.CenterLocation.Bottom);
		configCenterView.ignoreAnchorPointForPosition(true);
		configCenterView.setPosition(0.0f, 0.0f);
		return configCenterView;
	}

	private void attachConfigCenter() {
		if (configCenter != null) {
			configCenter.setVisible(false);
			// Children are built once here, before the view is added to the drag layer.
			configCenter.initChildren();
			dragLayer.addChild(configCenter, 1);
		}
	}

	/**
	 * State 2 resets the launcher orientation, states 3 and 5 toggle it, and any other value such as 0 is only
	 * stored.
	 */
	public void setSceneState(int state) {
		sceneState = state;
		if(sceneState == 2){
			callback.resetOrientation();
		}else if(sceneState == 5 || sceneState == 3){
			callback.toggleOrientation();
		}
	}

	public void openPanel(){
		// Opens the half drawer from the launcher state, in direction 1, and settles it at once.
		// From any other state it does nothing.
		if (sceneState == 2) {
			openHalfDrawer(1);
			settleHalfDrawer(1);
		}
	}

	public void closePanel(){
		// Closes the half drawer from state 5 through the same begin-and-end pull path that a drag
		// uses.
		if (sceneState == 5) {
			beginDrawerPull(-1);
			endDrawerPull(-1);
		}
	}

	public void hidePanels(){
		// Hides the drawer without animation and gives the home screen its drop target back.
		if(halfDrawer != null){
			halfDrawer.hideImmediately();
		}
		if(homeScreen2 != null){
			homeScreen2.setupDropTarget();
		}
	}
	
	private void openHalfDrawer(int direct){
		// Only direction 1 opens the drawer: it toggles orientation, limits the drag layer's
		// scroll range to the drawer's height, and starts the drawer and home screen animations.
		switch (direct) {
			case 1:
				if(callback != null){
					callback.toggleOrientation();
				}
				if(halfDrawer != null){
					dragLayer2.setScrollRange(halfDrawer.getHeight());
					halfDrawer.tryShow(direct);
				}
				if(homeScreen2 != null){
					homeScreen2.playDragAnimationToHalfDrawer(direct);
				}
				break;
			default:
				break;
		}
	}

	private void settleHalfDrawer(int direct){
		switch (direct) {
			case 1: {
				// Both the drawer and the home screen are asked to settle. If either of them
				// consumes the move the scene enters state 5, otherwise it returns to 2.
				boolean configConsume = halfDrawer.tryDismiss(direct);

				boolean pHomeScreenConsume = homeScreen2.moveHalfDrawerAnimation(direct);

				if(!pHomeScreenConsume && !configConsume) {
					setSceneState(2);
				} else {
					setSceneState(5);
				}
			}
			break;
			default:
				break;
		}
		// The scroll range is reset on every path, including unhandled directions.
		dragLayer2.resetScrollRange();
	}

	private void beginDrawerPull(int direct){
		// Direction -1 starts moving the open drawer, with the scroll range set to its height.
		switch (direct) {
			case -1: {
				dragLayer2.setScrollRange(halfDrawer.getHeight());
				halfDrawer.tryShow(direct);
				homeScreen2.playDragAnimationToHalfDrawer(direct);
			}
			break;
			default:
				break;
		}
	}

	private void onDrawerDragProgress(int direct, float progress) {
		// Progress for direction -1 is passed to both the home screen and the drawer.
		switch (direct) {
			case -1: {
				homeScreen2.updateHalfDrawerAnimation(direct, progress);
				halfDrawer.updateShowProgress(direct, progress);
			}
			break;
			default:
				break;
		}
	}

	private void endDrawerPull(int direct) {
		switch (direct) {
			case -1: {
				// A true result means the drawer dismissed itself: the home screen animates with
				// -1 and the scene returns to state 2. Otherwise the home screen gets 1 and the
				// drawer stays open in state 5.
				boolean result = halfDrawer.tryDismiss(direct);
				homeScreen2.moveHalfDrawerAnimation(result ? -1 : 1);

				if (result) {
					setSceneState(2);
				} else{
					setSceneState(5);
				}
			}
			break;
			default:
				break;
		}
		dragLayer2.resetScrollRange();
	}

	private void endConfigPull(int direct){
		switch (direct) {
			case -1: {
				// Here a true result from settleDrag keeps the drawer open in state 5, and false
				// returns the scene to state 2.
				boolean comsume = halfDrawer.settleDrag(direct);
				homeScreen2.playHalfDrawerReverseAnimation(comsume ? -1 : 1);
				if (comsume) {
					setSceneState(5);
				} else {
					setSceneState(2);
				}
			}
			break;
			default:
				break;
		}
		dragLayer2.resetScrollRange();
	}

	public void openConfigCenter(){
		// Opens the config center from the launcher state through the same open-and-settle path as
		// a direction 1 pull.
		if (sceneState == 2) {
			openWorkspaceDrawer(1);
			settleConfigCenter(1);
		}
	}

	public void closeConfigCenter() {
		// Closes the config center from state 3 through the begin-and-release path that a
		// direction -1 drag uses.
		if (sceneState == 3) {
			beginConfigCenterPull(-1);
			endConfigCenterDrag(-1);
		}
	}

	private void openWorkspaceDrawer(int direct) {
		// Only direction 1 acts. It toggles orientation, reports action "2004" to the SDK when a
		// context exists, sets the scroll range to the panel's height and starts showing the
		// panel.
		switch (direct) {
			case 1: {
				if (callback != null) {
					callback.toggleOrientation();
				}            	
				if (configCenter != null) {
					if(Gdx.cntx != null){
						Context cntx = (Context)Gdx.cntx.getApplicationContext();
						LiveSdkHelper.reportAction(cntx, 0, "2004", "", 0, "");
					}
					dragLayer2.setScrollRange(configCenter.getHeight());
					configCenter.showPanel(direct);
				}
			}
			break;
			default:
				break;
		}
	}
	
	private void onConfigDragProgress(int direct, float progress) {
		// Drag progress in direction 1 moves the panel as it opens.
		switch (direct) {
			case 1:
				if (configCenter != null) {
					configCenter.dragPanel(direct, progress);
				}
				break;

			default:
				break;
		}
	}
	
	private void settleConfigCenter(int direct){
		// For direction 1, a settled panel puts the scene in state 3, and otherwise it returns to
		// 2.
		switch (direct) {
			case 1:{
				if (configCenter != null) {
					boolean comsume = configCenter.settlePanel(direct,null);
					if (comsume) {
						setSceneState(3);
					} else{
						setSceneState(2);
					}
				}
			}
			break;
			default:
				break;
		}
		dragLayer2.resetScrollRange();
	}
	
	private void endConfigCenterPull(int direct){
		// For direction 1, togglePanel decides: true opens state 3, false returns to 2. This
		// method has no null check on configCenter.
		switch (direct) {
			case 1: {
				boolean comsume = configCenter.togglePanel(direct);
				if (comsume) {
					setSceneState(3);
				} else{
					setSceneState(2);
				}
			}
			break;
			default:
				break;
		}
		dragLayer2.resetScrollRange();
	}	
	
	private void beginConfigCenterPull(int direct){
		// Direction -1 starts closing the panel, with the scroll range set to its height.
		switch (direct) {
			case -1:
				if (configCenter != null) {
					dragLayer2.setScrollRange(configCenter.getHeight());
					configCenter.showPanel(direct);
				}            	
				break;
			default:
				break;
		}
	}
	
	private void onConfigCenterDrag(int direct, float progress){
		switch (direct) {
			case -1:
				if (configCenter != null) {
					configCenter.dragPanel(direct, progress);
				}
				break;
			default:
				break;
		}
	}

	private void endConfigCenterDrag(int direct){
		// Releases without a completion listener. Only closeConfigCenter(anim, listener) supplies
		// one.
		releaseConfigCenter(direct, null);
	}

	private void releaseConfigCenter(int direct, Runnable listener) {
		// When closing, a true settlePanel result means the panel closed, which gives state 2.
		// Otherwise it stays at 3. This is the reverse of settleConfigCenter's opening rule.
		switch (direct) {
			case -1: {
				if (configCenter != null) {
					boolean configConsume = configCenter.settlePanel(direct, listener);

					if(configConsume) {
						setSceneState(2);
					} else {
						setSceneState(3);
					}
				}
			}
			break;
			default:
				break;
		}
	}

	private void cancelConfigCenter(int direct){
		// For direction -1, a true togglePanel result keeps state 3 and false returns to 2.
		switch (direct) {
			case -1: {
				boolean comsume = configCenter.togglePanel(direct);
				if (comsume) {
					setSceneState(3);
				} else{
					setSceneState(2);
				}
			}
			break;
			default:
				break;
		}
	}
    
	public class GameFolderReceiver extends BroadcastReceiver {
		/**
		 * Handles the add-game-folder broadcast registered in onWorkspaceReady. The optional
		 * "pkgname" extra is passed to moveGameItemsToFolder on the GL thread, or null when the
		 * intent has no extras.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			if(Gdx.cntx!=null){
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					@Override
					public void run() {
						if(!isDisposed()){
							Bundle extras = intent.getExtras();
							String packageName = extras == null ? null : extras.getString("pkgname");
							moveGameItemsToFolder(packageName);
						}
					}
				});
			}
		}
	}

	private ArrayList<AppShortcutInfo> extractToolApps(ArrayList<AppShortcutInfo> allAppsList) {
		// System apps are moved out of the given list, which is changed in place, and returned as
		// a separate list.
		final ArrayList<AppShortcutInfo> toolApps = new ArrayList<AppShortcutInfo>();
		for(AppShortcutInfo applicationInfo : allAppsList){
			if(applicationInfo.isSystemApp()){
				toolApps.add(applicationInfo);
			}
		}
		allAppsList.removeAll(toolApps);
		return toolApps;
	}
	
	private int getWeatherIndex(WeatherInfo weather){
		// Groups the current weather's icon code into index 0 to 3, and any unlisted code gives
		// -1. For example, 12 gives 2, 22 gives 3 and 9 gives -1.
		int weatherIndex;
		switch (weather.getCurrentWeather().getIcon()) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 14:
        case 17:
        case 21:
        case 33:
        case 34:
                weatherIndex = 0;
                break;
        case 6:
        case 7:
        case 8:
        case 11:
        case 13:
        case 16:
        case 23:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
                weatherIndex = 1;
                break;
        case 12:
        case 18:
        case 20:
        case 26:
        case 29:
                weatherIndex = 2;
                break;
        case 22:
        case 24:
        case 25:
                weatherIndex = 3;
                break;
        default:
                weatherIndex = -1;
                break;
		}

		
		return weatherIndex;
	}

	private void addWidgetOrResolveInfo(Context context, IconCache iconcache, Object item,
										ArrayList<ComponentItemInfo> allShortcutAndWidgetsList ,boolean isAddToFront) {
		if (item instanceof AppWidgetProviderInfo) {
			AppWidgetProviderInfo appWidgetProviderInfo = (AppWidgetProviderInfo) item;
			// Widget providers are added only when a context exists and
			// LauncherUtils.isSystemApp(context) is true.
			if (context != null && LauncherUtils.isSystemApp(context)) {
				String key = appWidgetProviderInfo.provider.toString();
				boolean find = false;
				for (ComponentItemInfo allPendingAddItemInfo : allShortcutAndWidgetsList) {
					if (allPendingAddItemInfo instanceof PendingWidgetInfo) {
						PendingWidgetInfo widgetInfo = (PendingWidgetInfo) allPendingAddItemInfo;
						String addWidgetKey = widgetInfo.providerInfo.provider.toString();
						if (addWidgetKey.equals(key)) {
							find = true;
						}
					}
				}

				if (find == false) {
					// A span of 0 on either axis means the widget does not fit, and it is skipped.
					int[] spans = WidgetUtils.calcSpan(context, appWidgetProviderInfo.provider, appWidgetProviderInfo.minWidth,
							appWidgetProviderInfo.minHeight);

					if (spans[0] != 0 && spans[1] != 0) {
						ComponentItemInfo pengdingAddItemInfo = new PendingWidgetInfo(appWidgetProviderInfo, spans[0], spans[1]);
						pengdingAddItemInfo.label = key;
						if(isAddToFront){
							allShortcutAndWidgetsList.add(0,pengdingAddItemInfo);
						} else {
							allShortcutAndWidgetsList.add(pengdingAddItemInfo);
						}

					}
				}

			}
		} else if (item instanceof ResolveInfo) {
			ResolveInfo resolveInfo = (ResolveInfo) item;
			// Shortcuts are keyed as "package/activity". The same string is then stored as the
			// entry's label, replacing the one from IconCache.
			String key = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
			boolean find = false;
			for (ComponentItemInfo allPendingAddItemInfo : allShortcutAndWidgetsList) {
				if (allPendingAddItemInfo instanceof ResolveShortcutInfo) {
					ResolveShortcutInfo shortcutInfo = (ResolveShortcutInfo) allPendingAddItemInfo;
					ActivityInfo activityInfo = shortcutInfo.resolveInfo.activityInfo;
					String activityInfoKey = activityInfo.packageName + "/" + activityInfo.name;
					if (activityInfoKey.equals(key)) {
						find = true;
					}
				}
			}
			if (find == false) {
				ComponentItemInfo pengdingAddItemInfo = new ResolveShortcutInfo(resolveInfo, iconcache.getLabel(resolveInfo));
				pengdingAddItemInfo.label = key;
				if(isAddToFront){
					allShortcutAndWidgetsList.add(0, pengdingAddItemInfo);
				} else {
					allShortcutAndWidgetsList.add(pengdingAddItemInfo);
				}
			}
		}
	}

	private void loadDashIcon(Context context, final AppData app, final Intent intent) {
		// The SDK loads the app's icon. On success a single DashItemInfo with the bitmap and
		// intent is bound to the workspace on the GL thread. A failure is only logged.
		LiveSdkHelper.loadApp(context, app, new ImageLoadListener() {
			@Override
			public void onFailed() {
				Log.d("LiveMainScene", "LiveMainScene.onBindDashIcon(...).new LoadIconListener() {...}.onErr()");
			}

			@Override
			public void onLoaded(final Bitmap bitmap) {
				if (Gdx.cntx != null) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
							if (!isDisposed()) {
								DashItemInfo dashInfo = new DashItemInfo(app.getName(), app.getPackageName(), app.getRate(),
										app.getSourceType(), app.getLocalTime(), app.getAppUrl(), app.getCategoryOne(),
										app.getCategoryTwo(), app.getDescription(), app.getIconUrl(), app.getVersion(),
										app.getResId());
								dashInfo.setIconBitmap(bitmap);
								dashInfo.setIntent(intent);
								ArrayList<DashItemInfo> dashInfos = new ArrayList<DashItemInfo>();
								dashInfos.add(dashInfo);
								// Binding is skipped once the workspace view has been disposed.
								if(workspaceView != null && !workspaceView.isDisposed()){
									workspaceView.bindDashBoxes(dashInfos);
								}
							}
						}
					});
				}
			}
		});
	}

	private void moveGameItemsToFolder(String pkgName) {
		// The game folder is created first if none exists. Every stored game item is then sent by
		// SmartMoveNotifier to container -5999 at screen 0, with cell (-1,-1). The broadcast
		// package is added too, unless one of those items already covered it.
		boolean isGameFolderExit = hasGameFolder();
		if(isGameFolderExit){
			Log.d("GameFolder","isGameFolderExit");
		} else {
			Log.d("GameFolder","addGameFolder");
			addGameFolderToWorkspace();
		}

		if(callback != null){
			ArrayList<ItemInfo> gameList = callback.getModel().getSpecialFolderItems(-5999L);
			Log.d("GameFolder","move->game:Size=" +gameList.size());
			for (ItemInfo gameItem : gameList) {
				Log.d("GameFolder", "move->game=" + gameItem.toString());
				if (gameItem instanceof ShortcutItemInfo) {
					if (((ShortcutItemInfo) gameItem).intent != null && ((ShortcutItemInfo) gameItem).intent.getComponent() != null) {
						ComponentName componentName = ((ShortcutItemInfo) gameItem).intent.getComponent();
						// A package matched by a stored item is set to null, so the launch-intent
						// step below does not move it a second time.
						if (pkgName != null && pkgName.equals(componentName.getPackageName())) {
							pkgName = null;
						}
						SmartMoveInfo param = new SmartMoveInfo();
						param.screen = 0;
						param.cellX = -1;
						param.cellY = -1;
						param.container = -5999L;
						SmartMoveNotifier.postNotification(componentName, param);
					}
				} else if (gameItem instanceof AppShortcutInfo) {
					if (((AppShortcutInfo) gameItem).intent != null && ((AppShortcutInfo) gameItem).intent.getComponent() != null) {
						ComponentName componentName = ((AppShortcutInfo) gameItem).intent.getComponent();
						if (pkgName != null && pkgName.equals(componentName.getPackageName())) {
							pkgName = null;
						}
						SmartMoveInfo param = new SmartMoveInfo();
						param.screen = 0;
						param.cellX = -1;
						param.cellY = -1;
						param.container = -5999L;
						SmartMoveNotifier.postNotification(componentName, param);
					}
				}
			}
			// A package not covered by the stored items is resolved to its launch intent and moved
			// the same way.
			if(pkgName != null && Gdx.cntx != null){
				Log.d("GameFolder","move->game:packageName=" + pkgName);
				Intent intent = AppLaunchUtils.getLaunchIntent((Context) Gdx.cntx.getApplicationContext(), pkgName);
				if(intent != null && intent.getComponent() != null){
					ComponentName componentName = intent.getComponent();
					SmartMoveInfo param = new SmartMoveInfo();
					param.screen = 0;
					param.cellX = -1;
					param.cellY = -1;
					param.container = -5999L;
					SmartMoveNotifier.postNotification(componentName, param);
				}
			}
		}
	}

	private boolean hasGameFolder(){
		// True when any known folder id passes LauncherSettings.FavoritesColumns.isSpecialId.
		Iterator<Map.Entry<Long,FolderInfo>> iterator = folderInfos.entrySet().iterator();
		boolean isGameFolderExit = false;
		while (iterator.hasNext()){
			Map.Entry<Long,FolderInfo> entry = iterator.next();
			FolderInfo folder = entry.getValue();
			if(LauncherSettings.FavoritesColumns.isSpecialId(folder.id)){
				isGameFolderExit = true;
				break;
			}
		}
		return isGameFolderExit;
	}

	private GameFolderIconView addGameFolderToWorkspace() {
		// findVacantCell gives [screen, cellX, cellY]. The folder goes into the workspace
		// container -100, and the result is null with no LiveWorkspace or no vacant cell.
		if(workspaceView != null && workspaceView.getWorkspace() != null){
			WorkspaceListener workspace = workspaceView.getWorkspace();
			if(workspace instanceof LiveWorkspace){
				LiveWorkspace miworkspace = (LiveWorkspace) workspace;
				int[] position = miworkspace.findVacantCell();
				if(position != null){
					return createGameFolder(-100L, position[0], position[1], position[2]);
				}
			}
		}
		return null;
	}

	public GameFolderIconView createGameFolder(long container, int screen, int cellX, int cellY) {
		// The folder info is registered under its id for the workspace (-100) and hotseat (-101)
		// containers. The icon is returned, pulsing and reported to the SDK with status 0, only
		// when the workspace produces a GameFolderIconView.
		GameFolderIconView gameFolderIcon = null;
		GameFolderInfo folderInfo = new GameFolderInfo();
		folderInfo.id = nextGameFolderId();
		folderInfo.screen = screen;
		folderInfo.cellX = cellX;
		folderInfo.cellY = cellY;

		if (container == -100L
				|| container == -101L) {
			FolderViewHost folderIcon = workspaceView.getFolderAt(folderInfo, container, screen, cellX, cellY);
			folderInfos.put(folderInfo.id, folderInfo);
			if(folderIcon instanceof GameFolderIconView){
				gameFolderIcon = (GameFolderIconView)folderIcon;
				gameFolderIcon.startPulseAnimation();
				if(Gdx.cntx != null){
				    Context cntx = (Context) Gdx.cntx.getApplicationContext();
					LiveSdkHelper.updateFolder(cntx , folderInfo.id, 0);
				}
			}
		}
		return gameFolderIcon;
	}

	private long nextGameFolderId(){
		// Always returns gameFolderId, so every game folder gets the id -5999.
		return gameFolderId;
	}

	/**
	 * Re-enables input and calls callback.hideLoading only when all three loadedFlags are set. If
	 * callback is null, input stays disabled.
	 */
	private void checkAllLoaded() {
		// Returns at the first flag that is still false. Input and the loading indicator change
		// only on the call that finds all three set.
		for (boolean isLoaded : loadedFlags) {
			if (isLoaded == false) {
				return;
			}
		}
		
		if (callback != null) {
			enableInput();
			callback.hideLoading();
		}
	}

}
