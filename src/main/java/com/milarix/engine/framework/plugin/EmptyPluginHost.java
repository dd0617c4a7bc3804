/*
 * PluginHost that ignores every call. Observer registration, content view changes, reload and
 * weather icon updates are all discarded, and every query returns zero or false. A widget
 * therefore sees an inactive, invisible host that has no widgets and is not editing.
 */
package com.milarix.engine.framework.plugin;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UINotificationListener;

public class EmptyPluginHost implements PluginHost {

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public int getHostId() {
		return 0;
	}

	@Override
	public int getWidgetCount() {
		return 0;
	}

	/**
	 * The registration is dropped, so this host never notifies listeners passed here.
	 */
	@Override
	public void addSettingObserver(Object sender,
								   UINotificationListener listener,
								   String key,
								   Object data) {
	}

	@Override
	public void setContentView(UINode view) {
	}

	@Override
	public void reload() {
	}

	@Override
	public void addObserver(Object sender, UINotificationListener listener, Object param) {
	}

	@Override
	public void removeObserver(Object sender, UINotificationListener listener, Object param) {
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setWeatherIcon(int weatherIcon, Object contextData) {
		
	}

}
