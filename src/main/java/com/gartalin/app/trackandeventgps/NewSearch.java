/*
 * Drives the creation of a new search area on the map, then the recording of findings inside it.
 * The start menu item first clears the map and asks for a unique area name. While markers are
 * being set, the back key undoes the last one. Pressing the start item again with at least three
 * markers asks whether to save the outline and its points to the database. Findings are named
 * "name|description"; if not placed by hand they go at the GPS position, but only if that position
 * lies inside the area polygon. The map, the marker, polyline and point lists, the current area
 * and finding, the database and the menu all come from the base class, and each database read or
 * write here is wrapped in its own open and close.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.util.Flavor;
import com.gartalin.app.trackandeventgps.util.Intents;

import java.util.ArrayList;

import math.geom2d.Point2D;

/**
 * Adds no fields of its own; every list, map and database handle used below is inherited, so the
 * base class decides when they are filled.
 */
public class NewSearch extends BaseSearchActivity {

    @Override
    protected boolean isNewSearch() {
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the start item is handled here; every other id goes straight to the base class.
		switch (item.getItemId()) {
        // Which branch runs depends on the map state, not on the item's title. While setting the
        // area with 2 markers a toast asks for more; with 3 or more the save dialog opens. In any
        // other state the map, polylines and markers are cleared and the naming dialog opens.
        case R.id.start:
            // if user is setting area
            if (getState() == MapState.SettingArea) {
                // if there are no areas yet
                if (areaArray != null) {
                    // if the total area is more than 2, that means an area can
                    // be formed
                    if (areaArray.size() > 2) {
                        // stop adding area markers
                        stopAreaTracking();
                    }
                    else
                        Toast.makeText(this, "Please Add one more Marker",
                                Toast.LENGTH_LONG).show();
                } else {
                    // reset everything
                    setState(MapState.None);
                    item.setTitle("Set area markers");
                }
            } else {
                // start area
                mMap.clear();
                // reset everything
                polyArray.clear();
                markerArray.clear();
                startAreaTracking();
            }
            break;
			
		}

		// Called for the start item as well, so the base class also sees every selection and its
		// result is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * calls when a button is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if the back key is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Undo only applies while setting the area with at least two points, so the first
            // point can't be removed this way.
            if (getState() == MapState.SettingArea && areaArray.size() > 1) {
                // get second last marker from area array and center the map to
                // that marker
                AreaMarkClass marker = areaArray.get(areaArray.size() - 2);
                // With 3 points this takes the point at index 1, which becomes the new previousPt
                // for the next segment and for the closing line drawn on save.
                previousPt = new LatLng(marker.getLatitude(), marker.getLongitude());

                // remove the polygon drawn between last and second last marker
                polyArray.get(areaArray.size() - 2).remove();
                // Both polyline indexes use the size before the point is removed; with 3 points
                // segment 1 goes.
                polyArray.remove(areaArray.size() - 2);

                // remove last marker both from marker array and area array
                areaArray.remove(areaArray.size() - 1);

                // The size is read after the removal here, so with 3 points it is now 2 and marker
                // index 2, the old last marker, is dropped; swapping these steps would remove the
                // wrong marker.
                markerArray.get(areaArray.size()).remove();
                markerArray.remove(areaArray.size());
                // Returning without calling the base class keeps this press from being handled as
                // an ordinary back.
                return false;
            }
        }
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * showDialog builds a dialog through onCreateDialog once per id and reshows that same instance
	 * on later calls.
	 */
	private void startAreaTracking() {
        // start search dialog
        showDialog(START_SEARCH_DIALOG);
	}

