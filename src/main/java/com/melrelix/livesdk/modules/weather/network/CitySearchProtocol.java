/*
 * A task meant to run off the main thread. run makes one blocking POST, converts each entry with
 * WeatherProtocol.toCity and posts exactly one event to EventCenter. That event is a SuccessEvent
 * with the list or a FailedEvent, both carrying the caller's tag so listeners can match the answer
 * to their request.
 */
package com.melrelix.livesdk.modules.weather.network;

import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.NetEvent;
import com.melrelix.livesdk.modules.weather.model.City;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the cities whose name holds a keyword: POST city/search {keyword} answers
 * {cities: [{id, name, detail}]}.
 */
public class CitySearchProtocol implements Runnable {

    private final String keyword;
    private final Object tag;

    public CitySearchProtocol(String keyword, Object tag) {
        this.keyword = keyword;
        this.tag = tag;
    }

    @Override
    public void run() {
        List<City> cities = new ArrayList<City>();
        try {
            JSONObject params = new JSONObject();
            params.put("keyword", keyword);
            JSONArray list = AbstractService.post("city/search", params).getJSONArray("cities");
            for (int i = 0; i < list.length(); i++) {
                // toCity needs id and name but lets detail be missing, so one entry lacking id or
                // name fails the whole search. An empty array gives a SuccessEvent with an empty
                // list.
                cities.add(WeatherProtocol.toCity(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            EventCenter.getInstance().post(new FailedEvent(tag));
            return;
        }
        EventCenter.getInstance().post(new SuccessEvent(tag, cities));
    }

    public static class SuccessEvent extends NetEvent {
        private final List<City> cities;

        public SuccessEvent(Object tag, List<City> cities) {
            super(tag, true);
            this.cities = cities;
        }

        public List<City> getCities() {
            return cities;
        }
    }

    public static class FailedEvent extends NetEvent {
        public FailedEvent(Object tag) {
            super(tag, false);
        }
    }
}
