/*
 * Tab view holding a title label and one content container, passing layout down to it. The
 * container is created and added in the constructor, so a subclass's createContainer runs before
 * that subclass's field initializers and constructor body. On the first layout call the tab reads
 * portrait and landscape content heights from the style, with defaults 456 and 200, and keeps that
 * style; each call then sizes the tab for the orientation and forwards both widths and heights to
 * the container.
 */
package com.milarix.launcher.configcenter;

import com.badlogic.gdx.utils.XmlReader;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * Tab view wrapping one content container. The subclass supplies the container through
 * createContainer().
 */
public abstract class ConfigCenterTab extends UIView {
	protected XmlReader.Element styleElement;

	protected int portraitWidth, landscapeWidth;
	
	protected int contentHeight;
	
	protected int landscapeContentHeight;
	
	protected UITextLabelTTF titleLabel;
	
	protected ConfigCenterContainer content;
	
	protected ConfigCenterCallback callback;
	
	protected ConfigCenterAdapter resourcesAdapter;
	
	public ConfigCenterTab (ConfigCenterCallback callback, ConfigCenterAdapter resourcesAdapter) {
		enableTouch();
		this.callback = callback;
		this.resourcesAdapter = resourcesAdapter;
		content = createContainer();
		addContent();
	}
	
	protected abstract ConfigCenterContainer createContainer();
	
	protected void addContent() {
		if (content != null) {
			addChild(content);
		}
	}
	
	public void setTitle(String title) {
		if (titleLabel != null) {
			// A null or empty title hides the label; nothing here assigns titleLabel, so the call
			// has an effect only once it is set.
			if (title == null || "".equals(title)) {
				titleLabel.setVisible(false);
			} else {
				titleLabel.setVisible(true);
				titleLabel.setString(title);
			}
		}
	}
	
	
	
	public void layoutPortrait(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		this.portraitWidth = portraitWidth;
		this.landscapeWidth = landscapeWidth;
		if (this.styleElement == null) {
			this.styleElement = styleElement;
			this.contentHeight = styleElement.getIntAttribute("tab_content_height", 456);
			this.landscapeContentHeight = styleElement.getIntAttribute("landscape_tab_content_height", 200);
		}
		
		setSize(this.portraitWidth, contentHeight);
		if (content != null) {
			// The container receives the heights read from the style, not the heights passed in
			// here.
			content.layoutPortrait(this.portraitWidth, contentHeight, this.landscapeWidth, landscapeContentHeight, styleElement);
		}
	}

	public void layoutLandscape(int portraitWidth, int portraitHeight, int landscapeWidth,
			int landscapeHeight, XmlReader.Element styleElement) {
		this.portraitWidth = portraitWidth;
		this.landscapeWidth = landscapeWidth;
		if (this.styleElement == null) {
			this.styleElement = styleElement;
			this.contentHeight = styleElement.getIntAttribute("tab_content_height", 456);
			this.landscapeContentHeight = styleElement.getIntAttribute("landscape_tab_content_height", 200);
		}
		
		setSize(this.landscapeWidth, landscapeContentHeight);
		if (content != null) {
			// The same pair of style heights is passed as in portrait layout; only the tab's own
			// size differs.
			content.layoutLandscape(this.portraitWidth, contentHeight, this.landscapeWidth, landscapeContentHeight, styleElement);
		}
	}
}
