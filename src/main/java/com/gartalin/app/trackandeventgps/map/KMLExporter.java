/*
 * Writes a KML document for one tracking area to external storage, with icon styles, placemarks
 * for tracking points and findings, and one path line per visit. initialize must run first: it
 * sets the output folder, prepares it and its icons subfolder, writes the bundled marker drawables
 * there as image files, and creates the lookup table that exportAreaMarkers reuses.
 * exportAreaMarkers then copies the findings' photos into the icons folder and groups the findings
 * by coordinate. It streams the document through one static XmlSerializer that the private helpers
 * write into in a fixed order. All state is static and shared between calls.
 */
package com.gartalin.app.trackandeventgps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.models.FindingClass;
import com.gartalin.app.trackandeventgps.models.TrackingClass;
import com.gartalin.app.trackandeventgps.util.Flavor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class KMLExport Creates KML files of tracking areas and its findings.
 */
public class KMLExporter {
    /**
     * Shared by every write helper and replaced by a new serializer at each export, so the helpers
     * only work while exportAreaMarkers is running.
     */
    private static XmlSerializer xmlSerializer;
    /**
     * Line colours as KML colour strings, indexed by pathStyle id 0 to 9. writePolylines picks an
     * entry with (visit number - 1) % 10, so visit 1 uses the first entry and visit 11 wraps back
     * to it.
     */
    private static String[] pathsColors = {"ff2727e9", "ff0092fb", "ff00e4ed", "ff00ae00", "ffb1c723",
            "ffcb712f", "ffedaa2c", "ffe68d9c", "ffd63c9c", "ffc23ce7"};
    /**
     * Maps a coordinate string from LatLng.toString() to the findings at exactly that point.
     * Entries are removed as tracking points claim them, so after the tracking loop only findings
     * with no matching tracking point are left.
     */
    private static HashMap<String, ArrayList<FindingClass>> findingsTable;
    /**
     * Ends with a slash, because file and folder names are appended to it by plain string
     * concatenation.
     */
    private static String parentPath;

