/*
 * Uses DefaultClusterRenderer unchanged, passing the context, map and cluster manager through, so
 * markers and cluster icons are drawn as that library draws them by default.
 */
package com.gartalin.app.trackandeventgps.map;

import android.content.Context;

import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws the findings and their clusters on the all-findings map.
 */
public class FindingsRenderer extends DefaultClusterRenderer<FindingClass> {

    public FindingsRenderer(Context context, GoogleMap map, ClusterManager<FindingClass> clusterManager) {
        super(context, map, clusterManager);
    }
}
