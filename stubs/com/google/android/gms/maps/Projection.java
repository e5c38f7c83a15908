/* Stand-in for the Google Maps projection (not served): Web Mercator, a 256 px world at zoom 0. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /**
     * Works out the bounds from the camera target and zoom alone, ignoring tilt and bearing, which
     * Google Maps takes into account.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double halfWidth = width / 2.0 / world;
        double halfHeight = height / 2.0 / world;
        double y = mercatorY(camera.target.latitude);
        LatLng southwest = new LatLng(latitudeOf(Math.min(1, y + halfHeight)), camera.target.longitude - halfWidth * 360);
        LatLng northeast = new LatLng(latitudeOf(Math.max(0, y - halfHeight)), camera.target.longitude + halfWidth * 360);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
