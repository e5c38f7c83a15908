/*
 * Callback interface with a single no-argument method, hasAccess.
 */
package com.gartalin.app.trackandeventgps.event;

public interface PermissionCallback {
	
	public void hasAccess();

}
