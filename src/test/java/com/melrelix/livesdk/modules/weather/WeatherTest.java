/*
 * Tests the weather module: city search, current weather with a five-day forecast for a city,
 * weather for the device's position with the last found place kept as a fallback, errors for an
 * unknown city, a missing location and a stopped server, and listeners that are told at most once
 * per interval. load() calls requestWeather with the city id, "en", 5 and 24, waits for either
 * callback, and returns null on onError.
 */
package com.melrelix.livesdk.modules.weather;

import android.location.Location;
import android.location.LocationManager;

import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.service.PeriodicTaskEvent;
import com.melrelix.livesdk.modules.weather.model.City;
import com.melrelix.livesdk.modules.weather.model.DailyForecast;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherTest extends SdkTestCase {

    @Test
    public void aSearchedCityGetsItsWeatherAndForecast() throws Exception {
        final List<City> found = new ArrayList<City>();
        final CountDownLatch searched = new CountDownLatch(1);
        // Searches by the partial name "hangz" and expects exactly one matching city.
        sdk().searchCities("hangz", "en", new CityListCallback() {
            @Override
            public void onCitiesLoaded(List<City> cities) {
                found.addAll(cities);
                searched.countDown();
            }
        });
        await(searched);
        assertEquals(1, found.size());
        assertEquals("Hangzhou", found.get(0).getName());
        assertEquals("浙江", found.get(0).getDetail());

        // Read before load(), so the date check below has the date from the start of the request
        // to compare against.
        String today = today();
        WeatherInfo weather = load(found.get(0).getId());
        assertEquals("101210101", weather.getCity().getId());
        int icon = weather.getCurrentWeather().getIcon();
        assertTrue(icon >= 1 && icon <= 44);
        assertEquals("℃", weather.getCurrentWeather().getTemperatureUnit());
        List<DailyForecast> days = weather.getForecasts();
        assertEquals(5, days.size());
        // today when asked, or the next day when it turned meanwhile
        String first = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(days.get(0).getCalendar().getTime());
        assertTrue(first, first.equals(today) || first.equals(today()));
        // Both temperatures are parsed as ints, so a non-numeric value throws
        // NumberFormatException and fails the test.
        assertTrue(Integer.parseInt(days.get(1).getMaxTemperature()) > Integer.parseInt(days.get(1).getMinTemperature()));
    }

    @Test
    public void theWeatherHereIsTheNearestCitysAndTheFoundPlaceIsKept() throws Exception {
        // Enabling the network provider and simulating a fix at 31.1, 121.6, stamped with the
        // current time, gives the SDK a position to look up the nearest city.
        ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.1);
        here.setLongitude(121.6);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);
        assertEquals("101020100", load("").getCity().getId());

        // The device no longer knows where it is: the place found a moment ago is used.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With the provider now off, the same city is still expected, and the "last_lat"
        // preference shows that the earlier latitude was stored as the string "31.1".
        assertEquals("101020100", load("").getCity().getId());
        assertEquals("31.1", WeatherPreference.getInstance().getStringValue("last_lat"));
    }

    @Test
    public void failedRequestsReachOnError() throws Exception {
        assertNull(load("no-such-city"));
        // no location found now or before
        assertNull(load(""));
        // the server is gone
        server.stop();
        assertNull(load("101010100"));
    }

    @Test
    public void theListenersHearTheirCitiesOncePerInterval() throws Exception {
        final List<WeatherInfo> heard = Collections.synchronizedList(new ArrayList<WeatherInfo>());
        final CountDownLatch updated = new CountDownLatch(1);
        // Registers for one city only. The first periodic task is expected to deliver that city's
        // weather.
        sdk().registerWeatherListener(Collections.singletonList("101280101"), new WeatherListener() {
            @Override
            public void onWeatherUpdated(WeatherInfo weather) {
                heard.add(weather);
                updated.countDown();
            }
        });
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        await(updated);
        assertEquals("101280101", heard.get(0).getCity().getId());

        // A second periodic task straight after must not call back again within the interval. The
        // half-second sleep gives a wrongly sent update time to arrive before the size check.
        EventCenter.getInstance().post(new PeriodicTaskEvent());
        Thread.sleep(500);
        assertEquals(1, heard.size());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The weather of a city (or here, for ""), null when the SDK said onError.
     */
    private WeatherInfo load(String cityId) throws InterruptedException {
        // The callback writes this one-slot array, and onError leaves it null.
        final WeatherInfo[] result = new WeatherInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        sdk().requestWeather(cityId, "en", 5, 24, new WeatherCallback() {
            @Override
            public void onWeatherLoaded(WeatherInfo weather) {
                result[0] = weather;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        await(done);
        return result[0];
    }
}
