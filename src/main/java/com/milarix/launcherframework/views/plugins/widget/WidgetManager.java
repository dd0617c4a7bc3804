/*
 * Process-wide registry that maps widget ids to LauncherWidgetInfo records and plugin ids to
 * Plugin instances. Its lifetime is driven by the static setup and destroy calls, and getInstance
 * throws until setup has run. Plugin reads and writes are synchronized on a private lock object.
 */
package com.milarix.launcherframework.views.plugins.widget;

import com.milarix.engine.framework.plugin.Plugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public  class WidgetManager {
	
	private static WidgetManager instance;

	private HashMap<Long, LauncherWidgetInfo> widgetInfos = new HashMap<Long, LauncherWidgetInfo>(2);
	private HashMap<Integer,Plugin> plugins = new HashMap<Integer, Plugin>(2);
	private Object lock = new Object();

	private WidgetManager() {
	}

	/**
	 * A second setup clears the old instance's widget infos and replaces it, which also discards
	 * its registered plugins.
	 */
	public static void setup() {
		if(instance != null){
			instance.clearWidgetInfos();
		}
		instance = new WidgetManager();
	}

	public static void destroy() {
		if(instance != null){
			instance.clearWidgetInfos();
		}
		instance = null;
	}

	public static synchronized WidgetManager getInstance() {
		if (instance == null)
			throw new RuntimeException("Icon manager must be setup in Application");

		return instance;
	}
	
	/**
	 * Returns true when at least one registered plugin reports isResizable, and false when none
	 * are registered.
	 */
	public boolean isMenuIntercepted(){
		boolean intercepted = false;
		Iterator<Integer> iterator =  plugins.keySet().iterator();
		while(iterator.hasNext()){
			Object key = iterator.next();
			Object object = plugins.get(key);
			if(object instanceof Plugin){
				Plugin o = (Plugin)object;
				intercepted |= o.isResizable();
			}
		}
		return intercepted;
	}

	public Collection<Plugin> getPlugins(){
		synchronized(lock){
			// Returns the map's live values view, which reflects later additions and removals.
			return plugins.values();
		}
	}
	public void addPlugins(List<Plugin> plugins){
		synchronized(lock){
			for (Plugin plugin : plugins) {
				// Plugins are keyed by getId, so a plugin with an id already present replaces the
				// earlier one.
				this.plugins.put(plugin.getId(), plugin);
			}
		}
	}
	
	public void removePlugin(Plugin plugin){
		synchronized(lock){
			plugins.remove(plugin.getId());
		}
	}
	
	public Plugin getPlugin(int widgetID){
		synchronized(lock){
			return plugins.get(widgetID);
		}
	}
	
	public void putWidgetInfo(LauncherWidgetInfo info){
		// Keyed by the info's widgetId; a second info with the same id replaces the first.
		widgetInfos.put(info.widgetId, info);
	}
	
	public void removeWidgetInfo(long appWidgetId){
		widgetInfos.remove(appWidgetId);
	}
	
	public boolean hasWidgetInfo(long appWidgetId){
		return widgetInfos.containsKey(appWidgetId);
	}
	
	private void clearWidgetInfos(){
		widgetInfos.clear();
	}
}
