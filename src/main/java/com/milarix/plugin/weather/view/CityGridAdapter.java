/*
 * Builds one touchable button per City for a scrolling grid: ScrollGridView hands each item to
 * createItemView, which returns a PaddedButton labelled with the city name. The button uses a
 * nine-patch from the atlas for its pressed look and carries the City as its user object.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.widget.PaddedButton;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.plugin.weather.widget.ScrollGridView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UIView;
import com.melrelix.livesdk.modules.weather.model.City;

public class CityGridAdapter extends ScrollGridView<City>{
	/**
	 * Spacing values scale with screen density, so 10 becomes 20 pixels at density 2.
	 */
	public static final float itemSpacingX = 10 * Gdx.graphics.getDensity();
	public static final float itemSpacingY = 10 * Gdx.graphics.getDensity();
	
	private static final float buttonPaddingX = 5 * Gdx.graphics.getDensity();
	private static final float buttonPaddingY = 5 * Gdx.graphics.getDensity();
	
	private static final float buttonMarginX = 6 * Gdx.graphics.getDensity();
	private static final float buttonMarginY = 6 * Gdx.graphics.getDensity();
	
	private float fontSize = 0;
	private TextureAtlas textureAtlas = null;
	
	public CityGridAdapter(float fontSize,float gridWidth, float gridHeight, TextureAtlas textureAtlas){
		super(gridWidth, gridHeight);
		this.fontSize = fontSize;
		this.textureAtlas = textureAtlas;
	}
	
	@Override
	protected UIView createItemView(City city, int position) {
		String cityName = city.getName();
		int padding = WeatherConfig.nineSpritePadding;

		TextureRegion textureRegion = textureAtlas.findRegion("background");
		UINineSprite pressed = new UINineSprite(textureRegion, padding, padding,padding, padding);
		
		//修改城市名，如果太长，则进行截取
		if(cityName != null && cityName.length() > 10){
			// Only names longer than 10 characters reach this, so a 10-character name is kept as
			// is. A 12-character name becomes its first 9 characters plus "...", which is also 12
			// long.
			cityName = cityName.substring(0, 9) + "...";
		}
		
		PaddedButton button = new PaddedButton(cityName, fontSize, null, pressed);
		
		button.setPadding(buttonPaddingX, buttonPaddingY, buttonMarginX, buttonMarginY);
		
		// The City rides on the button, so a click handler can recover which city was chosen from
		// the view alone.
		button.setUserObject(city);
		button.enableTouch();
		button.ignoreAnchorPointForPosition(false);
		button.setAnchorPoint(0.5f, 0.5f);
		
		return button;
	}

}
