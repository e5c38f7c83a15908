/*
 * Runs a map screen for a search: the user taps out an area's corners, then records track points
 * and finds inside it, with an optional compass-driven "Pathfinder" line toward a pin dropped by
 * long press. onCreate sets up a sampled compass bearing stream, registers on the EventBus, starts
 * the tracking service and requests the map asynchronously. Once the map is ready it restores the
 * saved camera, makes this activity the map's location source and starts SmartLocation updates.
 * Each fix goes to the map and, while tracking is on and the fix lies inside the myPoints polygon,
 * becomes a stored track point. The MapState value and the isDetecting, findingManual and
 * isManualTracking flags decide what taps, long presses and marker drags do, and the menu handlers
 * switch them. Subclasses supply isNewSearch, the visit number and the finding dialog, and must
 * assign area before tracks or finds are saved.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.gartalin.app.trackandeventgps.adapter.CustomTrackColorAdapter;
import com.gartalin.app.trackandeventgps.compass.Compass;
import com.gartalin.app.trackandeventgps.compass.ImprovedAccelerometerAndMagFieldFeeder;
import com.gartalin.app.trackandeventgps.data.TrackColorDatabase;
import com.gartalin.app.trackandeventgps.event.MapReadyCallback;
import com.gartalin.app.trackandeventgps.event.NewTrackingPointEvent;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.map.MapMarker;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.AreaMarkClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;
import com.gartalin.app.trackandeventgps.util.Flavor;
import com.gartalin.app.trackandeventgps.util.Util;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import math.geom2d.Point2D;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Implementing LocationSource lets the map draw its my-location dot from the fixes this activity
 * receives through SmartLocation, pushed in via mapLocationListener.
 */
public abstract class BaseSearchActivity extends AppCompatActivity implements LocationSource {

	/**
	 * Milliseconds the colour dialog stays open after Start is tapped, so the disabled "Recording"
	 * button is visible before it closes.
	 */
	public static final int TRACK_START_DELAY = 1000;

	/**
	 * Track marker icons; getVisitColorIcon maps a 1-based colour or visit number onto this array,
	 * and entry 0 is the icon forced in demo builds.
	 */
	private static final int[] drawables = new int[]{
			R.drawable.etrack_marker,
			R.drawable.etrack_marker_orange_2,
			R.drawable.etrack_marker_yellow_3,
			R.drawable.etrack_marker_green_4,
			R.drawable.etrack_marker_torquoise_5,
			R.drawable.etrack_marker_blue_6,
			R.drawable.etrack_marker_light_blue_7,
			R.drawable.etrack_marker_lilac_8,
			R.drawable.etrack_marker_purple_9,
			R.drawable.etrack_marker_pink_10,
			R.drawable.etrack_marker_black_11,
			R.drawable.etrack_marker_blackarrow_13,
			R.drawable.etrack_marker_blackarrow_14,
			R.drawable.etrack_marker_blackwhite_15,
			R.drawable.etrack_marker_white_12,

	};

	private static final float SMOOTHING_VALUE = 3.0f;
	/**
	 * Compass bearings are sampled at most once per this many milliseconds before the pathfinder
	 * lines are redrawn.
	 */
	private static final long COMPASS_UPDATE_RATE_MS = 200;
	/**
	 * Hue passed to the default marker factory for the pathfinder target pin.
	 */
	private static final float BEARING_MARKER_HUE = 60.0f;
	private static final float STATIC_LINE_THICKNESS = 9.0f;
	private static final float DYNAMIC_LINE_THICKNESS = 7.0f;

