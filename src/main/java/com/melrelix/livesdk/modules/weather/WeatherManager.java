/*
 * Fetches city searches and weather forecasts and delivers the results to callers, finding the
 * device position when no city id is given. Each request is submitted to WeatherNetworkClient with
 * the caller's callback as its tag. The network protocols then post success or failure events, and
 * the onEvent methods route those events back to the tagged callback, so init must register this
 * manager with EventCenter before any result can arrive. A periodic task event refreshes the
 * weather for the favourite cities in the background and passes each result to every registered
 * WeatherListener.
 */
package com.melrelix.livesdk.modules.weather;

import android.text.TextUtils;

import com.melrelix.livesdk.modules.weather.model.City;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 天气模块管理器
 */
public class WeatherManager extends com.melrelix.livesdk.commons.moduleframework.AbsManager {
    private static final com.melrelix.livesdk.commons.log.ILogger LOG = com.melrelix.livesdk.commons.log.LoggerProvider.getLogger("Weather");

    /**
     * City ids refreshed on each PeriodicTaskEvent; setFavorCities replaces the whole list, and a
     * null or empty list means nothing is refreshed.
     */
    private List<String> favorCities = new ArrayList<String>();

    /**
     * Stores the last located coordinates under last_lat and last_lon, the time they were saved,
     * and the serverregion value passed to the location lookup.
     */
    private WeatherPreference settings = WeatherPreference.getInstance();

    private WeatherManager() {

    }

    /**
     * Created lazily by getInstance; the synchronized accessor keeps concurrent first calls from
     * building two managers.
     */
    private static WeatherManager instance;

    /**
     * A set, so adding the same listener twice keeps only one entry and it is notified once per
     * update.
     */
    private HashSet<WeatherListener> listeners = new HashSet<WeatherListener>();

    private com.melrelix.livesdk.modules.weather.network.WeatherNetworkClient weatherNetwork = com.melrelix.livesdk.modules.weather.network.WeatherNetworkFactory.getClient();

    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    /**
     * 设置定制城市列表
     * @param cities
     */
    public void setFavorCities(List<String> cities) {
        // Keeps the caller's list itself, so later changes the caller makes to that list show up
        // in the next periodic refresh.
        favorCities = cities;
    }

    /**
     * 搜索城市
     *
     * @param keyword 关键字
     * @param language 语言
     * @param listener 搜索结果监听器
     */
    public void searchCities(String keyword, String language, CityListCallback listener) {
        // The callback goes along as the request tag and comes back through
        // onEvent(CitySearchProtocol.SuccessEvent or FailedEvent); the language argument is not
        // forwarded.
        weatherNetwork.searchCities(keyword, listener);
    }

    /**
     * 加载天气
     *
     * @param cityId 城市ID，当为空的时候，将使用定位
     * @param language 语言
     * @param days 加载天数
     * @param hours 加载小时数
     * @param listener 加载结果监听器
     */
    public void loadWeather(String cityId, String language, int days, int hours, WeatherCallback listener) {
        // Foreground load: isBackground is false, so the run-once check in WeatherNetworkClient
        // does not apply.
        loadWeatherInternal(cityId, language, days, hours, listener, false);
    }

