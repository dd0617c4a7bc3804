/*
 * Draws a search box with an icon. A nine-patch background is sized to the plugin's getScaleY()
 * less two 10-density margins, and is 30 density units tall. The view takes the background's size:
 * at density 2 and a getScaleY() of 720, that is 680 by 60.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

public class SearchBarView extends UIView{

	/**
	 * Protected so SearchInputView can place its text field to the right of the icon.
	 */
	protected UISprite searchIcon;
	
	public SearchBarView(Plugin plugin, TextureAtlas textureAtlas) {
		enableTouch();
		
		float leftMargin = 10 * Gdx.graphics.getDensity();
		float rightMargin = 10 * Gdx.graphics.getDensity();
		float serachboxHeight = 30 * Gdx.graphics.getDensity();
		
		TextureRegion searchIconRegion = textureAtlas.findRegion("search");			
		TextureRegion searchBackRegion = textureAtlas.findRegion("searchbox");					
		UINineSprite seachBackground=new UINineSprite(searchBackRegion, 5, 5, 5, 5);
		seachBackground.setSize(plugin.getScaleY() - leftMargin - rightMargin, serachboxHeight);
		seachBackground.ignoreAnchorPointForPosition(true);
		seachBackground.setPosition(0, 0);
		addChild(seachBackground);
		
		UISprite searchIcon = new UISprite(searchIconRegion);
		this.searchIcon = searchIcon;
		searchIcon.ignoreAnchorPointForPosition(false);
		searchIcon.setAnchorPoint(0.5f, 0.5f);
		// The icon is centred at x equal to its own width, so it starts half a width in from the
		// left edge and sits mid-height.
		searchIcon.setPosition(searchIcon.getWidth(), seachBackground.getHeight() / 2.0f);
		addChild(searchIcon);		
		setSize(seachBackground.getSize());							
	}
	
}
