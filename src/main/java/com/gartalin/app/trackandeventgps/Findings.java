/*
 * Lists every stored finding and lets the user open, rename or delete one, or show all findings on
 * a map. onCreate loads all findings from PADatabaseAdapter into findingsArray, and the inner
 * adapter builds each row from that same list, so a row position is an index into findingsArray in
 * every click handler. Every database call follows the open, call, close pattern on the shared
 * mDbHelper. A rename edits the FindingClass object in place, saves it and refreshes the rows. A
 * delete removes the database record and restarts the activity so onCreate reloads the list.
 * onCreate also stores the row count in shared preferences and tints the top bar from a stored
 * counter.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.gartalin.app.trackandeventgps.global.PADatabaseAdapter;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.map.ShowAllFindings;
import com.gartalin.app.trackandeventgps.models.AreaClass;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Findings extends AppCompatActivity {

    /**
     * Not held open. Each use opens it, makes one call and closes it again, including inside the
     * adapter and the dialog callbacks.
     */
    private PADatabaseAdapter mDbHelper;
    /**
     * ArrayAdapter keeps the list reference passed to its constructor, so the adapter and the
     * activity share this list. That only holds if the list is assigned before the adapter is
     * built.
     */
    private List<FindingClass> findingsArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.finding);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateTopBarColor();

        mDbHelper = new PADatabaseAdapter(this);
        mDbHelper.open();
        findingsArray = mDbHelper.getAllFindings();
        mDbHelper.close();

        Timber.d("onCreate: findings: %s", findingsArray.size());

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new CustomArrayAdapterForFindings(this));

        // Runs after setAdapter, so getCount equals the number of findings loaded above.
        saveListCount(listView);

        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent myIntent = new Intent(Findings.this, GetFinding.class);
                // Passes the database id, not the row position, so GetFinding does not depend on
                // list order.
                myIntent.putExtra("findingId", findingsArray.get(position).id);
                startActivity(myIntent);

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showRenameDialog(findingsArray.get(position));

                // Returning true consumes the long press, so the item click does not also fire and
                // open GetFinding.
                return true;

            }
        });

        View showAllFindingsButton = findViewById(R.id.btnShowAllFindings);
        showAllFindingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // An empty list only shows a toast; the map screen is opened only when at least
                // one finding exists.
                if (findingsArray.size() > 0) {
                    Intent i = new Intent(Findings.this, ShowAllFindings.class);
                    startActivity(i);
                } else {
                    Toast.makeText(Findings.this, "No Findings to Show !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /**
     * Edits the finding's stored name field in a dialog that is prefilled from it. Because split
     * takes a regex, the pipe is escaped. For example, "Oak|by the gate" fills the name "Oak" and
     * the description "by the gate". A value with no pipe gives one part and leaves the
     * description empty. Only the first two parts are shown, so saving "Oak|a|b" writes back
     * "Oak|a".
     */
    private void showRenameDialog(final FindingClass findingClass) {

        View view = getLayoutInflater().inflate(R.layout.add_findings_name_layout, null);
        final EditText inputName = (EditText) view.findViewById(R.id.findingName);
        final EditText inputDescription = (EditText) view.findViewById(R.id.findingDescription);

        // Name and description are stored together as "name|description"
        String[] nameAndDescription = findingClass.getName().split("\\|");
        inputName.setText(nameAndDescription[0]);

        if (nameAndDescription.length >= 2) {
            inputDescription.setText(nameAndDescription[1]);
        }

        AlertDialog.Builder builder =  new AlertDialog.Builder(this).setCancelable(true).setView(view);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name only shows a toast. The builder's positive button still dismisses
                // the dialog, so the user reopens it to try again.
                if (!TextUtils.isEmpty(inputName.getText().toString())) {
                    // findingClass is the same object held in findingsArray, so the list is told
                    // to rebuild its rows with the new name.
                    findingClass.setName(inputName.getText().toString() + "|" + inputDescription.getText().toString());

                    mDbHelper.open();
                    // Writes the mutated object, which carries the original id and the new
                    // combined name.
                    mDbHelper.updateFindingInfo(findingClass);
                    mDbHelper.close();
                    ((ArrayAdapter<?>) ((ListView) findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();

                } else {
                    Toast.makeText(Findings.this, "Please enter a name", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void saveListCount(ListView listView) {
        // Mode 0 is MODE_PRIVATE. The count is stored under "LimitCounter" in the "saveLimit" file
        // and is overwritten on every onCreate.
        SharedPreferences prefs = getSharedPreferences("saveLimit", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LimitCounter", listView.getCount());
        editor.apply();
    }

    private void updateTopBarColor() {
        View v = findViewById(R.id.upper_bar);
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // When the key is missing, the default is 7, and 7 % 7 = 0 selects the first color. A
        // stored 10 gives 3 and selects the fourth. A negative count gives a negative remainder
        // that matches no branch, so the background is left as the layout set it.
        int countColor = prefs.getInt("clicknumber", 7);

        int countColorDecision = countColor % 7;

        if (countColorDecision == 0) {
            v.setBackgroundColor(Color.parseColor("#12910a"));
        } else if (countColorDecision == 1) {
            v.setBackgroundColor(Color.parseColor("#069ae8"));
        } else if (countColorDecision == 2) {
            v.setBackgroundColor(Color.parseColor("#2000d3"));
        } else if (countColorDecision == 3) {
            v.setBackgroundColor(Color.parseColor("#5b00a4"));
        } else if (countColorDecision == 4) {
            v.setBackgroundColor(Color.parseColor("#e10909"));
        } else if (countColorDecision == 5) {
            v.setBackgroundColor(Color.parseColor("#ff8800"));
        } else if (countColorDecision == 6) {
            v.setBackgroundColor(Color.parseColor("#fecb13"));
        }
    }

    /**
     * Simple one-button message dialog. The delete flow below uses it when deleteFinding returns
     * false.
     */
    public void displayAlert(String error, String title) {

        new AlertDialogWrapper.Builder(this)
                .setMessage(error)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();

    }

    /**
     * An inner, non-static class, so it reads the activity's findingsArray and mDbHelper directly
     * rather than holding its own copies.
     */
    public class CustomArrayAdapterForFindings extends ArrayAdapter<FindingClass> {
        private final Activity context;
        /**
         * Overwritten on every getView call, so it always holds the most recently bound row. The
         * click listeners capture position rather than this field.
         */
        private FindingClass find;

        public CustomArrayAdapterForFindings(Activity context) {
            super(context, R.layout.finding_layout, findingsArray);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call and convertView is not reused. The ViewHolder is
            // only attached as the row's tag.
            View rowView = inflater.inflate(R.layout.finding_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            find = findingsArray.get(position);

            viewHolder.title = (TextView) rowView.findViewById(R.id.area);
            viewHolder.creationDate = (TextView) rowView.findViewById(R.id.creationDate);
            viewHolder.coordinates = (TextView) rowView.findViewById(R.id.coordinates);
            viewHolder.map = (TextView) rowView.findViewById(R.id.title);
            viewHolder.findImage = (ImageView) rowView.findViewById(R.id.ivFinding);

            mDbHelper.open();
            // One database open, query and close per bound row, done to fetch the area name for
            // the "In Map:" label.
            AreaClass area = mDbHelper.getArea(find.areaId);
            mDbHelper.close();

            // The title shows only the text before the first pipe, which is the name half of the
            // stored "name|description".
            viewHolder.title.setText(find.name.split("\\|")[0]);
            viewHolder.creationDate.setText(find.creationDate);

            // Show at most 8 characters of each coordinate
            int maxIndexLat;

            // For example, a latitude of "51.5073509" (10 characters) is shown as "51.50735",
            // while "12.5" is shown whole. Clamping the end index keeps substring from throwing on
            // short values.
            if (find.getLatitude().length() > 8) {
                maxIndexLat = 8;
            } else {
                maxIndexLat = find.getLatitude().length();
            }

            int maxIndexLon;

            if (find.getLongitude().length() > 8) {
                maxIndexLon = 8;
            } else {
                maxIndexLon = find.getLongitude().length();
            }

            viewHolder.coordinates.setText(find.getLatitude().substring(0, maxIndexLat) + " , " + find.getLongitude().substring(0, maxIndexLon));
            viewHolder.map.setText("In Map: " + area.name);

            Timber.d("Find image for item index %s is %s", position, find.findingImage);

            // Only a non-empty path ending in ".jpg" is decoded through Utilities.getBitmap. Any
            // other value shows the launcher drawable, centered unscaled.
            if (!TextUtils.isEmpty(find.findingImage) && find.findingImage.endsWith(".jpg")) {
                viewHolder.findImage.setImageBitmap(Utilities.getBitmap(find.findingImage));
            } else {

                viewHolder.findImage.setImageDrawable(getResources().getDrawable(R.drawable.launcher));
                viewHolder.findImage.setScaleType(ImageView.ScaleType.CENTER);
            }


            viewHolder.findImage.setClickable(true);
            viewHolder.findImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Findings.this, FullImageActivity.class);
                    // Sends the row position and no "custom" extra, so FullImageActivity uses the
                    // default ImageAdapter and opens the pager at this index.
                    myIntent.putExtra("position", position);
                    startActivity(myIntent);
                }
            });

            viewHolder.deleteButton = (Button) rowView.findViewById(R.id.delete);
            viewHolder.deleteButton.setClickable(true);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utilities.vibrate(30, Findings.this);
                    // The position is captured per row, so the confirmation acts on the row whose
                    // button was pressed.
                    displayAlertForDelete("Are you sure you want to delete this record?", "Alert!", position);
                }
            });


            rowView.setTag(viewHolder);

            return rowView;
        }

        class ViewHolder {
            protected TextView title;
            protected TextView creationDate;
            protected TextView coordinates;
            protected TextView map;
            protected ImageView findImage;
            protected Button deleteButton;
        }

        /**
         * The id is read from findingsArray at the time of confirmation. On success the activity
         * finishes and starts a new Findings, whose onCreate reloads from the database; the item
         * is not removed from the list in place. A false result shows a generic error dialog
         * instead.
         */
        public void displayAlertForDelete(String error, String title, final int position) {
            new AlertDialogWrapper.Builder(context)
                    .setMessage(error)
                    .setTitle(title)
                    .setCancelable(true)
                    .setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mDbHelper.open();
                                    boolean deleted = mDbHelper.deleteFinding(findingsArray.get(position).id);
                                    mDbHelper.close();
                                    dialog.dismiss();
                                    if (deleted == true) {
                                        // Restart the activity to reload the list
                                        context.finish();
                                        Intent myIntent = new Intent(Findings.this, Findings.class);
                                        startActivity(myIntent);
                                    } else {
                                        displayAlert("An Error has occurred", "Error!");
                                    }

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
