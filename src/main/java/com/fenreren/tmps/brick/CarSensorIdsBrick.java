/*
 * Lays out four IdBrick views from the caller's list at the four corners of a central region, with
 * a gap column and a gap row between them. The constructor keeps the list and builds the tree in
 * one pass. The outer vertical stack holds a spacer, the info region and another spacer. The info
 * region holds an upper row, a spacer row and a lower row, and each row splits into left, centre
 * and right cells. List indices map to corners as 0 upper right, 1 lower right, 2 lower left and 3
 * upper left.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenreren.tmps.TpmsApplication;

import java.util.ArrayList;

public class CarSensorIdsBrick extends FrameLayout {

	TpmsApplication mApplication;
	LinearLayout linearLayout;
	LinearLayout linearLayout_info;
	LinearLayout linearLayout_info_null_up;
	LinearLayout linearLayout_info_null;
	LinearLayout linearLayout_info_null_down;

	LinearLayout linearLayout_info_up_left;
	LinearLayout linearLayout_info_up_null;
	LinearLayout linearLayout_info_up_right;
	LinearLayout linearLayout_info_down_left;
	LinearLayout linearLayout_info_down_null;
	LinearLayout linearLayout_info_down_right;

	LinearLayout linearLayout_info_up;
	LinearLayout linearLayout_info_down;

	IdBrick up_left_id;
	IdBrick up_right_id;
	IdBrick down_left_id;
	IdBrick down_right_id;

	ImageView up_left;
	ImageView up_right;
	ImageView down_left;
	ImageView down_right;

	RelativeLayout relativeLayout_info_down_left;
	RelativeLayout relativeLayout_info_down_right;

	ArrayList<IdBrick> id_array;
	
	FrameLayout.LayoutParams fillBrickLayoutParams;
	
	/**
	 * id_array_ must hold at least four entries, otherwise the ArrayList get calls in
	 * initiateContents throw IndexOutOfBoundsException. Entries past index 3 are not placed here.
	 */
	public CarSensorIdsBrick(Context context, ArrayList<IdBrick> id_array_) {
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
		
		linearLayout_info = new LinearLayout(getContext());
		linearLayout_info.setOrientation(LinearLayout.VERTICAL);

		linearLayout_info_null_down=new LinearLayout(getContext());

		LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Outer bands: 0.25 + 0.5 + 0.25 = 1.0, so the info region gets half of the brick's
		// height.
		weightParam.weight = 0.25f;

		LinearLayout.LayoutParams weightInfoLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoLayoutParams.weight = 0.5f;

		LinearLayout.LayoutParams weightInfoNullLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Inside the info region the weights are 0.4 + 0.3 + 0.4 = 1.1, so the rows get about 36
		// %, 27 % and 36 % of its height, for example 145, 109 and 145 px of 400.
		weightInfoNullLayoutParams.weight = 0.3f;

		LinearLayout.LayoutParams weightInfoUpDownLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoUpDownLayoutParams.weight = 0.4f;

		// Widths are 0, so the horizontal weights 0.4 + 0.2 + 0.4 split each row into 40 / 20 / 40
		// % of its width.
		LinearLayout.LayoutParams weightInfoUpDownLeftRightLayoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		weightInfoUpDownLeftRightLayoutParams.weight = 0.4f;

		LinearLayout.LayoutParams weightInfoUpDownCenterLayoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		weightInfoUpDownCenterLayoutParams.weight = 0.2f;


		linearLayout_info_up=new LinearLayout(getContext());
		linearLayout_info_up.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout_info_up_left=new LinearLayout(getContext());
		linearLayout_info_up_left.setOrientation(LinearLayout.VERTICAL);
		// The left cells are inset 50 px from the left edge and the right cells 50 px from the
		// right edge, which pulls the ids inward symmetrically.
		linearLayout_info_up_left.setPadding(50, 0, 0, 0);

		// Each IdBrick taken here is added into a cell below. A view can have only one parent, so
		// these four must not already be attached elsewhere, or addView throws
		// IllegalStateException.
		up_left_id = id_array.get(3);


		linearLayout_info_up_null=new LinearLayout(getContext());

		linearLayout_info_up_right=new LinearLayout(getContext());
		linearLayout_info_up_right.setOrientation(LinearLayout.VERTICAL);
		linearLayout_info_up_right.setPadding(0, 0, 50, 0);
		up_right_id = id_array.get(0);


		linearLayout_info_null=new LinearLayout(getContext());

		linearLayout_info_down=new LinearLayout(getContext());
		linearLayout_info_down.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout_info_down_left=new LinearLayout(getContext());
		linearLayout_info_down_left.setOrientation(LinearLayout.VERTICAL);
		linearLayout_info_down_left.setPadding(50, 0, 0, 0);
		down_left_id = id_array.get(2);

		linearLayout_info_down_null=new LinearLayout(getContext());

		linearLayout_info_down_right=new LinearLayout(getContext());
		linearLayout_info_down_right.setOrientation(LinearLayout.VERTICAL);
		linearLayout_info_down_right.setPadding(0, 0, 50, 0);
		down_right_id = id_array.get(1);



        // One weightParam instance serves both outer spacers, so a later change to it would resize
        // both.
        linearLayout_info_null_up.setLayoutParams(weightParam);
		linearLayout_info.setLayoutParams(weightInfoLayoutParams);
		linearLayout_info_null_down.setLayoutParams(weightParam);
		linearLayout_info_up.setLayoutParams(weightInfoUpDownLayoutParams);
		linearLayout_info_null.setLayoutParams(weightInfoNullLayoutParams);
		linearLayout_info_down.setLayoutParams(weightInfoUpDownLayoutParams);
		
		// The order of these addView calls sets the top-to-bottom order of the rows.
		this.linearLayout_info.addView(this.linearLayout_info_up);
		this.linearLayout_info.addView(this.linearLayout_info_null);
		this.linearLayout_info.addView(this.linearLayout_info_down);


		linearLayout_info_up_left.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_up_null.setLayoutParams(weightInfoUpDownCenterLayoutParams);
		linearLayout_info_up_right.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_down_left.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_down_null.setLayoutParams(weightInfoUpDownCenterLayoutParams);
		linearLayout_info_down_right.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		
		this.linearLayout_info_up.addView(this.linearLayout_info_up_left);
		this.linearLayout_info_up.addView(this.linearLayout_info_up_null);
		this.linearLayout_info_up.addView(this.linearLayout_info_up_right);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_left);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_null);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_right);


		// No LayoutParams are passed, so each id view keeps its own, or gets LinearLayout's
		// wrap-content defaults if it has none.
		this.linearLayout_info_up_left.addView(this.up_left_id);
		this.linearLayout_info_up_right.addView(this.up_right_id);
		this.linearLayout_info_down_left.addView(this.down_left_id);
		this.linearLayout_info_down_right.addView(this.down_right_id);

		this.linearLayout.addView(linearLayout_info_null_up);
		this.linearLayout.addView(linearLayout_info);
		this.linearLayout.addView(linearLayout_info_null_down);
		this.addView(this.linearLayout);
	}
}
