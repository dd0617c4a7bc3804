/*
 * Hands out one WeatherNetworkClient, created on first use; synchronized so concurrent first calls
 * share it.
 */
package com.melrelix.livesdk.modules.weather.network;

public class WeatherNetworkFactory {

    private static WeatherNetworkClient client;

    public static synchronized WeatherNetworkClient getClient() {
        if (client == null) {
            client = new WeatherNetworkClient();
        }
        return client;
    }
}
