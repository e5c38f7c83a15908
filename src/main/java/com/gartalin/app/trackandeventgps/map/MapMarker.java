package com.gartalin.app.trackandeventgps.map;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Holds a map marker together with the options it was created from
 */
public class MapMarker {
    //Marker options variable
    private MarkerOptions markerOptions;
    //Marker variable
    private Marker marker;

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Keeps both references exactly as passed, and null is accepted for either.
     */
    public MapMarker(MarkerOptions markerOptions, Marker marker) {
        this.markerOptions = markerOptions;
        this.marker = marker;
    }
}
