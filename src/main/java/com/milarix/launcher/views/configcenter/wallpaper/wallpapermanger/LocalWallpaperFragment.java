/*
 * Fills a grid of wallpaper choices in stages. A background task builds preview entries for the
 * current theme's default wallpaper, for a configured number of built-in resource wallpapers and
 * for matching PNG files in a system directory, and publishes each batch to the grid adapter on
 * the main thread. It then registers an SDK listener whose results are added as they arrive.
 * Wallpapers downloaded through the SDK are added by a separate callback. The adapter and the task
 * exist only between onCreateView and onDestroyView, and callbacks that arrive while the adapter
 * is null are ignored.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.launcher3.changhong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers the constructor that takes a Context. When Android recreates the fragment
 * it uses the no-argument constructor, so context stays null until onCreateView fills it from the
 * activity.
 */
@SuppressLint("ValidFragment")
public class LocalWallpaperFragment extends Fragment implements Refreshable, TitleProvider,
		com.melrelix.livesdk.SdkListener {
	
	private LocalWallpaperAdapter adapter;
	private GridView gridView;
	/**
	 * Scratch array shared by the built-in and system loaders. Each loader replaces it, but the
	 * array a loader returns has already been published before the next loader replaces the field.
	 */
	private WallpaperInfo2[] wallpapers;
	
	private Context context;
	private PageCache cache;
	/**
	 * Non-null from the first onCreateView or refresh until onDestroyView, so at most one load
	 * runs per view, even after that load has finished.
	 */
	private LoadWallpapersTask loadTask;

	public LocalWallpaperFragment(Context context){
		super();
		this.context = context;
		this.cache = PageCache.getInstance();
	}
	
	/**
	 * Used when the fragment is recreated; context and cache stay null here.
	 */
	public LocalWallpaperFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_theme_local, null);
		
		gridView = (GridView) view.findViewById(R.id.localThemeGridView);
		// Context is null after construction through the no-argument constructor.
		if(context == null){
			context = getActivity();
		}
		adapter = new LocalWallpaperAdapter(getActivity());
		gridView.setAdapter(adapter);
		
		// Guards against a second load when refresh has already started one for this view.
		if(loadTask == null){
			loadTask = new LoadWallpapersTask();
			loadTask.execute();
		}
		
		return view;
	}
	
	/**
	 * Entries reach the adapter in this order: default, built-in, system, then SDK results
	 * whenever the SDK calls back. Each entry records its source in WallpaperInfo2.index: 0, 5, 8
	 * and 6 respectively.
	 */
	public class LoadWallpapersTask extends AsyncTask<Void, WallpaperInfo2, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			
			//preview默认壁纸
			WallpaperInfo2 defaultWallpaperInfo = buildDefaultWallpaperInfo();
			// Carries null when the theme has no default wallpaper image.
			publishProgress(defaultWallpaperInfo);            
			
			//预览内置壁纸
			WallpaperInfo2[] localWallpapers = loadLocalWallpapers();
			if(localWallpapers != null){
				publishProgress(localWallpapers);
			}
			
			//预览系统壁纸
			WallpaperInfo2[] systemWallpapers = loadSystemWallpapers();
			if(systemWallpapers != null){
				publishProgress(systemWallpapers);
			}	
			
			// Only registers a listener, so SDK wallpapers arrive after this task has finished.
			loadSdkWallpapers();
            
			return null;
		}
		
		@Override
		protected void onProgressUpdate(WallpaperInfo2... values) {
			super.onProgressUpdate(values);
			// The adapter is nulled in onDestroyView, so batches published after the view is gone
			// are dropped.
			if(adapter == null){
				return;
			}
			for(int i = 0; i < values.length; i++){
				adapter.add(values[i]);
			}

			// One notify per batch rather than one per item.
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void refresh() {
		// Before the fragment is attached there is no view or adapter to fill.
		if(isAdded()) {
			// Once a task has been created for this view, refresh does nothing until onDestroyView
			// resets loadTask.
			if(loadTask == null){
				loadTask = new LoadWallpapersTask();
				loadTask.execute();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Paired with the unregister call in onDestroyView.
		LiveSdkHelper.registerListener(getActivity(), this);
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(adapter != null) {
			adapter.clear();
			// A null adapter is the signal that the progress and SDK callbacks check before adding
			// entries.
			adapter = null;
		}
		
		if(loadTask != null){
			// Cancelling with interruption stops the background loading. Resetting loadTask to
			// null lets the next onCreateView start a fresh load.
			loadTask.cancel(true);
		}
		
		loadTask = null;
		
		LiveSdkHelper.unregisterListener(getActivity(), this);
	}


	@Override
	public String getTitle() {
		// Context is null when the fragment was built with the no-argument constructor and no view
		// has been created yet.
		if(context == null){
			return null;
		}
		
		return context.getResources().getString(R.string.lq_wallpaper_name);
	}
	
	/**
	 * Returns null when the base theme, or the system theme if there is no base theme, lacks
	 * "wallpaper_small_default.png". Otherwise it returns an entry with id "wallpaper_default",
	 * whose preview stays unset if the bitmap fails to load.
	 */
	private WallpaperInfo2 buildDefaultWallpaperInfo(){
		WallpaperInfo2 info = null;
		boolean hasThemeWallpaper = false;
		ThemeInfo themeInfo = ResourceManager.getInstance().getBaseTheme();
		// A null base theme means the default theme is in use, so the system theme is checked
		// instead.
		if(themeInfo == null){
			//使用默认主题。
			hasThemeWallpaper = hasDefaultWallpaper();
		}else{
			hasThemeWallpaper = hasThemeWallpaper(themeInfo);
		}
		
		if(hasThemeWallpaper){
			info = createInfo("wallpaper_default", "wallpaper_default", 0);
			Bitmap preview = null;
			if(themeInfo == null){
				preview = loadDefaultWallpaperBitmap();
			}else{
				preview = loadThemeWallpaperBitmap(themeInfo);
			}
			if(preview != null){
				info.preview = preview;
			}
		}
		
		return info;
	}
	
	public boolean hasDefaultWallpaper() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		return ResourceManager.getInstance().hasThemeImage(themeInfo, "wallpaper_small_default.png");
	}
	
	public boolean hasThemeWallpaper(ThemeInfo info) {
		return ResourceManager.getInstance().hasThemeImage(info, "wallpaper_small_default.png");
	}
	
	public Bitmap loadDefaultWallpaperBitmap() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		return ResourceManager.getInstance().loadBitmapFromTheme(themeInfo, "wallpaper_small_default.png", null);
	}
	
	public Bitmap loadThemeWallpaperBitmap(ThemeInfo info) {
		return ResourceManager.getInstance().loadBitmapFromTheme(info, "wallpaper_small_default.png", null);
	}
	
	public Bitmap loadResourceBitmap(String name) {		
			return ResourceManager.getInstance().loadBitmap(name, null);
	}
	
	/**
	 * Builds one entry per built-in wallpaper, numbered from 1 up to the integer resource count.
	 * For a count of 3, previews come from resources wallpaper_small_01 through
	 * wallpaper_small_03. Returns null when the count is 0. Needs a non-null context.
	 */
	private WallpaperInfo2[] loadLocalWallpapers() {
		if(wallpapers != null && wallpapers.length > 0){
			wallpapers = null;
		}

		int LocalWallpaperSum = context.getResources().getInteger(R.integer.config_center_built_in_wallpaper_sum);
		wallpapers = new WallpaperInfo2[LocalWallpaperSum];
		
		// The loop is 1-based while the array is 0-based, hence i-1.
		for(int i = 1; i <= LocalWallpaperSum; ++i) {

			WallpaperInfo2 info = createBuiltInInfo(i, 5);
			Bitmap bitmap = loadResourceBitmap(info.titleText);
			info.preview = bitmap;

			if(info != null){
				wallpapers[i-1] = info;
			}
		}
		
		if(wallpapers != null && wallpapers.length > 0){
			return wallpapers;
		}
		
		return null;
	}
	
	private WallpaperInfo2 createInfo(String titleText, String wallpaperId, int wallpaperType){
		WallpaperInfo2 info = new WallpaperInfo2();
		info.wallpaperId = wallpaperId;
		info.titleText = titleText;
		info.index = wallpaperType;
		return info;
	}
	
	/**
	 * Pads single-digit numbers with a leading zero: index 7 gives id "wallpaper_07" and title
	 * "wallpaper_small_07", while index 12 gives "wallpaper_12" and "wallpaper_small_12". The
	 * title doubles as the resource name loaded for the preview.
	 */
	private WallpaperInfo2 createBuiltInInfo(int index, int wallpaperType) {
		WallpaperInfo2 info = new WallpaperInfo2();
		if(index < 10){
			info.wallpaperId = "wallpaper_0" + index;
			info.titleText = "wallpaper_small_0" + index; 
		}else{
			info.wallpaperId = "wallpaper_" + index;
			info.titleText = "wallpaper_small_" + index;
		}
		info.index = wallpaperType;
		return info;
	}
	
	/**
	 * Returns one entry per matching file in the system wallpaper directory. The file name serves
	 * as both id and title, and the whole file is decoded as the preview. Returns null when no
	 * file matches or the directory is missing.
	 */
	private WallpaperInfo2[] loadSystemWallpapers() {
		if(wallpapers != null && wallpapers.length > 0){
			wallpapers = null;
		}
		
		int index = 0;

		ArrayList<String> sysWallpaperPath = listWallpaperFiles("/system/media/config/wallpaper/");
		
		wallpapers = new WallpaperInfo2[sysWallpaperPath.size()];
		
		if(!sysWallpaperPath.isEmpty()){
			for(String name:sysWallpaperPath){
				WallpaperInfo2 info =  createSystemInfo(name, 8);
				info.preview =  BitmapFactory.decodeFile("/system/media/config/wallpaper/"+name);
				if(info != null){
					wallpapers[index] = info;
					index ++;
				}
			}
		}
		
		if(wallpapers != null && wallpapers.length > 0){
			return wallpapers;
		}
		
		return null;
	}
	
	/**
	 * Keeps only regular files whose names start with "wallpaper_small_" and end with ".png", so
	 * "wallpaper_small_a.png" is kept while "wallpaper_a.png" or a directory is skipped. Returns
	 * an empty list when the directory is missing or cannot be listed. Order follows
	 * File.listFiles, which guarantees none.
	 */
	private ArrayList<String> listWallpaperFiles(String directory) {
		ArrayList<String> names = new ArrayList<String>();
		File dir = new File(directory);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					if (file.isFile() 
							&& name.endsWith(".png") 
							&& name.startsWith("wallpaper_small_")) {
						names.add(name);
					}
				}
			}
		}

		return names;
	}
	
	private WallpaperInfo2 createSystemInfo(String titleText, int wallpaperType) {
		WallpaperInfo2 info = new WallpaperInfo2();
		info.wallpaperId = titleText;
		info.titleText = titleText;
		info.index = wallpaperType;
		return info;
	}

	/**
	 * Takes its context from the engine's activity context rather than from the fragment. When
	 * that context is unavailable, no SDK wallpapers are requested.
	 */
	private void loadSdkWallpapers() {
		Context context=null;
        if (com.milarix.uiengine.Gdx.cntx != null) {
            context = (Context) com.milarix.uiengine.Gdx.cntx.getActivityContext();
        }
        if (context != null) {   
            LiveSdkHelper.registerThemeListener(context, new com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener() {
				@Override
				public void onLoadFailed() {
					// A failure is only logged, and the grid keeps the entries it already has.
					Log.e("MIConfigCenterWallpaperScrollView", "getLocalWallpaper...获取SDK壁纸报错");
				}
				
				@Override
				public void onWallpapersLoaded(final List<com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo> sdkWallpapers) {
					
					if(sdkWallpapers == null || sdkWallpapers.size() == 0){
						return;
					}
					
					for(final com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo data: sdkWallpapers){
						// The background step only hands the item back. The real work happens in
						// onPostExecute, which runs on the main thread, where the adapter may be
						// changed.
						new AsyncTask<com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo, Void, com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo>(){

							@Override
							protected com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo doInBackground(
									com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo... wallpaperInfo) {
								final com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo info = wallpaperInfo[0];
								
								return info;
							}

							@Override
							protected void onPostExecute(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo result) {
								addWallpaper(result);
							}
							
							protected void addWallpaper(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaper) {
								// The adapter check drops results that arrive after onDestroyView.
								if(wallpaper != null && adapter != null){
									WallpaperInfo2 info = new WallpaperInfo2();
									info.wallpaperId = wallpaper.getId();
									// For SDK entries the title holds the SDK preview path rather
									// than a resource name.
									info.titleText = wallpaper.getPreviewPath();
									info.index = 6;
									info.data = wallpaper;
									
									adapter.add(info);
									adapter.notifyDataSetChanged();
								}
							}
							
						}.execute(data);
					}
				}
            });
        } 
	}

	/**
	 * SDK回调，将壁纸加入列表。
	 */
	@Override
	public void onWallpaperDownload(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaper) {
		
		// Items whose getLocalPath() value is null or empty are dropped.
		String wallpaperPath = wallpaper.getLocalPath();
		if(wallpaperPath == null || wallpaperPath.equals("")){
			return;
		}
		
		// Entries are built the same way as SDK-loaded wallpapers, and nothing is added while the
		// view is gone.
		if(adapter != null){
			WallpaperInfo2 info = new WallpaperInfo2();
			info.wallpaperId = wallpaper.getId();
			info.titleText = wallpaper.getPreviewPath();
			info.index = 6;
			info.data = wallpaper;
			
			adapter.add(info);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The remaining SDK callbacks do nothing; onApplyTheme returns false.
	 */
	@Override
	public void onAppStatusChange(com.melrelix.livesdk.modules.app.AppData appInfo, com.melrelix.livesdk.modules.app.AppStatus appStatus) {}

	@Override
	public void onAppDownloadProgress(com.melrelix.livesdk.modules.app.AppData appInfo, com.melrelix.livesdk.modules.app.AppStatus appStatus) {}

	@Override
	public void onAppClick(com.melrelix.livesdk.modules.app.AppData appInfo, Intent intent) {}

	@Override
	public void onThemeDownload(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {	}

	@Override
	public boolean onApplyTheme(com.melrelix.livesdk.modules.theme.ThemeInfo theme) { return false; }

	@Override
	public void onThemeUpdate(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {}

	@Override
	public void onThemeDelete(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {}

	@Override
	public void onApplyWallpaper(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo theme) {}

	@Override
	public void onWallpaperDelete(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo theme) {}

	@Override
	public void onFolderCreate(com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder app) {}

	@Override
	public void onFolderUpdate(com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder app) {	}
	
	@Override
	public void onApplyLocker(com.melrelix.livesdk.modules.locker.LockerInfo locker) {}
	
	@Override
	public void onLockerDownload(com.melrelix.livesdk.modules.locker.LockerInfo locker) { }
}
