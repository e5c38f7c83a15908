/*
 * Holds one track point with its coordinates as doubles and the visit it belongs to. The full
 * constructor takes longitude before latitude and parses both from text, throwing on anything
 * non-numeric.
 */
package com.gartalin.app.trackandeventgps.models;

/**
 * One track point of a visit: one TTTracks row.
 */
public class TrackingClass {

    public int id;
    public int areaId;
    public int visitNumber;
    public double latitude;
    public double longitude;

    public TrackingClass() {
    }

    public TrackingClass(int id, int areaId, String longitude, String latitude, int visitNumber) {
        this.id = id;
        this.areaId = areaId;
        this.longitude = Double.parseDouble(longitude);
        this.latitude = Double.parseDouble(latitude);
        this.visitNumber = visitNumber;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getVisitNumber() {
        return visitNumber;
    }
}
