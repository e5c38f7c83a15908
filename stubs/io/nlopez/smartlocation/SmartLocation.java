/*
 * Stand-in for the smart location library (not served): location updates from Android's
 * LocationManager (GPS provider), one running request per context.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    private static final Map<Context, LocationListener> RUNNING = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {

        private LocationParams params = new LocationParams.Builder().build();

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            RUNNING.put(context, updates);
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, params.interval, params.distance,
                    updates, Looper.getMainLooper());
        }

        public void stop() {
            LocationListener updates = RUNNING.remove(context);
            if (updates != null) {
                manager().removeUpdates(updates);
            }
        }

        private LocationManager manager() {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
