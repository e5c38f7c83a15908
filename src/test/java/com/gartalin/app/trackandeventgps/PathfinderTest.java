/*
 * Tests for the compass-led pathfinder, the torch screen and the tracking service. The pathfinder
 * test adds an accelerometer and a magnetometer, fakes their readings through pointDevice, and
 * reads the colour of the one line that follows the heading. The torch test registers camera "0"
 * and flips its torch mode through the toggle button. The last test starts TrackingService from
 * the intent queued by the map screen and listens on the default EventBus beside it.
 */
package com.gartalin.app.trackandeventgps;

import static com.gartalin.app.trackandeventgps.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ToggleButton;

import com.gartalin.app.trackandeventgps.event.NewTrackingPointEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class PathfinderTest {

    /**
     * The long-press spot for the bearing marker.
     */
    private static final LatLng TARGET = new LatLng(10.0009, 10.0005);

    /** Holds the device flat with its top toward the given magnetic azimuth. */
    private static void pointDevice(SensorManager sensors, double azimuth) throws InterruptedException {
        // Gravity along z alone means the device lies flat. The horizontal field is (-30 sin a, 30
        // cos a): for a = 0 that is (0, 30), with north along the top edge, and for a = 90 it is
        // (-30, 0), north to the left, with the top facing east.
        double rad = Math.toRadians(azimuth);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet,
                new float[]{(float) (-30 * Math.sin(rad)), (float) (30 * Math.cos(rad)), -40}).build(), magnet);
        // Real time is allowed to pass, then queued main-looper work runs, before the test reads
        // the line.
        Thread.sleep(600);
        idle();
    }

    private static Polyline dynamicLine(BaseSearchActivity screen, List<Polyline> before) {
        // Copies the list so removeAll does not change what the map returned; the one line left is
        // the compass line.
        List<Polyline> lines = new ArrayList<>(screen.mMap.getPolylines());
        lines.removeAll(before);
        assertEquals(1, lines.size());
        return lines.get(0);
    }

    @Test
    public void pathfinderFollowsTheCompass() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        NewSearch screen = newSearchWithArea("Path");
        saveArea(screen);
        startTracking(screen);

        screen.mMap.longClick(TARGET);
        // Before any fix, a long press shows an alert instead of placing the marker.
        assertTrue(dialog() instanceof AlertDialog);
        fix(INSIDE);
        List<Polyline> before = screen.mMap.getPolylines();
        screen.mMap.longClick(TARGET);
        List<Polyline> withStatic = screen.mMap.getPolylines();
        // With a fix, a long press adds one static line and a bearing marker at TARGET.
        assertEquals(before.size() + 1, withStatic.size());
        Marker bearingMarker = screen.mMap.getMarkers().get(screen.mMap.getMarkers().size() - 1);
        assertEquals(TARGET, bearingMarker.getPosition());

        screen.mMap.clickMarker(bearingMarker);
        assertEquals("Pathfinder ON", ShadowToast.getTextOfLatestToast());

        // the marker lies due north; true north is magnetic north plus the declination
        float declination = new GeomagneticField(10.0005f, 10.0005f, 0, System.currentTimeMillis()).getDeclination();
        // A true heading of 90 points east, away from the northern marker, so the line stays
        // white.
        pointDevice(sensors, 90 - declination);
        assertEquals(Color.WHITE, dynamicLine(screen, withStatic).getColor());
        pointDevice(sensors, 0.5 - declination);
        // True headings of 0.5 and -0.5 both lie close enough to north to turn the line red.
        assertEquals(Color.RED, dynamicLine(screen, withStatic).getColor());
        pointDevice(sensors, -0.5 - declination);
        assertEquals(Color.RED, dynamicLine(screen, withStatic).getColor());
        // The map camera stays pointed north while the compass turns.
        assertEquals(0, screen.mMap.getCameraPosition().bearing, 0.01);

        // A click on another marker switches the pathfinder off and removes the extra line and the
        // bearing marker.
        screen.mMap.clickMarker(screen.mMap.getMarkers().get(0));
        assertEquals("Pathfinder OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(before.size(), screen.mMap.getPolylines().size());
        assertFalse(screen.mMap.getMarkers().contains(bearingMarker));
    }

    @Test
    public void torchFromTheMapMenu() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        NewSearch screen = Robolectric.buildActivity(NewSearch.class).setup().get();
        menu(screen, R.id.menuTorch);
        // The torch menu item starts FlashLightActivity, which is built from that intent.
        Intent torchIntent = shadowOf(screen).getNextStartedActivity();
        ActivityController<FlashLightActivity> torch = Robolectric.buildActivity(FlashLightActivity.class, torchIntent).setup();
        ToggleButton toggle = (ToggleButton) torch.get().findViewById(R.id.torchToggle);
        toggle.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        toggle.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // The torch is left on so that the activity's teardown is what switches it off.
        toggle.performClick();
        torch.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /** Another subscriber on the bus, beside the map screen. */
    public static class Receiver {
        /**
         * Collects every event that EventBus delivers to onEvent for this subscriber.
         */
        final List<NewTrackingPointEvent> received = new ArrayList<>();

        public void onEvent(NewTrackingPointEvent event) {
            received.add(event);
        }
    }

    @Test
    public void trackingServicePostsFixesToTheMapScreen() {
        ActivityController<NewSearch> controller = Robolectric.buildActivity(NewSearch.class).setup();
        // Setting the screen up registers it on the default bus and starts the tracking service.
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the queued intent and delivers a start command.
        Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);

        Receiver listener = new Receiver();
        // The default bus is shared by the whole process, so the listener is unregistered again
        // before the assertions.
        EventBus.getDefault().register(listener);
        fix(INSIDE);
        EventBus.getDefault().unregister(listener);
        // One fix yields exactly one event, whose text carries the fix's coordinate.
        assertEquals(1, listener.received.size());
        assertTrue(listener.received.get(0).toString().contains("10.0005"));

        controller.pause().stop().destroy();
        // Tearing the screen down unregisters it and asks for the service to stop.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // Runs the work left on the main looper after teardown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
