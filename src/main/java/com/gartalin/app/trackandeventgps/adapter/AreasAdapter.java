/*
 * Builds one row per AreaClass, reusing recycled views, and gives each row an export control.
 * Pressing it writes the area's markers through KMLExporter to a file named after the area and
 * reports the outcome in a toast. The database adapter comes from the owner and is opened and
 * closed around each export.
 */
package com.gartalin.app.trackandeventgps.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.map.KMLExporter;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.util.Util;

/**
 * Rows of the saved areas list: the area's name and a control that exports the area to KML.
 */
public class AreasAdapter extends ArrayAdapter<AreaClass> {

    private final PADatabaseAdapter database;

    public AreasAdapter(Context context, PADatabaseAdapter database) {
        super(context, 0);
        this.database = database;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so the click listener set below replaces the one bound to the
        // area it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.area_row, parent, false);
        final AreaClass area = getItem(position);
        ((TextView) row.findViewById(R.id.areaName)).setText(area.getName());
        row.findViewById(R.id.exportKml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an area named "Meadow" the file is "Meadow.kml".
                String fileName = area.getName() + ".kml";
                KMLExporter.initialize(getContext(), database);
                // The database is opened only for the export call and closed right after it.
                database.open();
                boolean exported = KMLExporter.exportAreaMarkers(database, area.getId(), fileName);
                database.close();
                // The path in the toast is built here from external storage and a fixed folder;
                // the exporter does not report it back.
                Util.showToast(getContext(), exported ? "Exported to " + Environment.getExternalStorageDirectory().getPath()
                        + "/Tect O Trak/KML/" + fileName : "Could not export " + fileName);
            }
        });
        return row;
    }
}
