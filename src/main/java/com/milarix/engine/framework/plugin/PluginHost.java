/*
 * Interface through which a plugin widget reaches its host. The widget can query the host's state,
 * set the host's content view, request a reload, and add or remove notification observers,
 * including observers keyed to a setting.
 */
package com.milarix.engine.framework.plugin;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UINotificationListener;

public interface PluginHost {
    
	public boolean isActive();
	
    public int getHostId();

    public int getWidgetCount();
    
    public void addSettingObserver(Object sender, UINotificationListener listener, String key, Object param);
    
	public void setContentView(UINode view);
	
	public void reload();
	
	public void addObserver(Object sender, UINotificationListener listener, Object param);
	
	public void removeObserver(Object sender, UINotificationListener listener, Object param);
	
	public boolean isEditing();
	
	public boolean isVisible();
	
	/**
	 * @param weatherIcon weather icon resource id 
	 */
	public void setWeatherIcon(int weatherIcon, Object contextData);
	
}
