/*
 * Adds an editable text field to the search bar and passes its events to the given listener, which
 * CitySearchView supplies.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextFieldTTF;

public class SearchInputView extends SearchBarView {

	private UITextFieldTTF textField=null;
	
	public SearchInputView(Plugin plugin, TextureAtlas textureAtlas, 
			UITextFieldTTF.UITextFieldListener listener) {
		super(plugin, textureAtlas);
		
		textField=new UITextFieldTTF("", "Helvetica", WeatherConfig.searchFontSize);
		textField.setAnchorPoint(0, 0.5f);
		textField.ignoreAnchorPointForPosition(false);
		// The field is left-anchored at two icon widths. The icon ends at 1.5 widths, so a
		// half-width gap separates the two.
		textField.setPosition(searchIcon.getWidth() * 2, getHeight() / 2.0f);
		textField.setListener(listener);
		addChild(textField);
	}
	
	public UITextFieldTTF getTextField() {
		return textField;
	}

	public UISprite getSearchIcon() {
		return searchIcon;
	}
		
}
