/*
 * Base launcher activity that puts a libGDX GL surface into the root layout, sets up the UI
 * engine's asset search paths, and reports each lifecycle step to StatisticsLogger. Subclasses
 * supply the statistics listener, the wallpaper setup, the application listener and the resolution
 * search order. onResume and onPause share resumeTime to measure usage. onResume also compares the
 * live-wallpaper state with the state seen at the previous resume to decide whether to reset
 * wallpaper offsets. Receivers registered through registerReceiverOnce are kept in a list and
 * unregistered in onDestroy.
 */
package com.milarix.launcherframework.launcher;

import android.app.WallpaperInfo;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.launcher.sdk10.Launcher;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.applicationlistener.BaseApplicationListener;
import com.milarix.launcherframework.log.StatisticListener;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.utils.UIFileUtils;

import java.util.ArrayList;

public abstract class LFLauncher extends Launcher {
	protected View glView;
	protected ProgressBar loadingProgress;
	protected WallpaperController wallpaperManager;
	protected BaseApplicationListener applicationListener;
	protected int orientation;
	
	/**
	 * Stays 0 until the first onResume, which lets onPause skip the usage report when no resume
	 * has happened yet.
	 */
	private long resumeTime = 0;
	/**
	 * Holds only receivers added through registerReceiverOnce; onDestroy walks this list.
	 */
	private ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Live-wallpaper state seen at the last onCreate or onResume, so the next onResume can detect
	 * a switch away from a live wallpaper.
	 */
	private boolean dynamicWallpaperActive = false;
	
	/******************************************************************************/
	/***************************** Override Methods *******************************/
	/******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Configuration configuration = getResources().getConfiguration();
		this.orientation = configuration.orientation;
		
		// The listener is installed first, because every StatisticsLogger call does nothing while
		// none is set.
		StatisticsLogger.setStatistic(createStatistic());
		
		IconManager.getInstance().recycleBitmaps();
		
		wallpaperManager = WallpaperController.getInstance();
		initWallpaper();
		
		// Read after initWallpaper so that the subclass setup has run before the state is taken.
		dynamicWallpaperActive = wallpaperManager.isLiveWallpaper();
		
		StatisticsLogger.recordCreate(this);
		// recordDestroy forwards to the listener's verify call and is made here, once per
		// creation.
		StatisticsLogger.recordDestroy(this);
	}
	
	@Override
	protected void onBuildBackground(FrameLayout rootLayout) {
		
	}
	
	@Override
	protected void onBuildContent(FrameLayout rootLayout) {
		//此处获取volume_control的状态，会被iengine-core or gdx中对应方法的调用所修改。
		int originVolumeStream = this.getVolumeControlStream();
		applicationListener = createApplicationListener();
		glView = createGlView(applicationListener);
		rootLayout.addView(glView,createLayoutParams());
		if(originVolumeStream != this.getVolumeControlStream()){
			//如果不同则强行修改为原来的值
			this.setVolumeControlStream(originVolumeStream);
		}
		//render engine
		UIFileUtils fileUtils = UIFileUtils.getInstance();

		ArrayList<String> searchPaths = new ArrayList<String>(1);
		searchPaths.add("venus");

		fileUtils.setSearchPaths(searchPaths);

		// The same list is cleared and refilled by the subclass with resolution names, which
		// become the resolution order.
		searchPaths.clear();
		fillSearchPaths(searchPaths);
		fileUtils.setSearchResolutionsOrder(searchPaths);

		// The theme and sign config load after the file utilities have their search paths.
		IconManager.getInstance().reloadTheme();
		IconSignManager.getInstance().loadSignConfig();
	}
	
	@Override
	protected void addLoadingView(FrameLayout mLayout){
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mLoadingView =  mInflater.inflate(R.layout.lf_loading, null);
		ProgressBar smallProgress = (ProgressBar) mLoadingView.findViewById(R.id.progress_small);
		loadingProgress = smallProgress;
		loadingProgress.setFocusable(false);
		loadingProgress.setFocusableInTouchMode(false);
		// The spinner starts hidden; setLoadingVisible shows or hides it later.
		loadingProgress.setVisibility(View.GONE);
		loadingProgress.setProgressDrawable(getResources().getDrawable(R.drawable.lf_loading_img));
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		mLayout.addView(smallProgress,lparams);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onPause subtracts this from its own clock reading; for example, a resume at 1000 ms and
		// a pause at 4000 ms report 3000 ms.
		resumeTime = System.currentTimeMillis();
		StatisticsLogger.recordLaunchTime(this, resumeTime);
		
		StatisticsLogger.recordResume(this);
		
		WallpaperInfo info = wallpaperManager.getWallpaperInfo();
		// A non-null WallpaperInfo means a live wallpaper is set.
		boolean activateDynamicWallpaper = (info != null)? true: false;
		
		// - 如果当前动态壁纸处于激活中
		// - 否则壁纸当前非激活，但是之前是激活,需要重置
		if (activateDynamicWallpaper || !activateDynamicWallpaper && dynamicWallpaperActive) {
			postRunnable(new Runnable() {
				
				@Override
				public void run() {
					if (null != wallpaperClient) {
						wallpaperClient.resetWallpaperOffsets();
					}
				}
			});
		}
		// Kept for the next resume's comparison.
		dynamicWallpaperActive = activateDynamicWallpaper;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The wallpaper is refreshed only on a real orientation change; the stored value first
		// comes from onCreate.
		if(newConfig.orientation != orientation){
			orientation = newConfig.orientation;
			WallpaperController.getInstance().refresh();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (resumeTime != 0) {
			StatisticsLogger.recordUsageTime(this,System.currentTimeMillis() - resumeTime);
		}

		StatisticsLogger.recordPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		StatisticsLogger.recordStart(this);	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		StatisticsLogger.recordStop(this);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null entries are skipped. The list is cleared afterwards so that nothing is unregistered
		// twice.
		for (BroadcastReceiver receiver : receivers) {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		}
		receivers.clear();
	}
	
	/******************************************************************************/
	/***************************** Protected Methods ******************************/
	/******************************************************************************/
	@Override
	protected FrameLayout.LayoutParams createLayoutParams(){
		// The GL view fills the root layout, anchored to the bottom.
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mParams.gravity = Gravity.BOTTOM;
		return mParams;
	}

