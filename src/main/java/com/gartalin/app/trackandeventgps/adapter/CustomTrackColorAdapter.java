/*
 * Draws each TrackColor item as a padded ImageView whose icon BaseSearchActivity picks from the
 * item's id. A recycled cell is cast back to ImageView and reused.
 */
package com.gartalin.app.trackandeventgps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.gartalin.app.trackandeventgps.BaseSearchActivity;
import com.gartalin.app.trackandeventgps.R;

/**
 * Cells of the track colour dialog: each shows the track icon of its colour.
 */
public class CustomTrackColorAdapter extends ArrayAdapter<CustomTrackColorAdapter.TrackColor> {

    public CustomTrackColorAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(getContext());
        cell.setBackgroundResource(R.drawable.track_color_cell);
        // setPadding takes raw pixels, so the 12 on each side is not scaled by screen density.
        cell.setPadding(12, 12, 12, 12);
        // The id goes straight to getVisitColorIcon, so it must be a value that method accepts.
        cell.setImageResource(BaseSearchActivity.getVisitColorIcon(getItem(position).id));
        return cell;
    }

    /**
     * Wraps one int id so the ArrayAdapter can hold colour choices as objects.
     */
    public static class TrackColor {
        public final int id;

        public TrackColor(int id) {
            this.id = id;
        }
    }
}
