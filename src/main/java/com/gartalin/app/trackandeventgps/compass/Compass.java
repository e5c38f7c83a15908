/*
 * Registers the feeder for accelerometer and magnetic field readings at game rate in onResume and
 * unregisters it in onPause. The feeder calls onBearing, which pushes each value to subscribers of
 * getBearing. The constructor links the feeder back to this compass, and the feeder keeps only the
 * compass constructed last with it.
 */
package com.gartalin.app.trackandeventgps.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Emits the device's bearing in degrees, 0 to 360, while it is resumed. The feeder listens to the
 * sensors and hands each bearing on.
 */
public class Compass {

    private final SensorManager sensorManager;
    private final ImprovedAccelerometerAndMagFieldFeeder feeder;
    /**
     * A PublishSubject hands values only to subscribers present when they arrive; a late
     * subscriber gets nothing until the next reading.
     */
    private final PublishSubject<Float> bearing = PublishSubject.create();

    public Compass(Context context, ImprovedAccelerometerAndMagFieldFeeder feeder) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.feeder = feeder;
        feeder.setCompass(this);
    }

    public Observable<Float> getBearing() {
        return bearing;
    }

    void onBearing(float degrees) {
        bearing.onNext(degrees);
    }

    public void onResume() {
        sensorManager.registerListener(feeder, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(feeder, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() {
        sensorManager.unregisterListener(feeder);
    }
}
