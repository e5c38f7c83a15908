/*
 * Background service that streams high-accuracy location fixes and posts each one on the default
 * EventBus as a NewTrackingPointEvent. Each start command increments a counter and begins location
 * updates through a reactive location provider. The resulting subscription is held until onDestroy
 * unsubscribes it. Binding is refused, so the service runs only through start commands.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.gartalin.app.trackandeventgps.event.NewTrackingPointEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

public class TrackingService extends Service {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_DOWNLOAD_ID = "download_id";
    private static final int PROGRESS_UPDATE_MS = 500;
    private static final int UPDATES_PER_SECOND = 2;
    private static final String TAG = TrackingService.class.getSimpleName();
    private List<Integer> idsStopped = new ArrayList<>();
    /**
     * Count of start commands received, reset to 0 when the service is created and destroyed.
     */
    private int commandsQueued = 0;
    /**
     * Live location stream, unsubscribed in onDestroy so that updates stop with the service.
     */
    private Subscription subscription;

    @Override
    public void onCreate() {
        super.onCreate();
        commandsQueued = 0;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        commandsQueued = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            commandsQueued++;
        }

        intent.getStringExtra(EXTRA_URL);
        intent.getStringExtra(EXTRA_FILE_PATH);
        intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1);
        startLocationTracking();

        // Have the intent redelivered if the service is killed before it is stopped.
        return Service.START_REDELIVER_INTENT;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }


    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (TrackingService.this) {
                commandsQueued--;
                Log.d(TAG, "Stopping download thread");
                getLooper().quit();
                if (commandsQueued <= 0) {
                    Log.d(TAG, "Stopping service");
                    stopSelf();
                }
            }
        }
    }


    /**
     * Wraps the fix in an event and posts it to the default EventBus, whose subscribers receive
     * every tracking point.
     */
    private void notifyNewTrackingPoint(Location location) {
        NewTrackingPointEvent newTrackingPointEvent = new NewTrackingPointEvent(location);
        EventBus.getDefault().post(newTrackingPointEvent);
    }

    /**
     * Requests high-accuracy fixes with no minimum interval but at least 8 metres of movement
     * between them, so standing still produces no new points. Each fix is logged and forwarded to
     * notifyNewTrackingPoint.
     */
    private void startLocationTracking() {
        LocationRequest request = LocationRequest.create() //standard GMS LocationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(0) //as fast as possible
                .setSmallestDisplacement(8f);

        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getApplicationContext());
        subscription = locationProvider.getUpdatedLocation(request)
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                        Timber.d("Received location: " + location);
                        notifyNewTrackingPoint(location);
                    }
                });


    }

}
