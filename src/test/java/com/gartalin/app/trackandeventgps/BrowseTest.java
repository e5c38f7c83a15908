/*
 * Drives the findings list, the all-findings map with its clusters and the photo gallery through
 * Robolectric, starting each next screen from the intent the previous one fired. Data is seeded
 * through ResumeSearchTest's helpers and real JPEG files on external storage, and the Steps
 * helpers handle dialogs, typing and idling. Each test checks what the user sees, such as texts,
 * toasts and page counts, and what ends up in the database or on disk.
 */
package com.gartalin.app.trackandeventgps;

import static com.gartalin.app.trackandeventgps.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.map.ClusterViewActivity;
import com.gartalin.app.trackandeventgps.map.ShowAllFindings;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** A real JPEG photo at the path, in external storage. */
    static String photo(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created so nested gallery paths can be written.
        file.getParentFile().mkdirs();
        // A real compressed image is written, not an empty file, so decoding succeeds and the
        // screens take their photo branch; a 20x20 solid colour keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity also consumes the intent, so successive follow calls walk the
        // launched screens in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the new activity through create, start and resume with the very intent that
        // was fired.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void findingsListDetailsRenameAndDelete() throws Exception {
        AreaClass area = ResumeSearchTest.storeArea("Meadow");
        String coinPhoto = photo("a.jpg");
        // Name and description share one column as "Coin|silver"; the long decimals show the
        // difference in precision between the list and the details screen.
        ResumeSearchTest.storeFinding(area.id, "Coin|silver", 10.000412345, 10.000567891, coinPhoto);
        // "Nail|" has an empty description and an empty image path, so this finding's row has no
        // photo.
        ResumeSearchTest.storeFinding(area.id, "Nail|", 10.0001, 10.0002, "");
        Findings findings = Robolectric.buildActivity(Findings.class).setup().get();
        ListView list = (ListView) findings.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Coin", ((TextView) row.findViewById(R.id.area)).getText().toString());
        // The list cuts coordinates to five decimals: 10.000567891 shows as 10.00056, not the
        // rounded 10.00057. The row also names the area the finding belongs to.
        assertEquals("10.00041 , 10.00056", ((TextView) row.findViewById(R.id.coordinates)).getText().toString());
        assertEquals("In Map: Meadow", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A readable photo becomes a BitmapDrawable in the row's thumbnail.
        assertTrue(((ImageView) row.findViewById(R.id.ivFinding)).getDrawable() instanceof BitmapDrawable);
        View plain = list.getAdapter().getView(1, null, list);
        // A finding without a photo gets the CENTER scale type instead.
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) plain.findViewById(R.id.ivFinding)).getScaleType());

        list.performItemClick(row, 0, 0);
        GetFinding details = follow(findings, GetFinding.class);
        assertEquals("silver", ((TextView) details.findViewById(R.id.findingDescription)).getText().toString());
        // The details screen shows the stored coordinate text at full precision.
        assertTrue(((TextView) details.findViewById(R.id.coordinates)).getText().toString().startsWith("10.000412345"));

        // the photo has since been deleted from the device
        assertTrue(new File(coinPhoto).delete());
        // Clicking the thumbnail still opens the image pager at page 0 after the file is gone.
        row.findViewById(R.id.ivFinding).performClick();
        FullImageActivity pages = follow(findings, FullImageActivity.class);
        assertEquals(0, ((ViewPager) pages.findViewById(R.id.view_pager)).getCurrentItem());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog rename = (AlertDialog) dialog();
        // An empty name is refused with a toast and nothing is saved.
        type(0, "");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        type(0, "Penny");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        PADatabaseAdapter db = new PADatabaseAdapter(findings);
        db.open();
        // Renaming replaces only the part before "|", so the description "silver" survives.
        assertEquals("Penny|silver", db.getAllFindings().get(0).name);
        db.close();

        // Deleting the second row and confirming finishes the list screen and starts a fresh one
        // that shows the one remaining finding.
        plain.findViewById(R.id.delete).performClick();
        press(DialogAction.POSITIVE);
        assertTrue(findings.isFinishing());
        Findings reloaded = follow(findings, Findings.class);
        assertEquals(1, ((ListView) reloaded.findViewById(R.id.listView)).getCount());
        reloaded.findViewById(R.id.btnShowAllFindings).performClick();
        // The show-all button then opens the map because a finding still exists.
        follow(reloaded, ShowAllFindings.class);
    }

    @Test
    public void withoutFindingsThereIsNothingToShow() {
        Findings findings = Robolectric.buildActivity(Findings.class).setup().get();
        findings.findViewById(R.id.btnShowAllFindings).performClick();
        // With no findings stored the map is not opened, and the toast explains why.
        assertEquals("No Findings to Show !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(findings).getNextStartedActivity());
    }

    private static List<Marker> renderedMarkers(GoogleMap map) throws InterruptedException {
        // The markers may appear after setup returns, so the loop idles and sleeps 50 ms up to 100
        // times, about 5 s in all, until two markers exist.
        for (int i = 0; i < 100 && map.getMarkers().size() < 2; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return map.getMarkers();
    }

    @Test
    public void allFindingsMapWithClusters() throws Exception {
        AreaClass area = ResumeSearchTest.storeArea("Hill");
        for (int i = 0; i < 5; i++) {
            // The first near finding points at a file that does not exist; the others get real
            // photos.
            String image = i == 0 ? "/missing.jpg" : photo("f" + i + ".jpg");
            // Latitudes step by 10.0001/100000, about 0.0001°, so the five points lie close
            // together while 12,12 stays far away.
            ResumeSearchTest.storeFinding(area.id, "Near" + i + "|", 10.0001 * (1 + i / 100000.0), 10, image);
        }
        ResumeSearchTest.storeFinding(area.id, "Far|", 12, 12, photo("far.jpg"));
        ResumeSearchTest.storeFinding(area.id, "NoPhoto|", 14, 14, "");
        ShowAllFindings screen = Robolectric.buildActivity(ShowAllFindings.class).setup().get();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        List<Marker> markers = renderedMarkers(map);
        // Seven stored findings are expected to give exactly two markers: Far on its own and one
        // cluster.
        assertEquals(2, markers.size());
        // Marker order is not fixed, so the Far marker is picked out by its position.
        Marker far = markers.get(0).getPosition().equals(new LatLng(12, 12)) ? markers.get(0) : markers.get(1);
        Marker cluster = far == markers.get(0) ? markers.get(1) : markers.get(0);

        map.clickMarker(far);
        FullImageActivity single = follow(screen, FullImageActivity.class);
        ViewPager pager = (ViewPager) single.findViewById(R.id.view_pager);
        // A single marker opens a pager with one page, whose name is the part before "|".
        assertEquals(1, pager.getAdapter().getCount());
        TextView name = (TextView) pager.getChildAt(0).findViewById(R.id.findingInfoName);
        assertEquals("Far", name.getText().toString());

        map.clickMarker(cluster);
        ClusterViewActivity grid = follow(screen, ClusterViewActivity.class);
        GridView cells = (GridView) grid.findViewById(R.id.grid_view_cluster);
        // The cluster's grid is expected to hold four cells.
        assertEquals(4, cells.getCount());
        View cell = cells.getAdapter().getView(0, null, cells);
        assertEquals(Color.parseColor("#12910a"), ((RoundedImageView) cell.findViewById(R.id.cluster_item_image)).getBorderColor());
        cells.performItemClick(cell, 2, 2);
        FullImageActivity pages = follow(grid, FullImageActivity.class);
        assertEquals(4, ((ViewPager) pages.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Tapping the third cell opens a pager over all four members, starting at that cell's
        // index 2.
        assertEquals(2, ((ViewPager) pages.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static GalleryImageFragment page(GalleryActivity gallery, String fileName) {
        idle();
        // Pages are found by the "path" argument each fragment carries, not by pager position.
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getString("path").endsWith(fileName)) {
                return (GalleryImageFragment) fragment;
            }
        }
        throw new AssertionError("no page for " + fileName);
    }

    @Test
    public void galleryShowsRenamesAndDeletesPhotos() throws Exception {
        // Gallery names carry details after the type and time: "Find_1_Rock_grey_.jpg" holds name
        // Rock and description grey, while "Find_2.jpg" holds none.
        photo("Tect O Trak/Gallery/Find_1_Rock_grey_.jpg");
        photo("Tect O Trak/Gallery/Find_2.jpg");
        photo("Tect O Trak/Gallery/Find_1_Taken_name_.jpg");
        File galleryDir = new File(Environment.getExternalStorageDirectory(), "Tect O Trak/Gallery");
        // a file the device could not decode, with no details in its name
        assertTrue(new File(galleryDir, "Note.jpg").createNewFile());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The undecodable Note.jpg still counts, so four files give four pages.
        assertEquals(4, gallery.viewPager.getAdapter().getCount());
        gallery.viewPager.setCurrentItem(gallery.fileList.indexOf(new File(Environment.getExternalStorageDirectory(),
                "Tect O Trak/Gallery/Find_1_Rock_grey_.jpg").getPath()));
        GalleryImageFragment rock = page(gallery, "Find_1_Rock_grey_.jpg");
        // The description is read back from the file name.
        assertEquals("grey", rock.infoDesc.getText().toString());
        View info = rock.getView().findViewById(R.id.findingImageInfoLayout);
        rock.imgBtn.performClick();
        // The image button reveals the info panel.
        assertEquals(View.VISIBLE, info.getVisibility());

        rock.editBtn.performClick();
        type(1, "");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty description is refused with a toast and the dialog stays open, so the next
        // typing goes into the same dialog.
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        type(0, "Taken");
        type(1, "name");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taken/name would clash with the existing Find_1_Taken_name_.jpg, so that rename is
        // refused too.
        assertEquals("Enter different name", ShadowToast.getTextOfLatestToast());
        rock.editBtn.performClick();
        type(0, "Stone");
        type(1, "dark");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful rename moves the file on disk and keeps its "Find_1" type and time prefix.
        assertTrue(new File(galleryDir, "Find_1_Stone_dark_.jpg").isFile());
        assertFalse(new File(galleryDir, "Find_1_Rock_grey_.jpg").exists());

        gallery.viewPager.setCurrentItem(gallery.fileList.indexOf(new File(galleryDir, "Find_2.jpg").getPath()));
        page(gallery, "Find_2.jpg").dltBtn.performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("This image is deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(galleryDir, "Find_2.jpg").exists());
        // The deleted file's page leaves the pager, dropping it to three pages.
        assertEquals(3, gallery.viewPager.getAdapter().getCount());

        gallery.viewPager.setCurrentItem(gallery.fileList.indexOf(new File(galleryDir, "Note.jpg").getPath()));
        page(gallery, "Note.jpg").editBtn.performClick();
        type(0, "Pebble");
        type(1, "round");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A file without details keeps its whole name as the prefix: renaming "Note.jpg" to
        // Pebble/round gives "Note.jpg__Pebble_round_.jpg".
        gallery.viewPager.setCurrentItem(gallery.fileList.indexOf(new File(galleryDir, "Note.jpg__Pebble_round_.jpg").getPath()));
        GalleryImageFragment note = page(gallery, "Note.jpg__Pebble_round_.jpg");
        // That renamed page then shows "round" as its description.
        assertEquals("round", note.infoDesc.getText().toString());
    }
}