    private void loadWeatherInternal(final String cityId, final String language, final int days,
            final int hours, final WeatherCallback listener, final boolean isBackground) {
        // TextUtils.isEmpty treats null and "" the same, so either one switches to the location
        // path.
        if (!TextUtils.isEmpty(cityId)) {
            // With a known city id the coordinates are sent as 0, 0.
            weatherNetwork.fetchWeather(cityId, 0, 0, days, hours, listener, isBackground);
        } else {
            PackageUtils.LocateListener locateListener = new PackageUtils.LocateListener() {
                @Override
                public void onLocateFinish(String lat, String lon) {
                    // The coordinates arrive as strings; Double.valueOf throws
                    // NumberFormatException if one is not numeric, e.g. "31.2" becomes 31.2 but ""
                    // would throw.
                    double latitude = Double.valueOf(lat).doubleValue();
                    double longitude = Double.valueOf(lon).doubleValue();
                    weatherNetwork.fetchWeather(cityId, latitude, longitude, days, hours,
                            listener, isBackground);
                }

                @Override
                public void onLocateFailed() {
                    // 获得上次定位结果
                    String lat = settings.getStringValue("last_lat");
                    String lon = settings.getStringValue("last_lon");
                    // The fallback reuses the last saved coordinates whether or not they have
                    // expired; only when none were ever saved does the caller get onError.
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        listener.onError();
                    } else {
                        weatherNetwork.fetchWeather(cityId, Double.valueOf(lat).doubleValue(),
                                Double.valueOf(lon).doubleValue(), days, hours, listener,
                                isBackground);
                    }
                }
            };
            LocationLocator locator = new LocationLocator(locateListener);
            locator.locate();
        }
    }

    /**
     * Resolves coordinates in a fixed order and stops at the first source that yields both values:
     * a debug fixed location, then a saved location that has not expired, then a live lookup
     * through PackageUtils.
     */
    private class LocationLocator {
        private PackageUtils.LocateListener locateListener;

        public LocationLocator(PackageUtils.LocateListener listener) {
            locateListener = listener;
        }

        public void locate() {
            // Only when the debug switch is on, and only if DeviceInfo supplies both latitude and
            // longitude; otherwise the next source is tried.
            if (com.melrelix.livesdk.commons.info.DebugConfig.isUseFixedLocation()) {
                String lat = com.melrelix.livesdk.commons.info.DeviceInfo.getLatitude();
                String lon = com.melrelix.livesdk.commons.info.DeviceInfo.getLongitude();
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                    locateListener.onLocateFinish(lat, lon);
                    return;
                }
            }
            // A saved location is reused only while WeatherPolicy says it is not expired and both
            // values are present.
            if (!WeatherPolicy.isLocationExpired()) {
                // 上次定位未过期时，使用上次的地理信息
                String lat = settings.getStringValue("last_lat");
                String lon = settings.getStringValue("last_lon");
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                    locateListener.onLocateFinish(lat, lon);
                    return;
                }
            }

            PackageUtils pu = new PackageUtils(com.melrelix.livesdk.commons.AppContext.getContext(), new PackageUtils.LocateListener() {
                @Override
                public void onLocateFailed() {
                    LOG.info("onLocateFailed");
                    locateListener.onLocateFailed();
                }

                @Override
                public void onLocateFinish(String lat, String lon) {
                    LOG.info("onLocateFinish lat=" + lat + " lon=" + lon);
                    // Saves before notifying, so the coordinates and their time are stored even if
                    // the downstream fetch fails.
                    saveLastLocation(lat, lon);
                    locateListener.onLocateFinish(lat, lon);
                }
            });
            // The serverregion setting is passed to PackageUtils, which performs the live lookup.
            final int serverregion = settings.getIntValue("serverregion");
            pu.startLocate(serverregion);
        }

        private void saveLastLocation(String lat, String lon) {
            settings.setStringValue("last_lat", lat);
            settings.setStringValue("last_lon", lon);
            // Stores the save time next to the coordinates, so the saved location carries its own
            // time.
            settings.setLongValue("last_location_time", com.melrelix.livesdk.commons.system.SystemFacade.getInstance().getCurrentTimeMillis());
        }
    }

    @Override
    public void init() {
        // Without this registration none of the onEvent methods below would receive results.
        com.melrelix.livesdk.commons.eventbus.EventCenter.getInstance().register(this);
    }

    /**
     * 添加监听器
     * @param listener
     * @return
     */
    public boolean addListener(WeatherListener listener) {
        // Returns false when the listener is already registered.
        return listeners.add(listener);
    }

    public boolean removeListener(WeatherListener listener) {
        return listeners.remove(listener);
    }

    /**
     * 后台更新定制城市的天气
     * @param event
     */
    public void onEvent(com.melrelix.livesdk.commons.service.PeriodicTaskEvent event) {
        // Refreshes only when the policy is enabled, the list is non-null and non-empty, and a
        // language is known.
        if (WeatherPolicy.isEnabled() && favorCities != null && favorCities.size() != 0) {
            String language = com.melrelix.livesdk.commons.info.ClientInfo.getLanguage(com.melrelix.livesdk.commons.AppContext.getContext());
            if (!TextUtils.isEmpty(language)) {
                for (String city : favorCities) {
                    // Each city loads 5 days and 0 hours as a background request, which
                    // WeatherNetworkClient may drop silently when its run-once check refuses.
                    loadWeatherInternal(city, language, 5, 0, new WeatherCallback() {
						@Override
						public void onWeatherLoaded(WeatherInfo weather) {
							// Each result is forwarded to every registered listener.
							for (WeatherListener listener : listeners) {
								listener.onWeatherUpdated(weather);
							}
						}

						// Background failures are dropped without telling any listener.
						@Override
						public void onError() {

						}
					}, true);
                }
            }
        }
    }

    public void onEvent(com.melrelix.livesdk.modules.weather.network.CitySearchProtocol.SuccessEvent event) {
        List<City> cities = event.getCities();
        Object obj = event.getTag();
        // Events whose tag is null or of another type are ignored, so results tagged for other
        // consumers pass through untouched.
        if (obj != null && obj instanceof CityListCallback) {
            CityListCallback listener = (CityListCallback) event.getTag();
            listener.onCitiesLoaded(cities);
        }
    }

    public void onEvent(com.melrelix.livesdk.modules.weather.network.CitySearchProtocol.FailedEvent event) {
        Object obj = event.getTag();
        if (obj != null && obj instanceof CityListCallback) {
            CityListCallback listener = (CityListCallback) obj;
            listener.onError();
        }
    }

    public void onEvent(com.melrelix.livesdk.modules.weather.network.CityProtocol.SuccessEvent event) {
        Object obj = event.getTag();
        City city = event.getCity();
        // Only a CityCallback tag receives the loaded city; any other tag is ignored.
        if (obj != null && obj instanceof CityCallback) {
            CityCallback listener = (CityCallback) event.getTag();
            listener.onCityLoaded(city);
        }
    }

    public void onEvent(com.melrelix.livesdk.modules.weather.network.WeatherProtocol.SuccessEvent event) {
        Object obj = event.getTag();
        if (obj != null && obj instanceof WeatherCallback) {
            WeatherCallback listener = (WeatherCallback) obj;
            WeatherInfo weather = event.getWeather();
            // A response counts as success only when the weather, its current conditions and its
            // forecast list are all non-null; anything less goes to onError.
            if (weather != null && weather.getCurrentWeather() != null
                    && weather.getForecasts() != null) {
                listener.onWeatherLoaded(weather);
            } else {
                listener.onError();
            }
        }
    }

    public void onEvent(com.melrelix.livesdk.modules.weather.network.WeatherProtocol.FailedEvent event) {
        Object obj = event.getTag();
        if (obj != null && obj instanceof WeatherCallback) {
            WeatherCallback listener = (WeatherCallback) obj;
            listener.onError();
        }
    }

}
