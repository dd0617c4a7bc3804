/*
 * Content area of a tab that holds one content node at a time and fades in each node it is given;
 * the constructor only enables touch, and layout is left to subclasses.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

public abstract class TabContentView extends UIView {
	
	public TabContentView(TabContainer absTab, TabLocation location) {
		enableTouch();
	}
	public abstract void layoutItem(int mainSpecWidth,int mainSpecHeight,int tabDesiredWidth,int tabDesiredHeight,XmlReader.Element curConfig);
	
	
	public abstract void relayout();
	/**
	 * Only child 0 is removed, so the view should hold at most one child; the new node is detached
	 * from any parent before it is added.
	 */
	public void setTabContent(UINode tabContent) {

		// remove the old one
		if (getChildren() != null && getChildren().size() > 0) {
			UINode oldTabContent = getChildAt(0);
			oldTabContent.setVisible(false);
			removeChild(oldTabContent);
		}

		if (tabContent.getParentNode() != null) {
			tabContent.removeFromParent();
		}

		tabContent.setVisible(true);

		addChild(tabContent);

		fadeInContent(tabContent);
	}
	protected void fadeInContent(UINode tabContent){
		// build the action
		UIFadeInAction fadeInAction = UIFadeInAction.obtain(
				0.3f);
		// run
		tabContent.stopAllActions();
		tabContent.runAction(fadeInAction);
	}
}
