/*
 * Draws the sensor_learning_car_divider image in the bottom band of a full-size frame, under an
 * empty spacer and an empty middle region. The bottom band has 50 px of padding on each side.
 * Everything is built once in the constructor.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;

public class CarSpareTireIdDividerBrick extends FrameLayout {

	TpmsApplication mApplication;
	LinearLayout linearLayout;
	LinearLayout linearLayout_info_null_up;

	LinearLayout linearLayout_info;
	LinearLayout linearLayout_info_down;
	
	ImageView divider;
	
	FrameLayout.LayoutParams fillBrickLayoutParams;

	public CarSpareTireIdDividerBrick(Context context) {
		super(context);

		mApplication = (TpmsApplication) context.getApplicationContext();

		initiateContents();
	}
	
	private void initiateContents() {
		
		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(fillBrickLayoutParams);
		
		linearLayout_info_null_up=new LinearLayout(getContext());
		
		linearLayout_info=new LinearLayout(getContext());
		
		linearLayout_info_down = new LinearLayout(getContext());
		// NO_GRAVITY is 0, so this works out to TOP alone and keeps the divider against the top of
		// its band.
		linearLayout_info_down.setGravity(Gravity.NO_GRAVITY | Gravity.TOP);
		linearLayout_info_down.setPadding(50, 0, 50, 0);
			
		//Layout Weight Settings
		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Weights 0.2 + 0.5 + 0.2 = 0.9, so the bands get about 22 %, 56 % and 22 % of the height,
		// for example 200, 500 and 200 of 900 px.
		weightParam.weight = 0.2f;
		LinearLayout.LayoutParams weightInfoLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoLayoutParams.weight = 0.5f;
		
		// Layout Params Setting
		linearLayout_info_null_up.setLayoutParams(weightParam);
		linearLayout_info.setLayoutParams(weightInfoLayoutParams);
		// The bottom band reuses weightParam, so it always has the same 0.2 share as the top
		// spacer.
		linearLayout_info_down.setLayoutParams(weightParam);
		
		
		// divider image in the bottom row
		divider = new ImageView(getContext());
		divider.setImageResource(R.drawable.sensor_learning_car_divider);
		
		// The band keeps LinearLayout's default horizontal orientation. The image is added without
		// params, so it wraps its content inside the padded area.
		this.linearLayout_info_down.addView(divider);
		
		this.linearLayout.addView(this.linearLayout_info_null_up);
		this.linearLayout.addView(this.linearLayout_info);
		this.linearLayout.addView(this.linearLayout_info_down);
		this.addView(this.linearLayout);

	}
}