	/**
	 * Length of the heading line as a fraction of the distance to the pin: 100 m to the pin gives
	 * a 60 m line.
	 */
	private static final float RELATIVE_DYNAMIC_LINE_SIZE = 0.6f;
	/**
	 * If the heading line is within this many degrees of the line to the pin, it is drawn red;
	 * otherwise it is drawn white.
	 */
	private static final double MINIMUM_ANGLE_TO_BE_RED = 1; // degrees
	/**
	 * Value of customTrackColor meaning no colour was picked, so track icons follow the visit
	 * number instead.
	 */
	private final static int CUSTOM_COLOR_NONE = -1;
	/**
	 * Set by activate when the map accepts this source, and set back to null by deactivate;
	 * location updates skip forwarding while it is null.
	 */
	protected LocationSource.OnLocationChangedListener mapLocationListener = null;
	protected Menu myMenu;
	protected GoogleMap mMap;
	private int locationReceivedCount = 0;
	/**
	 * Change only through setState so refreshTitle runs with every change.
	 */
	private MapState state = MapState.None;
	private Compass compass;
	/**
	 * Line from the current position to the pathfinder pin; null while not drawn, created on first
	 * use by updateStaticLine.
	 */
	private Polyline staticLine;
	/**
	 * Line along the current compass heading; only drawn in TrackingBearing, and reset to null by
	 * cleanTrackingBearingState.
	 */
	private Polyline dynamicLine;
	private CompositeSubscription subscriptionHandler;
	/**
	 * Latest compass bearing; updateTrackingBearingState applies it to GPS fixes as well, so the
	 * heading line always follows the compass.
	 */
	private float trueBearing;
	/**
	 * Draggable pathfinder target placed by a long press while tracking; null when there is none.
	 */
	private Marker bearingMarker;
	/**
	 * True between Start Tracking and Stop Tracking; it gates adding finds, recording fixes as
	 * track points and leaving with Back.
	 */
	protected boolean isDetecting = false;
	/**
	 * Set when the user picks the manual option for a new find; the next map tap inside the area
	 * places it, which clears the flag again.
	 */
	protected boolean findingManual = false;
	protected boolean isManualTracking = false;
	/**
	 * Dialog ids; of these, only the two ADD_FINDING ids are built by onCreateDialog here.
	 */
	protected final static int RESUME_DIALOG = 10;
	protected final static int ADD_FINDING_MANUAL = 30;
	protected final static int ADD_FINDING_AUTOMATIC = 40;
	protected final static int STOP_SEARCH_DIALOG = 20;
	protected final static int START_SEARCH_DIALOG = 11;
	/**
	 * Finds shown in this session; a dragged marker is matched to a find by comparing its title
	 * with the find's name.
	 */
	protected ArrayList<FindingClass> findingArray = new ArrayList<>();
	/**
	 * Track points recorded so far; the last one is the start of the black segment drawn to the
	 * next point.
	 */
	protected ArrayList<TrackingClass> tracks = new ArrayList<TrackingClass>();
	/**
	 * Area outline used for every point-in-polygon test; the first tap adds its point twice, so
	 * the list starts with that corner repeated.
	 */
	protected ArrayList<LatLng> myPoints = new ArrayList<LatLng>();
	/**
	 * Find being created; the manual placement tap and the cropped photo both write into this
	 * object before it is saved.
	 */
	protected FindingClass find = new FindingClass();
	protected PADatabaseAdapter database;
	/**
	 * Area corners in tap order; a corner's index is also its marker title, which is how drag
	 * handling finds it.
	 */
	protected ArrayList<AreaMarkClass> areaArray;
	protected boolean isFirstTime = true;
	/**
	 * previousPt is the corner the next area edge is drawn back to.
	 */
	protected LatLng firstPt, previousPt;
	protected AreaClass area;
	private Context context;
	/**
	 * Entry i is the green edge between area corners i+1 and i, stored with corner i+1 as its
	 * first point.
	 */
	protected ArrayList<Polyline> polyArray = new ArrayList<Polyline>();
	protected ArrayList<Marker> markerArray = new ArrayList<Marker>();
	/**
	 * Colour choices from the colour dialog; they are fields, so a choice made in an earlier
	 * showing is still set when the dialog opens again.
	 */
	private CustomTrackColorAdapter.TrackColor oldTrackColorItem;
	private CustomTrackColorAdapter.TrackColor newTrackColorItem;
	/**
	 * Last SmartLocation fix, handed to the compass feeder through locationFeeder.
	 */
	private Location lastLocation;
	private MaterialDialog customColorDialog;
	private ImprovedAccelerometerAndMagFieldFeeder.LocationFeeder locationFeeder = new ImprovedAccelerometerAndMagFieldFeeder.LocationFeeder() {

		@Override
		public Location getLastLocation() {
			return lastLocation;
		}
	};
	/**
	 * Reset each time updates start, so only the first fix zooms the camera to the user.
	 */
	private boolean receivedFirstLocation = false;

	/**
	 * Maps a 1-based number onto the icon array, wrapping every 15: 1 gives drawables[0], 15 gives
	 * drawables[14], 16 wraps back to drawables[0].
	 */
	public static int getVisitColorIcon(int val) {
		return drawables[(val - 1) % drawables.length];
	}

