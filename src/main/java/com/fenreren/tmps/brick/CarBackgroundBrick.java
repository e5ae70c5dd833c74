/*
 * Fills its parent with a vertical stack of three bands whose middle band shows a car background
 * bitmap. The bitmap is taken from the application's bitmapcarbackgroundimageIds at an index read
 * from the "DATA" preferences. The constructor builds the whole tree at once, and setBackground
 * later swaps the bitmap on that same middle band.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenreren.tmps.TpmsApplication;

public class CarBackgroundBrick extends FrameLayout {

	TpmsApplication mApplication;
	private SharedPreferences settings;
	LinearLayout linearLayout;
	LinearLayout linearLayout_x;
	LinearLayout linearLayout_x_null_up;
	LinearLayout linearLayout_x_null_down;
	
	ImageView background_x;
	LayoutParams fillBrickLayoutParams;
	
	/**
	 * Preferences file name and keys; CarBrick declares the same names, so both bricks read one
	 * store.
	 */
	public final static String data = "DATA";
	public final static String carField = "CAR";
	public final static String backgroundField = "BACKGROUND";
	
	public CarBackgroundBrick(Context context) {
		super(context);

		mApplication = (TpmsApplication) context.getApplicationContext();

		// Must be set before initiateContents runs, because that method reads the stored
		// background index from it.
		settings = getContext().getSharedPreferences(data, Context.MODE_PRIVATE);

		initiateContents();
	}

	private void initiateContents() {
		
		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		linearLayout=new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(fillBrickLayoutParams);
				
		linearLayout_x_null_up=new LinearLayout(getContext());
		linearLayout_x_null_down=new LinearLayout(getContext());
		linearLayout_x=new LinearLayout(getContext());
				

		// A height of 0 lets the weights divide the height: 0.15 + 0.70 + 0.15 = 1.0, so a 1000 px
		// tall brick gets bands of 150, 700 and 150 px.
		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);

		weightParam.weight = 0.15f;
		LinearLayout.LayoutParams weightBackgroundLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		
		weightBackgroundLayoutParams.weight=0.70f;
				
		// With no saved value the index is 0, the first bitmap in the list.
		int backgrount_index=settings.getInt(backgroundField, 0);
		BitmapDrawable bd = new BitmapDrawable(this.getResources(),mApplication.bitmapcarbackgroundimageIds.get(backgrount_index));
		
		// The bitmap is set as the band's background, so it is stretched to the band's bounds
		// instead of keeping its aspect ratio.
		linearLayout_x.setBackground(bd);
		
        linearLayout_x_null_up.setLayoutParams(weightParam);
       
        linearLayout_x_null_down.setLayoutParams(weightParam);
		
        linearLayout_x.setLayoutParams(weightBackgroundLayoutParams);
        
		this.linearLayout.addView(linearLayout_x_null_up);
		this.linearLayout.addView(linearLayout_x);
		this.linearLayout.addView(linearLayout_x_null_down);
		this.addView(this.linearLayout);
	}

	
	
	// reset the background picture according to backgroundIndex
	public CarBackgroundBrick setBackground( int backgroundIndex ) { 
		
		// Takes an int, so it overloads View.setBackground(Drawable) without replacing it. It
		// changes only the middle band, not this frame, and does not write backgroundIndex back to
		// preferences.
		BitmapDrawable bd = new BitmapDrawable(this.getResources(),mApplication.bitmapcarbackgroundimageIds.get( backgroundIndex ));
		
		linearLayout_x.setBackground(bd);
		
        return this;
    }
}
