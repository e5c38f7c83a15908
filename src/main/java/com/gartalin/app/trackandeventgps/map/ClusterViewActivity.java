/*
 * Shows the findings of the map cluster the user selected as a grid of pictures, and opens a
 * full-screen image viewer when one is tapped. onCreate reads the cluster stored on the
 * MyApplication object and keeps only the findings whose image loads as a bitmap. It hands that
 * list to ClusterGridAdapater. On a click the same list is stored back on the application, and
 * FullImageActivity is started with a position that indexes into it.
 */
package com.gartalin.app.trackandeventgps.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.maps.android.clustering.Cluster;
import com.gartalin.app.trackandeventgps.FullImageActivity;
import com.gartalin.app.trackandeventgps.MyApplication;
import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;
import java.util.Iterator;

public class ClusterViewActivity extends Activity {

    private GridView clusterGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_view);

        //Get the clustered findings
        final Cluster<FindingClass> clusteredFindings = ((MyApplication) getApplication()).getSelectedCluster();

        // The cluster has to be stored on the application before this activity starts; getItems()
        // supplies the findings in whatever order the cluster keeps them.
        Iterator<FindingClass> iterator = clusteredFindings.getItems().iterator();

        //The findings which have images
        final ArrayList<FindingClass> findingsList = new ArrayList<>();

        //Traverse the clustered findings
        while (iterator.hasNext()) {
            FindingClass find = iterator.next();

            //If a find has image
            Bitmap image = Utilities.getBitmap(find.findingImage);
            // Findings for which Utilities.getBitmap returns null are dropped entirely, so they
            // get no tile in the grid and no slot in the list handed to the viewer.
            if (image != null)
                findingsList.add(find);
        }

        //Set the adapter for the grid
        clusterGrid = (GridView) findViewById(R.id.grid_view_cluster);
        // The adapter is built on this exact list, so a grid position is also an index into
        // findingsList.
        ClusterGridAdapater adapter = new ClusterGridAdapater(this, findingsList);
        clusterGrid.setAdapter(adapter);

        //Set an action listener when clicking an element
        clusterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Inform application that we are using specific findings not from database
                ((MyApplication) getApplication()).setSelectedClusterFindings(findingsList);
                //Start showing images
                Intent myIntent = new Intent(ClusterViewActivity.this, FullImageActivity.class);
                // The tapped grid position is passed on as is; it is only meaningful together with
                // the list stored on the application just above.
                myIntent.putExtra("position", position);
                myIntent.putExtra("custom", true);
                ClusterViewActivity.this.startActivity(myIntent);
            }
        });
    }
}
