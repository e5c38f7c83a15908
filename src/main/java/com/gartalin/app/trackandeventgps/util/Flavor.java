package com.gartalin.app.trackandeventgps.util;

import com.gartalin.app.trackandeventgps.BuildConfig;

public class Flavor {

    /**
     * Returns true if the app build is the "full" version.
     *
     * @return true if the app build is the "full" version
     */
    public static boolean isFull() {
        // Any flavor other than "demo" counts as full.
        return !isDemo();
    }

    /**
     * Returns true if the app build is the "demo" version.
     *
     * @return true if the app build is the "demo" version
     */
    public static boolean isDemo() {
        return BuildConfig.FLAVOR.equals("demo");
    }

}
