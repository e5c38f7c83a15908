/*
 * Plain holder of a TTArea row with text coordinates and zoom. The no-argument constructor stamps
 * creationDate with the current time, while the other takes every column as stored.
 */
package com.gartalin.app.trackandeventgps.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A search area: one TTArea row.
 */
public class AreaClass {

    public int id;
    public String name;
    public String longitude;
    public String latitude;
    public String zoomLevel;
    public String creationDate;

    public AreaClass() {
        // Locale.US keeps the digits ASCII whatever the device language. Because this fixed-width
        // pattern puts the year first, the strings sort in time order. The time is the device's
        // local time.
        creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public AreaClass(int id, String name, String longitude, String latitude, String zoomLevel, String creationDate) {
        this.id = id;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.zoomLevel = zoomLevel;
        this.creationDate = creationDate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
