/*
 * Robolectric tests for recording findings on a tracking map screen. Each test first brings a
 * screen to the tracking state through trackingScreen, then drives the finding dialogs through
 * addFinding, and reads the result back from the database through stored. The automatic mode (0)
 * places the finding at the latest location given by fix, and the manual mode (1) waits for a map
 * tap after the photo. ResumeSearchTest reuses addFinding on a resumed screen.
 */
package com.gartalin.app.trackandeventgps;

import static com.gartalin.app.trackandeventgps.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindingTest {

    @Before
    public void installMediaStore() {
        // Runs before each test, ahead of any activity the test builds.
        MediaStoreProvider.install();
    }

    static NewSearch trackingScreen() {
        // The area is saved before tracking is started, the same order the other map tests use;
        // each test gets its own area named "Finds".
        NewSearch screen = newSearchWithArea("Finds");
        saveArea(screen);
        startTracking(screen);
        return screen;
    }

    /** Menu "Add a finding", mode 0 (automatic) or 1 (manual), then name and description. */
    static void addFinding(BaseSearchActivity screen, int mode, String name, String description) {
        menu(screen, R.id.addFinding);
        ListView modes = materialDialog().getListView();
        // The click passes mode as both the position and the id, so 0 picks the first row and 1
        // the second; getView builds the row view that the click is reported on.
        modes.performItemClick(modes.getAdapter().getView(mode, null, modes), mode, mode);
        // Runs the pending main-looper work between choosing the mode and filling the text fields.
        idle();
        // Field 0 takes the name and field 1 the description; the positive button then submits
        // both together.
        type(0, name);
        type(1, description);
        press(DialogAction.POSITIVE);
    }

    static List<FindingClass> stored(BaseSearchActivity screen) {
        // The adapter is opened just for this one read and closed again afterwards, the same
        // pattern the other tests follow.
        screen.database.open();
        List<FindingClass> findings = screen.database.getAllFindings();
        screen.database.close();
        return findings;
    }

    @Test
    public void addAFindingAtTheCurrentFix() throws Exception {
        // Until a location exists, the automatic mode is refused with a message instead of storing
        // anything.
        NewSearch screen = trackingScreen();
        addFinding(screen, 0, "Rock", "by gate");
        assertEquals("Get a GPS fix first", message());

        // A fix outside the area is refused with a toast rather than a dialog message.
        fix(OUTSIDE);
        addFinding(screen, 0, "Rock", "by gate");
        assertEquals("The Location is outside of the Area", ShadowToast.getTextOfLatestToast());

        fix(INSIDE);
        // Drops the activities queued by the earlier attempts, so only those started by the next
        // attempt remain for takePhoto.
        shadowOf(screen).clearNextStartedActivities();
        addFinding(screen, 0, "Rock", "by gate");
        takePhoto(screen);
        List<FindingClass> findings = stored(screen);
        assertEquals(1, findings.size());
        // The stored name joins the name and the description with "|": "Rock" and "by gate" become
        // "Rock|by gate".
        assertEquals("Rock|by gate", findings.get(0).name);
        // Coordinates are stored as strings, so the expected value is built with String.valueOf.
        assertEquals(String.valueOf(INSIDE.latitude), findings.get(0).latitude);
        File photo = new File(findings.get(0).findingImage);
        assertTrue(photo.isFile());
        // The photo lands in the "Tect O Trak/Gallery" folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Tect O Trak/Gallery"), photo.getParentFile());
    }

    @Test
    public void addAFindingWhereTheUserTaps() throws Exception {
        NewSearch screen = trackingScreen();
        // In manual mode, the photo is taken before any map tap places the finding.
        addFinding(screen, 1, "Bone", "white");
        takePhoto(screen);
        // A tap outside the area is refused with a toast, and the later tap inside the area stores
        // the single finding.
        screen.mMap.click(OUTSIDE);
        assertEquals("The Location is outside of the Area", ShadowToast.getTextOfLatestToast());
        LatLng spot = new LatLng(10.0003, 10.0004);
        screen.mMap.click(spot);
        List<FindingClass> findings = stored(screen);
        assertEquals(1, findings.size());
        assertTrue(new File(findings.get(0).findingImage).isFile());

        // The finding's marker is the newest on the map, so it is taken from the end of the list.
        Marker marker = screen.mMap.getMarkers().get(screen.mMap.getMarkers().size() - 1);
        assertEquals("Bone|white", marker.getTitle());
        LatLng moved = new LatLng(10.0008, 10.0002);
        screen.mMap.dragMarker(marker, moved);
        // Dragging the marker rewrites the stored coordinates, which are read back fresh through
        // stored.
        assertEquals(String.valueOf(moved.longitude), stored(screen).get(0).longitude);
    }

    @Test
    public void theNameDialogRefusesAnEmptyOrStoredName() throws Exception {
        NewSearch screen = trackingScreen();
        fix(INSIDE);
        // An empty name is refused even though a description is given.
        addFinding(screen, 0, "", "nothing");
        assertEquals("Name can't be empty.", message());
        addFinding(screen, 0, "Rock", "first");
        takePhoto(screen);
        // Only the name is checked: "Rock" clashes with the first finding although the description
        // differs, and the count stays at 1.
        addFinding(screen, 0, "Rock", "second");
        assertEquals("A record with that name already exists. Please choose another.", message());
        assertEquals(1, stored(screen).size());
    }

    @Test
    public void withGpsOffTheMapOffersTheLocationSettings() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched off before the screen is built, so its setup runs with the
        // provider already off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NewSearch screen = Robolectric.buildActivity(NewSearch.class).setup().get();
        AlertDialog alert = (AlertDialog) dialog();
        // The positive button of the resulting alert opens the system location settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // a screen left before its map has come
        Robolectric.buildActivity(NewSearch.class).create().start().resume().pause().stop().destroy();
    }
}