	/******************************************************************************/
	/***************************** Public Methods *********************************/
	/******************************************************************************/
	/**
	 * Register broadcast receivers safely. There is an unregisterReceiverSafely() method, too.
	 */
	public Intent registerReceiverOnce(BroadcastReceiver receiver,
			IntentFilter filter) {
		try {
			// A receiver already in the list is not registered again and gets null. Any exception
			// from registration also yields null, and the receiver is added to the list only after
			// registerReceiver returns.
			if(!receivers.contains(receiver)){
				Intent intent = registerReceiver(receiver, filter);
				receivers.add(receiver);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unregister broadcast receivers safely. It's certain to do that inside onDestroy().
	 */
	public void unregisterReceiverSafely(BroadcastReceiver receiver) {
		try {
			// Only receivers tracked by registerReceiverOnce are unregistered. Removing the
			// receiver from the list first keeps onDestroy from unregistering it again.
			if (receivers.remove(receiver)) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View createGlView(final ApplicationListener mApplicationListener) {
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and 2 multisample samples, and
		// turns off the accelerometer and compass.
		cfg.r = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.a = 8;
		cfg.depth = 16;
		cfg.numSamples = 2;
		cfg.useAccelerometer = false;
		cfg.useCompass = false;

		// The result is cast to GLSurfaceView and kept below the window, with a transparent pixel
		// format so that content behind the surface can show through.
		View mGlView = 	this.initializeForView(mApplicationListener,cfg);
		((GLSurfaceView)mGlView).setZOrderOnTop(false);
		((GLSurfaceView)mGlView).getHolder().setFormat(PixelFormat.TRANSPARENT);
		return mGlView;
	}
	
	protected void setLoadingVisible(final boolean visibility) {
		// Posted to the UI thread so that callers on other threads, such as the GL thread, can use
		// it. It does nothing before addLoadingView has set loadingProgress.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingProgress != null) {
					if (visibility) {
						loadingProgress.setVisibility(View.VISIBLE);
					} else {
						loadingProgress.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	/******************************************************************************/
	/***************************** Abstract Methods *******************************/
	/******************************************************************************/
	protected abstract void fillSearchPaths(ArrayList<String> mSearchPaths);
	
	/**
	 * Called in onCreate before the live-wallpaper state is read.
	 */
	public abstract void initWallpaper();
	
	/**
	 * Called in onBuildContent; the listener it returns drives the GL view.
	 */
	public abstract BaseApplicationListener createApplicationListener();
	
	/**
	 * Called in onCreate; returning null turns all statistics calls into no-ops.
	 */
	protected abstract StatisticListener createStatistic();


}
