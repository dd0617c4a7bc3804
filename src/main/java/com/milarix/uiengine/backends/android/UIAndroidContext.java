package com.milarix.uiengine.backends.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.backends.UIContext;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Android implementation of the UIContext interface.
 */
public final class UIAndroidContext implements UIContext {

	/**
	 * Application's context
	 */
	private final Context applicationContext;

	/**
	 * Activity's context
	 */
	private final WeakReference<Context> activityContext;

	private WeakReference<Context> extraContext;

	/**
	 * UIAndroid context constructor
	 * @param context the activity context
	 */
	public UIAndroidContext(Context context) {
		// Keeping the application context is fine because it lives as long as the process. The
		// activity is held only weakly so it can still be collected.
		applicationContext = context.getApplicationContext();
		activityContext = new WeakReference<Context>(context);
	}

	/**
	 * UIAndroid extra context constructor
	 * @param context the activity context
	 * @param extra the extra context
	 */
	public UIAndroidContext(Context context, Context extra) {
		this(context);
		extraContext = new WeakReference<Context>(extra);
	}

	/***************************************************************************
	 * UIContext
	 ***************************************************************************/
	@Override
	public Object getActivityContext() {
		return activityContext.get();
	}

	@Override
	public Object getApplicationContext() {
		// The extra context is used only when there is no application context.
		return applicationContext != null ? applicationContext : extraContext != null ? extraContext.get() : null;
	}

	@SuppressLint("NewApi")
	@Override
	public ClassLoader getClassLoader(String archiveName) {
		ClassLoader result = null;
		Context ctx = activityContext.get();
		if (ctx != null) {
			// archiveName must contain a '/', otherwise substring throws. For
			// "/data/libs/plugin.apk" the search path is "/data/libs".
			String librarySearchPath = archiveName.substring(0, archiveName.lastIndexOf('/'));
			File cacheDir = ctx.getDir("ue.dexcache", Context.MODE_PRIVATE);
			// BaseDexClassLoader takes a File for the cache directory, while DexClassLoader takes
			// a path string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				result = new BaseDexClassLoader(archiveName, cacheDir, librarySearchPath, ctx.getClassLoader());
			} else {
				result = new DexClassLoader(archiveName, cacheDir.getAbsolutePath(), librarySearchPath, ctx.getClassLoader());
			}
		}
		// Returns null once the activity has been collected.
		return result;
	}

	@Override
	public Object getKeyguardContext() {
		// This prefers the extra context over the application context, the reverse of
		// getApplicationContext().
		Context extra = extraContext != null ? extraContext.get() : null;
		return extra != null ? extra : applicationContext != null ? applicationContext : null;
	}

	/**
	 * Runs a callback on the GL thread if the activity context is available.
	 * If the context has not yet been set, the context is not available.
	 */
	@Override
	public void runOnGLThreadSafely(Runnable action) {
		Context ctx = activityContext.get();
		// If the activity is gone, the action is dropped without notice.
		if (ctx != null) {
			((AndroidApplicationBase) Gdx.app).postRunnable(action);
		}
	}

	/**
	 * Runs a callback on the UI thread if the activity context is available.
	 * If the context has not yet been set, the callback will never be invoked.
	 */
	@Override
	public void runOnUIThreadSafely(Runnable action) {
		Context ctx = activityContext.get();
		if (ctx != null) {
			// Falls back to Gdx.app when the context is not an Activity.
			if (ctx instanceof Activity) {
				((Activity)ctx).runOnUiThread(action);
			} else {
				((AndroidApplicationBase)Gdx.app).runOnUiThread(action);
			}
		}
	}

	/**
	 * Launches the activity with the given flattened component name.
	 * Returns <code>true</code> if it was started.
	 */
	@Override
	public boolean startApplicationSafely(String componentName, Object flag) {
		boolean result = false;
		Context ctx = activityContext.get();
		if (ctx != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// componentName is in the flattened "package/class" form.
			intent.setComponent(ComponentName.unflattenFromString(componentName));
			// FLAG_ACTIVITY_NEW_TASK lets the launch work from a context outside the caller's
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			try {
				// A missing or protected activity is reported as false instead of throwing.
				ctx.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
			} catch (SecurityException e) {
			}
		}
		return result;
	}

	/**
	 * Terminates the current process.
	 */
	@Override
	public void terminateProcess() {
		// This kills the process at once, without running any lifecycle callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
