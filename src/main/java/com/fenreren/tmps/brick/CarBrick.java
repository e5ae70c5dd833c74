/*
 * Fills its parent with three vertical bands and shows a car bitmap, centred horizontally, in the
 * middle half. The bitmap comes from the application's bitmapcarimageIds at the index stored under
 * "CAR" in the "DATA" preferences. It is first set only after the first global layout pass, and
 * setCar swaps it directly after that. Two static helpers decode a resource bitmap at a reduced
 * power-of-two sample size.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenreren.tmps.TpmsApplication;

public class CarBrick extends FrameLayout {

	TpmsApplication mApplication;
	private SharedPreferences settings;
	LinearLayout linearLayout;
	LinearLayout linearLayout_x;
	LinearLayout linearLayout_x_null_up;
	LinearLayout linearLayout_x_null_down;
	
	ImageView car_x;
	LayoutParams fillBrickLayoutParams;
	
	public final static String data = "DATA";
	public final static String carField = "CAR";
	public final static String backgroundField = "BACKGROUND";
	
	
	public CarBrick(Context context) {
		super(context);


		mApplication = (TpmsApplication) context.getApplicationContext();

		settings = getContext().getSharedPreferences(data, Context.MODE_PRIVATE);

		initiateContents();
	}

	private void initiateContents() {
		
		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		linearLayout=new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(fillBrickLayoutParams);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				
		linearLayout_x_null_up=new LinearLayout(getContext());
		linearLayout_x_null_down=new LinearLayout(getContext());
		linearLayout_x=new LinearLayout(getContext());
				
		
		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// 0.25 + 0.5 + 0.25 = 1.0, so the car band takes half the height, for example 500 of 1000
		// px.
		weightParam.weight = 0.25f;
		LinearLayout.LayoutParams weightCarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightCarLayoutParams.weight = 0.5f;

        car_x=new ImageView(getContext());
        
        // set the car picture once the layout has been measured
        ViewTreeObserver vto = linearLayout_x.getViewTreeObserver(); 
        // Registered before the views are attached; onGlobalLayout fires after a layout pass, so
        // the sizes logged below are the measured ones.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
             @Override
             public void onGlobalLayout() { 
            	 Log.d("AddViewsRunnable", linearLayout_x.getWidth()+"");
            	 Log.d("AddViewsRunnable", linearLayout_x.getHeight()+"");
            	 
            	 // A setCar call made before this first layout is overwritten here by the stored
            	 // index, which defaults to 0.
            	 car_x.setImageBitmap(mApplication.bitmapcarimageIds.
            			 get(settings.getInt( CarBrick.carField , 0)));
            	 // Removing the listener makes this a one-time load; otherwise every later layout
            	 // pass would reset the picture to the stored one.
            	 linearLayout_x.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } 
      });
        
		linearLayout_x.addView(car_x);
		linearLayout_x.setGravity(Gravity.CENTER_HORIZONTAL);
		
        linearLayout_x_null_up.setLayoutParams(weightParam);
       
        linearLayout_x_null_down.setLayoutParams(weightParam);
		
        linearLayout_x.setLayoutParams(weightCarLayoutParams);
		this.linearLayout.addView(linearLayout_x_null_up);
		this.linearLayout.addView(linearLayout_x);
		this.linearLayout.addView(linearLayout_x_null_down);
		this.addView(this.linearLayout);
	}
	
	
	// reset the car picture according to carIndex
	public CarBrick setCar( int carIndex ) {
		
		// Replaces the image at once and does not save carIndex to preferences.
		car_x.setImageBitmap(mApplication.bitmapcarimageIds.get(carIndex));
		
        return this;
    }
	
	
	// decode a resource bitmap with a reduced sample size
	public static Bitmap decodeSampledBitmapFromResource(View child, Resources res,
										int resId, int reqWidth, int reqHeight) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated, so the source size is read cheaply.
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Decodes the same resource a second time, now with the computed sample size.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	
	/**
	 * Starting at 1, doubles inSampleSize while both halved dimensions divided by it still exceed
	 * the request. Example: a 1000 wide, 2000 tall image with a 400 × 300 request gives halves of
	 * 500 and 1000. At 1 both exceed the request, so the value becomes 2. At 2 the width gives
	 * 250, which is not above 400, so 2 is returned and the decode yields 500 × 1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		Log.e("calculateInSampleSize","height : "+height);
		Log.e("calculateInSampleSize","width : "+width);

		int inSampleSize = 1;

		// An image already within both requested sizes keeps inSampleSize 1, meaning full
		// resolution.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		Log.e("calculateInSampleSize","inSampleSize : "+inSampleSize);
		return inSampleSize;
	}

	
}
