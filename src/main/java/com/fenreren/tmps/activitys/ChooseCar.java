/*
 * Builds, entirely in code, a vehicle-type picker screen: three image buttons stacked between an
 * empty top strip and a centered prompt, with a title bar laid over them in the same frame.
 * onCreate measures the display and reads the stored language to choose localized button art. It
 * also registers the activity with the application's TPMS handler list, and onDestroy later
 * removes it. Tapping the car button stores vehicle 0 in the application and replaces this screen
 * with TirePressureCar, while the other two buttons only show a toast. A safety dialog appears on
 * creation when the application's vheicle field is -1.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.TitleBarBrick;

public class ChooseCar extends Activity implements TpmsApplication.TpmsHandler {
	public static final String TAG = ChooseCar.class.getSimpleName();

	/**
	 * data names the SharedPreferences file opened in onCreate, and language is the key read from
	 * it to pick button artwork, falling back to "en" when the key is absent.
	 */
	public static final String data = "DATA";
	public static final String carField = "CAR";
	public static final String backgroundField = "BACKGROUND";
	public static final String macaddress = "MACADDRESS";
	public static final String language = "LANGUAGE";
	public static final String warningOnOff = "WARNINGONOFF";
	public static final String warningSound = "WARNINGSOUND";
	
	TpmsApplication mApplication;

	FrameLayout frameLayout;
	RelativeLayout relativeLayout;
	TitleBarBrick titleBarBrick;
	LinearLayout linearLayout;
	LinearLayout linearLayout_car;
	LinearLayout linearLayout_moto;
	LinearLayout linearLayout_track;

	LinearLayout linearLayout_select;
	RelativeLayout linearLayout_select_inside;
	LinearLayout linearLayout_null;

	ImageButton car;
	ImageButton moto;
	ImageButton track;

	TextView info;

	/**
	 * Assigned as view ids to the three buttons and used as case labels in btnClickListener, so
	 * each must stay distinct from the others.
	 */
	public static final int CAR_ID = 20150910;
	public static final int MOTO_ID = 20150911;
	public static final int TRACK_ID = 20150912;

	/**
	 * Filled in onCreate from the default display; app_height is screen height minus status bar
	 * height and is used to size the title bar.
	 */
	int screen_width = 0;
	int screen_height = 0;

	int statusbar_height = 0;
	int app_height = 0;
	private SharedPreferences settings;

	/**
	 * Every art array is indexed the same way (0 car, 1 moto, 2 track), matching the order the
	 * buttons are built in onCreate.
	 */
	private final int[] imageIds_en = { R.drawable.index_car_en,
			R.drawable.index_moto_en, R.drawable.index_track_en

	};

	private final int[] imageIds_tw = { R.drawable.index_car,
			R.drawable.index_moto, R.drawable.index_track

	};

	private final int[] imageIds_cn = { R.drawable.index_car_cn,
			R.drawable.index_moto_cn, R.drawable.index_track_cn

	};

	private final int[] imageIds_pt = { R.drawable.index_car_pt,
			R.drawable.index_moto_pt, R.drawable.index_track_pt

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		settings = getSharedPreferences(data, MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screen_width = size.x;
		Log.d("screen_width", "" + screen_width);
		screen_height = size.y;
		Log.d("screen_height", "" + screen_height);

		// getStatusBarHeight returns 0 when the platform dimension is not found, in which case
		// app_height equals the full screen height.
		statusbar_height = getStatusBarHeight();
		Log.d("statusbar_height", "" + statusbar_height);

		app_height = screen_height - statusbar_height;
		Log.d("app_height", "" + app_height);

		// The cast throws ClassCastException unless the application class is TpmsApplication; the
		// registration made here is undone in onDestroy.
		mApplication = (TpmsApplication) this.getApplicationContext();
		mApplication.registerTpmsHandler(this);

		relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(param);
		relativeLayout.setBackgroundResource(R.drawable.background);

		frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(param);

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(param);

		linearLayout_null = new LinearLayout(this);

		linearLayout_car = new LinearLayout(this);
		linearLayout_moto = new LinearLayout(this);
		linearLayout_track = new LinearLayout(this);

		linearLayout_select = new LinearLayout(this);
		linearLayout_select_inside = new RelativeLayout(this);

		// The vertical column's children have height 0 and weights, so space is split by weight.
		// The total is 0.5 + 0.6*3 + 0.4 = 2.7, giving the top strip about 18.5%, each button row
		// about 22.2% and the prompt row about 14.8%.
		LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		childParam1.weight = 0.5f;

		LinearLayout.LayoutParams childParam2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		childParam2.weight = 0.6f;

		LinearLayout.LayoutParams childParam3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		childParam3.weight = 0.4f;

		linearLayout_null.setLayoutParams(childParam1);

		// The three rows share one LayoutParams instance, so changing childParam2 later resizes
		// all of them together.
		linearLayout_car.setLayoutParams(childParam2);
		linearLayout_moto.setLayoutParams(childParam2);
		linearLayout_track.setLayoutParams(childParam2);

		linearLayout_select.setLayoutParams(childParam3);
		linearLayout_select_inside.setLayoutParams(param);

		linearLayout_select.addView(linearLayout_select_inside);

		car = new ImageButton(this);
		car.setId(CAR_ID);

		// zh_TW must be tested before zh, because "zh_TW".startsWith("zh") is also true and
		// reversing the order would send zh_TW to the cn images. Any value matching no branch,
		// including the default "en", gets the English art.
		if (settings.getString(language, "en").startsWith("zh_TW")) {
			car.setBackgroundResource(imageIds_tw[0]);
		} else if (settings.getString(language, "en").startsWith("zh")) {
			car.setBackgroundResource(imageIds_cn[0]);
		} else if (settings.getString(language, "en").startsWith("pt")) {
			car.setBackgroundResource(imageIds_pt[0]);
		} else {
			car.setBackgroundResource(imageIds_en[0]);
		}
		// buttonEffect adds a pressed tint, and clicks still reach btnClickListener because its
		// touch listener returns false.
		buttonEffect(car);
		car.setOnClickListener(btnClickListener);
		linearLayout_car.addView(car);

		moto = new ImageButton(this);
		moto.setId(MOTO_ID);

		if (settings.getString(language, "en").startsWith("zh_TW")) {
			moto.setBackgroundResource(imageIds_tw[1]);
		} else if (settings.getString(language, "en").startsWith("zh")) {
			moto.setBackgroundResource(imageIds_cn[1]);
		} else if (settings.getString(language, "en").startsWith("pt")) {
			moto.setBackgroundResource(imageIds_pt[1]);
		} else {
			moto.setBackgroundResource(imageIds_en[1]);
		}
		buttonEffect(moto);
		moto.setOnClickListener(btnClickListener);
		linearLayout_moto.addView(moto);

		track = new ImageButton(this);
		track.setId(TRACK_ID);

		if (settings.getString(language, "en").startsWith("zh_TW")) {
			track.setBackgroundResource(imageIds_tw[2]);
		} else if (settings.getString(language, "en").startsWith("zh")) {
			track.setBackgroundResource(imageIds_cn[2]);
		} else if (settings.getString(language, "en").startsWith("pt")) {
			track.setBackgroundResource(imageIds_pt[2]);
		} else {
			track.setBackgroundResource(imageIds_en[2]);
		}
		buttonEffect(track);
		track.setOnClickListener(btnClickListener);
		linearLayout_track.addView(track);

		info = new TextView(this);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param2.addRule(RelativeLayout.CENTER_VERTICAL);
		info.setLayoutParams(param2);
		info.setText(R.string.select_info);
		info.setTypeface(mApplication.Panton_BlackCaps);
		info.setTextColor(Color.WHITE);
		linearLayout_select_inside.addView(info);

		// The order of these adds sets the top-to-bottom order: empty strip, car, moto, track,
		// prompt.
		linearLayout.addView(linearLayout_null);
		linearLayout.addView(linearLayout_car);
		linearLayout.addView(linearLayout_moto);
		linearLayout.addView(linearLayout_track);
		linearLayout.addView(linearLayout_select);

		frameLayout.addView(linearLayout);

		// The title bar height is about one thirteenth of app_height. For example, a 1920 screen
		// minus a 75 status bar gives 1845, and 1845 * 0.07692308 is about 141.9, which the int
		// cast truncates to 141 pixels.
		titleBarBrick = new TitleBarBrick(this, (int) (app_height * 0.07692308f),
				TpmsApplication.PAGE_MYCAR);
		titleBarBrick.setLayoutParams(param);

		// Added to the frame after linearLayout, so it draws on top of the button column instead
		// of pushing it down.
		frameLayout.addView(titleBarBrick);

		relativeLayout.addView(frameLayout);

		setContentView(relativeLayout);

		if (mApplication.vheicle == -1) {
			SafeInfoDialog();
		}

	}
	
	/**
	 * Shared by all three buttons and dispatched on the clicked view's id.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("btnClickListener", "" + v.getId());
			switch (v.getId()) {
			case CAR_ID:
				Log.d("Click", "CAR");
				// setVehicle(0) runs before TirePressureCar is started, and the extras carry
				// disableSafeDialog=true to it. finish then closes this picker, so going back does
				// not return here.
				mApplication.setVehicle(0);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("disableSafeDialog", true);
				intent.setClass(ChooseCar.this, TirePressureCar.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case MOTO_ID:
				Log.d("Click", "MOTO");
				Toast.makeText(ChooseCar.this, "Coming soon", Toast.LENGTH_SHORT)
						.show();
				break;
			case TRACK_ID:
				Log.d("Click", "TRACK");
				Toast.makeText(ChooseCar.this, "Coming soon", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerTpmsHandler in onCreate.
		mApplication.unregisterTpmsHandler(this);
		finish();
	}

	/**
	 * The TPMS callbacks are no-ops here; only onAutoCloseActivity acts, by closing this screen.
	 */
	@Override
	public void onTpmsReceivedCommand() {
	}

	@Override
	public void onAppReceivedData(TpmsSensorData data) {
	}

	@Override
	public void onAppCheckAlarmSetting() {
	}

	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo info) {
	}

	@Override
	public void onTpmsLearningFinish() {
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
	}

	@Override
	public void onAppReceivedSensorCount(int count) {

	}

	@Override
	public void onStartRead() {

	}

	@Override
	public void onThemeCahnge() {

	}

	@Override
	public void onPreviewCar(int imgid) {

	}

	@Override
	public void onPreviewBackground(int imgid) {

	}

	@Override
	public void onWarningOnOff(boolean mode) {

	}

	@Override
	public void onAutoCloseActivity() {
		finish();
	}

	/**
	 * On ACTION_DOWN it layers a translucent black (ARGB alpha 0x22, i.e. 34/255) over the
	 * background with SRC_ATOP, and on ACTION_UP it clears the filter. The view must have a
	 * background, since getBackground() is dereferenced.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(0x22000000,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// and its OnClickListener still run.
				return false;
			}
		});
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
	 * is missing, so the result stays 0 instead of throwing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only a positive agree button is attached, and its listener does nothing, so pressing it just
	 * dismisses the dialog through AlertDialog's default button behavior.
	 */
	public void SafeInfoDialog() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				ChooseCar.this);
		MyAlertDialog.setTitle(R.string.safe);
		MyAlertDialog.setMessage(R.string.safe_memo);
		DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		MyAlertDialog.setPositiveButton(R.string.agree, YesClick);
		MyAlertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.e(TAG, "onBackPressed()");
		// The extras check runs after super.onBackPressed, and ResetToCloseActivity is called only
		// when the launching intent carried init=true; a missing bundle or missing flag skips it.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			if(bundle.getBoolean("init")){
				mApplication.ResetToCloseActivity();
			}
		}
		finish();
	}
}
