/*
 * Only holds the success event for a city lookup: a NetEvent marked successful that carries the
 * request's tag and the City found.
 */
package com.melrelix.livesdk.modules.weather.network;

import com.melrelix.livesdk.commons.net.NetEvent;
import com.melrelix.livesdk.modules.weather.model.City;

/**
 * A city found by id or position.
 */
public class CityProtocol {

    public static class SuccessEvent extends NetEvent {
        private final City city;

        public SuccessEvent(Object tag, City city) {
            super(tag, true);
            this.city = city;
        }

        public City getCity() {
            return city;
        }
    }
}
