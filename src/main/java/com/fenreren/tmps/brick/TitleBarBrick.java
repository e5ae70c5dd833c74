/*
 * Builds the title bar for one page. It has a left icon area, a centre title and a right icon
 * area, weighted 0.15/0.7/0.15. The page constant passed in decides the icons and the title text.
 * One listener routes clicks by hard-coded numeric view ids, and each click first sends
 * TpmsApplication.NORMAL. The left side opens OptionsWheel. The right side opens Theme from the
 * tire pressure page, applies the previewed car and background via setTheme on the theme page, and
 * otherwise finishes. The context must be an Activity, because clicks cast it in order to finish.
 * Callers set the preview ids and may swap icon listeners through the chainable setters.
 */
package com.fenreren.tmps.brick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.activitys.OptionsWheel;
import com.fenreren.tmps.activitys.Theme;

public class TitleBarBrick extends FrameLayout {

	FrameLayout.LayoutParams fillBrickLayoutParams;// 主Linner
	TpmsApplication mApplication;
	int height = 0;
	int page = 0;

	LinearLayout linearLayout;
	LinearLayout linearLayout_left;
	LinearLayout linearLayout_center;
	LinearLayout linearLayout_right;
	ImageView left;
	ImageView right;
	TextView title;
	/**
	 * Base size in sp. It is multiplied by getScaleFactor(..., true) before it is applied to the
	 * title.
	 */
	private static final float TEXT_SIZE_BASE = 20.0f;
	/**
	 * Both ids stay at -1 until setPreviewCar or setPreviewBackground is called, and are forwarded
	 * to setTheme unchanged.
	 */
	private int carImgId = -1;
	private int backgroundImgId = -1;

	public TitleBarBrick(Context context, int height, int page) {
		super(context);
		mApplication = (TpmsApplication) context.getApplicationContext();
		this.height = height;
		this.page = page;
		initiateContents();

	}

	private void initiateContents() {
		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height);

		Log.d("this.height", "" + height);
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(fillBrickLayoutParams);

		linearLayout_left = new LinearLayout(getContext());
		linearLayout_left.setGravity(Gravity.CENTER);
		// The ids 1123, 1129, 1117 and 1101 are the values the click switch matches on, so
		// changing any of them means changing the matching case.
		linearLayout_left.setId(1123);

		linearLayout_center = new LinearLayout(getContext());
		linearLayout_center.setGravity(Gravity.CENTER);

		linearLayout_right = new LinearLayout(getContext());
		linearLayout_right.setGravity(Gravity.CENTER);
		linearLayout_right.setId(1129);

		LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		// With 0.15/0.7/0.15, a 1000px-wide bar gives 150px sides and a 700px title area.
		childParam1.weight = 0.15f;
		LinearLayout.LayoutParams childParam2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		childParam2.weight = 0.7f;
		// Both icons fill their side area's width and are 40% of the bar height. Both share
		// imgParams.
		int img_height = (int) (height * 0.4f);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, img_height);

		left = new ImageView(getContext());
		left.setId(1117);
		// Only the pages from PAGE_TIREPRESSURE to PAGE_SETTING get a left icon. PAGE_MYCAR,
		// PAGE_TPMS and PAGE_WHEEL_SETTING leave it empty, though its area is still clickable.
		switch (page) {
		case TpmsApplication.PAGE_TIREPRESSURE:
			left.setImageResource(R.drawable.state);
			break;
		case TpmsApplication.PAGE_SENSORLEARING:
			left.setImageResource(R.drawable.state);
			break;
		case TpmsApplication.PAGE_THEMESELECT:
			left.setImageResource(R.drawable.state);
			break;
		case TpmsApplication.PAGE_QANDA:
			left.setImageResource(R.drawable.state);
			break;
		case TpmsApplication.PAGE_ABOUT:
			left.setImageResource(R.drawable.state);
			break;
		case TpmsApplication.PAGE_SETTING:
			left.setImageResource(R.drawable.state);
			break;
		}
		left.setLayoutParams(imgParams);
		left.setOnClickListener(clickListener);
		linearLayout_left.setOnClickListener(clickListener);

		linearLayout_left.addView(left);
		title = new TextView(getContext());
		title.setTypeface(mApplication.Panton_BlackCaps);
		// The factor equals the smaller screen dimension in dp divided by 360. A 1080px screen at
		// density 3 gives 0.75 × 1.333 = 1.0, so the text is 20sp. A 720px screen at density 2
		// gives 0.5 × 2 = 1.0.
		title.setTextSize(TEXT_SIZE_BASE * TitleBarBrick.getScaleFactor(getContext(), true));
		// A page with no case here leaves the title empty. PAGE_WHEEL_SETTING reuses the settings
		// title.
		switch (page) {
		case TpmsApplication.PAGE_MYCAR:
			title.setText(R.string.page_mycar);
			break;
		case TpmsApplication.PAGE_TPMS:
			title.setText(R.string.page_tpms);
			break;
		case TpmsApplication.PAGE_TIREPRESSURE:
			title.setText(R.string.page_tirepressure);
			break;
		case TpmsApplication.PAGE_SENSORLEARING:
			title.setText(R.string.page_sensorlearning);
			break;
		case TpmsApplication.PAGE_THEMESELECT:
			title.setText(R.string.page_themeselect);
			break;
		case TpmsApplication.PAGE_QANDA:
			title.setText(R.string.page_qanda);
			break;
		case TpmsApplication.PAGE_ABOUT:
			title.setText(R.string.page_about);
			break;
		case TpmsApplication.PAGE_SETTING:
			title.setText(R.string.page_setting);
			break;
		case TpmsApplication.PAGE_WHEEL_SETTING:
			title.setText(R.string.page_setting);
			break;
		}
		linearLayout_center.addView(title);

		right = new ImageView(getContext());

		right.setId(1101);
		// The tire pressure page gets the theme icon, and the other listed pages get the ok icon.
		// PAGE_MYCAR, PAGE_TPMS and PAGE_WHEEL_SETTING get no image, but their right area still
		// reacts to taps.
		switch (page) {
		case TpmsApplication.PAGE_TIREPRESSURE:
			right.setImageResource(R.drawable.theme);
			break;
		case TpmsApplication.PAGE_SENSORLEARING:
			right.setImageResource(R.drawable.ok);
			break;
		case TpmsApplication.PAGE_THEMESELECT:
			right.setImageResource(R.drawable.ok);
			break;
		case TpmsApplication.PAGE_QANDA:
			right.setImageResource(R.drawable.ok);
			break;
		case TpmsApplication.PAGE_ABOUT:
			right.setImageResource(R.drawable.ok);
			break;
		case TpmsApplication.PAGE_SETTING:
			right.setImageResource(R.drawable.ok);
			break;
		}
		right.setLayoutParams(imgParams);
		right.setOnClickListener(clickListener);
		linearLayout_right.setOnClickListener(clickListener);
		linearLayout_right.addView(right);
		linearLayout_left.setLayoutParams(childParam1);
		linearLayout_center.setLayoutParams(childParam2);
		linearLayout_right.setLayoutParams(childParam1);
		linearLayout.addView(linearLayout_left);
		linearLayout.addView(linearLayout_center);
		linearLayout.addView(linearLayout_right);

		addView(linearLayout);
	}
	
	/**
	 * Replaces the listener only on the icon. The surrounding area (1123) keeps the built-in
	 * listener, so taps beside the icon still open OptionsWheel.
	 */
	public TitleBarBrick setLeftOnClickListener(OnClickListener newLeftOnClickListener){
		left.setOnClickListener(newLeftOnClickListener);
		return this;
	}
	
	public TitleBarBrick setRightOnClickListener(OnClickListener newRightOnClickListener){
		right.setOnClickListener(newRightOnClickListener);
		return this;
	}
	
	/**
	 * Stored only for the right-side tap on PAGE_THEMESELECT, where it is passed to setTheme.
	 */
	public TitleBarBrick setPreviewCar(int imgId) {
		this.carImgId = imgId;
		return this;
	}
	
	public TitleBarBrick setPreviewBackground(int imgId) {
		this.backgroundImgId = imgId;
		return this;
	}

	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			Log.d("btnClickListener", "" + v.getId());
			switch (v.getId()) {
			case 1101:
				// NORMAL is sent before any navigation or finish, on every branch of both sides.
				mApplication.sendCommand(TpmsApplication.NORMAL); 
				switch (page) {
				case TpmsApplication.PAGE_TIREPRESSURE:// open theme select
					Intent intent = new Intent();
					intent.setClass(getContext(),
							Theme.class);
					getContext().startActivity(intent);
				
					break;
				case TpmsApplication.PAGE_THEMESELECT:// apply previewed theme
					// If the setters were never called, -1 is passed for that part of the theme.
					// The cast below throws if the bar was built with a non-Activity context.
					mApplication.setTheme(carImgId, backgroundImgId);
					((Activity) getContext()).finish();
					break;
				default:
					((Activity) getContext()).finish();
					break;
				}
				break;


			// The left side always opens OptionsWheel. PAGE_TIREPRESSURE stays on the back stack, and
			// every other page finishes after starting it.
			case 1123:
			case 1117:
				mApplication.sendCommand(TpmsApplication.NORMAL); 
				Intent intent = new Intent();
				intent.setClass(getContext(),
						OptionsWheel.class);
				// OptionsWheel is started before the current page finishes, so the new screen is
				// queued before this one closes.
				getContext().startActivity(intent);

				switch (page) {
				case TpmsApplication.PAGE_TIREPRESSURE:
					break;
				default:
					((Activity) getContext()).finish();
					break;
				}

				break;
			// The right area repeats the 1101 icon branch, so a tap anywhere on the right side
			// behaves the same as a tap on the icon.
			case 1129:
				mApplication.sendCommand(TpmsApplication.NORMAL); 
				switch (page) {
				case TpmsApplication.PAGE_TIREPRESSURE:// open theme select
					Intent intent2 = new Intent();
					intent2.setClass(getContext(),
							Theme.class);
					getContext().startActivity(intent2);
					
					break;
				case TpmsApplication.PAGE_THEMESELECT:// apply previewed theme
					mApplication.setTheme(carImgId, backgroundImgId);
					((Activity) getContext()).finish();
					break;
				default:
					((Activity) getContext()).finish();
					break;
				}
				break;
			}
		}
	};
	/**
	 * With activeDensity true this returns (smaller dimension / 1440) × (4 / density). For
	 * 1080x1920 at density 3 that is 0.75 × 1.333 = 1.0. With false it is the ratio alone.
	 */
	public static final float getScaleFactor(Context context, boolean activeDensity) {
		  float factor;
		  final float standard_height = 1440.0f;  //The standard height.
		  // Using the smaller of height and width makes the factor independent of orientation.
		  float height = (context.getResources().getDisplayMetrics().heightPixels < 
		    context.getResources().getDisplayMetrics().widthPixels) ? 
		    context.getResources().getDisplayMetrics().heightPixels : 
		    context.getResources().getDisplayMetrics().widthPixels; //We get the smaller dimension of the two. The real height.
		  Log.d("TEST", "height = "+height);
			Log.d("TEST", "density = "+context.getResources().getDisplayMetrics().density);
		  if (activeDensity) {
		   factor = (height / standard_height) * (4 / context.getResources().getDisplayMetrics().density);
		  } else {
		   factor = (height / standard_height);
		  }
		  return factor ;
		}
}
