package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

/**
 * 天气数据更新监听器
 */
public interface WeatherListener extends com.melrelix.livesdk.commons.net.NetCallback {

	/**
	 * 更新了天气数据
	 */
    public void onWeatherUpdated(WeatherInfo weather);
}
