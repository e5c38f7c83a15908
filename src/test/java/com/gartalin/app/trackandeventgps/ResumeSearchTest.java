/*
 * Tests for reopening stored areas on the resume screen. The helpers write areas, track points and
 * findings straight through PADatabaseAdapter, and areaList opens the area chooser dialog. Picking
 * a row draws the area with its findings and old tracks and continues the visit numbering; the
 * export button on a row writes a KML file with its icons. Rows are picked by index, so the tests
 * rely on the order in which areas were stored.
 */
package com.gartalin.app.trackandeventgps;

import static com.gartalin.app.trackandeventgps.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ResumeSearchTest {

    /** Stores the area of Steps.AREA with track points of the given visits and one finding. */
    static AreaClass storeArea(String name, int... visits) {
        // Writes directly to the app database, without any screen.
        PADatabaseAdapter db = new PADatabaseAdapter(RuntimeEnvironment.getApplication());
        db.open();
        ArrayList<AreaMarkClass> marks = new ArrayList<>();
        for (LatLng corner : AREA) {
            // The mark takes the longitude before the latitude, both as strings.
            marks.add(new AreaMarkClass(0, 0, String.valueOf(corner.longitude), String.valueOf(corner.latitude)));
        }
        AreaClass area = new AreaClass();
        area.setName(name);
        // The area's id is read right after addArea, so the track points use it as their area id.
        db.addArea(area, marks);
        for (int i = 0; i < visits.length; i++) {
            TrackingClass track = new TrackingClass();
            track.areaId = area.id;
            // Each point sits 0.0001 further north: index 0 is at 10.0001, index 2 at 10.0003, all
            // at longitude 10.0002.
            track.latitude = 10.0001 + 0.0001 * i;
            track.longitude = 10.0002;
            track.visitNumber = visits[i];
            db.addTracking(track);
        }
        db.close();
        return area;
    }

    static FindingClass storeFinding(int areaId, String name, double latitude, double longitude, String image) {
        PADatabaseAdapter db = new PADatabaseAdapter(RuntimeEnvironment.getApplication());
        FindingClass finding = new FindingClass();
        finding.name = name;
        finding.areaId = areaId;
        // Coordinates go in as strings, as the finding model stores them.
        finding.setLatitude(String.valueOf(latitude));
        finding.setLongitude(String.valueOf(longitude));
        finding.findingImage = image;
        db.open();
        db.addFinding(finding);
        db.close();
        return finding;
    }

    static ListView areaList(ResumeSearch screen) {
        menu(screen, R.id.chooseMap);
        // The chooser dialog's custom view is the list of stored areas itself.
        return (ListView) materialDialog().getCustomView();
    }

    @Test
    public void resumeAnAreaWithItsVisitsAndFindings() {
        // Visits 1,1,2,1,3,2,3 peak at 3, so the resumed screen continues with visit 4.
        AreaClass area = storeArea("Old", 1, 1, 2, 1, 3, 2, 3);
        storeFinding(area.id, "Coin|old", 10.0004, 10.0004, "");
        ResumeSearch screen = Robolectric.buildActivity(ResumeSearch.class).setup().get();
        ListView list = areaList(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();

        assertEquals(4, screen.getCurrentVisit());
        List<Marker> markers = screen.mMap.getMarkers();
        // Four corner markers, one finding and five track markers: the seven stored points show up
        // as five markers.
        assertEquals(4 + 1 + 5, markers.size());
        assertEquals(R.drawable.flagrightgreen, markers.get(0).getIcon().resourceId);
        Marker coin = markers.get(4);
        assertEquals("Coin|old", coin.getTitle());
        // The snippet joins latitude and longitude with " , ", and the marker can be dragged.
        assertEquals("10.0004 , 10.0004", coin.getSnippet());
        assertTrue(coin.isDraggable());
        int[] drawn = {1, 1, 2, 3, 3};
        for (int i = 0; i < drawn.length; i++) {
            // The drawn track markers carry visit icons in the order 1,1,2,3,3.
            assertEquals(BaseSearchActivity.getVisitColorIcon(drawn[i]), markers.get(5 + i).getIcon().resourceId);
        }
        assertEquals(5, screen.mMap.getPolygons().get(1).getPoints().size());

        // the colour dialog offers the old tracks; in the demo they all take the first icon
        menu(screen, R.id.detecting);
        MaterialDialog colours = materialDialog();
        GridView old = (GridView) colours.getCustomView().findViewById(R.id.oldTrackColorGridView);
        // A cell is chosen in each grid before pressing start.
        old.performItemClick(old.getAdapter().getView(3, null, old), 3, 3);
        GridView fresh = (GridView) colours.getCustomView().findViewById(R.id.newTrackColorGridView);
        fresh.performItemClick(fresh.getAdapter().getView(0, null, fresh), 0, 0);
        colours.getCustomView().findViewById(R.id.trackStartBtn).performClick();
        Set<Integer> icons = new HashSet<>();
        for (Marker marker : screen.mMap.getMarkers().subList(5, 10)) {
            icons.add(marker.getIcon().resourceId);
        }
        // After start, all five old track markers share one icon, etrack_marker.
        assertEquals(1, icons.size());
        assertTrue(icons.contains(R.drawable.etrack_marker));

        fix(INSIDE);
        screen.database.open();
        List<TrackingClass> tracks = screen.database.getAllTrackingOfAnArea(area.id);
        screen.database.close();
        assertEquals(8, tracks.size());
        // The new fix is the eighth point and carries the next visit number, 4.
        assertEquals(4, tracks.get(7).visitNumber);

        // the stored finding's name is taken
        FindingTest.addFinding(screen, 0, "Coin", "again");
        // The new name "Coin" clashes with the stored "Coin|old", so only the part before "|" is
        // compared.
        assertEquals("A record with that name already exists. Please choose another.", message());
    }

    @Test
    public void exportAnAreaToKml() throws Exception {
        AreaClass area = storeArea("Export", 1, 1, 2);
        File photo = new File(Environment.getExternalStorageDirectory(), "coin.jpg");
        // An empty file is enough to give the finding an image that exists on disk.
        new java.io.FileOutputStream(photo).close();
        // This finding lies on the first track point (10.0001, 10.0002), and the next one lies
        // away from every track point.
        storeFinding(area.id, "Coin|on track", 10.0001, 10.0002, photo.getPath());
        storeFinding(area.id, "Nail|elsewhere", 10.0009, 10.0009, "");
        ResumeSearch screen = Robolectric.buildActivity(ResumeSearch.class).setup().get();
        ListView list = areaList(screen);
        // The export button sits inside the row view, so it is clicked there and not through the
        // list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.exportKml).performClick();

        File kml = new File(Environment.getExternalStorageDirectory(), "Tect O Trak/KML/Export.kml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml);
        NodeList placemarks = doc.getElementsByTagName("Placemark");
        // three track points, the first carrying the finding on it, one finding elsewhere, two visit paths
        assertEquals(3 + 1 + 2, placemarks.getLength());
        assertEquals("#style10", ((org.w3c.dom.Element) placemarks.item(0)).getElementsByTagName("styleUrl").item(0).getTextContent());
        assertEquals("#style0", ((org.w3c.dom.Element) placemarks.item(1)).getElementsByTagName("styleUrl").item(0).getTextContent());
        assertTrue(placemarks.item(3).getTextContent().contains("10.0009,10.0009"));
        assertEquals(2, doc.getElementsByTagName("LineString").getLength());
        NodeList hrefs = doc.getElementsByTagName("href");
        for (int i = 0; i < hrefs.getLength(); i++) {
            // Each href starts with "icons" and a backslash; the rest must name a file in the
            // icons folder next to the KML file.
            String icon = hrefs.item(i).getTextContent().substring("icons\\".length());
            assertTrue(icon, new File(kml.getParentFile(), "icons/" + icon).isFile());
        }
        // The finding's photo is copied into the same icons folder.
        assertTrue(new File(kml.getParentFile(), "icons/coin.jpg").isFile());

        // picking the row still resumes the area
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The highest stored visit is 2, so picking the row resumes at visit 3.
        assertEquals(3, screen.getCurrentVisit());
    }

    @Test
    public void anExportThatCannotWriteItsFileSaysSo() {
        storeArea("North/South");
        ResumeSearch screen = Robolectric.buildActivity(ResumeSearch.class).setup().get();
        ListView list = areaList(screen);
        list.getAdapter().getView(0, null, list).findViewById(R.id.exportKml).performClick();
        // The "/" in the name turns the file name into a path through a folder "North", and the
        // export reports that it could not write the file.
        assertEquals("Could not export North/South.kml", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherPickedAreaTakesTheFormersPlace() {
        storeArea("Old");
        PADatabaseAdapter db = new PADatabaseAdapter(RuntimeEnvironment.getApplication());
        db.open();
        ArrayList<AreaMarkClass> marks = new ArrayList<>();
        for (LatLng corner : AREA) {
            // "Far" is the same outline moved one degree north and east.
            marks.add(new AreaMarkClass(0, 0, String.valueOf(corner.longitude + 1), String.valueOf(corner.latitude + 1)));
        }
        AreaClass far = new AreaClass();
        far.setName("Far");
        db.addArea(far, marks);
        db.close();
        ResumeSearch screen = Robolectric.buildActivity(ResumeSearch.class).setup().get();
        ListView list = areaList(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list = areaList(screen);
        // Picking the second row replaces the area picked first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        startTracking(screen);
        fix(INSIDE);
        fix(new LatLng(INSIDE.latitude + 1, INSIDE.longitude + 1));
        // The fix at INSIDE lies outside "Far" and is dropped; only the shifted fix is stored as a
        // track point.
        assertEquals(1, screen.tracks.size());
        assertEquals(INSIDE.latitude + 1, screen.tracks.get(0).latitude, 1e-9);
    }
}
