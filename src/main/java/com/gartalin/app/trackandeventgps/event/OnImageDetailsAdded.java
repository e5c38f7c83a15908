/*
 * Two-way callback: done delivers a name and a description, and cancel delivers no data.
 */
package com.gartalin.app.trackandeventgps.event;

public interface OnImageDetailsAdded {

    void cancel();
    void done(String name, String description);

}
