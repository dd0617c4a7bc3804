package com.milarix.uiengine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton that maps relative resource paths to files by trying every search path combined with
 * every resolution directory, caching hits.
 */
public final class UIFileUtils implements Disposable {

	//root path, contain an '/' at the end, exactly like "assets/"
	private final String assetRootPath = "assets/";	
	
	//replaces "assets/" when resolving internal paths, ends with an '/' if not empty
	private String rootPath;
	
	//default resolution path, contain an '/' at the end, like "resolutions/"
	private String defaultResolutionPath;
	
	/**
	 * list of search paths, it'll search in order. this paths should not include resolutions folder.
	 * 
	 * all paths end with an '/'.
	 * 
	 * examples of the paths:
	 * "assets/plugins/uiengine/"
	 */
	private final ArrayList<String> searchPaths;
	
	/**
	 * list of search resolutions order, it'll search in order.
	 * 
	 * all paths end with an '/'.
	 * 
	 * examples of the resolutions order:
	 * "resolutions/720x560/"
	 * "resolutions/360x280/"
	 * "resolutions/180x140/"
	 */
	private final ArrayList<String> resolutionsOrder;
	
	/**
	 * cache of found files, maps the searched path to the full path
	 */
	private final HashMap<String, String> cachedEntries;
	
	/**
	 * the instance, singleton, alloced only when need.
	 */
	private static UIFileUtils instance;
	
	private UIDictionary lookupDictionary;
	
	/**
	 * constructor
	 */
	private UIFileUtils() {
		rootPath = "";
		defaultResolutionPath = "";

		searchPaths = new ArrayList<String>(4);
		resolutionsOrder = new ArrayList<String>(4);
		
		cachedEntries = new HashMap<String, String>();
	}
	
	/**
	 * resolveFile
	 * @param path
	 * @return
	 */
	private FileHandle resolveFile(String path) {
		FileHandle file = null;
		
		// A leading '/' means an absolute path. Otherwise every "assets/" in the path is replaced
		// by rootPath: with the default "" the path "assets/ui/a.png" becomes "ui/a.png", and with
		// "data/" it becomes "data/ui/a.png". An empty path throws
		// StringIndexOutOfBoundsException.
		if (path.charAt(0) == '/') {
			file = Gdx.files.absolute(path);
		} else {
			path = path.replace(assetRootPath, rootPath);
			file = Gdx.files.internal(path);
		}
		
		return file;
	}
	
	/**
	 * isAbsoluteOrAssetPath
	 * @param path
	 * @return
	 */
	private boolean isAbsoluteOrAssetPath(String path) {
		if (path.charAt(0) == '/' || path.startsWith("assets/")) {
			return true;
		}
		
		return false;
	}

	/**
	 * destroyInstance
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
	
	/**
	 * getInstance
	 * 
	 * @return the only instance
	 */
	public static UIFileUtils getInstance() {
		if (instance == null) {
			instance = new UIFileUtils();
		}
		
		return instance;
	}
	
	/**
	 * addSearchPath
	 * @param path
	 */
	public void addSearchPath(String path) {
		//relative path, put it under assets/
		if (!isAbsoluteOrAssetPath(path)) {
			// Relative entries are put under assets/ and always end in '/', e.g. "ui" becomes
			// "assets/ui/", so a resolution directory can be appended directly.
			path = assetRootPath + path;
		}
		
		int len = path.length();
		
		if (len > 0 && path.charAt(len - 1) != '/') {
			path += '/';
		}
		
		searchPaths.add(path);
	}
	
	/**
	 * addSearchResolutionsOrder
	 * @param order
	 */
	public void addSearchResolutionsOrder(String order) {
		int len = order.length();
		
		if (len > 0 && order.charAt(len - 1) != '/') {
			order += '/';
		}
		
		resolutionsOrder.add(order);
	}
	
