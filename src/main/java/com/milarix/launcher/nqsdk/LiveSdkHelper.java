/*
 * Wraps the LauncherSdk singleton in static methods. Most of them check for a non-null context and
 * LauncherConfig.hasNqLiveSdk, get LauncherSdk.getInstance, forward one call, and print and
 * swallow any exception. When a call is skipped or fails, the result is false, null or nothing.
 * The only shared state serves the update check: checkUpdate keeps one static UpdateListener tied
 * to the last activity that asked. That listener turns the SDK's result Bundle into an update
 * dialog or a latest-version dialog that closes itself, shows both on the UI thread, and reports
 * each outcome through reportUpdateAction.
 */
package com.milarix.launcher.nqsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.update.LatestVersionDialog;
import com.milarix.launcherframework.update.UpdateDialog;
import com.milarix.launcherframework.utils.ApkInstaller;
import com.milarix.launcherframework.utils.ToastHelper;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.SdkListener;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.commons.net.UpdateCheckListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderListener;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.melrelix.livesdk.modules.theme.ThemeInfo;
import com.melrelix.livesdk.modules.theme.ThemeListListener;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LiveSdkHelper {
	
	/**
	 * The activity from the last checkUpdate call that got through to the SDK. checkUpdate
	 * compares it with the new caller to decide whether updateListener can be reused.
	 */
	private static Activity lastActivity;
	/**
	 * One listener shared across checkUpdate calls, so its dialogs and timer survive between
	 * checks from the same activity.
	 */
	private static UpdateListener updateListener = null;
	
	public static void registerListener(Context context, SdkListener listener) {
		// Fixes the from argument at 2 for callers that have no source of their own.
		registerListenerFrom(context, listener, 2);
	}
	
	public static void registerListenerFrom(Context context, SdkListener listener, int from) {
		// This guard appears in nearly every method: a null context or a false hasNqLiveSdk skips
		// the SDK completely, so getInstance is never reached.
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				launcherSDK.registerListener(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void unregisterListener(Context context, SdkListener listener) {
		// Mirrors registerListener and passes the same from value of 2.
		unregisterListenerFrom(context, listener, 2);
	}
	
	public static void unregisterListenerFrom(Context context, SdkListener listener, int from) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				launcherSDK.unregisterListener(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void refresh(Context context) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				launcherSDK.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void verifyConfig(Context context) {
		if(context != null && !LauncherConfig.hasNqLiveSdk(context)) {
		}
	}
	
	/**
	 * Starts at false, so a skipped guard and a thrown exception both look like "not available" to
	 * the caller.
	 */
	public static boolean isAvailable(Context context) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				result = launcherSDK.isAvailable();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static void checkUpdate(final Activity activity) {
		// Takes an Activity rather than a Context because the listener posts its dialogs through
		// runOnUiThread on it.
		if(activity != null && LauncherConfig.hasNqLiveSdk(activity)) {
			try {
	    		// Example: the first call finds updateListener null and creates one. A second call
	    		// from the same activity reuses it, with its dialogs. A call from a different
	    		// activity replaces it. Because lastActivity is null until a call succeeds, the
	    		// activity check only applies after one success.
	    		if (updateListener == null || (lastActivity != null && lastActivity != activity)) {
	    			// Cancels the old listener's timer before dropping that listener, so a pending
	    			// dismiss cannot fire for an activity that is no longer current.
	    			if (updateListener != null && updateListener.timer != null) {
	    				updateListener.timer.cancel();
	    				updateListener.timer = null;
	    			}
	    			updateListener = new UpdateListener(activity);
	    		}
	    		// The toast shows before the request goes out, so the user sees it even if the SDK
	    		// throws.
	    		String message = activity.getResources().getString(R.string.check_update);
	    		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	    		LauncherSdk launcherSDK = LauncherSdk.getInstance(activity);
				launcherSDK.checkUpdate(updateListener);
	    		// Stored only after checkUpdate returns without throwing, so a failed attempt
	    		// leaves the previous activity in place for the next comparison.
	    		lastActivity = activity;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void release(Context context) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.release();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void showFragment(Context context, int fragmentToShow, int from) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.showFragment(fragmentToShow, from);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes Object so callers need not cast. Anything that is not a LiveWallpaperInfo, including
	 * null, returns false without an error.
	 */
	public static boolean useWallpaper(Context context, Object wallpaper) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			if(wallpaper != null) {
				try {
					LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
					if(wallpaper instanceof LiveWallpaperInfo) {
						result = launcherSDK.applyWallpaper((LiveWallpaperInfo)wallpaper);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Same pattern as useWallpaper: only a ThemeInfo reaches applyTheme, and any other type
	 * returns false.
	 */
	public static boolean useTheme(Context context, Object theme) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			if(theme != null) {
				try {
					LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
					if(theme instanceof ThemeInfo) {
						result = launcherSDK.applyTheme((ThemeInfo)theme);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static boolean useResource(Context context, String strId) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				// A null or empty id never reaches the SDK, but getInstance has already run by
				// this point.
				if(strId != null && !"".equals(strId)) {
					result = launcherSDK.useResource(strId);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Non-LiveWallpaperInfo objects and null are ignored without a report, since the method
	 * returns nothing.
	 */
	public static void removeWallpaper(Context context, Object wallpaper) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			if(wallpaper != null) {
				try {
					LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
					if(wallpaper instanceof LiveWallpaperInfo) {
						launcherSDK.removeWallpaper((LiveWallpaperInfo)wallpaper);
					}
				 } catch(Exception e) {
					e.printStackTrace();
				 }
			}
		}
	}
	
	/**
	 * Despite its name, it registers a LocalWallpaperListener through registerWallpaperListener.
	 */
	public static void registerThemeListener(Context context, LocalWallpaperListener listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.registerWallpaperListener(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike most wrappers here, this method and the three after it skip the context and
	 * hasNqLiveSdk checks. Any failure is only caught and printed, and the id stays null.
	 */
	public static String getCurrentWallpaperId(Context context) {
		String wallpaperId = null;
		try {
			LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    	wallpaperId = launcherSDK.getCurrentWallpaperId();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return wallpaperId;
	}

	public static String getCurrentThemeId(Context context) {
		String themeId = null;
		try {
			LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
			themeId = launcherSDK.getCurrentThemeId();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return themeId;
	}

	/**
	 * Like the getters above, it skips the guard, so a null context or a false hasNqLiveSdk still
	 * reaches getInstance and can only fail inside the try.
	 */
	public static void setCurrentThemeId(Context context, String id) {
		try {
			LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
			launcherSDK.setCurrentThemeId(id);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCurrentWallpaperId(Context context, String id) {
		try {
			LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
			launcherSDK.setCurrentWallpaperId(id);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loading is handed to the SDK, and results arrive through the listener. When the guard fails,
	 * the listener is never called.
	 */
	public static void loadWallpaper(Context context, LiveWallpaperInfo wallpaper, ImageLoadListener listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.loadWallpaperImage(wallpaper, listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadTheme(Context context, ThemeInfo theme, ImageLoadListener listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.loadThemeImage(theme, listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadApp(Context context, AppData app, ImageLoadListener listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.loadAppIcon(app, listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers a listener typed for OnlineTheme, while getDownloadedThemes below uses ThemeInfo.
	 */
	public static void registerThemeCallback(Context context, ThemeListListener<OnlineTheme> listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.registerThemeListener(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false both when the guard skips the call and when deleteTheme throws, so callers
	 * cannot tell those cases from a refused delete.
	 */
	public static boolean deleteTheme(Context context, String id) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		result = launcherSDK.deleteTheme(id);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Results come only through the listener. When the guard fails, no callback is made at all.
	 */
	public static void getDownloadedThemes(Context context, ThemeListListener<ThemeInfo> listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.getDownloadedThemes(listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearCache(Context context) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.clearCache();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void reportPackage(Context context, String packageName, int from, int type) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			// A null package name is dropped here without an error, which is what lets LogBridge
			// forward values unchecked.
			if(packageName != null) {
				try {
					LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
					launcherSDK.reportPackage(packageName, from, type);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void handleIntent(Context activityContext, Intent intent) {
		// The config check and the SDK instance both use the application context, but the original
		// activity context is what goes to handleIntent.
		if(activityContext != null && LauncherConfig.hasNqLiveSdk(activityContext.getApplicationContext())) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.
				getInstance(activityContext.getApplicationContext());
	    		launcherSDK.handleIntent(activityContext, intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void dispatchIntent(Context context, Intent intent) {
		// Checks the config against the application context but gets the instance with the context
		// exactly as passed, unlike handleIntent.
		if(context != null && LauncherConfig.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.
				getInstance(context);
	    		launcherSDK.dispatchIntent(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the dispatchIntent split: the application context for the check, the caller's
	 * context for getInstance.
	 */
	public static void reportResource(Context context, String resId, String packageName, int type) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.
				getInstance(context);
	    		launcherSDK.reportResource(resId, packageName, type);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false on a failed guard or an exception, the same result as the SDK reporting the
	 * package absent.
	 */
	public static boolean hasPackage(Context context, String packageName) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.
				getInstance(context);
	    		result = launcherSDK.hasPackage(packageName);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void loadAppImage(Context context, AppData app, ImageLoadListener imageLoadListener) {
		if (context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		// Always asks the SDK for image index 0 of the app.
	    		launcherSDK.loadAppImage(app, 0, imageLoadListener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * registerApp, queryAppStatus and unregisterApp share the same guard, with no order enforced
	 * here.
	 */
	public static void registerApp(Context context, AppData app) {
		if (context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.registerApp(app);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Returns straight from inside the try; only the guard path and the exception path reach the
	 * null below.
	 */
	public static AppStatus queryAppStatus(Context context, AppData app) {
		if (context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		return launcherSDK.queryAppStatus(app);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
    }

	public static void unregisterApp(Context context, AppData app) {
		if (context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.unregisterApp(app);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	public static void registerGameFolderListener(Context context, GameFolderListener listener) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				// Registers with a fixed first argument of 3, which callers cannot change.
				launcherSDK.registerGameFolderListener(3, listener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addAppToFolder(Context context, long folderId, AppData mApp) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.addAppToFolder(folderId, mApp);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void reloadData(Context context) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.reloadData();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * folderId and action are passed to the SDK unchecked.
	 */
	public static void updateFolder(Context context, long folderId, int action) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.updateFolder(folderId, action);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearCurrentId(Context context) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		// The cast to String picks the setCurrentId overload that takes a String when
	    		// passing null.
	    		launcherSDK.setCurrentId((String) null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null means the guard failed, the SDK threw, or the SDK returned no folder for the id.
	 */
	public static AppStubFolder getFolder(Context context, long folderId) {
		AppStubFolder result = null;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		result = launcherSDK.getFolder(folderId);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void performAppAction(Context context, long appID, int action) {
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
				launcherSDK.performAppAction(appID, action);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the application context for the config check and the caller's context for getInstance.
	 * Null on a failed guard or an exception.
	 */
	public static Intent getLaunchIntent(Context context, AppData app) {
		Intent result = null;
		if(context != null && LauncherConfig.hasNqLiveSdk(context.getApplicationContext())) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.
				getInstance(context);
	    		result = launcherSDK.getLaunchIntent(app);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Every argument goes to the SDK unchanged, with no check on the strings.
	 */
	public static void reportAction(Context context, int type, String desc, String resourceId, int actionType, String scene) {
		if (context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		launcherSDK.reportAction(type, desc, resourceId, actionType, scene);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isSdkActive and isSdkReady both default to false, so a disabled config and an SDK error read
	 * the same as "not active" or "not ready".
	 */
	public static boolean isSdkActive(Context context) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		result = launcherSDK.isActive();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean isSdkReady(Context context) {
		boolean result = false;
		if(context != null && LauncherConfig.hasNqLiveSdk(context)) {
			try {
				LauncherSdk launcherSDK = LauncherSdk.getInstance(context);
	    		result = launcherSDK.isReady();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Built by checkUpdate and kept between calls, so updateDialog and progressDialog are created
	 * once per listener and shown again on later checks.
	 */
	private static class UpdateListener implements UpdateCheckListener {
		private Activity activity;
		private UpdateDialog updateDialog = null;
		private LatestVersionDialog progressDialog = null;
		/**
		 * Created lazily by scheduleDismiss. checkUpdate may cancel it and set it to null when it
		 * replaces this listener.
		 */
		private Timer timer = null;
		
		public UpdateListener(Activity activity) {
			this.activity = activity;
		}
		
		// closes the "no update" dialog after three seconds
		private void scheduleDismiss(){
	    	// Reuses one Timer, so repeated "no update" results add more dismiss tasks to the same
	    	// thread rather than starting new ones.
	    	if (timer == null) {
	    		timer = new Timer();
	    	}
	    	timer.schedule(new DismissTask(), 3000L);
	    }
	    
	    final class DismissTask extends TimerTask
	    { 
	        @Override
	        public void run() {
	        	// Runs on the Timer thread. It posts to the UI thread only if the dialog is still
	        	// showing, so a dialog the user already closed triggers no report.
	        	if (progressDialog != null && progressDialog.isShowing() && activity != null) {
	        		activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reports code 2, the same code the decline button sends, before
							// dismissing.
							LauncherSdk launcherSDK = LauncherSdk.getInstance(activity);
				    		launcherSDK.reportUpdateAction(2);
			        		try {
			        			progressDialog.dismiss();
			        		} catch (Exception e) {
			    				e.printStackTrace();
			    			}
						}
					});
	        	}
	        }
	    }
	    
		@Override
		public void onNetworkError() {
			if (activity != null) {
	        	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(activity != null) {
							ToastHelper.showToast(activity, R.string.check_network);
						}
					}
				});
			}
		}

		@Override
		public void onResult(Bundle bundle) {
			// Bundle.getBoolean returns false for a missing key, so a bundle without needUpdate
			// takes the latest-version branch.
			final boolean needUpdate = bundle.getBoolean("needUpdate");
			final String apkpath = bundle.getString("apkpath");
			final String title = bundle.getString("title");
			final String content = bundle.getString("content");
			if (needUpdate) {
				if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(activity != null) {
								try {
									// The dialog is created on the first update result and reused
									// afterwards. Later results only reset its texts and buttons.
									if (updateDialog == null) {
										updateDialog = new UpdateDialog(activity, R.style.Dialog);
					        		}
					        		// show() runs before the title, message and buttons are set,
					        		// so the dialog is already open when they are filled in.
					        		updateDialog.show();
					        		updateDialog.setTitleText(title);
					        		updateDialog.setMessageText(content);
					        		updateDialog.setNegativeButton(R.string.dialog_update_no,
					        				new UpdateDialog.OnNegativeClickListener() {
										@Override
										public void onClick(View v) {
											LauncherSdk launcherSDK = LauncherSdk.getInstance(activity);
								    		launcherSDK.reportUpdateAction(2);
					        				// Declining reports code 2 and closes the dialog but
					        				// does not release the SDK.
					        				updateDialog.dismiss();
					        			}
					        		});
					        		updateDialog.setPositiveButton(R.string.dialog_update_yes,
					        				new UpdateDialog.OnPositiveClickListener() {
										@Override
										public void onClick(View v) {
											if(activity != null) {
												LauncherSdk launcherSDK = LauncherSdk.getInstance(activity);
									    		// Confirming reports code 1 before the install step,
									    		// so the report goes out even if the installer
									    		// throws.
									    		launcherSDK.reportUpdateAction(1);
					        					// anzhuang
					        					if (apkpath != null && !apkpath.equals("")) {
					        						// A non-empty apkpath opens the installer for that
					        						// file; a null or empty path leads to release
					        						// instead.
					        						ApkInstaller.launchInstaller(activity, new File(apkpath));
					        					} else {
					        						LiveSdkHelper.release(activity);
					        					}
					        					updateDialog.dismiss();
											}
					        			}
					        		});
					        		// Code 0 is reported only after the dialog was shown and both
					        		// buttons were set without an exception.
					        		LauncherSdk launcherSDK = LauncherSdk.getInstance(activity);
						    		launcherSDK.reportUpdateAction(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			} else {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(activity != null) {
								try {
									// Created once and reused, so each later "no update" result
									// shows the same dialog again.
									if (progressDialog == null) {
										progressDialog = new LatestVersionDialog(activity, R.style.Dialog);
						        	}
						        	progressDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
					        	// Outside the try, so a dismiss is scheduled even if show() threw.
					        	// DismissTask then finds the dialog not showing and does nothing.
					        	scheduleDismiss();
							}
						}
					});
				}
			}
		}
	}
}
