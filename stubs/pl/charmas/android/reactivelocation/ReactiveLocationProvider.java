/* Stand-in for the reactive location library (not served): GPS fixes from Android's LocationManager as an rx Observable. */
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /** Each GPS fix; unsubscribing removes the updates. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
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
                // Asks the GPS provider directly, passing only the request's interval and smallest
                // displacement, while the real library goes through the Google Play Services fused
                // location API and honours the request's priority.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                        request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.removeUpdates(listener);
                    }
                }));
            }
        });
    }
}