	/**
	 * clear cached entry from map
	 * @param path
	 */
	public void clearCachedEntry(String path) {
		cachedEntries.remove(path);
	}
	
	/* (non-Javadoc)
	 * @see com.badlogic.gdx.utils.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// rootPath is null afterwards, so relative lookups on this instance fail. destroyInstance
		// drops the instance so getInstance builds a new one.
		rootPath = null;
		defaultResolutionPath = null;
		
		searchPaths.clear();
		resolutionsOrder.clear();
		
		cachedEntries.clear();
		
		lookupDictionary = null;
	}
	
	/**
	 * getFile with path only, ignore lookup and not force search
	 * @param path
	 * @return
	 */
	public FileHandle getFile(String path) {
		return getFile(path, false, true);
	}
	
	/**
	 * getFile with path, and whether to force search.
	 * if force, it'll clear the cached entry and search for this path in searchPaths and searchResolutionsOrder,
	 * if not force, it'll try to get from cache.
	 * 
	 * @param path
	 * @param force
	 * @return
	 */
	public FileHandle getFile(String path, boolean force) {
		return getFile(path, force, true);
	}
	
	
	/**
	 * getFile with path, whether to force, and whether to ignore the lookup
	 * @param path
	 * @param force
	 * @param ignoreLookup
	 * @return
	 */
	public FileHandle getFile(String path, boolean force, boolean ignoreLookup) {
		//valid path
		if (path == null) {
			throw new UIRuntimeException("Invalid path");
		}
		
		//fix path
		path = path.replace('\\', '/');

		//not an absolute or asset path
		if (!isAbsoluteOrAssetPath(path)) {
			// Only relative paths reach here; absolute and assets/ paths skip the cache, the
			// lookup and the search.
			//try to get localized path
			String localizedPath = path;
			// The lookup dictionary may rename the path; a missing or empty mapping keeps the
			// original. The dictionary must use string keys, or objectForKey throws.
			if (!ignoreLookup && lookupDictionary != null) {
				String temp = (String) lookupDictionary.objectForKey(path);
				if (temp != null && temp.length() > 0) {
					localizedPath = temp;
				} 
			}
			
			if (cachedEntries.containsKey(localizedPath)) {
				// With force, the cached entry is dropped and the search runs again.
				if (!force) {
					return resolveFile(cachedEntries.get(localizedPath));
				} else {
					cachedEntries.remove(localizedPath);
				}
			}
			
			//find out
			FileHandle file = null;
			String fullPath = null;
			String dir;
			Iterator<String> resIterator;
			// Search paths form the outer loop and resolutions the inner one; the first existing
			// file wins. With searchPaths ["assets/ui/", "assets/"] and resolutionsOrder
			// ["resolutions/720x560/", ""], "btn.png" tries assets/ui/resolutions/720x560/btn.png,
			// then assets/ui/btn.png, then assets/resolutions/720x560/btn.png, then
			// assets/btn.png. An empty resolutionsOrder tries nothing and returns null.
			for (String sp : searchPaths) {
				resIterator = resolutionsOrder.iterator();
				while (resIterator.hasNext()) {
					dir = resIterator.next();
					fullPath = sp + dir + localizedPath;
					if ((file = resolveFile(fullPath)).exists()) {
						break;
					}
					// Reset so a miss on the last resolution does not look like a hit to the outer
					// loop.
					file = null;
				}
				
				//found
				if (file != null) {
					break;
				}
			}
			
			//OK?
			if (file != null) {
				cachedEntries.put(localizedPath, fullPath);
				
				return resolveFile(fullPath);
			}
		} else {
			//absolute or asset path
			return resolveFile(path);
		}
		
		//not found!
		return null;
	}
	
	/**
	 * getSearchPaths
	 */
	public ArrayList<String> getSearchPaths() {
		return searchPaths;
	}
	
	/**
	 * getSearchResolutionsOrder
	 */
	public ArrayList<String> getSearchResolutionsOrder() {
		return resolutionsOrder;
	}
	
