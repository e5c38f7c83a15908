/*
 * Pages through the ".jpg" files found in a fixed folder on external storage, one
 * GalleryImageFragment per file path. getFromSdcard rebuilds fileList from a fresh directory scan.
 * refreshPager repeats that scan and installs a new adapter, which the fragments call after
 * renaming or deleting a file so the pager matches the folder again.
 */
package com.gartalin.app.trackandeventgps;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {

    ViewPager viewPager;
    ArrayList<String> fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        getFromSdcard();
        viewPager.setAdapter(new GalleryImageAdapter(getSupportFragmentManager(), fileList));
    }

    public void refreshPager() {
        getFromSdcard();
        // A new adapter is built over the new list, because the old adapter still holds the
        // previous list reference.
        viewPager.setAdapter(new GalleryImageAdapter(getSupportFragmentManager(), fileList));
    }

    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Tect O Trak/Gallery/");


        // A new list on every scan. A missing folder, or a listing that returns null, leaves it
        // empty and the pager shows no pages.
        fileList = new ArrayList<>();

        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {

                    // Case-sensitive and checks only the "jpg" suffix, so "a.JPG" is skipped,
                    // while a name such as "xjpg" without a dot would match.
                    if (listFile[i].getName().endsWith("jpg")) {
                        fileList.add(listFile[i].getAbsolutePath());
                    }

                }
            }

        }

    }


    class GalleryImageAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> files;

        public GalleryImageAdapter(FragmentManager fm, ArrayList<String> files) {
            super(fm);
            this.files = files;
        }

        @Override
        public Fragment getItem(int position) {
            return GalleryImageFragment.newInstance(files.get(position));
        }

        @Override
        public int getCount() {
            return files.size();
        }
    }

}
