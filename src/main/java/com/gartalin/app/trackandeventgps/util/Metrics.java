/*
 * Converts a dp value to pixels using the display metrics of the given resources.
 */
package com.gartalin.app.trackandeventgps.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class Metrics {
    public static float dpToPx(int dp, Resources res) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
