/*
 * Holds one outline corner with its coordinates as doubles. The four-argument constructor takes
 * longitude before latitude and parses both from text, so a non-numeric value throws
 * NumberFormatException and a null throws NullPointerException. The no-argument constructor leaves
 * every field zero for the setters to fill.
 */
package com.gartalin.app.trackandeventgps.models;

/**
 * One corner of an area's outline: one TTAreaMarks row.
 */
public class AreaMarkClass {

    private int id;
    private int areaId;
    private double longitude;
    private double latitude;

    public AreaMarkClass() {
    }

    public AreaMarkClass(int id, int areaId, String longitude, String latitude) {
        this.id = id;
        this.areaId = areaId;
        this.longitude = Double.parseDouble(longitude);
        this.latitude = Double.parseDouble(latitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }
}
