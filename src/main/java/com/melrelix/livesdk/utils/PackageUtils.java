/*
 * Locates the device without starting a fix. startLocate asks each enabled provider for its last
 * known location and reports the newest one to the listener, synchronously on the calling thread.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds where the device is: the freshest location its providers know.
 */
public class PackageUtils {

    public interface LocateListener {
        void onLocateFinish(String lat, String lon);

        void onLocateFailed();
    }

    private final Context context;
    private final LocateListener listener;

    public PackageUtils(Context context, LocateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param serverRegion the region of the weather server; the device's location service serves
     *                     every region here
     */
    public void startLocate(int serverRegion) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The newest by getTime wins, e.g. a network fix a minute old beats a GPS fix an hour
            // old; accuracy is not compared.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            listener.onLocateFailed();
        } else {
            // Coordinates go out as decimal strings from String.valueOf.
            listener.onLocateFinish(String.valueOf(best.getLatitude()), String.valueOf(best.getLongitude()));
        }
    }
}
