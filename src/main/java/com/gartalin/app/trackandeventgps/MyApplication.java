/*
 * Keeps the cluster the user picked and that cluster's findings in fields of the process-wide
 * Application object, so one screen can set them and a later screen can read them. Nothing is
 * copied or cleared, so a reader sees whatever was set last, or null before any set.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Application;

import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;

/**
 * Holds the cluster and findings that the map hands to the cluster and image screens.
 */
public class MyApplication extends Application {

    private Cluster<FindingClass> selectedCluster;
    private ArrayList<FindingClass> selectedClusterFindings;

    public Cluster<FindingClass> getSelectedCluster() {
        return selectedCluster;
    }

    public void setSelectedCluster(Cluster<FindingClass> selectedCluster) {
        this.selectedCluster = selectedCluster;
    }

    public ArrayList<FindingClass> getSelectedClusterFindings() {
        return selectedClusterFindings;
    }

    public void setSelectedClusterFindings(ArrayList<FindingClass> selectedClusterFindings) {
        this.selectedClusterFindings = selectedClusterFindings;
    }
}
