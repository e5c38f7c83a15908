/*
 * Wires each of five buttons on the start layout to launch its own screen with an explicit intent;
 * nothing else runs until a button is pressed.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: one button for each of the app's screens.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        open(R.id.btnNewSearch, NewSearch.class);
        open(R.id.btnResumeSearch, ResumeSearch.class);
        open(R.id.btnFindings, Findings.class);
        open(R.id.btnGallery, GalleryActivity.class);
        open(R.id.btnAbout, About.class);
    }

    /**
     * screen is final so the anonymous listener can capture it; each click starts a new instance
     * of that activity from this one.
     */
    private void open(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
