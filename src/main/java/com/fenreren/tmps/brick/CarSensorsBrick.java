/*
 * Places four PressureBrick views from the caller's list in a two-by-two grid that covers the
 * middle 70 % of the brick's height. The grid is made of the left and right halves of an upper and
 * a lower row. The constructor stores the list and the screen width and builds the tree at once.
 * List order decides the corners: index 0 upper right, 1 lower right, 2 lower left and 3 upper
 * left.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;

import java.util.ArrayList;

public class CarSensorsBrick extends FrameLayout {

	TpmsApplication mApplication;
	LinearLayout linearLayout;
	LinearLayout linearLayout_info;
	LinearLayout linearLayout_info_null_up;
	LinearLayout linearLayout_info_null;
	LinearLayout linearLayout_info_null_down;

	LinearLayout linearLayout_info_up_left;
	LinearLayout linearLayout_info_up_right;
	LinearLayout linearLayout_info_down_left;
	LinearLayout linearLayout_info_down_right;

	LinearLayout linearLayout_info_up;
	LinearLayout linearLayout_info_down;

	ArrayList<PressureBrick> pressure_array;
	int screen_width;
	FrameLayout frame_state;

	FrameLayout.LayoutParams fillBrickLayoutParams;
	public String pos2;
	private final static float TEXT_SIZE_BASE = 20;  
	private final static float TEXT_SIZE_BASE_UNIT = 10;

	//variables
	TextView state;

    TpmsSensorData tpmsSensorData;

	/**
	 * pressure_array_ needs at least four elements, none already attached to another parent,
	 * because each is passed straight to addView.
	 */
	public CarSensorsBrick(Context context, ArrayList<PressureBrick> pressure_array_, int screenwidth) {

        super(context);

		mApplication = (TpmsApplication) context.getApplicationContext();
		this.pressure_array = pressure_array_;
		this.screen_width = screenwidth;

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
		// Outer weights 0.15 + 0.7 + 0.15 = 1.0: on 1000 px that gives a 150 px spacer, a 700 px
		// grid and a 150 px spacer.
		weightParam.weight = 0.15f;

		LinearLayout.LayoutParams weightInfoLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoLayoutParams.weight = 0.7f;

		LinearLayout.LayoutParams weightInfoNullLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Inside the grid the weights are 0.45 + 0.1 + 0.45 = 1.0, so of 700 px each row gets 315
		// and the gap between them 70.
		weightInfoNullLayoutParams.weight = 0.1f;

		LinearLayout.LayoutParams weightInfoUpDownLayoutParams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		weightInfoUpDownLayoutParams.weight = 0.45f;

		LinearLayout.LayoutParams weightInfoUpDownLeftRightLayoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// 0.5 each with width 0, so the left and right cells split every row's width evenly.
		weightInfoUpDownLeftRightLayoutParams.weight = 0.5f;

		linearLayout_info_up=new LinearLayout(getContext());
		linearLayout_info_up.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout_info_up_left=new LinearLayout(getContext());
		linearLayout_info_up_right=new LinearLayout(getContext());

		linearLayout_info_null=new LinearLayout(getContext());

		linearLayout_info_down=new LinearLayout(getContext());
		linearLayout_info_down.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout_info_down_left = new LinearLayout(getContext());
		linearLayout_info_down_right=new LinearLayout(getContext());
        
        // Object Layout Parameter Settings
		linearLayout_info_null_up.setLayoutParams(weightParam);
		linearLayout_info.setLayoutParams(weightInfoLayoutParams);
		linearLayout_info_null_down.setLayoutParams(weightParam);
		linearLayout_info_up.setLayoutParams(weightInfoUpDownLayoutParams);
		linearLayout_info_null.setLayoutParams(weightInfoNullLayoutParams);
		linearLayout_info_down.setLayoutParams(weightInfoUpDownLayoutParams);
		
		this.linearLayout_info.addView(this.linearLayout_info_up);
		this.linearLayout_info.addView(this.linearLayout_info_null);
		this.linearLayout_info.addView(this.linearLayout_info_down);

		linearLayout_info_up_left.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_up_right.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		// Right gravity pushes the right-hand pressure views toward the outer edge, mirroring the
		// left cells, which keep the default start alignment.
		linearLayout_info_up_right.setGravity(Gravity.RIGHT);
        
		linearLayout_info_down_left.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_down_right.setLayoutParams(weightInfoUpDownLeftRightLayoutParams);
		linearLayout_info_down_right.setGravity(Gravity.RIGHT);
		
		this.linearLayout_info_up.addView(this.linearLayout_info_up_left);
		this.linearLayout_info_up.addView(this.linearLayout_info_up_right);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_left);
		this.linearLayout_info_down.addView(this.linearLayout_info_down_right);

		// No LayoutParams are passed, so each pressure view keeps its own, or gets LinearLayout's
		// wrap-content defaults if it has none.
		this.linearLayout_info_up_left.addView(pressure_array.get(3));
		this.linearLayout_info_up_right.addView(pressure_array.get(0));
		this.linearLayout_info_down_left.addView(pressure_array.get(2));
		this.linearLayout_info_down_right.addView(pressure_array.get(1));

		this.linearLayout.addView(linearLayout_info_null_up);
		this.linearLayout.addView(linearLayout_info);
		this.linearLayout.addView(linearLayout_info_null_down);
		this.addView(this.linearLayout);
    }

	
	// does nothing; returns this for chaining
	public CarSensorsBrick setBackground( int backgroundIndex ) { 
		
        // The int parameter makes this an overload of View.setBackground(Drawable), so this
        // frame's drawable is left unchanged.
        return this;
    }

}
