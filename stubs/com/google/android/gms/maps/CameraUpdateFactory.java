/* Stand-in for the Google Maps camera update factory (not served). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition.Builder(current).target(target).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition.Builder(current).target(target).zoom(zoom).build();
            }
        };
    }

    /** The largest zoom at which the bounds fit in the map less padding on each side, north up. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Map size can't be 0");
                }
                double latFraction = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double zoom = Math.min(Math.log((width - 2 * padding) / 256.0 / lngFraction),
                        Math.log((height - 2 * padding) / 256.0 / latFraction)) / Math.log(2);
                double y = (Projection.mercatorY(bounds.southwest.latitude) + Projection.mercatorY(bounds.northeast.latitude)) / 2;
                LatLng center = new LatLng(Projection.latitudeOf(y), bounds.getCenter().longitude);
                // The zoom is capped at a fixed 21 here, whereas the real map clamps a camera's
                // zoom to its own maximum, which depends on the map type and the place shown.
                return new CameraPosition(center, (float) Math.min(21, zoom), 0, 0);
            }
        };
    }
}
