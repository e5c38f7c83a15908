/*
 * Opens the database just long enough to load the finding whose id arrives in the intent, then
 * fills the text views and the image from it. The stored name is split on "|": "Coin|silver" gives
 * name Coin and description silver. "Nail|" splits to the single element "Nail", because split
 * drops trailing empty strings, so the description shows as empty.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.models.FindingClass;

/**
 * Shows one finding, given by the int extra "findingId": name, description, coordinates, date and
 * image.
 */
public class GetFinding extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_finding);

        PADatabaseAdapter database = new PADatabaseAdapter(this);
        database.open();
        // The id falls back to -1 when the intent carries no "findingId" extra.
        FindingClass finding = database.getFindingsWithFindingId(getIntent().getIntExtra("findingId", -1));
        database.close();

        // Name and description are stored together as "name|description".
        String[] nameDesc = finding.getName() == null ? new String[]{""} : finding.getName().split("\\|");
        ((TextView) findViewById(R.id.findingName)).setText(nameDesc[0]);
        ((TextView) findViewById(R.id.findingDescription)).setText(nameDesc.length >= 2 ? nameDesc[1] : "");
        ((TextView) findViewById(R.id.coordinates)).setText(finding.getLatitude() + " , " + finding.getLongitude());
        ((TextView) findViewById(R.id.creationDate)).setText(finding.creationDate);
        ImageView image = (ImageView) findViewById(R.id.ivFinding);
        // getBitmap returns null for a null path, a path that is not a file, or an undecodable
        // file, so an empty findingImage also ends on the launcher drawable.
        Bitmap photo = Utilities.getBitmap(finding.findingImage);
        if (photo != null) {
            image.setImageBitmap(photo);
        } else {
            image.setImageResource(R.drawable.launcher);
        }
    }
}
