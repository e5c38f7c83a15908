/*
 * Checks the app's rules that sit below the screens, running under Robolectric so that Android
 * classes and an application context exist. It covers the point-in-polygon test and the bounds
 * zoom level in Utilities, area, finding and tracking round trips through the database adapter,
 * and the per-track colour store. The database test runs as one ordered sequence on a single open
 * adapter, because later steps reuse the ids and deletions made by earlier ones.
 */
package com.gartalin.app.trackandeventgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartalin.app.trackandeventgps.data.TrackColorDatabase;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import math.geom2d.Point2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Pairs up a flat x,y list into polygon vertices, so {0,0, 0,4, 4,4, 4,0} gives four points;
     * an odd trailing number is dropped by the integer division, and pnpoly is given the vertex
     * count that results.
     */
    private static boolean inside(double x, double y, double... corners) {
        Point2D[] points = new Point2D[corners.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2D(corners[2 * i], corners[2 * i + 1]);
        }
        return Utilities.pnpoly(points.length, points, new Point2D(x, y));
    }

    @Test
    public void pointInPolygon() {
        double[] square = {0, 0, 0, 4, 4, 4, 4, 0};
        assertTrue(inside(2, 2, square));
        assertFalse(inside(5, 2, square));
        assertFalse(inside(2, -1, square));
        // an L shape: its notch is outside, its arm inside
        double[] ell = {0, 0, 0, 4, 2, 4, 2, 2, 4, 2, 4, 0};
        assertFalse(inside(3, 3, ell));
        assertTrue(inside(1, 3, ell));
        // a ray through a vertex counts once
        assertTrue(inside(2, 2, 0, 2, 2, 4, 4, 2, 2, 0));
        // With no corners the polygon has no vertices, and the point must come out as outside.
        assertFalse(inside(1, 1));
    }

    @Test
    public void boundsZoomLevel() {
        // A world tile is 256 pixels wide at zoom 0 and doubles with each level, so 180 of the 360
        // degrees of longitude span 256 px at zoom 1 and 512 px at zoom 2: a 512 px side gives 2,
        // and a 256 px side gives 1.
        LatLngBounds halfTheWorld = new LatLngBounds(new LatLng(-1, -90), new LatLng(1, 90));
        assertEquals(2, Utilities.getBoundsZoomLevel(halfTheWorld, 512, 512));
        assertEquals(1, Utilities.getBoundsZoomLevel(halfTheWorld, 256, 512));
        LatLngBounds onePoint = new LatLngBounds(new LatLng(10, 10), new LatLng(10, 10));
        // A single point has zero span, so the level stops at the expected 21 instead of growing
        // without bound.
        assertEquals(21, Utilities.getBoundsZoomLevel(onePoint, 500, 500));
        LatLngBounds tall = new LatLngBounds(new LatLng(-60, 0), new LatLng(60, 1));
        // One degree of longitude fits 4000 pixels at a high zoom, so the expected 1 must come
        // from the 512 pixel side, which has to hold 120 degrees of latitude.
        assertEquals(1, Utilities.getBoundsZoomLevel(tall, 4000, 512));
    }

    @Test
    public void databaseAreasFindingsAndTracks() {
        PADatabaseAdapter db = new PADatabaseAdapter(RuntimeEnvironment.getApplication());
        // open() has to come before any read or write, and close() ends the test.
        db.open();
        ArrayList<AreaMarkClass> marks = new ArrayList<>();
        marks.add(new AreaMarkClass(0, 0, "10.5", "20.5"));
        AreaClass first = new AreaClass();
        first.setName("A");
        // addArea fills in the area's id, which the steps below use to read it back.
        assertTrue(db.addArea(first, marks));
        AreaClass second = new AreaClass();
        second.setName("B");
        // A null mark list is accepted and leaves the area with no marks, as the empty mark list
        // below shows.
        assertTrue(db.addArea(second, null));
        assertEquals(first.id + 1, second.id);
        assertEquals("B", db.getArea(second.id).name);
        // An unknown id yields an object whose name is null, not a null object.
        assertNull(db.getArea(99).name);
        assertEquals(20.5, db.getAllAreaMarks(first.id).get(0).getLatitude(), 0);
        assertEquals(0, db.getAllAreaMarks(second.id).size());
        assertTrue(db.deleteArea(first));
        // Deleting an area also removes its marks.
        assertEquals(0, db.getAllAreaMarks(first.id).size());

        FindingClass finding = new FindingClass();
        finding.name = "Rock|grey";
        finding.areaId = second.id;
        finding.setLatitude("1.5");
        finding.setLongitude("2.5");
        assertTrue(db.addFinding(finding));
        finding.findingImage = "/x.jpg";
        // updateFinding writes the changed image path back under the same id.
        assertTrue(db.updateFinding(finding));
        assertEquals("/x.jpg", db.getFindingsWithFindingId(finding.id).findingImage);
        assertEquals(1, db.getAllFindingsOfAnArea(second.id).size());
        assertEquals(0, db.getAllFindingsOfAnArea(first.id).size());
        assertNull(db.getFindingsWithFindingId(99).name);
        assertTrue(db.deleteFinding(finding.id));
        // getAllFindings spans every area, so zero means the deleted finding was the only row.
        assertEquals(0, db.getAllFindings().size());

        TrackingClass track = new TrackingClass();
        track.areaId = second.id;
        track.latitude = 1.25;
        track.longitude = 2.75;
        track.visitNumber = 3;
        // addTracking returns the new row id, and the track read back carries that same id.
        long rowId = db.addTracking(track);
        assertTrue(rowId > 0);
        TrackingClass read = db.getAllTrackingOfAnArea(second.id).get(0);
        assertEquals(rowId, read.getId());
        assertEquals(3, read.getVisitNumber());
        assertEquals(2.75, read.getLongitude(), 0);
        db.close();
    }

    @Test
    public void trackColours() {
        TrackColorDatabase colours = new TrackColorDatabase(RuntimeEnvironment.getApplication());
        // A colour that has not been set reads as absent, and getColor gives -1 for it.
        assertFalse(colours.has(1, 23));
        colours.setColor(1, 23, 5);
        assertTrue(colours.has(1, 23));
        assertEquals(5, colours.getColor(1, 23));
        // (12, 3) and (1, 23) would both read 123 if the two numbers were joined, so this checks
        // that the two keys stay apart.
        assertFalse(colours.has(12, 3));
        assertEquals(-1, colours.getColor(2, 23));
    }
}
