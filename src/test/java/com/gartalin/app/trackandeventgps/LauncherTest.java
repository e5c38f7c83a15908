/*
 * Opens each screen from the launcher and checks its first state on an empty database. The open
 * helper clicks a launcher button, takes the intent that click started, and builds the named
 * activity through its full setup with that same intent. Each button of the launcher is checked
 * one after another against the same launcher instance.
 */
package com.gartalin.app.trackandeventgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Clicks the button on the screen and starts the activity it asked for. */
    static Activity open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        // Reads the intent that the click queued on the shadow activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Resolves the activity class from the intent's component name and passes the intent
            // along, so the started screen sees what the launcher put in it.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a class that cannot be found into a test failure, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        NewSearch newSearch = (NewSearch) open(launcher, R.id.btnNewSearch);
        // A map being present shows that the screen's setup ran as far as the map.
        assertNotNull(newSearch.mMap);

        ResumeSearch resume = (ResumeSearch) open(launcher, R.id.btnResumeSearch);
        assertNotNull(resume.mMap);
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With no saved areas, the resume screen shows a dialog saying so but stays open, as the
        // next check confirms.
        assertEquals("No Areas have been saved", alert.getContentView().getText().toString());
        assertTrue(!resume.isFinishing());

        Findings findings = (Findings) open(launcher, R.id.btnFindings);
        // The findings list and the gallery start with no rows and no pages.
        assertEquals(0, ((ListView) findings.findViewById(R.id.listView)).getCount());

        GalleryActivity gallery = (GalleryActivity) open(launcher, R.id.btnGallery);
        assertEquals(0, gallery.viewPager.getAdapter().getCount());

        About about = (About) open(launcher, R.id.btnAbout);
        // Both links must carry text and a LinkMovementMethod, so a tap on them is handled as a
        // link.
        for (int id : new int[]{R.id.tvFacebookLink, R.id.tvSiteLink}) {
            TextView link = (TextView) about.findViewById(id);
            assertTrue(link.getText().length() > 0);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        }
    }
}