	private void stopAreaTracking() {
		// stop search dialog
		showDialog(STOP_SEARCH_DIALOG);
	}

    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reminds the user that area and finding actions live in the options menu.
        Toast.makeText(this, "Press menu for options", Toast.LENGTH_LONG).show();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// These ids must match the showDialog calls in startAreaTracking and stopAreaTracking. Any
		// other id goes to the base class.
		switch (id) {
		// Called when the user creates an area
		case START_SEARCH_DIALOG:
			dialog = createStartSearchDialog();
			break;
		// when the user stops the area
		case STOP_SEARCH_DIALOG:
			dialog = createStopSearchDialog();
			break;
		default:
            dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

    /**
     * The button labelled "Go full" is the negative one and opens the store page for this package;
     * the positive button only closes the dialog.
     */
    private Dialog createAreaLimitDialog(int limit) {
        return new MaterialDialog.Builder(this)
                .title("Demo version is limited to " + limit + " areas")
                .content("Please help support further development of Tect O Trak by purchasing the full version")
                .negativeText("Go full")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        startActivity(Intents.makePlayStoreLink("com.gartalin.app.trackandeventgps"));
                    }
                })
                .positiveText(android.R.string.ok)
                .cancelable(true)
                .build();
    }

    /**
     * Loads every stored area only to count them.
     */
    private int getAreasCount() {
        database.open();
        int areaCount = database.getAllAreas().size();
        database.close();
        return areaCount;
    }

    private Dialog createStartSearchDialog() {
        // In the demo flavor, 2 or more saved areas bring up the limit dialog in place of the
        // naming dialog; the full flavor always gets the naming dialog.
        if (Flavor.isDemo() && getAreasCount() >= 2) {
            return createAreaLimitDialog(2);
        } else {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);

            builder.setTitle("Enter a name for the new search area");
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            builder.setView(input);
            // Focus is requested on the field before the dialog exists, so the cursor starts in
            // the name box.
            input.requestFocus();
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // check if the name is already taken
                            database.open();
                            ArrayList<AreaClass> areas = database
                                    .getAllAreas();
                            database.close();
                            boolean isNameFree = true;
                            // Names are compared exactly as typed, with case and spaces counting;
                            // unlike the finding dialog, an empty name is not rejected here.
                            for (int i = 0; i < areas.size(); i++) {
                                if (areas.get(i).name.equals(input
                                        .getText().toString())) {
                                    isNameFree = false;
                                }
                            }

                            if (!isNameFree) {
                                displayAlert(
                                        "An area with that name already exists. Please choose another.",
                                        "Error");
                            } else {
                                // A fresh AreaClass carries only the name until the points are
                                // saved with it.
                                area = new AreaClass();
                                // set its name
                                area.setName(input.getText().toString());
                                // start setting area
                                setState(MapState.SettingArea);
                                isFirstTime = true;
                                dialog.dismiss();
                                // Called after the state change so the menu title switches to
                                // "Finalize Area" once area setting has begun.
                                startAreaFunc();
                            }
                        }
                    });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    private Dialog createStopSearchDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle("Are you sure you want to save this search area?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Closes the outline on screen with a green line from firstPt back to previousPt,
                // the segment the marker polylines leave open.
                mMap.addPolyline(new PolylineOptions().add(firstPt)
                        .add(previousPt).color(Color.GREEN).width(6));

                setState(MapState.AreaSet);

                // Data insertion function
                database.open();
                // The area and its points are written in one call; the result is kept so that the
                // state, the menu and the markers are still finalized before any failure is
                // reported.
                boolean saved = database.addArea(area, areaArray);
                database.close();
                isFirstTime = false;
                myMenu.getItem(0).setTitle("Start Area");

                // animates the camera to a certain position from an angle
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(areaArray.get(0).getLatitude(), areaArray
                                .get(0).getLongitude())).zoom(18)
                        .bearing(90).tilt(30).build();

                mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cameraPosition),
                        4000, null);

                // Disables the start item and enables the second item, so no further area can be
                // started from this screen.
                stopAreaFunc();

                // Locks every marker so the saved shape can no longer be dragged out of step with
                // the stored points.
                for (int i = 0; i < markerArray.size(); i++) {
                    markerArray.get(i).setDraggable(false);
                }

                // After a successful save, findings start from an empty list for this area.
                if (saved)
                    findingArray = new ArrayList<FindingClass>();
                else
                    displayAlert("An unknown error has occurred", "Error");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Declining drops the area name and the point list but still disables the start
                // item through stopAreaFunc.
                isFirstTime = false;
                area = new AreaClass();
                areaArray.clear();
                myMenu.getItem(0).setTitle("Start Area");
                stopAreaFunc();
            }
        });

        return builder.create();
    }

    @Override
    protected Dialog createSetFindingDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle(R.string.manual_finding_title);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.add_findings_name_layout,
                null);
        final EditText inputName = (EditText) view
                .findViewById(R.id.findingName);
        final EditText inputDescription = (EditText) view
                .findViewById(R.id.findingDescription);

        builder.setView(view);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        // if the name is not empty
                        if (!TextUtils.isEmpty(inputName.getText().toString())) {

                            // check if the name is already taken
                            database.open();
                            ArrayList<FindingClass> findings = database
                                    .getAllFindings();
                            database.close();
                            boolean isNameFree = true;
                            for (int i = 0; i < findings.size(); i++) {
                                // Stored names hold "name|description", so only the part before
                                // the first "|" is compared; "Coin|near tree" blocks a new "Coin".
                                if (findings.get(i).name.split("\\|")[0].equals(inputName
                                        .getText().toString())) {
                                    isNameFree = false;
                                }
                            }

                            if (!isNameFree)
                                displayAlert(
                                        "A record with that name already exists. Please choose another.",
                                        "Error");
                            else {
                                // The new finding keeps both fields in one string; this is the
                                // same format that the check above splits.
                                find = new FindingClass();

                                // set its name and notes
                                find.name = inputName.getText().toString()
                                        + "|"
                                        + inputDescription.getText()
                                        .toString();

                                dialog.dismiss();

                                // The camera request is sent before the finding is placed,
                                // whichever placement path follows.
                                Utilities.doTakePictureOfRecord(NewSearch.this,
                                        Utilities.FIND_CAMERA);

                                // if the finding was not manually added
                                if (!findingManual) {
                                    setMarkerCurrentLocation();
                                }
                                // if the finding was added manually
                                else {
                                    Toast.makeText(
                                            NewSearch.this,
                                            "Touch screen to place marker. Hold marker down and drag to position",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            displayAlert("Name can't be empty.", "Error");
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });


        return builder.create();
    }

    /**
     * this function sets the marker to the current location of the user
     */
    private void setMarkerCurrentLocation() {
        // if there is no gps fix yet,
        if (mMap.getMyLocation() == null)
            displayAlert("Get a GPS fix first", "Error");
        else {
            double latitude = mMap.getMyLocation().getLatitude();
            double longitude = mMap.getMyLocation().getLongitude();
            // Points are stored with latitude as x and longitude as y; the user's position below
            // uses the same order, so the inside test compares like with like.
            Point2D[] points = new Point2D[myPoints.size()];
            for (int i = 0; i < myPoints.size(); i++) {
                LatLng pt = myPoints.get(i);
                points[i] = new Point2D(pt.latitude, pt.longitude);
            }
            Point2D mine = new Point2D(latitude, longitude);
            // pnpoly gets the point count, the polygon and the test point; a false result only
            // shows a toast, and nothing is saved.
            boolean inside = Utilities.pnpoly(points.length, points, mine);
            Log.i("CHECK", String.valueOf(inside));
            if (inside) {
                setMarker(new LatLng(latitude, longitude), true);

                // save to database
                find.setAreaId(area.id);
                find.setLatitude(String.valueOf(latitude));
                find.setLongitude(String.valueOf(longitude));
                database.open();
                boolean added = database.addFinding(find);
                database.close();
                // set the findingManual back to false
                findingManual = false;

                // The finding joins the in-memory list only when the database insert succeeds.
                if (!added)
                    displayAlert("An Error has occurred", "Error");
                else {
                    // save into an arraylist
                    findingArray.add(find);
                }

            } else {
                Toast.makeText(this, "The Location is outside of the Area",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

	/**
	 * This function calls when starts the starting the area
	 */
	private void startAreaFunc() {
		// Tells the user that tapping the map adds points and that the markers can be dragged.
		Toast.makeText(this,
				"Click anywhere on the screen to place marker. Markers are Draggable.",
				Toast.LENGTH_LONG).show();

		// The start item is renamed, not replaced; its handler still branches on the map state.
		myMenu.getItem(0).setTitle("Finalize Area");

	}

	/**
	 * this function is called when the area is finalized
	 */
	private void stopAreaFunc() {
		// Items are addressed by position: index 0 is the start item and index 1 is the item
		// enabled once an area exists.
		myMenu.getItem(1).setEnabled(true);
		myMenu.getItem(0).setEnabled(false);

	}

    @Override
    protected int getCurrentVisit() {
        // A fixed 1 marks this screen as the area's first visit.
        return 1; // first visit
    }
}
