/*
 * Static Android helpers for the launcher: uninstalling or launching apps, telling system apps
 * apart, toggling the window's fullscreen flag, and reading display labels. uninstallPackage uses
 * isSystemApp to choose between a toast and the uninstall screen, and launches go through
 * startActivity into startActivityWithCallback. Launches and toasts are handed to
 * Gdx.cntx.runOnUIThreadSafely, and a launch with an explicit component also bumps its frequency
 * count in LauncherConfig.
 */
package com.milarix.launcherframework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.resources.LauncherResources;

public class AppUtils {

	/**
	 * 卸载应用，系统应用只提示无法卸载
	 */
	public static void uninstallPackage(final Context context, String packageName) {
		// System apps, including updated system apps, get a toast instead of the uninstall screen.
		// No toast is shown if Gdx.cntx is null.
		if(isSystemApp(context, packageName)){
			if (com.milarix.uiengine.Gdx.cntx != null) {
				com.milarix.uiengine.Gdx.cntx.runOnUIThreadSafely(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,LauncherResources.stringResources.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}else{
			// The package: URI with ACTION_DELETE asks the system to show its uninstall screen for
			// packageName.
			Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			AppUtils.startActivity(context, i);
		}
	}
	
	/**
	 * 起动activity
	 * @param context 启动activity的上下文
	 * @param intent 待启动的activity的Intent
	 */
	public static void startActivity(final Context context, final Intent intent) {
		startActivityWithCallback(context, intent, null);
	}
	
	/**
	 * 起动activity,并提供启动后的回调
	 * @param context 启动activity的上下文
	 * @param intent 待启动的activity的Intent
	 * @param callback 启动后回调函数
	 */
	public static void startActivityWithCallback(final Context context, final Intent intent, final ResultCallback callback) {
		// 启动应用程序
		if (com.milarix.uiengine.Gdx.cntx != null) {
			// When Gdx.cntx is null, nothing is launched and callback is never called.
			try {
				com.milarix.uiengine.Gdx.cntx.runOnUIThreadSafely(new Runnable() {
					@Override
					public void run() {
						// NEW_TASK is added inside the runnable so a Context that is not an
						// Activity can still launch the intent.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						if (callback != null) {
							callback.onResult(true);
						}
					}
				});
				
				// The use count is keyed by the component's flattened name and is recorded once
				// the launch has been handed to runOnUIThreadSafely; intents without an explicit
				// component are not counted.
				if (intent != null && intent.getComponent() != null) {
					LauncherConfig.incrementFrequency(context,intent.getComponent().flattenToString());
				}
			} catch (ActivityNotFoundException ex) {
				// Either exception reaching this point is reported to the callback as false rather
				// than thrown to the caller.
				if (callback != null) {
					callback.onResult(false);
				}
			} catch (SecurityException ex) {
				if (callback != null) {
					callback.onResult(false);
				}
			}
		}
	}
	
	/**
	 * 启动activity后的回调函数
	 */
	public interface ResultCallback {
		/**
		 * @param result
		 * 			true表示启动成功，否则启动失败
		 */
		void onResult(boolean result);
	}

	public static boolean isSystemApp(Context context, String pkgName) {  
        boolean isSysApp = false;  
        PackageManager packageManager = context.getPackageManager(); 
         
        try {  
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);  
            // FLAG_SYSTEM marks preinstalled packages and FLAG_UPDATED_SYSTEM_APP marks
            // preinstalled packages that were later updated; either one makes the result true.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {  
                isSysApp = true;  
            }                
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {  
                isSysApp = true;  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
            // A package that is not installed counts as not a system app, so uninstallPackage
            // sends it to the uninstall screen.
            isSysApp = false;  
        }  
      
        return isSysApp;  
    }  
	
	public static void enableFullscreen(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    // Only KitKat and later with a positive status bar height from SystemBarSettings
			    // are changed; otherwise the window flags stay as they are.
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT 
			    	&& SystemBarSettings.getStatusBarHeight(activity, -1) > 0) {
			        WindowManager.LayoutParams winParams = activity.getWindow()
			                .getAttributes();
					// Setting FLAG_FULLSCREEN hides the status bar; setAttributes is needed for
					// the changed params to reach the window.
					winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					activity.getWindow().setAttributes(winParams);
			    }
			}
		});
	}
	
	public static void disableFullscreen(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT 
			    	&& SystemBarSettings.getStatusBarHeight(activity, -1) > 0) {
			        WindowManager.LayoutParams winParams = activity.getWindow()
			                .getAttributes();
					// Clearing the same bit undoes enableFullscreen under the same version and
					// status-bar check.
					winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					activity.getWindow().setAttributes(winParams);
			    }
			}
		});
	}
	
	//根据Activity的组件名获取它的标签
		public static String getActivityLabel(Context context, ComponentName className){
			PackageManager pm = context.getPackageManager();
			CharSequence label = null;
			try {
				ActivityInfo activityInfo = pm.getActivityInfo(className, 0);
				label = activityInfo.loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the activity cannot be found or has no label, the application's label is tried
			// next, and the class name is the last resort.
			if (label == null) {
				try{
					ApplicationInfo applicationInfo = pm.getApplicationInfo(className.getPackageName(), 0);
					label = applicationInfo.loadLabel(pm);
				}catch(PackageManager.NameNotFoundException e){
					e.printStackTrace();
				}
			}
			return label !=null ? label.toString() : className.getClassName();
		}
		//根据ResolveInfo获取它的标签
		public static String getResolveInfoLabel(Context context, ResolveInfo resolveInfo){
			PackageManager pm = context.getPackageManager();
			CharSequence label = resolveInfo.loadLabel(pm);
			// When the resolved label is null the activity's class name is used instead.
			if (label == null) {
				label = resolveInfo.activityInfo.name;
			}
			return label.toString();
		}
}
