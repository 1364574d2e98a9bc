package com.xy.sxsdk.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Device position from the location providers' last known fixes; no network lookup.
 */
public class LocationHelper {

    public interface Listener {
        void newLocation(Location location);
    }

    /**
     * The newest last known fix of all providers, or null (none yet, or no location permission).
     */
    private static Location getLocation(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            Logs.i("my", "获取位置失败:" + e.toString());
        }
        return best;
    }

    /**
     * "longitude,latitude" of getLocation, "" when there is no fix.
     */
    public static String getLocation2Str(Context context) {
        Location location = getLocation(context);
        return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
    }
}
