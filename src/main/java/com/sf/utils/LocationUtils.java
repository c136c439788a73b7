/*
 * Returns the device's last known location, preferring the GPS provider over the network provider
 * when both are enabled. The LocationManager is fetched from the first Context passed and cached
 * in a static field for all later calls.
 */
package com.sf.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * 定位工具类
 */
public class LocationUtils {

    private static LocationManager mLocationManager;

    /**
     * No fresh fix is requested, so the result is null when no listed provider is enabled, when
     * the chosen provider has no cached fix, or when an exception occurs, which is logged through
     * LogUtils.
     */
    public static Location getLocation(Context context) {
        Location location = null;
        try {

            if (mLocationManager == null)
                mLocationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);

            // getProviders(true) lists only enabled providers, so a disabled GPS falls through to
            // the network provider.
            List<String> providers = mLocationManager.getProviders(true);
            if (providers != null) {
                if (providers.contains(LocationManager.GPS_PROVIDER)) {

                    location = mLocationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {

                    location = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

        } catch (Exception e) {
            LogUtils.e("getLocation() failed, errorMsg: " + e.getMessage());
        }

        return location;
    }
}
