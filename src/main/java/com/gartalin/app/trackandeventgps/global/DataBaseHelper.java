/*
 * Passes the database name and version 1 to SQLiteOpenHelper, which runs onCreate to build the
 * four tables the first time the file is opened. createDataBase and openDataBase both just open it
 * writable, which triggers that creation when needed.
 */
package com.gartalin.app.trackandeventgps.global;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Creates and opens the app's SQLite database with the tables PADatabaseAdapter uses.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "TrackAndEvent.sqlite";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public void createDataBase() throws IOException {
        getWritableDatabase();
    }

    public void openDataBase() throws SQLException {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TTArea and TTFindings use plain INTEGER PRIMARY KEY, so an insert without _id still gets
        // a rowid. TTAreaMarks and TTTracks use AUTOINCREMENT, which never reuses the id of a
        // deleted row. All coordinates are stored as TEXT.
        db.execSQL("CREATE TABLE TTArea (_id INTEGER PRIMARY KEY, name TEXT, longitude TEXT, latitude TEXT, zoomLevel TEXT, creationDate TEXT)");
        db.execSQL("CREATE TABLE TTAreaMarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, areaId INTEGER, longitude TEXT, latitude TEXT)");
        db.execSQL("CREATE TABLE TTFindings (_id INTEGER PRIMARY KEY, name TEXT, latitude TEXT, longitude TEXT, areaId INTEGER, findingImage TEXT, creationDate TEXT)");
        db.execSQL("CREATE TABLE TTTracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, areaId INTEGER, longitude TEXT, latitude TEXT, visitNo INTEGER)");
    }

    /**
     * Runs only when the version passed to the constructor is higher than the one stored in the
     * file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
