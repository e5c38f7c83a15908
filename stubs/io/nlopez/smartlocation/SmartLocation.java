/*
 * Stand-in for the smart location library (not served): location updates from Android's
 * LocationManager (GPS provider), through the reactive location stand-in, one running request per
 * context.
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Map;
import java.util.WeakHashMap;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Subscription;
import rx.functions.Action1;

public class SmartLocation {

    private static final Map<Context, Subscription> RUNNING = new WeakHashMap<>();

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
            // Builds the request from interval and distance only, so the accuracy the real library
            // honours is dropped, and updates come from the GPS provider alone.
            LocationRequest request = LocationRequest.create().setInterval(params.interval).setSmallestDisplacement(params.distance);
            RUNNING.put(context, new ReactiveLocationProvider(context).getUpdatedLocation(request).subscribe(new Action1<Location>() {
                @Override
                public void call(Location location) {
                    listener.onLocationUpdated(location);
                }
            }));
        }

        public void stop() {
            Subscription updates = RUNNING.remove(context);
            if (updates != null) {
                updates.unsubscribe();
            }
        }
    }
}
