/*
 * Keeps the latest accelerometer and magnetic vectors. Once both exist and a compass is set, each
 * new reading becomes a rotation matrix and then an azimuth. The code adds the magnetic
 * declination at the location the LocationFeeder returns, then passes the wrapped result to
 * Compass.onBearing.
 */
package com.gartalin.app.trackandeventgps.compass;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

/**
 * Turns accelerometer and magnetic field readings into an azimuth, corrected to true north with the
 * declination at the last known location, and feeds it to the Compass.
 */
public class ImprovedAccelerometerAndMagFieldFeeder implements SensorEventListener {

    private final LocationFeeder locationFeeder;
    private Compass compass;
    private float[] gravity;
    private float[] geomagnetic;

    public ImprovedAccelerometerAndMagFieldFeeder(LocationFeeder locationFeeder) {
        this.locationFeeder = locationFeeder;
    }

    void setCompass(Compass compass) {
        this.compass = compass;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because the platform may reuse the event's array for later
            // events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        if (gravity == null || geomagnetic == null || compass == null) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when it cannot build a matrix from the two vectors, and
        // that reading is then dropped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians from -π to π, so the degrees here run from -180
        // to 180.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        Location location = locationFeeder.getLastLocation();
        if (location != null) {
            // With no location the bearing stays magnetic rather than corrected to true north.
            azimuth += new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), location.getTime()).getDeclination();
        }
        // Adding 360 and taking the remainder maps -90 to 270 and 370 to 10, keeping the result
        // from 0 up to but not including 360.
        compass.onBearing((azimuth + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface LocationFeeder {
        Location getLastLocation();
    }
}
