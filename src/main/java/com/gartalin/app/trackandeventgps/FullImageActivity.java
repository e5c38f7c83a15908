/*
 * Shows finding images full screen in a swipeable ViewPager, starting at the "position" extra,
 * which defaults to 1 when absent. When the "custom" extra is true, the images come from the
 * application's selected cluster findings. Otherwise ImageAdapter is built with only the activity
 * and supplies its own list, so the position must match that list's order.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gartalin.app.trackandeventgps.global.ImageAdapter;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;

public class FullImageActivity extends Activity {

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.full_image_view);

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 1);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImageAdapter adapter;

        boolean customAdapter = intent.getBooleanExtra("custom", false);

        if (customAdapter) {

            MyApplication myApplication = (MyApplication)getApplication();
            ArrayList<FindingClass> findings = myApplication.getSelectedClusterFindings();

            adapter = new ImageAdapter(FullImageActivity.this, findings);
        }else {
            adapter = new ImageAdapter(FullImageActivity.this);
        }

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

    }

}
