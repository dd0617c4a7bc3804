/*
 * Tab host view that draws a texture background as wide as the tab but kept at the texture's own
 * height, with tab indicators laid out over it. The texture key is read once, from the first style
 * element bound; later binds load the same key again and replace the sprite. layoutItem rebinds
 * the background, lays it out, rebuilds the indicator from the style and lays out its items, while
 * refreshTabs repeats only the two layout steps.
 */
package com.milarix.launcher.configcenter;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

public class ConfigCenterBackground extends TabHostView {
	
	private String backgroundKey;
	
	private XmlReader.Element style;
	
	private float backgroundHeight;
	
	public ConfigCenterBackground (TabContainer tabFrame, TabLocation location) {
		super(tabFrame, location);
	}
	
	@Override
	public void setHeight(float height)
	{
		super.setHeight(height);
		// A height change leaves the background at its texture height instead of stretching it.
		if (backgroundNode != null) {
			backgroundNode.setHeight(backgroundHeight);
		}
	}
	
	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		if (backgroundNode != null) {
			backgroundNode.setSize(width, backgroundHeight);
		}
	}
	
	@Override
	protected void bindElement(XmlReader.Element styleElement) {
		UINode node = backgroundNode;
		// The old sprite is kept in node and disposed only after the new one is made; if the
		// texture does not load, backgroundNode stays null and backgroundHeight keeps its earlier
		// value.
		backgroundNode = null;
		// Only the first style element is stored, so later elements passed in do not change the
		// key.
		if (style == null) {
			style = styleElement;
			backgroundKey = styleElement.getAttribute("tab_widget_bg");
		}
		Texture texture = ResourceManager.getInstance().getOrLoadTexture(backgroundKey);
		if (texture != null) {
			backgroundNode = new UISprite(texture);
			backgroundHeight = backgroundNode.getHeight();
		}
		if (node != null) {
			node.removeFromParent();
			node.dispose();
		}
	}
	
	@Override
	protected void layoutBackground()
	{
		// Pinned at the bottom-left with the anchor ignored; it is added with order 0 only when it
		// has no parent, so repeated layout never adds it twice.
		if (backgroundNode != null) {
			backgroundNode.setSize(this.getWidth(), backgroundHeight);
			backgroundNode.ignoreAnchorPointForPosition(true);
			backgroundNode.setPosition(0, 0);
			if (backgroundNode.getParentNode() == null) {
				addChild(backgroundNode,0);
			}
		}
	}
	
	@Override
	public void layoutItem(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		bindElement(styleElement);
		layoutBackground();
		// An attached indicator is emptied, detached and disposed before a new one is built; one
		// without a parent is simply replaced.
		if (indicatorNode != null && indicatorNode.getParentNode() != null) {
			indicatorNode.removeAllChildren();
			indicatorNode.removeFromParent();
			indicatorNode.dispose();
		}
		indicatorNode = createTabIndicator(styleElement);
		layoutIndicatorItems();
	}

	/**
	 * Nothing calls it here: the background and indicator go with the host's dispose().
	 */
	@Override
	public void destroy() {
	}

	@Override
	public void refreshTabs() {
		
		layoutBackground();
		
		layoutIndicatorItems();
	}

}
