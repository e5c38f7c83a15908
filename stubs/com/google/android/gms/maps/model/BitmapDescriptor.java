/* Stand-in for the Google Maps model class (not served): a marker icon, kept as what it was made from. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** The drawable resource id, or 0 when the icon is a bitmap or a default marker. */
    public final int resourceId;
    public final Bitmap bitmap;
    /** The default marker's hue, or -1. */
    public final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
