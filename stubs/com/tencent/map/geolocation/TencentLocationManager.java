/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationManager), which
 * can't be had. It reports Android's last known location from LocationManager (GPS, then network,
 * then passive) once, on the main thread, or an error code when there is none or the app may not
 * read it. The code is this project's own.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static final String TAG = TencentLocationManager.class.getSimpleName();

    /** The error reported when no last known location can be read. */
    public static final int ERROR_NO_LOCATION = 404;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    private static TencentLocationManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> pending =
            new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new application (a new test run in the same process) gets a new manager.
        if (instance == null || instance.context != application) {
            instance = new TencentLocationManager(application);
        }
        return instance;
    }

    /**
     * Answers the listener once, on the main thread.
     *
     * @return 0: the request is registered
     */
    public int requestLocationUpdates(TencentLocationRequest request,
                                      final TencentLocationListener listener) {
        // Unlike the real manager, which keeps sending fixes until removeUpdates(), this answers
        // once from Android's last known fix and ignores the request.
        final Location location = lastKnownLocation();
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                if (location != null) {
                    listener.onLocationChanged(new FixedLocation(location), 0, "OK");
                } else {
                    listener.onLocationChanged(null, ERROR_NO_LOCATION, "no last known location");
                }
            }
        };
        removeUpdates(listener);
        pending.put(listener, answer);
        mainHandler.post(answer);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable answer = pending.remove(listener);
        if (answer != null) {
            mainHandler.removeCallbacks(answer);
        }
    }

    private Location lastKnownLocation() {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for " + provider + ": " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "No provider " + provider + ": " + e.getMessage());
            }
        }
        return null;
    }

    /** An Android fix seen as a TencentLocation. */
    private static final class FixedLocation implements TencentLocation {
        private final double latitude;
        private final double longitude;

        FixedLocation(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }
}
