/*
 * Builds one day's forecast cell as a vertical stack: low temperature at the bottom, weather icon
 * in the middle and high temperature on top, all as wide as the icon. The constructor fixes the
 * layout once. updateForecast later swaps only the label text and the icon texture, so the cell
 * keeps its first size.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;
import com.melrelix.livesdk.modules.weather.model.DailyForecast;

public class DailyForecastItem extends UIView {

	private UISprite iconSprite;
	private UITextLabelTTF lowTempLabel;
	private UITextLabelTTF highTempLabel;
	
	public DailyForecastItem(String highTempDes,String lowTempDes, TextureRegion weatherTexture){

		iconSprite = new UISprite(weatherTexture);
		setWidth(iconSprite.getWidth());
		
		lowTempLabel = new UITextLabelTTF(lowTempDes + "℃", WeatherConfig.temperatureFontSize);
		lowTempLabel.enableShadow(0.5f, -0.5f, 0.5f, 1);
		lowTempLabel.setColor(Color.WHITE);
		lowTempLabel.ignoreAnchorPointForPosition(false);
		lowTempLabel.setAnchorPoint(0.5f, 0.5f);
		// Rows stack upward from y=0 with a gap the height of the low label. With a 20-high low
		// label and a 60-high icon, the low label centres at 10 and the icon at 40+30=70.
		lowTempLabel.setPosition(getWidth()/2, lowTempLabel.getHeight()/2 );

		iconSprite.setPosition(getWidth() / 2, lowTempLabel.getHeight() * 2 + iconSprite.getHeight()/2);
		
		highTempLabel = new UITextLabelTTF(highTempDes + "℃", WeatherConfig.temperatureFontSize);
		highTempLabel.enableShadow(0.5f, -0.5f, 0.5f, 1);
		highTempLabel.setColor(Color.WHITE);
		highTempLabel.setPosition(getWidth()/2, lowTempLabel.getHeight() * 3 + iconSprite.getHeight() + highTempLabel.getHeight()/2);

		addChild(iconSprite);
		addChild(lowTempLabel);
		addChild(highTempLabel);
		// Height is the three rows plus two gaps of low-label height, matching the positions set
		// above.
		setHeight(highTempLabel.getHeight() + lowTempLabel.getHeight() + iconSprite.getHeight() + lowTempLabel.getHeight() * 2);
	}

	public void updateForecast(DailyForecast internalForecast, String highTempDes, String lowTempDES,
			TextureRegion weatherTexture){
		// Here the unit comes from the forecast, while the constructor appends a fixed ℃.
		lowTempLabel.setString(lowTempDES + internalForecast.getTemperatureUnit());
		highTempLabel.setString(highTempDes+ internalForecast.getTemperatureUnit());
		iconSprite.setTextureRegion(weatherTexture);
	}
}
