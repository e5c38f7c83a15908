/*
 * Routes photos through one temp file in the app folder on external storage. The camera writes to
 * it, a gallery pick is copied into it and the crop screen works on it; savePicture then copies a
 * finished image into the gallery folder under a name built from its type and the current time.
 * The class also tests a point against a polygon and finds the zoom at which lat/long bounds fit a
 * view.
 */
package com.gartalin.app.trackandeventgps.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.google.android.gms.maps.model.LatLngBounds;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import math.geom2d.Point2D;

/**
 * Shared helpers: the photo flow (camera 2, crop 3, gallery 1, as BaseSearchActivity reads the
 * results), the gallery folder, point-in-polygon and map zoom arithmetic.
 */
public class Utilities {

    public static final String FIND_CAMERA = "Find";

    /**
     * Request codes that the calling activity's onActivityResult compares to tell a camera result
     * from a crop result.
     */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;
    /**
     * Upper limit on the zoom that getBoundsZoomLevel returns.
     */
    private static final int ZOOM_MAX = 21;

    private static File getTempFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "Tect O Trak/temp_photo.jpg");
        // mkdirs creates the folder on first use; its result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        return file;
    }

    public static void vibrate(long ms, Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    /**
     * Even-odd rule: a ray from the point crosses the outline an odd number of times when the
     * point is inside.
     */
    public static boolean pnpoly(int n, Point2D[] points, Point2D point) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass tests the edge from
        // points[j] to points[i] and the last pass closes the polygon; only the first n points are
        // read.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            // The first test keeps only edges that straddle the point's y, which also excludes
            // horizontal edges and their division by zero. The second finds the edge's x at that y
            // and checks that the point lies left of it. For the square (0,0),(4,0),(4,4),(0,4)
            // and the point (2,2), the left edge gives x 0 and does not flip. The right edge gives
            // x 4, and 2 < 4 flips the flag once, so the result is true.
            if ((points[i].y() > point.y()) != (points[j].y() > point.y())
                    && point.x() < (points[j].x() - points[i].x()) * (point.y() - points[i].y())
                    / (points[j].y() - points[i].y()) + points[i].x()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The largest Mercator zoom level (256 px world at zoom 0) at which the bounds fit in
     * width x height pixels.
     */
    public static int getBoundsZoomLevel(LatLngBounds bounds, int width, int height) {
        // latRad gives the Mercator y of a latitude; the span divided by π is the bounds' share of
        // the full map height.
        double latFraction = (latRad(bounds.northeast.latitude) - latRad(bounds.southwest.latitude)) / Math.PI;
        double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
        // A negative span means the bounds cross the 180° meridian: west 170 and east -170 give
        // -340, and adding 360 gives 20°.
        double lngFraction = (lngDiff < 0 ? lngDiff + 360 : lngDiff) / 360;
        // The zoom is log2 of how many 256-pixel worlds fit the view: a width of 512 px over a
        // full 360° span, fraction 1, gives log2(2) = 1.
        double latZoom = Math.log(height / 256.0 / latFraction) / Math.log(2);
        double lngZoom = Math.log(width / 256.0 / lngFraction) / Math.log(2);
        // The smaller zoom lets both directions fit, and floor rounds down so the bounds are not
        // cut off. A single-point bounds gives a zero fraction and an infinite zoom, which the cap
        // turns into ZOOM_MAX.
        return (int) Math.floor(Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX));
    }

    private static double latRad(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // This is the Mercator y, equal to atanh(sin φ); it is 0 at the equator and grows without
        // bound towards the poles.
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    public static Bitmap getBitmap(String path) {
        // A null path, a missing file or a directory returns null without calling the decoder, and
        // decodeFile itself returns null for data it cannot decode.
        return path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmap(String path, int width, int height) {
        Bitmap bitmap = getBitmap(path);
        // The aspect ratio is not kept: a 20x20 image asked for at 40x10 is stretched to exactly
        // 40x10.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void doTakePictureOfRecord(Activity activity, String type) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full-size photo to the temp file, where the
        // crop step later reads it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void startCropImage(Activity activity) {
        Intent intent = new Intent(activity, CropImage.class);
        // The crop screen gets the temp file's path, so it works on whatever the camera or the
        // gallery copy last wrote there.
        intent.putExtra(CropImage.IMAGE_PATH, getTempFile().getPath());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static void cropGalleryImage(Activity activity, Intent data) {
        // try-with-resources closes both streams before cropping starts; a failed copy returns
        // early and the crop screen is not opened.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            copy(in, out);
        } catch (IOException e) {
            return;
        }
        startCropImage(activity);
    }

    /**
     * Copies the image into the gallery folder as "<type>_<time>.jpg", or
     * "<type>_<time>_<name>_<desc>_.jpg" when a name is given, and returns the new path ("" when
     * the copy fails).
     */
    public static String savePicture(Context context, String path, String type, String name, String desc) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Tect O Trak/Gallery/");
        dir.mkdirs();
        String fileName = type + "_" + System.currentTimeMillis();
        // With type "Find", name "Rock" and desc "grey" the file becomes
        // "Find_<millis>_Rock_grey_.jpg", the last underscore closing the description field.
        fileName += name == null ? ".jpg" : "_" + name + "_" + desc + "_.jpg";
        File target = new File(dir, fileName);
        // path is opened as a plain file, so it must be a filesystem path such as the temp file's,
        // not a content URI.
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            return "";
        }
        return target.getPath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Each pass writes exactly the count just read, so a short final chunk is not padded; the
        // loop ends when read returns -1.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