	/**
	 * purgeCachedentries
	 */
	public void purgeCachedEntries() {
		cachedEntries.clear();
	}
	
	/**
	 * removeAllPaths
	 */
	public void removeAllPaths() {
		searchPaths.clear();
	}
	
	/**
	 * removeSearchPath
	 * @param path
	 */
	public void removeSearchPath(String path) {
		//relative path, put it under assets/
		if (!isAbsoluteOrAssetPath(path)) {
			path = assetRootPath + path;
		}
		
		int len = path.length();
		
		if (len > 0 && path.charAt(len - 1) != '/') {
			path += '/';
		}
		
		// Normalised exactly as in addSearchPath so equals matches the stored entry. Only the
		// first match is removed.
		searchPaths.remove(path);
	}
	
	/**
	 * setDefaultResolutionPath
	 * @param path
	 */
	public void setDefaultResolutionPath(String path) {
		defaultResolutionPath = path;
		
		int len = defaultResolutionPath.length();
		
		if (len > 0 && defaultResolutionPath.charAt(len - 1) != '/') {
			defaultResolutionPath += '/';
		}
	}
	
	/**
	 * setDefaultRootPath
	 * @param path
	 */
	public void setDefaultRootPath(String path) {
		rootPath = path;
		
		int len = rootPath.length();
		
		if (len > 0 && rootPath.charAt(len - 1) != '/') {
			rootPath += '/';
		}
	}
	
	/**
	 * setLookupDictionary
	 * @param dict
	 */
	public void setLookupDictionary(UIDictionary dict) {
		// Cached results may come from the old mapping. The previous dictionary is emptied, so
		// callers must not keep using it, and passing the current dictionary again empties it too.
		cachedEntries.clear();
		
		if (lookupDictionary != null) {
			lookupDictionary.removeAllObjects();
		}
		
		lookupDictionary = dict;
	}
	
	/**
	 * setSearchPaths
	 * @param paths
	 */
	public void setSearchPaths(ArrayList<String> paths) {
		// Cached full paths depend on the search list, so they are dropped first.
		cachedEntries.clear();
		searchPaths.clear();
		
		boolean defaultPathFound = false;
		for (String path : paths) {
			//relative path, put it under assets/
			if (!isAbsoluteOrAssetPath(path)) {
				path = assetRootPath + path;
			}
			
			int len = path.length();
			
			if (len > 0 && path.charAt(len - 1) != '/') {
				path += '/';
			}
			
			//special case: assets/
			if (!defaultPathFound) {
				// assets/ is always searched; if the list lacks it, it is appended last as the
				// fallback.
				if (path.equals(assetRootPath)) {
					defaultPathFound = true;
				}
			}
			
			searchPaths.add(path);
		}
		
		//add default path
		if (!defaultPathFound) {
			searchPaths.add(assetRootPath);
		}
	}
	
	/**
	 * setSearchResolutionsOrder
	 * @param order
	 */
	public void setSearchResolutionsOrder(ArrayList<String> order) {
		// The order decides which file a path resolves to, so the cache is dropped.
		cachedEntries.clear();
		resolutionsOrder.clear();
		
		boolean defaultPathFound = false;
		for (String order_v : order) {
			//special case: then default resolution path
			if (!defaultPathFound) {
				// The default resolution path, "" unless set, is appended last when absent, so the
				// plain search path is tried after all resolution directories.
				// setDefaultResolutionPath must be called before this to take effect.
				if (order_v.equals(defaultResolutionPath)) {
					defaultPathFound = true;
				}
			}
			
			int len = order_v.length();
			
			if (len > 0 && order_v.charAt(len - 1) != '/') {
				order_v += '/';
			}
			
			resolutionsOrder.add(order_v);
		}
		
		//add default resolution path
		if (!defaultPathFound) {
			resolutionsOrder.add(defaultResolutionPath);
		}
	}
}//end of class
