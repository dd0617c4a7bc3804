/*
 * Lists locally available theme zips in a grid and keeps the list in step with SDK theme
 * downloads. onCreateView builds a ThemeAdapter and starts a ThemeLoadTask. The task first copies
 * bundled asset themes into the theme directory. It then scans the system config, config and theme
 * directories and the SDK's downloaded themes, parses each zip through loadTheme, and hands each
 * result to the adapter on the UI thread through onProgressUpdate. The loadTask field holds the
 * one scan in flight: onPostExecute clears it, onDestroyView cancels it, and onThemeUpdate rescans
 * only while it is null. Preview bitmaps go into the shared PageCache under each theme's absolute
 * path, which is the key ThemeAdapter reads back.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.PageCache;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.FileUtils;
import com.milarix.launcherframework.utils.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipFile;

@SuppressLint("ValidFragment")
public class LocalThemeFragment extends Fragment implements ThemeUpdateListener, TitleProvider, com.melrelix.livesdk.SdkListener {

	private GridView gridView;
	private ThemeAdapter adapter;
	/**
	 * Non-null only while a scan is running. It blocks a second scan from starting and is cleared
	 * by onPostExecute or onDestroyView.
	 */
	private ThemeLoadTask loadTask;

	private PageCache bitmapCache;
	/**
	 * Set only by the one-argument constructor. When it is null, the built-in theme gets no title,
	 * getTitle returns null, and no scanned theme is marked current.
	 */
	private Context context;
	@SuppressLint("ValidFragment") public LocalThemeFragment(Context context){
		super();
		this.context = context;
		bitmapCache = PageCache.getInstance();
	}
	
	/**
	 * Leaves context null.
	 */
	public LocalThemeFragment(){
		bitmapCache = PageCache.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_theme_local, null);
		gridView = (GridView) view.findViewById(R.id.localThemeGridView);
		adapter = new ThemeAdapter(getActivity());
		gridView.setAdapter(adapter);
		if(loadTask == null){
			loadTask = new ThemeLoadTask();
			loadTask.execute();
		}
		return view;
	}
	
	
	@Override
	public void onThemeUpdate() {
		
		// A rescan starts only when the fragment is added and no task is held.
		if(isAdded() && loadTask == null){
			if(adapter != null){
				// Clearing first stops the rescan from appending duplicates of the entries already
				// shown.
				adapter.clear();
			}
			// A request that arrives while a scan is running is dropped rather than queued.
			loadTask = new ThemeLoadTask();
			loadTask.execute();
		}
	
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is registered here and unregistered in onDestroyView, so SDK callbacks
		// reach this fragment only between those two points.
		LiveSdkHelper.registerListener(getActivity(), this);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(adapter != null){
			adapter.clear();
			adapter = null;
		}
		if(loadTask != null){
			// A cancelled AsyncTask does not get onPostExecute, so the field is nulled directly on
			// the next line.
			loadTask.cancel(true);
		}
		loadTask = null;
		LiveSdkHelper.unregisterListener(getActivity(), this);
	}
	
	@Override
	public boolean onApplyTheme(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		return false;
	}

	@Override
	public void onThemeDownload(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		// The value from getFilePath() is used as a file path. It is loaded only when it names an existing
		// file, and the SDK title replaces the zip-derived one when present.
		String fileName = theme.getFilePath();
    	if(fileName !=null && !fileName.equals("")){
    		if(new File(fileName).isFile()){
    			// This entry does not pass through onProgressUpdate, so its isCurrent flag is not
    			// recomputed from the SDK's current id.
    			ThemeInfo themeInfo =  loadTheme(new File(fileName));
    			if(themeInfo != null){
    				if(theme.getId() != null){
    					themeInfo.title = theme.getId();
    				}
    				themeInfo.previewImages = theme.getPreviewImages();
    				if(adapter != null){
    					adapter.add(themeInfo);
    				}
    				
    			}
  			
    		}
    	}
	}

	@Override
	public void onThemeUpdate(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		
	}

	@Override
	public void onThemeDelete(com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
		
	}

	@Override
	public void onAppClick(com.melrelix.livesdk.modules.app.AppData appData, Intent intent) {
	}

	@Override
	public void onFolderCreate(com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder aStubFolder) {
		
	}

	@Override
	public void onApplyLocker(com.melrelix.livesdk.modules.locker.LockerInfo aLocker) {
	}

	@Override
	public void onAppStatusChange(com.melrelix.livesdk.modules.app.AppData appData, com.melrelix.livesdk.modules.app.AppStatus aAppStatus) {
	}

	@Override
	public void onWallpaperDownload(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaperInfo) {
		
	}

	@Override
	public void onFolderUpdate(com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder aStubFolder) {
		
	}

	@Override
	public void onLockerDownload(com.melrelix.livesdk.modules.locker.LockerInfo aLocker) {
	}

	@Override
	public void onApplyWallpaper(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaperInfo) {
		
	}

	@Override
	public void onAppDownloadProgress(com.melrelix.livesdk.modules.app.AppData appData, com.melrelix.livesdk.modules.app.AppStatus aAppStatus) {
	}

	@Override
	public void onWallpaperDelete(com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo wallpaperInfo) {
		
	}


	/**
	 * Non-static inner task that reads the fragment's context, adapter and loadTask fields and
	 * calls loadTheme, so the fragment must be attached when the task starts.
	 */
	class ThemeLoadTask extends AsyncTask<Void, ThemeInfo, Void>{
		private Context appContext;

		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getActivity() must be non-null here, so execute() has to be called while the
			// fragment is attached. The application context is kept for the background scan.
			appContext = getActivity().getApplicationContext();
			// onPreExecute runs on the UI thread before doInBackground, so the copied asset zips
			// are already in the theme directory when that directory is listed.
			copyAssetThemes();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			final Context context = appContext;
			File[] systemFiles = null;
			File[] configFiles = null;
			File[] themeFiles = null;
			// Each of the three directories is listed only if it exists as a directory, and only
			// names ending in ".zip" are kept. Otherwise its array stays null and its loop is
			// skipped.
			File systemDir = new File(StoragePaths.getSystemConfigDir(context));
			if(systemDir.exists() && systemDir.isDirectory()){
				systemFiles = systemDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".zip");
					}
				});
			}
		
			File configDir = new File(StoragePaths.getConfigDir(context));
			if(configDir.exists() && configDir.isDirectory()){
				configFiles = configDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".zip");
					}
				});
			}
			
			File themeDir=new File(StoragePaths.getThemeDir(context));
			if(themeDir.exists() && themeDir.isDirectory()){
			  themeFiles=themeDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".zip");
                }
            });
			}
			// Publishing order: a system default.zip, or else the built-in package theme, goes
			// first; then the other system zips, config zips and theme-directory zips; SDK
			// downloads come last. This puts the default at the head of the grid when it loads.
			boolean defaultTag = false;
			if(systemFiles != null){
				for(File file : systemFiles){
					if(file.getName().equals("default.zip")){
						defaultTag = true;
						ThemeInfo themeInfo = loadTheme(file);
						if(themeInfo != null){
							publishProgress(themeInfo);
						}
					}

				}
				
			}
			// With no default.zip, the running package's own theme stands in for it. The isCurrent
			// set here does not last, because onProgressUpdate recomputes the flag for every
			// published item.
			if(!defaultTag){
				ResourceManager resourceManager = ResourceManager.getInstance();
				ThemeInfo themeInfo = resourceManager.getThemeByPackage(context.getPackageName());
				themeInfo.isCurrent = true;
				if (LocalThemeFragment.this.context != null) {
					themeInfo.title = LocalThemeFragment.this.context.getResources().getString(R.string.lq_theme_detail_default_theme);
					// marker path of the built-in default theme
					themeInfo.path = "milarix1234567890";
				}
				publishProgress(themeInfo);
			}
			// A second pass over the same array publishes every non-default system zip after the
			// default entry.
			if(systemFiles != null){
				for(File file : systemFiles){
					if(!file.getName().equals("default.zip")){
						ThemeInfo themeInfo = loadTheme(file);
						if(themeInfo != null){
							publishProgress(themeInfo);
						}

					}
				}
				
			}

			if(configFiles != null){
				for(File file : configFiles){
					ThemeInfo themeInfo = loadTheme(file);
					if(themeInfo != null){
						publishProgress(themeInfo);
					}
				}
				
			}
			if(themeFiles != null){
			 for (File file : themeFiles) {
                 ThemeInfo themeInfo = loadTheme(file);
                 if(themeInfo!=null){
                     publishProgress(themeInfo);
                 }
             }
			}
			    // Downloaded themes are published from inside the SDK callback and, unlike
			    // onThemeDownload(theme), the SDK title overrides the zip-derived one.
			    LiveSdkHelper.getDownloadedThemes(context, new com.melrelix.livesdk.modules.theme.ThemeListListener<com.melrelix.livesdk.modules.theme.ThemeInfo>() {
                    
                    @Override
                    public void onThemesLoaded(List<com.melrelix.livesdk.modules.theme.ThemeInfo> themes) {
                      if(themes!=null){
                          for (com.melrelix.livesdk.modules.theme.ThemeInfo theme : themes) {
                                String fileName = theme.getFilePath();
                                if(fileName !=null && !fileName.equals("")){
                                    if(new File(fileName).isFile()){
                                        final ThemeInfo themeInfo =  loadTheme(new File(fileName));
                                        if(themeInfo != null){
                                            if(theme.getId() != null){
                                                themeInfo.title = theme.getId();
                                            }
                                            themeInfo.previewImages = theme.getPreviewImages();
                                            publishProgress(themeInfo);
                                        }
                                    }
                                }
                            }
                      }
                    }
                    
                    @Override
                    public void onFailed() {
                       
                    }
                });
            
            
				return null;
		}
		
		@Override
		protected void onProgressUpdate(ThemeInfo... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call passes exactly one ThemeInfo, so only values[0] is read.
			ThemeInfo themeInfo = values[0];
			themeInfo.isCurrent = false;
			if(context != null){
				String id = LiveSdkHelper.getCurrentThemeId(context);
				// Example: after the built-in default is applied, ThemeAdapter stores the marker
				// path itself as the current id, so path.contains(id) matches that entry. For a
				// download stored as "blue", a path ending in "LiveStore/theme/blue.zip" matches.
				// An empty id marks nothing.
				if(!id.equals("") && themeInfo.path.contains(id)){
					themeInfo.isCurrent = true;
				}
				
			}
			// Runs on the UI thread, after the adapter was created in onCreateView(...).
			if(adapter != null){
				adapter.add(themeInfo);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The field is cleared only if it still refers to this task.
			if(loadTask == this){
				loadTask = null;
			}
		}
		
	}
	
	/**
	 * ThemePagerAdapter.getPageTitle uses this for this page's tab. It returns null when no
	 * constructor context was given.
	 */
	@Override
	public String getTitle() {
		if(context != null){
			return context.getResources().getString(R.string.lq_theme_name);
		}
		return null;
	}
	

	/**
	 * Returns null for any file whose absolute path does not end in ".zip", and for zips that fail
	 * to load.
	 */
	private ThemeInfo loadTheme(File themeFile){
		ThemeInfo themeInfo = null;
		String filePath = themeFile.getAbsolutePath();
		if(filePath != null && !filePath.equals("")){
			if(filePath.endsWith(".zip")){
				themeInfo =  loadZipTheme(themeFile);
			}
		}
		return themeInfo;
	}
	
	
	/**
	 * Takes the running package's theme entry and points it at the zip. path becomes the zip's
	 * absolute path. iconPath is set only when the zip holds an icon directory for the density
	 * chosen by pickResolution. A themepreview.jpg entry, if present, is decoded into PageCache.
	 */
	private ThemeInfo loadZipTheme(File zipFile){
		final String themePreviewJPG = "themepreview.jpg";
		
		ThemeInfo themeInfo = null;
		try{
			ResourceManager resourceManager = ResourceManager.getInstance();
			themeInfo = resourceManager.
					getThemeByPackage(getActivity().getPackageName());
			themeInfo.kind = "sd";
			themeInfo.sourceType = 3;
			ZipFile file = null;
			try{
				// A missing or unreadable archive fails here, and the inner catch then returns
				// null.
				file = new ZipFile(zipFile);
				String supportDensity = resourceManager.pickResolution("");
				themeInfo.path = zipFile.getAbsolutePath();
				if(ThemeLoader.isZipDirectory(themeInfo.path, "icon/" + supportDensity)){
					themeInfo.iconPath = "icon/" + supportDensity;
				}
				byte[] imageBytes = ThemeLoader.readEntryBytes(file, themePreviewJPG);
				if(imageBytes != null){
					Bitmap b =  BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					// Keyed by the same path that ThemeAdapter.getItemView later uses to look up
					// the preview.
					bitmapCache.putBitmap(themeInfo.path, b, true);
				}
			}catch(Exception e){
				e.printStackTrace();
				themeInfo = null;
			}finally{
				if(file != null){
					// If close throws, the exception passes the inner catch and reaches the outer
					// one, which also discards the result.
					file.close();
				}
			}

		}catch(Exception e){
			e.printStackTrace();	
			themeInfo = null;
		}
		return themeInfo;
	}
	
	/**
	 * Copies each entry under the asset folder "lqtheme" into the theme directory and leaves files
	 * already there untouched. An IOException from listing or opening an asset abandons the
	 * remaining copies.
	 */
	private void copyAssetThemes(){
		AssetManager assets = getResources().getAssets();
		try {
			String[] files = assets.list("lqtheme");
			for(String file : files){
				File newFile = new File(StoragePaths.getThemeDir(getActivity().getApplicationContext()) + File.separator + file);
				if(!newFile.exists()){
					InputStream in = assets.open("lqtheme/" + file);
					FileUtils.copyStream(in, newFile);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	

}
