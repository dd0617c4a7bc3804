package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

/**
 * 加载天气信息回调接口
 */
public interface WeatherCallback extends com.melrelix.livesdk.commons.net.NetCallback {

	/**
	 * 加载完成天气信息
	 */
    public void onWeatherLoaded(WeatherInfo weather);
}
