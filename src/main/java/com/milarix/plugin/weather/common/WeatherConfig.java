package com.milarix.plugin.weather.common;

/**
 * Layout metrics of the weather widget's views. WeatherWidget loads the model size, the font sizes
 * and the gaps from weather_config.xml; the other fields keep the values given here.
 */
public class WeatherConfig {
	public static float modelWidth = 320;
	public static float modelHeight = 320;
	public static float backFontSize;
	public static float currentFontSize;
	public static float numberFontSize;
	public static float clockNumberSize;
	public static float currentViewGap;
	public static float fullViewContentGap;
	public static float locationFontSize;
	public static float tabHeight;
	public static int ninePadding = 10;

	public static int ninePatchPadding = 10;
	public static int nineSpritePadding = 10;
	public static float cityFontSize = 16;
	public static float searchFontSize = 16;
	public static float tabFontSize = 14;
	public static float temperatureFontSize = 14;
	public static float expandedOffsetY = 0;
	public static float verticalOffset = 0;
}