    public static void initialize(Context context, PADatabaseAdapter mDbHelper) {
        // Fixed folder on external storage; the exported file and the icons subfolder both sit
        // under it.
        parentPath = Environment.getExternalStorageDirectory().getPath() + "/Tect O Trak/KML/";
        File parentDirectory = new File(parentPath);

        if (!parentDirectory.exists())
            parentDirectory.mkdirs();
        else {
            parentDirectory.delete();
            parentDirectory.mkdir();
        }


        // The hrefs written by writeStyleElement and createPlaceMark are relative paths starting
        // with icons, so the icons have to sit in this subfolder beside the KML file.
        String iconsPath = parentPath + "icons/";
        File iconsDir = new File(iconsPath);
        if (!iconsDir.exists())
            iconsDir.mkdir();
        else {
            iconsDir.delete();
            iconsDir.mkdir();
        }

        //Copy images
        try {
            // images and names are paired by index, as are imagesFind and namesFinds (10 track
            // markers and 11 finding icons). Each pair has to keep the same length and order, or a
            // picture is written under the wrong name or a loop indexes past an array.
            int[] images = new int[]{R.drawable.track_marker, R.drawable.track_marker_orange_2,
                    R.drawable.track_marker_yellow_3, R.drawable.track_marker_green_4,
                    R.drawable.track_marker_torquoise_5, R.drawable.track_marker_blue_6,
                    R.drawable.track_marker_light_blue_7, R.drawable.track_marker_lilac_8,
                    R.drawable.track_marker_purple_9, R.drawable.track_marker_pink_10};
            int[] imagesFind = new int[]{R.drawable.find_1, R.drawable.find_2, R.drawable.find_3,
                    R.drawable.find_4, R.drawable.find_5, R.drawable.find_6, R.drawable.find_7,
                    R.drawable.find_8, R.drawable.find_9, R.drawable.find_10,
                    R.drawable.star_find};
            String[] names = new String[]{"track_marker.png", "track_marker_orange_2.png",
                    "track_marker_yellow_3.png", "track_marker_green_4.png",
                    "track_marker_torquoise_5.png", "track_marker_blue_6.png",
                    "track_marker_light_blue_7.png", "track_marker_lilac_8.png",
                    "track_marker_purple_9.png", "track_marker_pink_10.png"};
            String[] namesFinds = new String[]{"find_1.png", "find_2.png", "find_3.png",
                    "find_4.png", "find_5.png", "find_6.png", "find_7.png",
                    "find_8.png", "find_9.png", "find_10.png", "star_find.jpg"};


            // Each drawable is decoded and re-encoded at quality 100 into the icons folder, under
            // the name that the Style elements later refer to.
            for (int i = 0; i < images.length; i++) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), images[i]);
                File file = new File(iconsPath, names[i]);
                FileOutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
            }
            for (int i = 0; i < imagesFind.length; i++) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), imagesFind[i]);
                File file = new File(iconsPath, namesFinds[i]);
                FileOutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
            }

        } catch (IOException e) {
            // A failure while writing icons is only printed; initialize still goes on to create
            // the table, so an export can run with some icons missing.
            e.printStackTrace();
        }


        // Created last; exportAreaMarkers clears and refills it, so exportAreaMarkers cannot run
        // before initialize.
        findingsTable = new HashMap<>();
    }

    /**
     * Copies each finding's photo into the icons folder under its own file name, the same name
     * createPlaceMark puts into the img src. Null or empty paths are skipped. Two photos with the
     * same file name end up as one file, with the later copy overwriting the earlier one.
     */
    private static void putFindingsImages(ArrayList<FindingClass> findings) {
        String iconsPath = parentPath + "icons/";

        for (FindingClass f : findings) {
            String imgPath = f.findingImage;
            if (imgPath != null && !imgPath.equals("")) {
                File f1 = new File(imgPath);
                String fName = f1.getName();
                copyFile(imgPath, fName, iconsPath);
            }

        }
    }

    /**
     * Streams inputPath to outputPath + inputFile in 1 KB chunks; outputPath must end in a
     * separator, since the two are joined by concatenation. Errors are logged and swallowed, so an
     * unreadable photo does not stop the export.
     */
    private static void copyFile(String inputPath, String inputFile, String outputPath) {
        InputStream in;
        OutputStream out;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }


    /**
     * Styles are written before the placemarks that use them. Placemarks at tracking points come
     * first, then leftover findings, then the path lines. Returns false when the file could not be
     * opened or written.
     */
    public static boolean exportAreaMarkers(PADatabaseAdapter mDbHelper, int areaID,
                                         String fileName) {
        ArrayList<TrackingClass> trackingList = mDbHelper.getAllTrackingOfAnArea(areaID);
        ArrayList<FindingClass> findings = mDbHelper.getAllFindingsOfAnArea(areaID);

        putFindingsImages(findings);

        //Group the findings by their location
        findingsTable.clear();

        // Keys come from LatLng.toString() on the parsed strings, so two findings share a list
        // only when their latitude and longitude parse to identical doubles. For example, two
        // finds at "45.1" and "7.2" go into one list under one key.
        for (FindingClass f : findings) {
            LatLng loc = new LatLng(Double.parseDouble(f.getLatitude()),
                    Double.parseDouble(f.getLongitude()));
            ArrayList<FindingClass> fList = findingsTable.get(loc.toString());

            if (fList == null)
                fList = new ArrayList<>();

            fList.add(f);
            findingsTable.put(loc.toString(), fList);

        }

        // If the output file cannot be opened, the method returns false before any XML is written.
        FileOutputStream fileOS = null;
        try {
            fileOS = new FileOutputStream(parentPath + fileName);
        } catch (FileNotFoundException e) {
            Log.e("export", e.toString());
            e.printStackTrace();
            return false;
        }
        try {
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        try {
            xmlSerializer.setOutput(fileOS, "UTF-8");
            xmlSerializer.startDocument(null, null);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null, "kml");
            xmlSerializer.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
            xmlSerializer.startTag(null, "Document");

            xmlSerializer.startTag(null, "name");
            xmlSerializer.text("Area:" + areaID);
            xmlSerializer.endTag(null, "name");

            xmlSerializer.startTag(null, "description");
            xmlSerializer.cdsect("Area:" + areaID);
            xmlSerializer.endTag(null, "description");

            // Write Styles
            writePathStylesHeader();
            // Tracking marker styles take ids 0 to 9 and finding styles take ids 10 to 19 (the
            // demo build writes only 0 and 10). createPlaceMark relies on exactly this layout.
            writeStyles(trackingList);

            for (int k = 0; k < trackingList.size(); k++) {
                TrackingClass trackingItem = trackingList.get(k);
                // A tracking point with findings at its exact coordinate gets one placemark per
                // finding, drawn with the finding style, in place of a plain tracking placemark.
                // The lookup also removes the entry, so those findings are not written again in
                // the loop below.
                ArrayList<FindingClass> find = checkItemHasFinding(trackingItem, findingsTable);
                if (find != null) {
                    for (FindingClass f : find)
                        createPlaceMark(f, trackingItem);
                } else//Save only tracking
                    createPlaceMark(null, trackingItem);
            }

            //save remaining findings
            Set<String> rem = findingsTable.keySet();
            // What is still in the table had no tracking point at its coordinate. These findings
            // are written with trackingItem null, so createPlaceMark uses style 0 + 10, that is
            // #style10, and the finding's own coordinates.
            for (String s : rem) {
                ArrayList<FindingClass> fList = findingsTable.get(s);
                for (FindingClass fItem : fList)
                    createPlaceMark(fItem, null);
            }

            //Write pathlines
            writePolylines(trackingList);

            xmlSerializer.endTag(null, "Document");
            xmlSerializer.endTag(null, "kml");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            // The stream is closed only on success; any exception above goes to the catch, which
            // returns false.
            fileOS.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns the list for the tracking point's coordinate key, or null. As a side effect it
     * removes the key, so each list is handed out at most once per export.
     */
    private static ArrayList<FindingClass> checkItemHasFinding(TrackingClass trackingClass,
                                                               HashMap<String, ArrayList<FindingClass>> findingsTable) {
        LatLng loc = new LatLng(trackingClass.getLatitude(), trackingClass.getLongitude());
        ArrayList<FindingClass> f = findingsTable.get(loc.toString());

        if (f != null)//remove it
            findingsTable.remove(loc.toString());
        return f;
    }

    /**
     * Maps a visit number to a marker style index: visit 1 gives 0, visit 10 gives 9, visit 12
     * gives 1. The demo build always returns 0, matching the two styles writeStyles emits there.
     */
    public static int getStyleID(int val) {
        if (Flavor.isDemo())
            return 0;
        else
            return (val - 1) % 10;
    }

    /**
     * Either argument may be null, but not both. With a tracking point, the style and coordinates
     * come from it; otherwise they come from the finding. A non-null finding adds 10 to pick the
     * finding style range, so visit 3 with a finding gives #style12, and without one #style2.
     */
    private static void createPlaceMark(FindingClass find, TrackingClass trackingItem)
            throws IOException {

        xmlSerializer.startTag(null, "Placemark");

        xmlSerializer.startTag(null, "description");
        xmlSerializer.cdsect("");

        // The img element is written only for a finding with a non-empty image path, and sits
        // inside description after an empty CDATA section. Its file name matches the copy made by
        // putFindingsImages.
        String findImgName;
        if (find != null && find.findingImage != null && !find.findingImage.equals("")) {
            String imgPath = find.findingImage;
            File f1 = new File(imgPath);
            findImgName = f1.getName();

            xmlSerializer.startTag(null, "img");
            xmlSerializer.attribute(null, "src", "icons\\" + findImgName);
            xmlSerializer.attribute(null, "width", "200");
            xmlSerializer.text(find.getName());

            xmlSerializer.endTag(null, "img");
        }
        xmlSerializer.endTag(null, "description");

        xmlSerializer.startTag(null, "styleUrl");
        int styleID = 0;
        if (trackingItem != null)
            styleID = getStyleID(trackingItem.getVisitNumber());
        if (find != null)
            xmlSerializer.text("#style" + (styleID + 10));
        else
            xmlSerializer.text("#style" + styleID);
        xmlSerializer.endTag(null, "styleUrl");

        xmlSerializer.startTag(null, "Point");
        xmlSerializer.startTag(null, "coordinates");
        // KML coordinates are longitude, latitude, altitude, so the order is swapped relative to
        // LatLng; the altitude is fixed at zero.
        if (trackingItem != null)
            xmlSerializer.text(Double.toString(trackingItem.getLongitude()) + ","
                    + Double.toString(trackingItem.getLatitude()) + ",0.000000");
        else
            xmlSerializer
                    .text(find.longitude + "," + find.latitude + ",0.000000");


        xmlSerializer.endTag(null, "coordinates");
        xmlSerializer.endTag(null, "Point");

        xmlSerializer.endTag(null, "Placemark");

    }

    /**
     * Writes one LineString placemark through the points in list order, each as
     * "longitude,latitude,0" on its own line. With tessellate 1 and clampToGround, the line is
     * drawn along the ground.
     */
    private static void createPathTag(ArrayList<LatLng> points, int styleID) throws IOException {
        xmlSerializer.startTag(null, "Placemark");
        xmlSerializer.startTag(null, "name");
        xmlSerializer.endTag(null, "name");

        xmlSerializer.startTag(null, "description");
        xmlSerializer.endTag(null, "description");

        xmlSerializer.startTag(null, "styleUrl");
        xmlSerializer.text("#pathStyle" + styleID);
        xmlSerializer.endTag(null, "styleUrl");

        xmlSerializer.startTag(null, "LineString");

        xmlSerializer.startTag(null, "tessellate");
        xmlSerializer.text("1");
        xmlSerializer.endTag(null, "tessellate");

        xmlSerializer.startTag(null, "altitudeMode");
        xmlSerializer.text("clampToGround");
        xmlSerializer.endTag(null, "altitudeMode");

        xmlSerializer.startTag(null, "coordinates");
        String coordinatesString = "";
        for (LatLng point : points)
            coordinatesString += Double.toString(point.longitude) + "," +
                    Double.toString(point.latitude) + ",0.000000\n";
        xmlSerializer.text(coordinatesString);
        xmlSerializer.endTag(null, "coordinates");

        xmlSerializer.endTag(null, "LineString");

        xmlSerializer.endTag(null, "Placemark");
    }

    /**
     * Write the icon styles of the tracking and finding markers
     */
    private static void writeStyles(ArrayList<TrackingClass> trackingList) throws IOException {
        //Styles
        if (Flavor.isDemo()) {
            // The demo build writes only style0 and style10, which are the only ids getStyleID and
            // createPlaceMark can produce there.
            writeStyleElement("track_marker.png", 0);
            writeStyleElement("find_1.png", 10);
        } else {
            writeStyleElement("track_marker.png", 0);
            writeStyleElement("track_marker_orange_2.png", 1);
            writeStyleElement("track_marker_yellow_3.png", 2);
            writeStyleElement("track_marker_green_4.png", 3);
            writeStyleElement("track_marker_torquoise_5.png", 4);
            writeStyleElement("track_marker_blue_6.png", 5);
            writeStyleElement("track_marker_light_blue_7.png", 6);
            writeStyleElement("track_marker_lilac_8.png", 7);
            writeStyleElement("track_marker_purple_9.png", 8);
            writeStyleElement("track_marker_pink_10.png", 9);


            // Outside the demo build, every finding style from 10 to 19 uses the same star icon,
            // but each id still exists, so "#style" + (10 + n) always resolves.
            writeStyleElement("star_find.jpg", 10);
            writeStyleElement("star_find.jpg", 11);
            writeStyleElement("star_find.jpg", 12);
            writeStyleElement("star_find.jpg", 13);
            writeStyleElement("star_find.jpg", 14);
            writeStyleElement("star_find.jpg", 15);
            writeStyleElement("star_find.jpg", 16);
            writeStyleElement("star_find.jpg", 17);
            writeStyleElement("star_find.jpg", 18);
            writeStyleElement("star_find.jpg", 19);
        }
    }


    /**
     * function to write Style tag
     */
    public static void writeStyleElement(String iconName, int id) throws IOException {
        // The id is "style" followed directly by the number, which is what the "#style" + n
        // references in createPlaceMark point to.
        xmlSerializer.startTag(null, "Style");
        xmlSerializer.attribute(null, "id", "style" + id);
        xmlSerializer.startTag(null, "IconStyle");
        xmlSerializer.startTag(null, "Icon");
        xmlSerializer.startTag(null, "href");
        xmlSerializer
                .text("icons\\" + iconName);
        xmlSerializer.endTag(null, "href");
        xmlSerializer.endTag(null, "Icon");
        xmlSerializer.endTag(null, "IconStyle");
        xmlSerializer.endTag(null, "Style");
    }

    /**
     * Writes all ten path styles, whatever number of visits the area has, so every pathStyle index
     * from writePolylines resolves.
     */
    private static void writePathStylesHeader() throws IOException {
        for (int i = 0; i < pathsColors.length; i++)
            writePathLineStyle(i, pathsColors[i]);
    }

    private static void writePathLineStyle(int i, String color) throws IOException {
        xmlSerializer.startTag(null, "Style");
        xmlSerializer.attribute(null, "id", "pathStyle" + i);

        xmlSerializer.startTag(null, "LineStyle");

        xmlSerializer.startTag(null, "color");
        xmlSerializer.text(color);
        xmlSerializer.endTag(null, "color");

        xmlSerializer.startTag(null, "width");
        xmlSerializer.text("0.2");
        xmlSerializer.endTag(null, "width");

        xmlSerializer.endTag(null, "LineStyle");

        xmlSerializer.endTag(null, "Style");
    }

    private static void writePolylines(ArrayList<TrackingClass> allTracking) throws
            IOException {
        // Groups tracking points by visit number, keeping the database order within each visit,
        // and writes one path per visit. The visits come out in HashMap iteration order, not
        // sorted by number.
        HashMap<Integer, ArrayList<LatLng>> visitsMap = new HashMap<>();
        for (TrackingClass trackItem : allTracking) {
            Integer vID = trackItem.getVisitNumber();
            if (visitsMap.get(vID) == null) {
                visitsMap.put(vID, new ArrayList<LatLng>());
            }
            LatLng position = new LatLng(trackItem.getLatitude(), trackItem.getLongitude());
            visitsMap.get(vID).add(position);
        }

        for (Integer i : visitsMap.keySet()) {
            // Same formula as getStyleID but without the demo check, so path colours still vary by
            // visit in the demo build; for example, visit 13 gives pathStyle2.
            int val = (i - 1) % 10;
            createPathTag(visitsMap.get(i), val);
        }
    }
}
