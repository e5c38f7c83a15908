package com.gartalin.app.trackandeventgps.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.global.Utilities;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;

/**
 * Grid adapter which holds the clustered findings
 */
public class ClusterGridAdapater extends BaseAdapter {

    //Used findings
    ArrayList<FindingClass> findings;
    //The context
    Context context;
    //The accent color which will be used for the bordering of each circle image view
    int color;

    /**
     * The border color is read from the preferences only here, so a later change to "clicknumber"
     * shows only in a new adapter.
     */
    public ClusterGridAdapater(Context context, ArrayList<FindingClass> findings) {
        this.context = context;
        this.findings = findings;
        color = getBorderColor(context);
    }

    @Override
    public int getCount() {
        return findings.size();
    }

    @Override
    public Object getItem(int position) {
        return findings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids stay stable only while the findings list is not changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        //If it is recycled, reuse it
        if (convertView != null) {
            view = (LinearLayout) convertView;
        } else { //otherwise inflate a new one
            view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cluster_grid_item, null);
        }

        //Set the image of the finding
        Bitmap bitmap = Utilities.getBitmap(findings.get(position).findingImage, 140, 100);
        // A recycled view still shows the previous finding, so the image, scale type, border and
        // text are all set again for each position.
        RoundedImageView image = (RoundedImageView) view.findViewById(R.id.cluster_item_image);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBorderColor(color);

        //Make the mutate image background View be drawn when drawing the ImageView
        image.mutateBackground(true);

        //Set the text name of the finding
        TextView text = (TextView) view.findViewById(R.id.cluster_item_text);
        text.setText(findings.get(position).getName());

        return view;
    }

    /**
     * Get the border color of each finding in the grid
     */
    private int getBorderColor(Context context) {
        //The returned color
        int color = 0;

        //Get the number of visit from the preferences
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        //Number of track visits
        int focus = prefs.getInt("clicknumber", 7);
        // Maps any stored count onto one of the seven colors below, e.g. 9 gives 2 and the default
        // of 7 gives 0. A negative count leaves a negative remainder, matches no branch, and the
        // method returns 0.
        focus %= 7; //control focus

        //Choose the corresponding color
        if (focus == 0)
            color = Color.parseColor("#12910a");
        else if (focus == 1)
            color = Color.parseColor("#069ae8");
        else if (focus == 2)
            color = Color.parseColor("#2000d3");
        else if (focus == 3)
            color = Color.parseColor("#5b00a4");
        else if (focus == 4)
            color = Color.parseColor("#e10909");
        else if (focus == 5)
            color = Color.parseColor("#ff8800");
        else if (focus == 6)
            color = Color.parseColor("#fecb13");

        return color;
    }
}
