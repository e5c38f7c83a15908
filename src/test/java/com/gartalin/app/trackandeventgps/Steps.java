/*
 * Acts on the app's screens as a user would, for scenario tests to call. Each action flushes the
 * main looper afterwards, so posted work, dialogs and listeners have run before the next step
 * looks. The dialog helpers always act on the most recently shown dialog. The map is driven
 * through the stub GoogleMap's input methods, and GPS fixes go through Robolectric's shadow
 * LocationManager. The camera and crop screens are answered by hand in takePhoto, with
 * MediaStoreProvider installed beforehand to answer the media store.
 */
package com.gartalin.app.trackandeventgps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the device, as the tests say it. */
final class Steps {

    /** A square area of about 110 m a side, and points inside and outside it. */
    static final LatLng[] AREA = {new LatLng(10, 10), new LatLng(10, 10.001), new LatLng(10.001, 10.001), new LatLng(10.001, 10)};
    /**
     * INSIDE is the centre of AREA, halfway along each 0.001 degree side, and OUTSIDE lies 0.01
     * degrees off in both directions, about ten times the side length away.
     */
    static final LatLng INSIDE = new LatLng(10.0005, 10.0005);
    static final LatLng OUTSIDE = new LatLng(10.01, 10.01);

    /**
     * Runs every task posted to the main looper so far, so that the app's handlers, posted
     * runnables and dialog shows take effect.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item from the screen's toolbar menu; it must be enabled. */
    static MenuItem menu(AppCompatActivity activity, int id) {
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        // onOptionsItemSelected is called directly and does not check the enabled state a real tap
        // would respect, so that state is asserted here first.
        assertTrue(item.getTitle() + " is disabled", item.isEnabled());
        activity.onOptionsItemSelected(item);
        idle();
        return item;
    }

    static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static MaterialDialog materialDialog() {
        return (MaterialDialog) dialog();
    }

    /** Types the text into the n-th text field of the latest dialog. */
    static void type(int n, String text) {
        // A breadth-first walk of the dialog's views: the n-th field counts text fields in that
        // order, shallower ones before those nested deeper.
        List<View> fields = new ArrayList<>();
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(dialog().getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof EditText) {
                fields.add(view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        ((EditText) fields.get(n)).setText(text);
    }

    static void press(DialogAction action) {
        materialDialog().getActionButton(action).performClick();
        idle();
    }

    static String message() {
        return materialDialog().getContentView().getText().toString();
    }

    /**
     * Activity acts on Back when the key comes up after a tracked press, so both the down and the
     * up events are sent.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A GPS fix at the point, as the device's receiver would report it. */
    static void fix(LatLng point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        // Gives the fix an accuracy in metres and a current timestamp, as a fix from a real
        // receiver carries.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow passes the fix to the listeners registered for GPS and keeps it as the last
        // known location.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Starts a new search, names the area and taps its corners. */
    static NewSearch newSearchWithArea(String name) {
        NewSearch screen = Robolectric.buildActivity(NewSearch.class).setup().get();
        // The first tap on start asks for the area's name, which goes into the dialog's first
        // field.
        menu(screen, R.id.start);
        type(0, name);
        press(DialogAction.POSITIVE);
        for (LatLng corner : AREA) {
            // mMap is the stub GoogleMap: click calls the app's map-click listener directly. The
            // corners are visited in order around the square, so the edges do not cross.
            screen.mMap.click(corner);
        }
        return screen;
    }

    /** Finalizes the area and answers "Yes". */
    static void saveArea(NewSearch screen) {
        // Tapping start a second time, now that the corners are placed, asks for confirmation.
        menu(screen, R.id.start);
        press(DialogAction.POSITIVE);
    }

    /** Starts tracking with the first colour. */
    static void startTracking(BaseSearchActivity screen) {
        menu(screen, R.id.detecting);
        MaterialDialog colours = materialDialog();
        GridView grid = (GridView) colours.getCustomView().findViewById(R.id.newTrackColorGridView);
        // Passing the view built for position 0 makes the grid's item listener pick the first
        // colour.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        colours.getCustomView().findViewById(R.id.trackStartBtn).performClick();
        // Moves the main looper's clock forward by the app's start delay, so work posted with that
        // delay runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseSearchActivity.TRACK_START_DELAY));
    }

    /**
     * The device's media store, as far as starting the camera needs it: Android hands a file
     * EXTRA_OUTPUT of an older app to the media scanner, which answers with the file's uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        static void install() {
            // Registers this class under the media store's authority, so resolver calls to that
            // authority reach it.
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations are not needed to start the camera and return nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the camera with a photo, then lets the crop screen crop it. */
    static void takePhoto(Activity screen) throws IOException {
        // getNextStartedActivity removes the intent it returns, so the next call sees the crop
        // intent that follows.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The EXTRA_OUTPUT uri is used as a plain file path, and a 40 by 30 blue JPEG is written
        // there, as the camera would.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the photo is already in the output file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // setup() alone runs the crop screen, and whatever result it set is handed back to the
        // app's screen.
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        idle();
    }
}
