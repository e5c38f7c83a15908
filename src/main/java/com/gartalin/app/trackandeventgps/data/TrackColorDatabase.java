/*
 * Stores one color per area and track pair in a private SharedPreferences file named
 * "TrackColorDb", with -1 meaning no color is stored. The static get hands out one shared instance
 * that is created on first use, and the public constructor can also build separate instances over
 * the same file.
 */
package com.gartalin.app.trackandeventgps.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartalin.app.trackandeventgps.data.prefs.IntPreference;

import timber.log.Timber;

public class TrackColorDatabase {

    private static TrackColorDatabase instance;

    private final SharedPreferences prefs;

    public TrackColorDatabase(Context context) {
        prefs = context.getSharedPreferences("TrackColorDb", Context.MODE_PRIVATE);
    }

    private IntPreference get(int areaId, long trackId) {
        // The key joins the two ids with "+", so area 3 and track 17 give "3+17". The default of
        // -1 doubles as the unset marker, so has() reads a stored -1 the same as a missing entry.
        return new IntPreference(prefs, areaId + "+" + trackId, -1);
    }

    public boolean has(int areaId, long trackId) {
        return get(areaId, trackId).get() != -1;
    }

    public int getColor(int areaId, long trackId) {
        return get(areaId, trackId).get();
    }

    public void setColor(int areaId, long trackId, int color) {
        Timber.d("Setting color '%s' to Area+Track '%s+%s'", color, areaId, trackId);
        get(areaId, trackId).set(color);
    }

    public static TrackColorDatabase get(Context context) {
        // Only the Context from the first call builds the instance, and later contexts are
        // ignored.
        if(instance == null) {
            instance = new TrackColorDatabase(context);
        }
        return instance;
    }
}
