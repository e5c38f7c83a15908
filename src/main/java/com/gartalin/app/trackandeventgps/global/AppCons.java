/*
 * Holds the separator placed between a name and a description in one stored string; ImageAdapter
 * splits finding names on this same character.
 */
package com.gartalin.app.trackandeventgps.global;

public interface AppCons {
	
	public static final String NAME_DESC_SEP = "|";

}
