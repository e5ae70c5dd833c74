/*
 * Shows one IdBrick, the fifth element of the caller's list, centred in the bottom band of a
 * full-size frame. An empty top spacer and an empty middle region sit above it. The views are
 * built once in the constructor, with no later updates.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenreren.tmps.TpmsApplication;

import java.util.ArrayList;

public class CarSpareTireIdBrick extends FrameLayout {

	TpmsApplication mApplication;
	LinearLayout linearLayout;
	LinearLayout linearLayout_info_null_up;

	LinearLayout linearLayout_info;
	LinearLayout linearLayout_info_down;
	LinearLayout linearLayout_info_down_left;
	LinearLayout linearLayout_info_down_center;
	LinearLayout linearLayout_info_down_right;

	IdBrick spare_tire_id;
	
	ArrayList<IdBrick> id_array;
	
	FrameLayout.LayoutParams fillBrickLayoutParams;

	/**
	 * id_array_ needs at least five elements. Only index 4 is used here, and CarSensorIdsBrick
	 * takes indices 0–3, so one list can feed both without a view being given two parents.
	 */
	public CarSpareTireIdBrick(Context context, ArrayList<IdBrick> id_array_) {
		super(context);

		mApplication = (TpmsApplication) context.getApplicationContext();
		this.id_array = id_array_;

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
		
		linearLayout_info_down=new LinearLayout(getContext());
		linearLayout_info_down.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout_info_down_left = new LinearLayout(getContext());
		linearLayout_info_down_center = new LinearLayout(getContext());
		// CENTER gravity centres the id both horizontally and vertically inside its cell.
		linearLayout_info_down_center.setGravity(Gravity.CENTER);
		linearLayout_info_down_right = new LinearLayout(getContext());
			
		//Layout Weight Settings
		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Vertical weights 0.25 + 0.5 + 0.25 = 1.0: the id sits in the bottom quarter, and the
		// middle half stays empty.
		weightParam.weight = 0.25f;
		LinearLayout.LayoutParams weightInfoLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoLayoutParams.weight = 0.5f;
		LinearLayout.LayoutParams weightInfoCenterLeftRightLayoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// The bottom row's weights add to 0.2 + 0.3 + 0.2 = 0.7, so the centre cell takes 0.3 /
		// 0.7 ≈ 43 % of the width, for example 300 of 700 px, leaving about 28.5 % for each side
		// cell.
		weightInfoCenterLeftRightLayoutParams.weight = 0.3f;
		LinearLayout.LayoutParams weightInfoUpDownLeftRightLayoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		weightInfoUpDownLeftRightLayoutParams.weight = 0.2f;
		
		// Layout Params Setting
		linearLayout_info_null_up.setLayoutParams(weightParam);
		linearLayout_info.setLayoutParams(weightInfoLayoutParams);
		// The bottom band reuses weightParam, so it always matches the top spacer's 0.25 share.
		linearLayout_info_down.setLayoutParams(weightParam);
		linearLayout_info_down_left.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_down_center.setLayoutParams(weightInfoCenterLeftRightLayoutParams);
		linearLayout_info_down_right.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		
		
		// spare tire id in the bottom center
		this.linearLayout_info_down_center.addView(id_array.get(4));
		
		this.linearLayout_info_down.addView(this.linearLayout_info_down_left);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_center);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_right);
		
		this.linearLayout.addView(this.linearLayout_info_null_up);
		this.linearLayout.addView(this.linearLayout_info);
		this.linearLayout.addView(this.linearLayout_info_down);
		this.addView(this.linearLayout);

	}
}
