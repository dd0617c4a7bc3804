/*
 * A network callback that also receives the City found by a lookup.
 */
package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.net.NetCallback;
import com.melrelix.livesdk.modules.weather.model.City;

public interface CityCallback extends NetCallback {
    void onCityLoaded(City city);
}
