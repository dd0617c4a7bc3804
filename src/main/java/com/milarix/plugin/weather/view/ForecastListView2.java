/*
 * Lays out a row of daily forecast cells over a nine-patch background. It splits the width taken
 * from plugin.getScaleY() into equal columns and puts a thin divider between neighbouring columns.
 * Height is plugin.getScaleX() minus the tab bar height, so the row fills the space under the week
 * tab bar.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

public class ForecastListView2 extends UIView {

	public ForecastListView2(ArrayList<DailyForecastItem> items,
							 Plugin plugin, float weekTabbarHeight,TextureAtlas textureAtlas){

		float itemWidth = plugin.getScaleY() / items.size();
		float height = plugin.getScaleX() - weekTabbarHeight;
		//backbox
		TextureRegion region = textureAtlas.findRegion("back_box");
		int sNinePadding = WeatherConfig.ninePatchPadding;
		UINineSprite nineSprite = new UINineSprite(region, sNinePadding, sNinePadding, sNinePadding, sNinePadding);
		nineSprite.setSize(plugin.getScaleY(), height);
		addChild(nineSprite, -1);

		UISprite devieLine;
		for(int index = 0;index < items.size();index ++){
			DailyForecastItem item = items.get(index);
			item.ignoreAnchorPointForPosition(false);
			item.setAnchorPoint(0.5f, 0.5f);
			// Each cell is centred in its column. With width 700 and 7 items, itemWidth is 100, so
			// the cell at index 2 sits at x=250 and its divider at x=300.
			item.setPosition((itemWidth/2 + index * itemWidth ) , height/ 2);
			TextureRegion devideLine = textureAtlas.findRegion("weather_devideline");
            devieLine = new UISprite(devideLine);
			// Dividers are 3 wide and start 2 above the bottom, so they stop short of both
			// background edges.
			devieLine.setSize(3, height - 2);
			devieLine.ignoreAnchorPointForPosition(true);
            devieLine.setPosition((index + 1) * itemWidth, 2);
            addChild(item);
			// No divider follows the last column, whose right edge is the view's own edge.
			if(index < items.size() -1) addChild(devieLine);
		}

		setSize(plugin.getScaleY(), height);
		// The background is centred only here because its position depends on the size set just
		// above.
		nineSprite.setPosition(getWidth() / 2, getHeight() / 2);
		

	}


}
