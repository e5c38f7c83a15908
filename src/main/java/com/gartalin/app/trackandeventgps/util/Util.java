/*
 * Static helpers that check the GPS provider, write a debug log line and show a short toast.
 */
package com.gartalin.app.trackandeventgps.util;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

public class Util {

    public static boolean isGPSOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only whether the GPS provider is enabled in settings, not whether a position fix
        // is available.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void printDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