	/**
	 * Asks whether to open the system location settings; Settings starts that screen from the
	 * context passed in, Cancel only closes the dialog.
	 */
	public static void showGPSSettingsAlert(final Context con) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled.\nWould you like to go to the locations settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				con.startActivity(intent);
			}
		});

		// On pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * True for a screen that defines a new area, false when resuming; it picks the layout and menu
	 * and enables area drawing and dragging.
	 */
	protected abstract boolean isNewSearch();

	/**
	 * Every state change goes through here so refreshTitle runs with it.
	 */
	protected void setState(MapState state) {
		this.state = state;
		refreshTitle();
	}

	private void refreshTitle() {
	}

	protected MapState getState() {
		return state;
	}

	/**
	 * Menu items 1–3 start disabled and the set*MenuState methods toggle them by position, so the
	 * order of items in both menu resources matters.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (isNewSearch()) {
			inflater.inflate(R.menu.maps_settings, menu);
		} else {
			inflater.inflate(R.menu.resume_settings, menu);
		}
		// Clearing the shared list hides the old-track-colour section of the colour dialog until
		// that list is filled again.
		ResumeSearch.sMarkerOptionsArrayList = null;
		myMenu = menu;
		myMenu.getItem(1).setEnabled(false);
		myMenu.getItem(2).setEnabled(false);
		myMenu.getItem(3).setEnabled(false);


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.detecting: {
				// Stopping leaves the pathfinder mode too, removing both lines and the pin, before
				// the menu goes back to the stopped layout.
				if (isDetecting) {
					setState(MapState.AreaSet);
					cleanTrackingBearingState();
					isDetecting = false;
					item.setTitle("Start Tracking");
					setStopDetectingMenuState();
				} else {
					// first show dialog box to select a colour
					onStartTrackingSelected(item);

				}
				break;
			}
			case R.id.addFinding: {
				if (!isDetecting) {
					Toast.makeText(this, "Please Start Tracking First", Toast.LENGTH_LONG).show();
				} else {
					final String[] items = {"Automatic", "Manual"};
					AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
					builder.setTitle(R.string.marker_dialog_title);
					// Choice 0 is automatic and 1 is manual; both open the same dialog, and
					// findingManual tells later code whether a map tap must place the find.
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							if (item == 0) {
								findingManual = false;
								showDialog(ADD_FINDING_AUTOMATIC);
							} else if (item == 1) {
								findingManual = true;
								showDialog(ADD_FINDING_MANUAL);
							}

						}
					});
					Dialog alert = builder.create();

					alert.show();
				}
				break;
			}
			case R.id.manualTracking: {
				// Toggles manual track editing, in which map taps inside the area add track
				// points; finishing returns to plain Tracking.
				if (!isManualTracking) {
					setState(MapState.TrackingManually);
					isManualTracking = true;
					item.setTitle("Finish Editing");
					setStartTrackingMenuState();
				} else {
					setState(MapState.Tracking);
					isManualTracking = false;
					item.setTitle("Manually add a track");
					setStopTrackingMenuState();
				}

				break;
			}

			// Last case, so running on to the end of the switch is harmless; every item still
			// reaches the superclass handler.
			case R.id.menuTorch: {
				startActivity(new Intent(this, FlashLightActivity.class));
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The menu item is held by the listener so its title can change once a colour has been chosen.
	 */
	private void onStartTrackingSelected(final MenuItem item) {

		showCustomTrackColorDialog(new TrackColorListener() {
			@Override
			public void onColorSelected(int trackColor) {
				// Demo builds ignore the chosen colour, so track icons follow the visit number
				// (and setTrackMarker then forces the first icon anyway).
				if(Flavor.isDemo()) {
					setCustomTrackColor(CUSTOM_COLOR_NONE);
				} else {
					setCustomTrackColor(trackColor);
				}
				setState(MapState.Tracking);
				isDetecting = true;
				item.setTitle("Stop Tracking");
				setStartDetectingMenuState();
			}
		});
	}


	/**
	 * The callback runs only when a map is fetched here; if mMap is already set the method returns
	 * without calling it.
	 */
	protected void setUpMapIfNeeded(final MapReadyCallback callback) {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// mMap is set before the callback so code inside it can use the field.
					mMap = googleMap;
					callback.onMapReady(googleMap);
				}
			});

		}
	}

	protected SupportMapFragment getMapFragment() {
		return ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView));
	}

	/**
	 * Called by the EventBus for each posted NewTrackingPointEvent because this activity is
	 * registered; it only logs the event.
	 */
	public void onEvent(NewTrackingPointEvent event) {
		Timber.d("Tracking point received: %s", event);
	}

	/**
	 * The compass exists before the bearing stream is subscribed, and the content view is set
	 * before the toolbar and the map fragment are looked up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		compass = new Compass(this, new ImprovedAccelerometerAndMagFieldFeeder(locationFeeder));
		setState(MapState.None);
		subscriptionHandler = new CompositeSubscription();
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		startService(new Intent(this, TrackingService.class));
		if (isNewSearch()) {
			setContentView(R.layout.mapsgoogle);
		} else {
			setContentView(R.layout.mapsgoogle_resume);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Bearings are only acted on in TrackingBearing, where the map's own location is copied
		// and given the compass bearing before the lines are redrawn.
		Subscription subscription = compass.getBearing().sample(COMPASS_UPDATE_RATE_MS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Float>() {
			@Override
			public void call(Float bearing) {
				if (getState() == MapState.TrackingBearing) {
					Location location = new Location(mMap.getMyLocation());
					location.setBearing(bearing);

					trueBearing = location.getBearing();
					Timber.d("Updating bearing to %s", location.getBearing());

					updateTrackingBearingState(location);

				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Timber.e(throwable, "Error when getting bearing");
			}
		});
		subscriptionHandler.add(subscription);
		database = new PADatabaseAdapter(this);
		setUpMapIfNeeded(new MapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// get the saved zoom value
				SharedPreferences customSharedPreference = getSharedPreferences("UserSharedPrefs", Activity.MODE_PRIVATE);
				// Reads the camera saved by onPause and onDestroy as strings; on the first run the
				// defaults "0" give latitude 0, longitude 0 and zoom 0.
				LatLng startPt = new LatLng(Double.valueOf(customSharedPreference.getString("latitude", "0")), Double.valueOf(customSharedPreference.getString("longitude", "0")));
				// Show 'My Location'
				mMap.setMyLocationEnabled(true);
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition.Builder()
								.target(startPt)
								.zoom(Float.valueOf(customSharedPreference.getString("zoomLevel", "0")))
								.build()));
				// Handing the map this source makes it call activate, which connects
				// mapLocationListener.
				mMap.setLocationSource(BaseSearchActivity.this);
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

				initializeMapListeners();
				// Updates start only now because the update handler moves the map camera.
				startReceivingLocationUpdates();

			}
		});
		if (!Util.isGPSOn(this)) {
			showGPSSettingsAlert(this);
		}
	}

	private void initializeMapListeners() {
		// Tapping the pin while Tracking turns the pathfinder on; tapping any marker in
		// TrackingBearing turns it off. Returning false lets the map run its default marker-tap
		// handling.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean handledEvent = false;
				Timber.d("On marker click: " + marker.getId());
				if (getState() == MapState.Tracking && bearingMarker != null && marker.getId().equals(bearingMarker.getId())) {
					setTrackingBearingState();
					handledEvent = true;
				} else if (getState() == MapState.TrackingBearing) {
					Utilities.vibrate(100, BaseSearchActivity.this);
					setState(MapState.Tracking);
					cleanTrackingBearingState();
					Toast.makeText(BaseSearchActivity.this, "Pathfinder OFF", Toast.LENGTH_SHORT).show();
					handledEvent = true;
				}
				return handledEvent;
			}
		});

		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(Marker marker) {
						if (bearingMarker != null && marker.getId().equals(bearingMarker.getId())) {
							Utilities.vibrate(100, BaseSearchActivity.this);
						}
					}

					@Override
					public void onMarkerDragEnd(Marker marker) {

						// Dragging the pin keeps the static line on the pin; only the line moves
						// here, while the heading line waits for the next bearing.
						if (staticLine != null && bearingMarker != null && marker.getId().equals(bearingMarker.getId())) {
							updateStaticLine(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), marker.getPosition());
						}

						// check for a finding marker
						boolean isUpdated = false;
						FindingClass find;
						// Every find whose name matches the marker title gets the new position,
						// its snippet and a database update; the area-corner branch below is
						// skipped then.
						for (int i = 0; i < findingArray.size(); i++) {
							find = findingArray.get(i);
							if (find.name.equals(marker.getTitle())) {
								find.latitude = String.valueOf(marker.getPosition().latitude);
								find.longitude = String.valueOf(marker.getPosition().longitude);
								marker.setSnippet(find.latitude + " , " + find.longitude);
								database.open();
								database.updateFinding(find);
								database.close();
								isUpdated = true;
							}
						}
						if (isUpdated) {
							// do nothing
						} else {
							/*********************RESIZING AREA FUNCTIONALITY*********************/
							if (isNewSearch() && !(bearingMarker != null && bearingMarker.getId().equals(marker.getId()))) {
								// Area corner titles are their list indexes; corner 0 is created
								// non-draggable, so markerId is at least 1 here and markerId - 1
								// is a valid edge.
								int markerId = Integer.valueOf(marker.getTitle());
								// The last corner has only the edge back to the previous corner,
								// so previousPt moves with it and the next tap connects to the new
								// spot.
								if ((areaArray.size() - 1) == markerId) {
									// last marker
									previousPt = marker.getPosition();
									AreaMarkClass areaMark = areaArray.get(markerId);
									LatLng pt = marker.getPosition();
									areaMark.setLatitude(pt.latitude);
									areaMark.setLongitude(pt.longitude);
									areaArray.set(markerId, areaMark);
									// Edges are stored as this corner then the previous one, so
									// point 1 of the old edge is the other end kept for the new
									// edge.
									Polyline poly = polyArray.get(markerId - 1);
									List<LatLng> list = poly.getPoints();
									Polyline poly2 = mMap.addPolyline(new PolylineOptions()
											.add(pt)
											.add(list.get(1))
											.color(Color.GREEN)
											.width(7));
									polyArray.set(markerId - 1, poly2);
									poly.remove();
								} else {
									//Intermediate Marker
									AreaMarkClass areaMark = areaArray.get(markerId);
									LatLng pt = marker.getPosition();
									areaMark.setLatitude(pt.latitude);
									areaMark.setLongitude(pt.longitude);
									areaArray.set(markerId, areaMark);
									Polyline poly = polyArray.get(markerId - 1);
									List<LatLng> list = poly.getPoints();
									Polyline poly2 = mMap.addPolyline(new PolylineOptions()
											.add(pt)
											.add(list.get(1))
											.color(Color.GREEN)
											.width(7));
									polyArray.set(markerId - 1, poly2);
									poly.remove();
									// A middle corner also owns the edge from the next corner; for
									// corner 2 of 4, edges 1 (2 to 1) and 2 (3 to 2) are both
									// rebuilt.
									areaMark = areaArray.get(markerId + 1);
									LatLng nxtPt = new LatLng(areaMark.getLatitude(), areaMark.getLongitude());
									poly = polyArray.get(markerId);
									list = poly.getPoints();
									poly2 = mMap.addPolyline(new PolylineOptions()
											.add(nxtPt)
											.add(pt)
											.color(Color.GREEN)
											.width(7));
									polyArray.set(markerId, poly2);
									poly.remove();
								}
							}
						}
					}

					@Override
					public void onMarkerDrag(Marker marker) {

						if (bearingMarker != null && bearingMarker.getId().equals(marker.getId())) {
							updateStaticLine(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()), marker.getPosition());
						}
					}
				}

		);

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Area corners can only be added on a new search while the state is SettingArea.
				if (isNewSearch() && getState() == MapState.SettingArea) {
					AreaMarkClass areaMark = new AreaMarkClass();
					// The first tap also fixes the area's stored position and adds its point to
					// myPoints once more than later taps do.
					if (isFirstTime == true) {

						areaArray = new ArrayList<AreaMarkClass>();
						area.setLatitude(String.valueOf(point.latitude));
						area.setLongitude(String.valueOf(point.longitude));

						isFirstTime = false;
						firstPt = point;
						myPoints.add(point);
					}

					areaMark.setLatitude(point.latitude);
					areaMark.setLongitude(point.longitude);
					areaArray.add(areaMark);
					myPoints.add(point);

					setArea(point);
					previousPt = point;
				}

				// A pending manual find is placed only inside the outline; on success it is saved
				// and kept in findingArray, and findingManual is cleared whether or not saving
				// worked.
				if (findingManual == true) {
					// add finding
					Point2D[] points = new Point2D[myPoints.size()];
					for (int i = 0; i < myPoints.size(); i++) {
						LatLng pt = myPoints.get(i);
						points[i] = new Point2D(pt.latitude, pt.longitude);
					}

					Point2D myPt = new Point2D(point.latitude, point.longitude);
					// Tests the tap against every myPoints vertex, with latitude as x and
					// longitude as y, the same axes used for the other checks.
					boolean pointInside = Utilities.pnpoly(points.length, points, myPt);
					if (pointInside == true) {
						find.setAreaId(area.id);
						find.setLatitude(String.valueOf(point.latitude));
						find.setLongitude(String.valueOf(point.longitude));
						setMarker(point, true);
						database.open();
						boolean added = database.addFinding(find);
						database.close();
						findingManual = false;
						if (!added) {
							displayAlert("An Error has occurred", "Error");
						} else {
							findingArray.add(find);
						}

					} else {
						Toast.makeText(BaseSearchActivity.this, "The Location is outside of the Area", Toast.LENGTH_LONG).show();
					}

				}

				// In manual editing each tap inside the area becomes a track point, stored and
				// drawn exactly like a GPS fix.
				if (isManualTracking == true) {
					// check the point is within the area
					Point2D[] points = new Point2D[myPoints.size()];
					for (int i = 0; i < myPoints.size(); i++) {
						LatLng pt = myPoints.get(i);
						points[i] = new Point2D(pt.latitude, pt.longitude);
					}
					Point2D myPt = new Point2D(point.latitude, point.longitude);
					boolean pointInside = Utilities.pnpoly(points.length, points, myPt);
					if (pointInside == true) {
						setTrackMarker(point);

					} else {
						Toast.makeText(BaseSearchActivity.this, "Point is not inside the area", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(LatLng latLng) {
						// A long press while tracking replaces any pin and draws the line from the
						// current fix to it; without a fix the GPS settings dialog is offered
						// instead.
						if (getState() == MapState.Tracking) {
							if (mMap.getMyLocation() == null) {
								showGPSSettingsAlert(BaseSearchActivity.this);
							} else {
								removeBearingMarker();
								LatLng myLocation = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
								updateStaticLine(myLocation, latLng);
								Utilities.vibrate(180, BaseSearchActivity.this);
								addBearingMarker(latLng.latitude, latLng.longitude);
							}
						}
					}
				}

		);
	}

	/**
	 * Creates the line on first use and afterwards only moves its two ends, so repeated updates
	 * keep a single polyline.
	 */
	private void updateStaticLine(LatLng myLocation, LatLng target) {
		if (staticLine == null) {
			PolylineOptions staticLineBuilder = new PolylineOptions().add(myLocation).add(target);
			staticLine = mMap.addPolyline(staticLineBuilder);
			staticLine.setWidth(STATIC_LINE_THICKNESS);
		} else {
			staticLine.setPoints(Arrays.asList(new LatLng[]{myLocation, target}));
		}
	}

	/**
	 * Needs bearingMarker set; it is reached only in TrackingBearing, which is entered by tapping
	 * that pin.
	 */
	private void updateTrackingBearingState(final Location loc) {
		LatLng myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		// The compass bearing replaces any GPS bearing, so fixes from location updates also point
		// along the phone's heading.
		loc.setBearing(trueBearing);

		double myBearing = loc.getBearing();

		double distance = SphericalUtil.computeDistanceBetween(myLocation, bearingMarker.getPosition());

		updateStaticLine(myLocation, bearingMarker.getPosition());

		if (loc.hasBearing()) {
			double staticLineBearing = SphericalUtil.computeHeading(myLocation, bearingMarker.getPosition());
			// computeHeading returns -180 to 180 while the compass gives 0 to 360; a heading of
			// -10 becomes 350 here.
			if (staticLineBearing <= 0.0) {
				staticLineBearing = 360 + staticLineBearing;
			}
			// Calculate difference between the 2 angles
			double angleDegrees = Math.abs(myBearing - staticLineBearing);
			// The smaller way round the circle, so 359.5 and 0.3 are 0.8 degrees apart.
			angleDegrees = Math.min(angleDegrees, 360 - angleDegrees);

			// Use the static line's length to size the dynamic line
			Timber.v("Distance to bearing marker: %s meters. Angle: %s degrees", distance, angleDegrees);
			// Heading 355 and line heading 357 give a 2 degree gap, drawn white; a gap below 1
			// degree turns the line red.
			LatLng endPoint = SphericalUtil.computeOffset(myLocation, distance * RELATIVE_DYNAMIC_LINE_SIZE, myBearing);

			// Draw as red if the dynamic line's angle is the same angle as the
			// static one
			if (dynamicLine == null) {
				PolylineOptions dynamicLineBuilder = new PolylineOptions().add(myLocation).add(endPoint);
				dynamicLine = mMap.addPolyline(dynamicLineBuilder);
				dynamicLine.setWidth(DYNAMIC_LINE_THICKNESS);
			} else {
				dynamicLine.setPoints(Arrays.asList(new LatLng[]{myLocation, endPoint}));
			}

			if (angleDegrees < MINIMUM_ANGLE_TO_BE_RED) {
				dynamicLine.setColor(Color.RED);
			} else {
				dynamicLine.setColor(Color.WHITE);
			}
		}

		doBearingModeAnimation(loc);
	}

	/**
	 * Removes both lines and the pin and nulls them, so a later long press starts from nothing.
	 */
	private void cleanTrackingBearingState() {
		if (dynamicLine != null) {
			dynamicLine.remove();
			dynamicLine = null;
		}
		if (staticLine != null) {
			staticLine.remove();
			staticLine = null;
		}
		removeBearingMarker();
	}

	private void setTrackingBearingState() {
		Utilities.vibrate(100, this);
		setState(MapState.TrackingBearing);
		Toast.makeText(this, "Pathfinder ON", Toast.LENGTH_SHORT).show();
		// Draws at once from the map's current fix instead of waiting for the next compass sample.
		updateTrackingBearingState(mMap.getMyLocation());
	}

	private void addBearingMarker(double lat, double lng) {
		bearingMarker = mMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lng))
				.draggable(true)
				.icon(BitmapDescriptorFactory.defaultMarker(BEARING_MARKER_HUE)));

		Timber.d("Added bearing marker with id %s", bearingMarker.getId());

	}

	private void removeBearingMarker() {
		if (bearingMarker != null) {
			bearingMarker.remove();
			bearingMarker = null;
		}
	}

	/**
	 * Paired with compass.onPause in onPause.
	 */
	protected void onResume() {
		super.onResume();

		compass.onResume();
	}

	/**
	 * Pathfinder mode ends on pause, so returning to the screen is always in plain Tracking.
	 */
	protected void onPause() {
		if (getState() == MapState.TrackingBearing) {
			setState(MapState.Tracking);
			cleanTrackingBearingState();
		}
		// stop the compass
		compass.onPause();

		// save the zoom value, once the map has come
		SharedPreferences customSharedPreference = getSharedPreferences("UserSharedPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		if (mMap != null) {
			editor.putString("zoomLevel", String.valueOf(mMap.getCameraPosition().zoom));
			editor.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
			editor.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
		}
		// commit writes synchronously, so the camera is saved before the activity can be stopped.
		editor.commit();
		super.onPause();
	}

	/**
	 * Fits both the fix and the pin on screen, turned so the line to the pin points up and tilted
	 * 30 degrees, over one second.
	 */
	private void doBearingModeAnimation(Location myLocation) {
		float bearing = (float) SphericalUtil.computeHeading(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), bearingMarker.getPosition());

		CameraPosition originalCamera = new CameraPosition.Builder(mMap.getCameraPosition()).build();

		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
				.include(bearingMarker.getPosition())
				.build();

		// 50 px of margin per axis, then one more level out; a fit of 16 becomes zoom 15.
		float zoom = Utilities.getBoundsZoomLevel(bounds, getMapFragment().getView().getMeasuredWidth() - 50, getMapFragment().getView().getMeasuredHeight() - 50) - 1;

		// Re-applies the current camera position at once before the animation is started from it.
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(originalCamera));

		LatLng target = bounds.getCenter();

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(target)
				.tilt(30.0f)
				.zoom(zoom)
				.bearing(bearing).build();

		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

		mMap.animateCamera(cameraUpdate, 1000, null);
	}

	private void startReceivingLocationUpdates() {
		receivedFirstLocation = false;
		// High accuracy, reported after 8 m of movement with no minimum interval.
		LocationParams locationParams = new LocationParams.Builder()
				.setAccuracy(LocationAccuracy.HIGH)
				.setDistance(8)
				.setInterval(0)
				.build();

		SmartLocation.with(this).location().config(locationParams).start(new OnLocationUpdatedListener() {
			@Override
			public void onLocationUpdated(Location location) {
				Util.printDebug("Received location: ", location.toString());
				lastLocation = location;
				locationReceivedCount++;
				refreshTitle();
				// Forwards the fix so the map's my-location dot follows these updates.
				if (mapLocationListener != null) {
					mapLocationListener.onLocationChanged(location);
				}

				//check tracking
				if (isDetecting) {

					// While tracking, fixes outside the area outline are dropped; fixes inside it
					// become track points.
					Point2D[] points = new Point2D[myPoints.size()];
					for (int i = 0; i < myPoints.size(); i++) {
						LatLng pt = myPoints.get(i);
						points[i] = new Point2D(pt.latitude, pt.longitude);
					}
					Point2D myPt = new Point2D(location.getLatitude(), location.getLongitude());

					boolean pointInside = Utilities.pnpoly(points.length, points, myPt);
					Log.i("CHECK", String.valueOf(pointInside));
					if (pointInside == true) {
						setTrackMarker(new LatLng(location.getLatitude(), location.getLongitude()));
					}
				}


				// Zooms to the user once per start; later fixes only recentre through
				// setTrackMarker.
				if (!receivedFirstLocation) {
					receivedFirstLocation = true;
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
				}

				if (getState() == MapState.TrackingBearing) {
					updateTrackingBearingState(location);
				}
			}
		});
	}

	private void stopReceivingLocationUpdates() {
		Timber.d("Stop receiving location updates..");
	}

	/**
	 * Location updates keep running after onStop and are stopped in onDestroy.
	 */
	protected void onStop() {
		super.onStop();
		stopReceivingLocationUpdates();
	}

	@Override
	protected void onDestroy() {
		// Stops the SmartLocation updates started once the map was ready, saves the camera again
		// if the map has come, and releases the compass subscription.
		SmartLocation.with(this).location().stop();

		SharedPreferences customSharedPreference = getSharedPreferences("UserSharedPrefs", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = customSharedPreference.edit();

		if (mMap != null) {
			editor.putString("zoomLevel", String.valueOf(mMap.getCameraPosition().zoom));
			editor.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
			editor.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
		}
		editor.commit();

		subscriptionHandler.unsubscribe();
		EventBus.getDefault().unregister(this);
		stopService(new Intent(this, TrackingService.class));

		super.onDestroy();
	}

	/**
	 * Both ids build the same dialog; the manual or automatic choice is carried by findingManual,
	 * set before showDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ADD_FINDING_MANUAL:
				dialog = createSetFindingDialog();
				break;
			case ADD_FINDING_AUTOMATIC:
				dialog = createSetFindingDialog();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	protected abstract Dialog createSetFindingDialog();

	protected abstract int getCurrentVisit();

	/**
	 * Item 0 is disabled while tracking on a resumed search only; items 2 and 3 turn on.
	 */
	protected void setStartDetectingMenuState() {
		if (!isNewSearch()) {
			myMenu.getItem(0).setEnabled(false);
		}

		myMenu.getItem(2).setEnabled(true);
		myMenu.getItem(3).setEnabled(true);
	}

	protected void setStopDetectingMenuState() {
		if (!isNewSearch()) {
			myMenu.getItem(0).setEnabled(true);
		}
		myMenu.getItem(2).setEnabled(false);
		myMenu.getItem(3).setEnabled(false);
	}

	/**
	 * Leaving manual editing turns items 1 and 2 back on.
	 */
	protected void setStopTrackingMenuState() {
		myMenu.getItem(1).setEnabled(true);
		myMenu.getItem(2).setEnabled(true);
	}

	protected void setStartTrackingMenuState() {
		if (!isNewSearch()) {
			myMenu.getItem(0).setEnabled(false);
		}
		myMenu.getItem(1).setEnabled(false);
		myMenu.getItem(2).setEnabled(false);
	}

	/**
	 * The map calls this after setLocationSource; from then on each SmartLocation fix is pushed to
	 * it.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener locationListener) {
		mapLocationListener = locationListener;
	}

	@Override
	public void deactivate() {
		mapLocationListener = null;
	}

	/**
	 * Back can't leave while tracking is on; the user must stop tracking first.
	 */
	public void onBackPressed() {
		if (!isDetecting) {
			finish();
		} else {
			Toast.makeText(this, "Stop tracking first, then exit", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only RESULT_OK results are handled, and only those reach the superclass; gallery picks go to
	 * cropping, camera shots go to cropping, and a cropped image is saved into the current find.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			Timber.w("Activity result for requestCode %s was not RESULT_OK: %s", requestCode, resultCode);
		} else {
			switch (requestCode) {
				case 1:
					Timber.d("Request gallery..");
					Utilities.cropGalleryImage(this, data);
					break;
				case Utilities.REQUEST_CAMERA:
					Timber.d("Start crop image..");
					Utilities.startCropImage(this);
					if (!isNewSearch()) {
						Toast.makeText(this, "Please create a thumbnail for the finds record list", Toast.LENGTH_SHORT).show();
					}
					break;
				case Utilities.REQUEST_CROP:
					Timber.d("Crop image..");
					// Without an image path the crop result is ignored and the find stays
					// unchanged.
					if (data.getStringExtra("image-path") == null) {
						Timber.w("No extra IMAGE_PATH returned!");
						return;
					}

					Context context = getApplicationContext();

					find.findingImage = Utilities.savePicture(context, data.getStringExtra("image-path"), Utilities.FIND_CAMERA, null, null);

					Timber.d("Saving image into Find %s", find);

					database.open();
					database.updateFinding(find);
					database.close();

					if (findingManual == true) {
						Toast.makeText(this, "Touch screen to place marker. Hold marker down and drag to position",
								Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Icon choice: a picked colour wins, else the visit number; demo builds always use the first
	 * icon. The point is drawn, centred, linked to the previous point and saved.
	 */
	protected void setTrackMarker(LatLng p) {
		int trackIcon;
		if (hasCustomTrackColor()) {
			trackIcon = getVisitColorIcon(getCustomTrackColor());
		} else {
			trackIcon = getVisitColorIcon(getCurrentVisit());
		}

		if(Flavor.isDemo()) {
			trackIcon = drawables[0];
		}

		mMap.addMarker(new MarkerOptions().position(p).draggable(false).icon(BitmapDescriptorFactory.fromResource(trackIcon)));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(p));

		TrackingClass track = new TrackingClass();
		track.areaId = area.id;
		track.latitude = p.latitude;
		track.longitude = p.longitude;
		track.visitNumber = getCurrentVisit();

		// The black segment to the previous point is 2 px wide on a new search and 1 px when
		// resuming.
		if (tracks.size() > 0) {
			mMap.addPolyline(new PolylineOptions()
					.add(new LatLng(tracks.get(tracks.size() - 1).latitude, tracks.get(tracks.size() - 1).longitude))
					.add(p)
					.color(Color.BLACK)
					.width(isNewSearch() ? 2 : 1));
		}
		tracks.add(track);

		database.open();
		long trackId = database.addTracking(track);
		// The chosen colour is stored under the area id and the new track's row id so that point
		// can be drawn in it again.
		if(hasCustomTrackColor()) {
			TrackColorDatabase.get(this).setColor(area.id, trackId, getCustomTrackColor());
		}
		database.close();

	}

	/**
	 * Called after the corner is appended; its index (size - 1) becomes the marker title used by
	 * drag handling.
	 */
	private void setArea(LatLng p) {
		boolean draggable = true;
		// The first corner is fixed in place; later corners can be dragged to reshape the area.
		if (areaArray.size() == 1)
			draggable = false;
		if (areaArray.size() == 2)
			Toast.makeText(this, "Long click on the marker to drag it elsewhere", Toast.LENGTH_SHORT).show();
		Marker marker = mMap.addMarker(new MarkerOptions().position(p).title(String.valueOf(areaArray.size() - 1)).draggable(draggable).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// Every corner after the first gets a green edge back to previousPt, so the caller must
		// update previousPt only after this runs.
		if (areaArray.size() > 1) {

			Polyline poly = mMap.addPolyline(new PolylineOptions()
					.add(p)
					.add(previousPt)
					.color(Color.GREEN)
					.width(7));
			polyArray.add(poly);
		}

		markerArray.add(marker);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
	}

	/**
	 * Uses the current find's name as title, which is how a later drag is matched back to the
	 * find.
	 */
	protected void setMarker(LatLng p, boolean draggable) {
		mMap.addMarker(new MarkerOptions().position(p)
				.title(find.name)
				.snippet(find.latitude + " , " + find.longitude)
				.draggable(draggable)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
		mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
	}

	/**
	 * The first argument is the message and the second the title.
	 */
	public void displayAlert(String error, String title) {
		new AlertDialogWrapper.Builder(this).setMessage(error).setTitle(title).setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).show();

	}

	/**
	 * Both grids share one adapter of 15 entries numbered 1 to 15. The new-colour grid yields that
	 * number for the listener; the old-colour grid yields an icon used to redraw markers already
	 * on the map.
	 */
	protected void showCustomTrackColorDialog(final TrackColorListener listener) {
		final Button trackStartBtn;
		String dialogTitle;

		if (Flavor.isDemo()) {
			dialogTitle = "Select track colour (Deactivated in demo)";
		} else {
			dialogTitle = "Select track colour";
		}

		View dialogView = getLayoutInflater().inflate(R.layout.color_track_dialog_layout, null);
		LinearLayout oldTrackColorLayout = (LinearLayout) dialogView.findViewById(R.id.oldTrackColorLayout);
		GridView newTrackColorGV = (GridView) dialogView.findViewById(R.id.newTrackColorGridView);
		newTrackColorGV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		GridView oldTrackColorGV = (GridView) dialogView.findViewById(R.id.oldTrackColorGridView);
		oldTrackColorGV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		trackStartBtn = (Button) dialogView.findViewById(R.id.trackStartBtn);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.title(dialogTitle)
				.customView(dialogView, true)
				.cancelable(true);

		final CustomTrackColorAdapter adapter = new CustomTrackColorAdapter(this);
		for (int i = 0; i < drawables.length; i++) {
			adapter.add(new CustomTrackColorAdapter.TrackColor(i + 1));
		}
		// The old-colour section is only shown when there are earlier track markers to recolour.
		if (ResumeSearch.sMarkerOptionsArrayList == null || ResumeSearch.sMarkerOptionsArrayList.size() == 0) {
			oldTrackColorLayout.setVisibility(View.GONE);
		}

		newTrackColorGV.setAdapter(adapter);
		oldTrackColorGV.setAdapter(adapter);

		newTrackColorGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Flavor.isDemo()) {
					// In demo builds the selection is set anyway so Start works, though the chosen
					// value is ignored later.
					newTrackColorItem = new CustomTrackColorAdapter.TrackColor(drawables[0]);
				} else {
					newTrackColorItem = adapter.getItem(position);
				}
			}
		});

		oldTrackColorGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Flavor.isDemo()) {
					oldTrackColorItem = new CustomTrackColorAdapter.TrackColor(drawables[0]);
				} else {
					// The position indexes the icon array directly; entry 0 shows colour 1, so
					// both refer to the same icon.
					oldTrackColorItem = new CustomTrackColorAdapter.TrackColor(drawables[position]);
				}
			}
		});

		trackStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newTrackColorItem != null) {
					// Earlier markers are recoloured only when an old colour was picked; each is
					// removed and added again with the new icon.
					if (oldTrackColorItem != null && ResumeSearch.sMarkerOptionsArrayList != null && ResumeSearch.sMarkerOptionsArrayList.size() > 0) {
						for (int x = 0; x < ResumeSearch.sMarkerOptionsArrayList.size(); x++) {
							final MapMarker mapMarker = ResumeSearch.sMarkerOptionsArrayList.get(x);
							final MarkerOptions markerOptions = mapMarker.getMarkerOptions();
							markerOptions.icon(BitmapDescriptorFactory.fromResource(oldTrackColorItem.id));
							mapMarker.getMarker().remove();
							if (mMap != null) {
								mMap.addMarker(markerOptions);
							} else {
								Toast.makeText(BaseSearchActivity.this, "Map null", Toast.LENGTH_SHORT).show();
							}
						}
					}

					Toast.makeText(BaseSearchActivity.this, R.string.pathfinder_text, Toast.LENGTH_LONG).show();
					// The listener gets the 1-based number, which setTrackMarker later turns into
					// an icon through getVisitColorIcon.
					listener.onColorSelected(newTrackColorItem.id);

					trackStartBtn.setText("Recording");
					trackStartBtn.setEnabled(false);
					trackStartBtn.setBackgroundResource(R.drawable.track_choice_btn_red);
					// The Handler is created on the main thread during the click, so dismissal
					// runs there after TRACK_START_DELAY.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (customColorDialog != null) {
								customColorDialog.dismiss();
							}
						}
					}, TRACK_START_DELAY);

				} else {
					Toast.makeText(BaseSearchActivity.this, "Please select a track colour", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Kept in a field so the delayed dismissal above can reach the dialog that is showing.
		customColorDialog = builder.show();
	}

	protected boolean hasCustomTrackColor() {
		return customTrackColor != CUSTOM_COLOR_NONE;
	}

	protected int getCustomTrackColor() {
		return customTrackColor;
	}

	protected void setCustomTrackColor(int index) {
		customTrackColor = index;
	}

	/**
	 * Starts as CUSTOM_COLOR_NONE, so the visit number picks icons until a colour is chosen.
	 */
	private int customTrackColor = CUSTOM_COLOR_NONE;

	/**
	 * Callback from the colour dialog, run only when Start is tapped with a new colour selected.
	 */
	private interface TrackColorListener {
		public void onColorSelected(int trackColor);
	}

	/**
	 * SettingArea lets taps add corners, Tracking allows the pathfinder pin, TrackingBearing
	 * redraws the heading line, and TrackingManually is set while taps add track points.
	 */
	public enum MapState {
		None, SettingArea, AreaSet, Tracking, TrackingBearing, TrackingManually, RecordFindingManual
	}
}
