package com.melrelix.livesdk.modules.weather;

import java.util.List;

import com.melrelix.livesdk.modules.weather.model.City;

/**
 * 搜索城市回调接口
 */
public interface CityListCallback extends com.melrelix.livesdk.commons.net.NetCallback {

	/**
	 * 加载了城市列表
	 * @param cities
	 */
    public void onCitiesLoaded(List<City> cities);
}
