/*
 * Feeds a pager with one page per finding, using a list that is either loaded from the database or
 * passed in. instantiateItem inflates a layout and shows the finding's .jpg file as a bitmap, or a
 * launcher image for anything else. It also wires a button that toggles an info panel, and splits
 * the finding's name on "|" into a title and an optional description. Each page view is added to
 * the container and returned as its own key, so isViewFromObject matches by identity and
 * destroyItem removes that same view.
 */
package com.gartalin.app.trackandeventgps.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalin.app.trackandeventgps.R;
import com.gartalin.app.trackandeventgps.TouchImageView;
import com.gartalin.app.trackandeventgps.models.FindingClass;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {

	private PADatabaseAdapter mDbHelper;
	private ArrayList<FindingClass> findingsArray = new ArrayList<FindingClass>();

	Context context;
	
	/**
	 * Reads every finding once, opening and closing the database around the query, so later
	 * database changes do not reach this adapter.
	 */
	public ImageAdapter(Context context) {
		super();
		this.context = context;
		
		mDbHelper = new PADatabaseAdapter(this.context);
        mDbHelper.open();

        findingsArray = mDbHelper.getAllFindings();
        
        mDbHelper.close();
	}
	
	public ImageAdapter(Context context, ArrayList<FindingClass> findingsArray) {
		super();
		this.context = context;
		
		this.findingsArray = findingsArray;
	}

	@Override
	public int getCount() {
		return findingsArray.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object image) {
		return view == image;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View popUpView = inflater.inflate(R.layout.finding_image_details_layout, null);
		
		final TouchImageView findingImageFull  = (TouchImageView) popUpView.findViewById(R.id.findingImageFull);
		
		// Only paths ending in lowercase ".jpg" are decoded; a null path, ".JPG" or ".png" gets
		// the launcher drawable instead.
		if(findingsArray.get(position).findingImage != null && findingsArray.get(position).findingImage.endsWith(".jpg")){
        	
			// Rotating by 0 degrees keeps the size, and a file that fails to decode reaches
			// RotateBitmap as null, which passes null on to the view.
			findingImageFull.setImageBitmap(RotateBitmap(BitmapFactory.decodeFile(findingsArray.get(position).findingImage),0));
        }
        else{
        	findingImageFull.setImageResource(R.drawable.launcher);
        }
		
		final LinearLayout infoLayout = (LinearLayout) popUpView.findViewById(R.id.findingImageInfoLayout);
			
		final ImageButton findingImageFullInfoIB = (ImageButton) popUpView.findViewById(R.id.findingDetailsInfoIB);
		
		//Toggle the info panel
		findingImageFullInfoIB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The panel's visibility alternates between GONE and VISIBLE on each click; a
				// starting state of INVISIBLE would switch to GONE first.
				if (infoLayout.getVisibility() == View.GONE){
					infoLayout.setVisibility(View.VISIBLE);
				}else{
					infoLayout.setVisibility(View.GONE);
				}
			}
		});
		
		TextView findName = (TextView) popUpView.findViewById(R.id.findingInfoName);
		TextView findDesc = (TextView) popUpView.findViewById(R.id.findingInfoDesc);
		
		// "Oak|Near gate" gives the title "Oak" and the description "Near gate". A plain "Oak"
		// hides the description, and any text after a second "|" is dropped.
		String[] nameAndDescription = findingsArray.get(position).getName().split("\\|");
		
		if(nameAndDescription.length >= 1)
			findName.setText(nameAndDescription[0]);
		if(nameAndDescription.length >= 2)
			findDesc.setText(nameAndDescription[1]);
		else
			findDesc.setVisibility(View.GONE);
		
		// Index 0 puts the page first among the container's children. The same view is returned so
		// that destroyItem can remove it later.
		container.addView(popUpView, 0);

		return popUpView;

	}
	
	/**
	 * Rotates about the origin by angle degrees with filtering. A null source, from a file that is
	 * gone or could not be decoded, gives null.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
        {
              if (source == null)
                    return null;
              Matrix matrix = new Matrix();
              matrix.postRotate(angle);
              return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
