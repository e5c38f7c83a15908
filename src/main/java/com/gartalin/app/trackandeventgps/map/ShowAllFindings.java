/*
 * Shows each stored finding that has an image as a clustered marker on a Google map. onCreate
 * reads all findings through the database adapter, obtains the map, then wires a ClusterManager
 * with a FindingsRenderer as the map's camera, marker and info-window listener before adding the
 * findings and framing them. The cluster manager needs mMap, so the map must be obtained before
 * setUpCluster runs, and addItems needs the manager. Clicks reach this activity through the
 * manager: a multi-finding cluster or a single finding is stored on the application object and
 * opened in another activity.
 */
package com.gartalin.app.trackandeventgps.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.gartalin.app.trackandeventgps.FullImageActivity;
import com.gartalin.app.trackandeventgps.MyApplication;
import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;

public class ShowAllFindings extends FragmentActivity implements ClusterManager.OnClusterClickListener<FindingClass>, ClusterManager.OnClusterInfoWindowClickListener<FindingClass>, ClusterManager.OnClusterItemClickListener<FindingClass>, ClusterManager.OnClusterItemInfoWindowClickListener<FindingClass> {

    private GoogleMap mMap;
    private ArrayList<FindingClass> findings;
    private PADatabaseAdapter mDbHelper;

    private ClusterManager<FindingClass> mClusterManager;
    /**
     * Collects the position of every finding added in addItems, so one bounds box can frame them
     * all.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapView)).getMap();
            mMap.getUiSettings().setZoomControlsEnabled(false);


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_findings);
        mDbHelper = new PADatabaseAdapter(this);
        setUpMapIfNeeded();

        // The adapter is opened only for this one read; the returned list is kept and used after
        // close.
        mDbHelper.open();

        findings = mDbHelper.getAllFindings();

        mDbHelper.close();

        mDbHelper = new PADatabaseAdapter(this);

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        setUpCluster();
        // Must follow setUpCluster, because it adds items to mClusterManager.
        addItems();

    }

    private void setUpCluster() {
        // Uses mMap, so setUpMapIfNeeded must already have set it.
        mClusterManager = new ClusterManager<>(this, mMap);
        FindingsRenderer renderer = new  FindingsRenderer(this, mMap, mClusterManager);
        mClusterManager.setRenderer(renderer);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        mMap.setOnCameraChangeListener(mClusterManager);
        // Marker and info-window clicks go to the manager, which routes them to this activity's
        // four listener methods registered below.
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    private void addItems() {

        // Only findings with an image are shown on the map.
        boolean hasItems = false;
        for (FindingClass f : findings) {

            // findingImage must be non-null here; an empty string keeps the finding out of both
            // the cluster and the bounds.
            if (!f.findingImage.equals("")){

                mClusterManager.addItem(f);
                builder.include(f.getPosition());
                hasItems = true;
            }

        }

        // Bounds cannot be built without any included point.
        if (!hasItems) {
            return;
        }

        // The bounds are built once here and captured by the load callback below.
        final LatLngBounds bounds = builder.build();

        // newLatLngBounds needs the map view to be laid out, so the camera move waits until the
        // map has loaded.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // 50 is the padding in pixels kept between the bounds and the map edges.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        });
    }


    @Override
    public boolean onClusterClick(Cluster<FindingClass> cluster) {
        // The first item is used only to name one member in the toast. For example, a cluster of 3
        // shows "3 (including " plus that finding's name.
        FindingClass nextFind = cluster.getItems().iterator().next();
        String firstName = nextFind.name;
        Toast.makeText(this, cluster.getSize() + " (including " + firstName + ")", Toast.LENGTH_SHORT).show();

        // The cluster is stored on the application object so ClusterViewActivity can read it.
        if (cluster.getItems().size() > 1){
            ((MyApplication) getApplication()).setSelectedCluster(cluster);
            Intent i = new Intent(this, ClusterViewActivity.class);
            startActivity(i);
        }
        // Returning true tells the cluster manager the click was handled.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<FindingClass> cluster) {
    }

    @Override
    public boolean onClusterItemClick(FindingClass item) {
        // A one-element list lets FullImageActivity read the same selected-findings list it uses
        // for clusters, so position 0 is this item.
        ArrayList<FindingClass> findingsList = new ArrayList<>();
        findingsList.add(item);
        ((MyApplication) getApplication()).setSelectedClusterFindings(findingsList);
        Intent myIntent = new Intent(this, FullImageActivity.class);
        myIntent.putExtra("position", 0);
        myIntent.putExtra("custom", true);
        startActivity(myIntent);
        // Returning false lets the map's default marker click behaviour run as well.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(FindingClass item) {

    }
}
