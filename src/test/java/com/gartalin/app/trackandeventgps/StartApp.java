/*
 * Launches the app the way a home screen would and saves a picture of its first screen.
 * startLauncher asks the package manager which activity answers MAIN with LAUNCHER in this
 * package, creates that class by name and runs it through Robolectric's full startup. saveScreen
 * then paints the window's decor view into a bitmap and writes it as a PNG.
 */
package com.gartalin.app.trackandeventgps;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android would: the manifest's MAIN/LAUNCHER activity, drawn into
 * target/render/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the decor view is laid
        // out with a size before it is drawn.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        saveScreen(activity, "launcher.png");
    }

    /** Draws the activity's window into target/render/NAME. */
    static void saveScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The app.renderDir system property overrides the default folder.
        File dir = new File(System.getProperty("app.renderDir", "target/render"));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen written to " + new File(dir, name).getAbsolutePath());
    }
}
