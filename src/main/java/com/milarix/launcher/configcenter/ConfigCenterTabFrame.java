package com.milarix.launcher.configcenter;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.views.TabContentView;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;

/**
 * Both overrides are empty, so relayout and layoutItem calls on this frame do nothing here.
 */
public class ConfigCenterTabFrame extends TabContentView {

	public ConfigCenterTabFrame(TabContainer absTab, TabLocation location) {
		super(absTab, location);
	}

	@Override
	public void relayout() {
		
	}

	@Override
	public void layoutItem(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		
	}

}
