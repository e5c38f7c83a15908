/* Stand-in for the Google Maps icon factory (not served). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Builds descriptors without the maps library being initialized, unlike Google Maps, which throws
 * before then.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, null, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, -1);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap, -1);
    }
}
