/*
 * Event object that holds one Location. Its text form is that location's toString, or "null" when
 * no location was given.
 */
package com.gartalin.app.trackandeventgps.event;

import android.location.Location;

public class NewTrackingPointEvent {

    private final Location location;

    public NewTrackingPointEvent(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location + "";
    }

}
