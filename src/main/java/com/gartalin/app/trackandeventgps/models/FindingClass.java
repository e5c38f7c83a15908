/*
 * Maps a TTFindings row in both directions: the Cursor constructor reads each column by name, and
 * createContentValues writes the same seven columns back, _id included. As a ClusterItem the
 * object gives the map its position, parsed on each call from the text latitude and longitude.
 */
package com.gartalin.app.trackandeventgps.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A finding: one TTFindings row. Its name holds "name|description".
 */
public class FindingClass implements ClusterItem {

    public int id;
    public int areaId;
    public String name;
    public String latitude;
    public String longitude;
    /**
     * Starts as empty text, so a finding saved without a photo stores "" rather than null; the
     * Cursor constructor overwrites it with the stored value, which may be null.
     */
    public String findingImage = "";
    public String creationDate;

    public FindingClass() {
        // Same timestamp format as AreaClass, taken when the object is built, not when it is
        // saved.
        creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public FindingClass(Cursor cursor) {
        // getColumnIndex returns -1 for a column the query did not select, so the cursor must
        // carry all seven columns under these names.
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        areaId = cursor.getInt(cursor.getColumnIndex("areaId"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        findingImage = cursor.getString(cursor.getColumnIndex("findingImage"));
        creationDate = cursor.getString(cursor.getColumnIndex("creationDate"));
    }

    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // _id is always written, so the caller's id decides the row; an update built from these
        // values keeps the row's id.
        values.put("_id", id);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("areaId", areaId);
        values.put("findingImage", findingImage);
        values.put("creationDate", creationDate);
        return values;
    }

    public int getId() {
        return id;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public LatLng getPosition() {
        // The coordinates are parsed on every call, so a null or non-numeric value throws here
        // when the clustering code asks for the position.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
