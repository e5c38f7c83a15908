/*
 * Tests for defining, saving and using an area on the new-search map. Corners are placed by map
 * taps and dragged or removed with the back key, and saving adds the line that closes the outline.
 * The tests also cover refusing a stored area name, the limit of two areas, and tracking both from
 * fixes and by hand. Each test starts from newSearchWithArea, and tracking steps come only after
 * saveArea.
 */
package com.gartalin.app.trackandeventgps;

import static com.gartalin.app.trackandeventgps.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewSearchTest {

    @Test
    public void defineAnArea() {
        NewSearch screen = newSearchWithArea("Field");
        // Four corners give four markers but only three lines, since each line joins a corner to
        // the previous one and the outline is not closed yet.
        assertEquals(4, screen.mMap.getMarkers().size());
        assertEquals(3, screen.mMap.getPolylines().size());

        // dragging the last corner moves its line
        Marker last = screen.mMap.getMarkers().get(3);
        LatLng moved = new LatLng(10.0012, 9.9999);
        screen.mMap.dragMarker(last, moved);
        assertTrue(screen.mMap.getPolylines().get(2).getPoints().contains(moved));

        // the back key takes the last corner away again
        pressBack(screen);
        // Back removes both the marker and its line, and the screen stays open.
        assertEquals(3, screen.mMap.getMarkers().size());
        assertEquals(2, screen.mMap.getPolylines().size());
        assertFalse(screen.isFinishing());
        // Puts the fourth corner back before saving.
        screen.mMap.click(AREA[3]);
        // the closing line follows a dragged last corner, not a dragged middle one
        screen.mMap.dragMarker(screen.mMap.getMarkers().get(3), moved);
        screen.mMap.dragMarker(screen.mMap.getMarkers().get(1), new LatLng(9.9995, 10.0012));

        saveArea(screen);
        screen.database.open();
        assertEquals("Field", screen.database.getAllAreas().get(0).name);
        // All four corners are stored as marks of the saved area.
        assertEquals(4, screen.database.getAllAreaMarks(screen.area.id).size());
        screen.database.close();
        Polyline closing = screen.mMap.getPolylines().get(screen.mMap.getPolylines().size() - 1);
        // The closing line added on save runs from the first corner to the last corner's dragged
        // position; the drag of corner 1 leaves it untouched.
        assertEquals(AREA[0], closing.getPoints().get(0));
        assertEquals(moved, closing.getPoints().get(1));
    }

    @Test
    public void finalizingNeedsThreeCornersAndNoDropsTheArea() {
        NewSearch screen = newSearchWithArea("Small");
        // Two back presses leave two corners, one short of the three that finalizing needs.
        pressBack(screen);
        pressBack(screen);
        menu(screen, R.id.start);
        assertEquals("Please Add one more Marker", ShadowToast.getTextOfLatestToast());
        screen.mMap.click(AREA[2]);
        menu(screen, R.id.start);
        // Answering no in the finalize dialog leaves no area in the database.
        press(DialogAction.NEGATIVE);
        screen.database.open();
        assertEquals(0, screen.database.getAllAreas().size());
        screen.database.close();
    }

    @Test
    public void aStoredNameIsRefusedAndTheDemoStopsAtTwoAreas() {
        saveArea(newSearchWithArea("One"));
        NewSearch screen = newSearchWithArea("One");
        // The second "One" is refused with a message, because the first one has already been
        // saved.
        assertEquals("An area with that name already exists. Please choose another.", message());

        saveArea(newSearchWithArea("Two"));
        // Two areas are stored by now, so a fresh screen hits the limit as soon as start is
        // chosen.
        screen = org.robolectric.Robolectric.buildActivity(NewSearch.class).setup().get();
        menu(screen, R.id.start);
        assertEquals("Demo version is limited to 2 areas", materialDialog().getTitleView().getText().toString());
        press(DialogAction.NEGATIVE);
        // The negative button leads to the store page for the app's package.
        assertEquals("market://details?id=com.gartalin.app.trackandeventgps",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void trackAVisit() {
        NewSearch screen = newSearchWithArea("Track");
        saveArea(screen);

        menu(screen, R.id.detecting);
        assertEquals("Select track colour (Deactivated in demo)", materialDialog().getTitleView().getText().toString());
        // Pressing start without choosing a colour gives a toast and leaves the dialog open; it is
        // then dismissed by hand.
        materialDialog().getCustomView().findViewById(R.id.trackStartBtn).performClick();
        assertEquals("Please select a track colour", ShadowToast.getTextOfLatestToast());
        materialDialog().dismiss();

        startTracking(screen);
        // The line count is taken after tracking starts, so only the track line is counted as new.
        int lines = screen.mMap.getPolylines().size();
        fix(INSIDE);
        LatLng second = new LatLng(10.0006, 10.0006);
        fix(second);
        fix(OUTSIDE);
        // Only the two fixes inside the area become track points; the fix at OUTSIDE is dropped.
        assertEquals(2, screen.tracks.size());
        screen.database.open();
        assertEquals(2, screen.database.getAllTrackingOfAnArea(screen.area.id).size());
        // The first tracking of a new area is visit 1.
        assertEquals(1, screen.database.getAllTrackingOfAnArea(screen.area.id).get(1).visitNumber);
        screen.database.close();
        assertEquals(lines + 1, screen.mMap.getPolylines().size());
        Polyline line = screen.mMap.getPolylines().get(lines);
        assertEquals(Color.BLACK, line.getColor());
        assertEquals(INSIDE, line.getPoints().get(0));
        // The track is drawn as one black line from the first point to the second.
        assertEquals(second, line.getPoints().get(1));

        pressBack(screen);
        // Back is refused while tracking is on.
        assertFalse(screen.isFinishing());
        assertEquals("Stop tracking first, then exit", ShadowToast.getTextOfLatestToast());
        // Choosing the tracking item again stops tracking, and its title flips back, so the later
        // fix adds no point.
        assertEquals("Start Tracking", menu(screen, R.id.detecting).getTitle().toString());
        fix(new LatLng(10.0007, 10.0007));
        assertEquals(2, screen.tracks.size());
    }

    @Test
    public void trackByHand() {
        NewSearch screen = newSearchWithArea("Hand");
        saveArea(screen);
        startTracking(screen);
        // The manual item's title switches to "Finish Editing" once editing has started.
        assertEquals("Finish Editing", menu(screen, R.id.manualTracking).getTitle().toString());
        screen.mMap.click(INSIDE);
        screen.mMap.click(OUTSIDE);
        // A tap outside the area is refused with a toast, which leaves only the inside tap stored.
        assertEquals("Point is not inside the area", ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.tracks.size());
        // Choosing the item again ends editing, so the next tap adds no point.
        menu(screen, R.id.manualTracking);
        screen.mMap.click(new LatLng(10.0002, 10.0002));
        assertEquals(1, screen.tracks.size());
    }
}
