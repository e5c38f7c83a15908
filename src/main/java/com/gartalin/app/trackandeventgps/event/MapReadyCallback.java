/*
 * Callback interface whose one method receives a ready GoogleMap.
 */
package com.gartalin.app.trackandeventgps.event;

import com.google.android.gms.maps.GoogleMap;

public interface MapReadyCallback {
	
	public void onMapReady(GoogleMap map);

}
