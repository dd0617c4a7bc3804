/*
 * Shows the current conditions as one horizontal row: a weather icon with its description and
 * temperature on the left, a thin divider, and a clock/date block on the right. The constructor
 * loads icon regions from the atlas, builds the code-to-icon table, lays out all three children
 * once and fixes this view's size; nothing here moves them again later. bindWeather then maps the
 * numeric icon code through iconKeys to a name, and that name through iconRegions to a region, and
 * pushes the text and city into the children.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.melrelix.livesdk.modules.weather.model.CurrentWeather;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import java.util.HashMap;

public class CurrentWeatherView extends UIView {

	/**
	 * Icon name to atlas region, filled once by loadIconRegions; libGDX's findRegion gives null
	 * for a name the atlas lacks.
	 */
	private HashMap<String, TextureRegion> iconRegions = new HashMap<String, TextureRegion>();
	/**
	 * Numeric weather icon code to icon name; codes with no entry fall back to sunny in
	 * findIconRegionByCode.
	 */
	private HashMap<Integer, String> iconKeys = new HashMap<Integer, String>();

	/**
	 * Density-scaled: at density 2 the icon shifts 38 left and 8 down, and dividerGap widens to
	 * 44.
	 */
	private float iconOffsetY = -4.0f * Gdx.graphics.getDensity();
	private float iconOffsetX = -19f * Gdx.graphics.getDensity();
	private float dividerGap = 22f * Gdx.graphics.getDensity();

	private TextureAtlas textureAtlas;
	protected Plugin plugin;
	protected ResourceProvider resourceManager;

	private WeatherDescriptionView weatherIconView;
	private TimeDateView clockView;
	private UISprite dividerLine;

	public CurrentWeatherView(TextureAtlas textureAtlas,
			Plugin plugin, ResourceProvider resourceManager) {
		enableTouch();

		this.textureAtlas = textureAtlas;
		this.plugin = plugin;
		this.resourceManager = resourceManager;

		loadIconRegions();
		fillIconKeys();

		// The icon starts as cloudy with "-" text as a placeholder until bindWeather supplies real
		// data.
		TextureRegion weatherIconRegion = findIconRegion("cloudy");
		UISprite weatherIcon = new UISprite(weatherIconRegion);
		weatherIconView = new WeatherDescriptionView(weatherIcon, "-",
				WeatherConfig.currentFontSize, resourceManager);
		weatherIconView.setAnchorPoint(0.5f, 0.5f);
		weatherIconView.ignoreAnchorPointForPosition(false);

		// time and date
		clockView = new TimeDateView(resourceManager, this.textureAtlas);
		clockView.setAnchorPoint(0.5f, 0.5f);
		clockView.ignoreAnchorPointForPosition(false);
		
		// Height is the taller of the two blocks and must be set before the divider is sized,
		// since the divider takes four fifths of it; for example, a height of 100 gives an
		// 80-high, 2-wide line.
		setHeight(Math.max(weatherIconView.getHeight(),
				clockView.getHeight()));

		
		// divider line
		TextureRegion devideLineTextureRegion = new TextureRegion(this.textureAtlas
				.findRegion("line"));
		dividerLine = new UISprite(devideLineTextureRegion);
		dividerLine.setSize(2, getHeight() * 4f / 5f);
		dividerLine.setAnchorPoint(0.5f, 0.5f);
		dividerLine.ignoreAnchorPointForPosition(false);

		this.addChild(weatherIconView);
		this.addChild(dividerLine);
		this.addChild(clockView);

		// Children use a centre anchor, so each x is the child's left edge plus half its width.
		// With density 1, icon width 100, currentViewGap 10, divider width 2 and clock width 80:
		// icon x = 50 - 19 = 31, divider x = 100 + 10 + 1 = 111, and clock x = 100 + 20 + 2 + 40 +
		// 22 = 184. The clock's right edge then lands at 224, matching the width set below.
		weatherIconView.setPosition(weatherIconView.getWidth() / 2 + iconOffsetX, getHeight()
				/ 2 + iconOffsetY);
		dividerLine.setPosition(weatherIconView.getWidth()
				+ WeatherConfig.currentViewGap + dividerLine.getWidth() / 2,
				getHeight() / 2);
		clockView.setPosition(weatherIconView.getWidth()
				+ WeatherConfig.currentViewGap * 2 + dividerLine.getWidth()
				+ clockView.getWidth() / 2 + dividerGap, getHeight()
				/ 2);
		
		// Width is the three children plus two currentViewGap and dividerGap. The icon offset is
		// not counted.
		setWidth(weatherIconView.getWidth()
				+ dividerLine.getWidth() + clockView.getWidth()
				+ WeatherConfig.currentViewGap * 2 + dividerGap);
	}

	public TimeDateView getClockView() {
		return this.clockView;
	}

	public WeatherDescriptionView getIconView() {
		return weatherIconView;
	}

	/**
	 * Fills the code table; clear() makes a repeat call rebuild the table rather than add to it.
	 * Every name used here is also loaded by loadIconRegions. Codes not listed, such as 9, 10, 27,
	 * 28 or anything above 44, have no entry.
	 */
	private void fillIconKeys() {
		iconKeys.clear();
		iconKeys.put(1, "sunny");
		iconKeys.put(2, "sunny");
		iconKeys.put(3, "sunny");
		iconKeys.put(4, "sunny");
		iconKeys.put(5, "sunny");
		iconKeys.put(6, "partly-cloudy");// 6
		iconKeys.put(7, "cloudy");// 7
		iconKeys.put(8, "cloudy");// 8
		iconKeys.put(11, "fog");// 11
		iconKeys.put(12, "rain");// 12
		iconKeys.put(13, "partly-cloudy");// 13
		iconKeys.put(14, "partly-cloudy");// 14
		iconKeys.put(15, "rain");// 15
		iconKeys.put(16, "partly-cloudy");// 16
		iconKeys.put(17, "partly-cloudy");// 17
		iconKeys.put(18, "rain");// 18
		iconKeys.put(19, "rain");// 19
		iconKeys.put(20, "partly-cloudy");// 20
		iconKeys.put(21, "partly-cloudy");// 21
		iconKeys.put(22, "snow");// 22
		iconKeys.put(23, "partly-cloudy");// 23
		iconKeys.put(24, "sleet");// 24
		iconKeys.put(25, "sleet");// 25
		iconKeys.put(26, "rain");// 26
		iconKeys.put(29, "rain-snow");// 29
		iconKeys.put(30, "sunny");// 30
		iconKeys.put(31, "snow");// 31
		iconKeys.put(32, "wind");// 32
		iconKeys.put(33, "sunny");// 33
		iconKeys.put(34, "sunny");// 34
		iconKeys.put(35, "cloudy");// 35
		iconKeys.put(36, "cloudy");// 36
		iconKeys.put(37, "cloudy");// 37
		iconKeys.put(38, "cloudy");// 38
		iconKeys.put(39, "cloudy");// 39
		iconKeys.put(40, "cloudy");// 40
		iconKeys.put(41, "cloudy");// 41
		iconKeys.put(42, "cloudy");// 42
		iconKeys.put(43, "cloudy");// 43
		iconKeys.put(44, "cloudy");// 44
	}

	/**
	 * Caches each icon region under the same name it has in the atlas, so later lookups don't
	 * search the atlas again.
	 */
	private void loadIconRegions() {
		TextureRegion cloudy = textureAtlas
				.findRegion("cloudy");
		iconRegions.put("cloudy", cloudy);

		TextureRegion sunny = textureAtlas
				.findRegion("sunny");
		iconRegions.put("sunny", sunny);

		TextureRegion dust = textureAtlas
				.findRegion("dust");
		iconRegions.put("dust", dust);

		TextureRegion fog = textureAtlas
				.findRegion("fog");
		iconRegions.put("fog", fog);

		TextureRegion heavyrain = textureAtlas
				.findRegion("heavyrain");
		iconRegions.put("heavyrain", heavyrain);

		TextureRegion heavysnow = textureAtlas
				.findRegion("heavysnow");
		iconRegions.put("heavysnow", heavysnow);

		TextureRegion night_less_cloudy = textureAtlas
				.findRegion("night-less-cloudy");
		iconRegions.put("night-less-cloudy", night_less_cloudy);

		TextureRegion night = textureAtlas
				.findRegion("night");
		iconRegions.put("night", night);

		TextureRegion partly_cloudy = textureAtlas
				.findRegion("partly-cloudy");
		iconRegions.put("partly-cloudy", partly_cloudy);

		TextureRegion rain_snow = textureAtlas
				.findRegion("rain-snow");
		iconRegions.put("rain-snow", rain_snow);

		TextureRegion rain = textureAtlas
				.findRegion("rain");
		iconRegions.put("rain", rain);

		TextureRegion sleet_rain = textureAtlas
				.findRegion("sleet-rain");
		iconRegions.put("sleet-rain", sleet_rain);

		TextureRegion sleet = textureAtlas
				.findRegion("sleet");
		iconRegions.put("sleet", sleet);

		TextureRegion snow = textureAtlas
				.findRegion("snow");
		iconRegions.put("snow", snow);

		TextureRegion thunderstorm = textureAtlas
				.findRegion("thunderstorm");
		iconRegions.put("thunderstorm", thunderstorm);

		TextureRegion wind = textureAtlas
				.findRegion("wind");
		iconRegions.put("wind", wind);
	}

	/**
	 * Returns the cached region for an icon name, or null for a name that was never loaded.
	 */
	private TextureRegion findIconRegion(String key) {
		if (iconRegions.containsKey(key)) {
			return iconRegions.get(key);
		} else {
			return null;
		}
	}

	/**
	 * The weather, its current weather and its city must all be non-null. The temperature
	 * text is the value followed directly by its unit.
	 */
	public void bindWeather(WeatherInfo areaWeather) {
		CurrentWeather currentWeather = areaWeather.getCurrentWeather();
		int weatherIcon = currentWeather.getIcon();
		// An unmapped code shows the sunny icon rather than keeping the previous one.
		weatherIconView.setWeatherIcon(findIconRegionByCode(weatherIcon));
		weatherIconView.setWeatherDescription(currentWeather.getText());
		weatherIconView.setTemperature(currentWeather.getTemperature()
				+ currentWeather.getTemperatureUnit());
		// The city name goes to the clock block's location button, not to the weather side.
		clockView.setCity(areaWeather.getCity().getName());
	}

	/**
	 * Two-step lookup: code to name via iconKeys, then name to region. For example, 12 gives
	 * "rain" and the rain region, while 9 has no name and yields the sunny region.
	 */
	private TextureRegion findIconRegionByCode(int icon) {
		String weatherIconKey = iconKeys.get(icon);
		if (weatherIconKey != null) {
			return iconRegions.get(weatherIconKey);
		} else {
			return iconRegions.get("sunny");
		}
	}
}
