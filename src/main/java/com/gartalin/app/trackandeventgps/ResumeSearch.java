/*
 * Reopens a saved search area on the map so that more findings can be recorded against it. The
 * user picks an area from a list dialog opened from the menu. The pick clears the map, sets the
 * inherited area, works out the next visit number, draws the area's boundary flags, outline,
 * stored findings and track points, and flies the camera to it. A new finding goes through a name
 * dialog that rejects duplicate names, then a picture is requested. Unless placement is manual,
 * the finding is then dropped at the current GPS fix if that fix lies inside the boundary. The
 * database is opened and closed around each read or write, and the map, area, boundary points,
 * findings and tracks are inherited fields.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.gartalin.app.trackandeventgps.adapter.AreasAdapter;
import com.gartalin.app.trackandeventgps.data.TrackColorDatabase;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.map.MapMarker;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

public class ResumeSearch extends BaseSearchActivity {

    /**
     * Filled by setAllTrackings with each track marker and its options, and replaced by a new list
     * each time an area is loaded, so it holds the markers of the current area only. Being static,
     * it is reachable outside this screen.
     */
    public static ArrayList<MapMarker> sMarkerOptionsArrayList;
    /**
     * Visit number that this session's new track points belong to: one past the last stored visit
     * of the chosen area. It is set by setPreviousVisitValue when an area is picked and is 0 until
     * then.
     */
    private int currentVisit;
    /**
     * Kept so that the list's item listener can dismiss the dialog that contains it.
     */
    private Dialog areaListDialog;

    @Override
    public int getCurrentVisit() {
        return currentVisit;
    }

    /**
     * Always false here, because this screen continues an area that is already stored.
     */
    @Override
    protected boolean isNewSearch() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chooseMap item opens the saved-area list. Every item, this one included, is then
        // also passed on to the base class.
        switch (item.getItemId()) {
            case R.id.chooseMap:
                showDialog(RESUME_DIALOG);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The areas are read here only to warn at once when there is nothing to resume; the list
        // is read again when the dialog is built.
        database.open();
        ArrayList<AreaClass> allAreasArray = database.getAllAreas();
        database.close();
        if (allAreasArray.size() == 0) {
            displayAlert("No Areas have been saved", "Alert!");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Android calls this only the first time showDialog asks for an id and reuses that dialog
        // afterwards. The area list therefore shows the areas stored when it was first opened.
        switch (id) {
            case RESUME_DIALOG:
                areaListDialog = createListDialog();
                dialog = areaListDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected Dialog createSetFindingDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle(R.string.manual_finding_title);
        View view = getLayoutInflater().inflate(R.layout.add_findings_name_layout, null);
        final EditText inputName = (EditText) view.findViewById(R.id.findingName);
        final EditText inputDescription = (EditText) view.findViewById(R.id.findingDescription);
        builder.setView(view);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        database.open();
                        final ArrayList<FindingClass> findArray = database.getAllFindings();
                        database.close();
                        // Any exact, case-sensitive match on a stored finding's name (the part
                        // before "|") rejects the entry. With no stored findings, every name is
                        // accepted.
                        boolean isNameDiff = true;
                        for (int i = 0; i < findArray.size(); i++) {
                            if (findArray.get(i).name.split("\\|")[0].equals(inputName.getText().toString()))
                                isNameDiff = false;
                        }
                        if (!isNameDiff) {
                            displayAlert("A record with that name already exists. Please choose another.", "Error");
                        } else {
                            // A fresh finding replaces any earlier one in the inherited field. Its
                            // name is "name|description"; its area and position are not set here.
                            find = new FindingClass();
                            find.name = inputName.getText().toString() + "|" + inputDescription.getText().toString();
                            dialog.dismiss();
                            // The picture is requested before the finding is placed, so it is
                            // asked for even when placement later fails for lack of a fix or for
                            // being outside the area.
                            Utilities.doTakePictureOfRecord(ResumeSearch.this, Utilities.FIND_CAMERA);
                            // findingManual chooses how the finding is placed: false places it at
                            // the current GPS fix right away, while true only tells the user to
                            // touch the map.
                            if (!findingManual) {
                                setMarkerCurrentLocation();
                            } else {
                                Toast.makeText(ResumeSearch.this, "Touch screen to place marker. Hold marker down and drag to position", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Builds the saved-area list dialog. Picking an entry rebuilds the whole map for that area.
     */
    private Dialog createListDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitle("Saved tracks");
        builder.setCancelable(true);
        ListView listView = new ListView(this);
        builder.setView(listView);
        database.open();
        final List<AreaClass> allAreasArray = database.getAllAreas();
        database.close();
        final AreasAdapter adapter = new AreasAdapter(this, database);
        adapter.addAll(allAreasArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clearing first removes the previous area's outline, markers and track, so two
                // areas are never drawn together.
                mMap.clear();
                area = allAreasArray.get(position);
                areaListDialog.dismiss();
                Toast.makeText(getApplicationContext(), area.getName(), Toast.LENGTH_LONG).show();
                // Sets currentVisit from the chosen area's stored tracks before its markers are
                // drawn.
                setPreviousVisitValue();
                setAllAreaMarkers();
            }
        });
        return builder.create();
    }

    /**
     * Draws the chosen area. Each stored boundary mark gets a non-draggable flag titled with its
     * index from 0, and a green outline joins the marks in stored order. The findings and tracks
     * are drawn next. Then the camera flies over 4 seconds to the first mark at zoom 18, facing
     * east and tilted 30 degrees. The boundary points are also copied into myPoints for the inside
     * test used when a finding is placed.
     */
    private void setAllAreaMarkers() {
        // Must be created before setAllTrackings runs, because that method appends every track
        // marker to this list.
        sMarkerOptionsArrayList = new ArrayList<>();
        Log.e("marker :", area.id + "");
        // The second menu item becomes usable only once an area has been loaded.
        myMenu.getItem(1).setEnabled(true);
        database.open();
        ArrayList<AreaMarkClass> myAreaArray = database.getAllAreaMarks(area.id);
        database.close();
        int size = myAreaArray.size();
        // The boundary of an area picked earlier on this screen gives way to this one.
        myPoints.clear();
        PolygonOptions rectOptions = new PolygonOptions();
        for (int x = 0; x < size; x++) {
            AreaMarkClass areaPt = myAreaArray.get(x);
            LatLng p = new LatLng(areaPt.getLatitude(), areaPt.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(p).title("" + x).draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.flagrightgreen));
            mMap.addMarker(markerOptions);
            rectOptions.add(p);
            myPoints.add(p);
        }
        rectOptions.strokeColor(Color.GREEN);
        mMap.addPolygon(rectOptions);
        setAllFindings();
        setAllTrackings();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(myAreaArray.get(0).getLatitude(), myAreaArray.get(0).getLongitude()))
                .zoom(18f)  // Sets the zoom
                .bearing(90) // Sets the orientation of the camera to east
                .tilt(30) // Sets the tilt of the camera to 30 degrees
                .build();
        // The animation lasts 4000 ms and has no callback, so nothing waits for it to finish.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 4000, null);
    }

    /**
     * Reloads the area's findings into the inherited findingArray, which setMarkerCurrentLocation
     * later appends to, and adds one draggable marker per finding. Coordinates are kept as strings
     * and parsed with Double.valueOf. The title is the stored name, which still holds its
     * "|description" part, and the snippet shows the raw latitude and longitude strings.
     */
    private void setAllFindings() {
        database.open();
        findingArray = database.getAllFindingsOfAnArea(area.id);
        database.close();
        for (int i = 0; i < findingArray.size(); i++) {
            FindingClass finding = findingArray.get(i);
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(finding.getLatitude()),
                            Double.valueOf(finding.getLongitude())))
                    .title(finding.name)
                    .snippet(finding.latitude + " , " + finding.longitude)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        }

    }

    /**
     * Draws the area's stored track points and joins the kept points into one thin black outline.
     * A point is kept only if its visit follows the last kept visit by at most one step. Visit
     * numbers are folded into 1..10, and after visit k is kept, only visits k and k+1 stay open.
     * Each kept point gets a marker whose icon comes from the colour stored for that area and
     * track, or from the visit number when no colour is stored.
     */
    private void setAllTrackings() {
        database.open();
        tracks = database.getAllTrackingOfAnArea(area.id);
        database.close();
        PolygonOptions rectOptions = new PolygonOptions();
        if (tracks.size() != 0) {
            // Each flag blocks the track points of the visit it is named after
            boolean blockVisit2 = false;
            boolean blockVisit3 = false;
            boolean blockVisit4 = false;
            boolean blockVisit5 = false;
            boolean blockVisit6 = false;
            boolean blockVisit7 = false;
            boolean blockVisit8 = false;
            boolean blockVisit9 = false;
            boolean blockVisit1 = false;
            boolean blockVisit10 = false;
            // Last kept visit. Starting it at 1 means the first kept point can only come from
            // visit 1, 2 or 10.
            int visitNumber = 1;
            for (int i = 0; i < tracks.size(); i++) {
                TrackingClass track = tracks.get(i);
                int presentVisitNumber = track.visitNumber;
                TrackColorDatabase colorDatabase = TrackColorDatabase.get(this);
                // The unfolded visit number is used here. For example, a visit-13 track with no
                // stored colour passes 13 to getVisitColorIcon.
                int color = colorDatabase.has(area.id, track.getId()) ? colorDatabase.getColor(area.id, track.getId()) : track.visitNumber;
                int resValue = getVisitColorIcon(color);
                // Folds visits into 1..10: 13 % 10 gives 3, and 20 % 10 gives 0, which is then
                // mapped to 10.
                presentVisitNumber = presentVisitNumber % 10;
                if (presentVisitNumber == 0)
                    presentVisitNumber = 10;
                // This test is a separate if rather than part of the chain below, so a visit-1
                // point is checked on its own. It needs the last kept visit to be 1, which also
                // holds right after a visit-10 point.
                if (presentVisitNumber == 1 && !blockVisit1 && visitNumber == 1) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    // After a visit-1 point, only visits 1 and 2 stay open.
                    blockVisit2 = false;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    rectOptions.add(p);
                    blockVisit1 = false;
                    visitNumber = presentVisitNumber;
                }

                // Visit 2 must follow a kept visit 1 or 2, and afterwards visit 1 is closed. For
                // example, visits 1, 2, 1 keep only the first two points.
                if (presentVisitNumber == 2 && !blockVisit2 && (visitNumber == 1 || visitNumber == 2)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    blockVisit10 = true;
                    blockVisit3 = false;
                    blockVisit2 = false;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit1 = true;
                    rectOptions.add(p);
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 3 && !blockVisit3 && (visitNumber == 2 || visitNumber == 3)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit2 = true;
                    blockVisit4 = false;
                    blockVisit3 = false;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 4 && !blockVisit4 && (visitNumber == 3 || visitNumber == 4)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit3 = true;
                    blockVisit5 = false;
                    blockVisit2 = true;
                    blockVisit4 = false;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 5 && !blockVisit5 && (visitNumber == 4 || visitNumber == 5)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit6 = false;
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = false;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 6 && !blockVisit6 && (visitNumber == 5 || visitNumber == 6)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit5 = true;
                    blockVisit7 = false;
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit6 = false;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 7 && !blockVisit7 && (visitNumber == 6 || visitNumber == 7)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit8 = false;
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = false;
                    blockVisit9 = true;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 8 && !blockVisit8 && (visitNumber == 7 || visitNumber == 8)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = false;
                    blockVisit9 = false;
                    blockVisit10 = true;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 9 && !blockVisit9 && (visitNumber == 8 || visitNumber == 9)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = false;
                    blockVisit10 = false;
                    blockVisit1 = true;
                    visitNumber = presentVisitNumber;
                } else if (presentVisitNumber == 10 && !blockVisit10 && (visitNumber == 9 || visitNumber == 1)) {
                    LatLng p = new LatLng(track.getLatitude(),
                            track.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions().position(p).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(resValue));
                    Marker marker = mMap.addMarker(markerOptions);
                    sMarkerOptionsArrayList.add(new MapMarker(markerOptions, marker));
                    rectOptions.add(p);
                    blockVisit2 = true;
                    blockVisit3 = true;
                    blockVisit4 = true;
                    blockVisit5 = true;
                    blockVisit6 = true;
                    blockVisit7 = true;
                    blockVisit8 = true;
                    blockVisit9 = true;
                    blockVisit10 = false;
                    blockVisit1 = false;
                    visitNumber = 1;
                }
            }
            // All kept points from every visit form a single polygon in the order the tracks were
            // returned.
            rectOptions.strokeWidth(1f);
            rectOptions.strokeColor(Color.BLACK);
            mMap.addPolygon(rectOptions);


        }


    }

    /**
     * Places the pending finding at the current location of the map's location layer. Boundary
     * points are handed to pnpoly with latitude as x and longitude as y. Only a fix inside the
     * boundary is saved: the finding gets the area id and its coordinates as strings and is
     * written to the database. If the write succeeds, it is appended to findingArray so that the
     * in-memory list matches storage.
     */
    private void setMarkerCurrentLocation() {
        if (mMap.getMyLocation() == null) {
            displayAlert("Get a GPS fix first", "Error");
        } else {
            double myLatitude = mMap.getMyLocation().getLatitude();
            double myLongitude = mMap.getMyLocation().getLongitude();
            Point2D[] points = new Point2D[myPoints.size()];
            for (int i = 0; i < myPoints.size(); i++) {
                LatLng pt = myPoints.get(i);
                points[i] = new Point2D(pt.latitude, pt.longitude);
            }
            Point2D myPt = new Point2D(myLatitude, myLongitude);
            boolean inside = Utilities.pnpoly(points.length, points, myPt);
            if (inside) {
                setMarker(new LatLng(myLatitude, myLongitude), true);
                find.setAreaId(area.id);
                find.setLatitude(String.valueOf(myLatitude));
                find.setLongitude(String.valueOf(myLongitude));
                database.open();
                boolean added = database.addFinding(find);
                database.close();
                // Manual placement is reset whether or not the save succeeded.
                findingManual = false;
                if (!added) {
                    displayAlert("An Error has occurred",
                            "Error");
                } else {
                    findingArray.add(find);
                }
            } else {
                // Outside the boundary nothing is saved, and findingManual keeps its value.
                Toast.makeText(this, "The Location is outside of the Area", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Takes the visit number of the last track returned for the area and adds one, so points
     * recorded now start a new visit. For example, a last stored visit of 3 gives 4, and an area
     * with no tracks gives 1.
     */
    private void setPreviousVisitValue() {
        database.open();
        ArrayList<TrackingClass> tr = database.getAllTrackingOfAnArea(area.id);
        if (tr.size() > 0)
            currentVisit = tr.get(tr.size() - 1).getVisitNumber();
        else
            currentVisit = 0;
        database.close();
        currentVisit++;
    }

}
