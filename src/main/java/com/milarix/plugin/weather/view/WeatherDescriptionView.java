/*
 * Shows the current weather as a column with the icon on top, a short description in the middle
 * and the temperature at the bottom, separated by gaps scaled to screen density. The constructor
 * sets the layout from the initial sizes. The setters later replace text or texture in place.
 * setWeatherDescription shortens long text according to the language value read from the
 * ResourceProvider.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class WeatherDescriptionView extends UIView {
	private UISprite weatherIconSprite;
	private UITextLabelTTF descriptionLabel = null;
	private UITextLabelTTF temperatureLabel = null;
	/**
	 * Gaps are 3 and 9 units multiplied by Gdx.graphics.getDensity(), so spacing keeps its
	 * proportion on dense screens.
	 */
	private float iconGap = 3 * Gdx.graphics.getDensity();
	private float padding = 9 * Gdx.graphics.getDensity();
	private ResourceProvider resourceManager;
	public WeatherDescriptionView(final UISprite weatherIcon,String weatherDesString, float fontRegionSize,
			ResourceProvider resourceManager) {

		enableTouch();
		this.resourceManager = resourceManager;
		weatherIconSprite = weatherIcon;
		descriptionLabel = new UITextLabelTTF(weatherDesString, "Helvetica", fontRegionSize - 1);
		descriptionLabel
				.enableShadow(0.5f, -0.5f, 0.5f, 1);


		temperatureLabel = new UITextLabelTTF(weatherDesString, "Helvetica", fontRegionSize);
		temperatureLabel.enableShadow(0.5f, -0.5f, 0.5f, 1);

		// Width is the wider of the description label and the icon; the temperature label's width
		// is not part of this.
		setWidth(Math.max(descriptionLabel.getWidth(),weatherIcon.getWidth()));

		temperatureLabel.setAnchorPoint(0.5f, 0.5f);
		temperatureLabel.ignoreAnchorPointForPosition(false);
		temperatureLabel.setPosition(getWidth()/2,temperatureLabel.getHeight()/2);

		descriptionLabel.setAnchorPoint(0.5f, 0.5f);
		descriptionLabel.ignoreAnchorPointForPosition(false);
		descriptionLabel.setPosition(getWidth() / 2, descriptionLabel.getHeight() / 2 +temperatureLabel.getHeight() + padding);

		weatherIcon.ignoreAnchorPointForPosition(false);
		weatherIcon.setAnchorPoint(0.5f, 0.5f);
		// The icon's centre sits above the temperature label, the padding, the description and
		// iconGap plus half its own height. This is the same sum that setHeight uses below.
		weatherIcon.setPosition(getWidth()/2, temperatureLabel.getHeight()+padding+ descriptionLabel.getHeight()+iconGap +
				weatherIcon.getHeight() / 2);

		addChild(weatherIcon);
		addChild(descriptionLabel);
		addChild(temperatureLabel);
		setHeight(descriptionLabel.getHeight() + iconGap + weatherIcon.getHeight() +temperatureLabel.getHeight() + padding);
	}


	public void setWeatherDescription(String weatherDes) {
		// For "zh", text over 7 characters keeps its first 5 plus "..". For other languages, text
		// over 12 keeps 10 plus "..", so "Thunderstorms" (13) becomes "Thundersto..". A null
		// description passes through untouched.
		if(resourceManager.getString("language").equals("zh")){
			if (weatherDes != null && weatherDes.length() > 7) {
				weatherDes = weatherDes.substring(0, 5) + "..";
			}
		}else{
			if (weatherDes != null && weatherDes.length() > 12) {
				weatherDes = weatherDes.substring(0, 10) + "..";
			}
		}
		
		descriptionLabel.setString(weatherDes);
	}

	public void setTemperature(String temperatureDes){
		temperatureLabel.setString(temperatureDes);
	}
	
	public void setWeatherIcon(TextureRegion weatherIconRegion) {
		weatherIconSprite.setTextureRegion(weatherIconRegion);
	}

}
