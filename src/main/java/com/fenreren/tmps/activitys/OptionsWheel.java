/*
 * Shows a round menu of six image buttons placed on a ring, and sends each tap to another screen
 * of the app. onCreate builds the view tree in code and sizes the ring from the shorter screen
 * side. It picks the button images by the saved language prefix, then posts the buttons and a
 * title bar into a FrameLayout. The order of wheelButtons, the four image arrays and targetClasses
 * is shared by index, so all of them must be reordered together. The activity registers as an
 * application handler in onCreate and unregisters in onDestroy; of those callbacks only
 * onAutoCloseActivity does anything, by finishing.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.TitleBarBrick;


public class OptionsWheel extends Activity implements TpmsApplication.TpmsHandler {
	public final static String tag = OptionsWheel.class.getName();
    
    TpmsApplication mApplication;
  
    ImageView themeSelectButton;
    /**
     * Holds the six ring buttons. The click listener maps a tapped view back to its index here,
     * and that index also picks the entry in targetClasses.
     */
    ImageView[] wheelButtons; 
    ImageView menuButton;  
    
    FrameLayout frameLayout;
    RelativeLayout relativeLayout;

    /**
     * Each image array lists six drawables in the same order as wheelButtons and targetClasses:
     * qa, info, pressure, theme, sensor, setting.
     */
    private final int[] imageIds_en ={
    		R.drawable.state_qa_en,
    		R.drawable.state_info_en,
    		R.drawable.state_pressure_en,
    		R.drawable.state_theme_en,
    		R.drawable.state_sensor_en,
    		R.drawable.state_setting_en,
    };
    private final int[] imageIds_tw ={ 
    		R.drawable.state_qa,
    		R.drawable.state_info,
    		R.drawable.state_pressure,
    		R.drawable.state_theme,
    		R.drawable.state_sensor,
    		R.drawable.state_setting,
    };
    private final int[] imageIds_cn ={
    		R.drawable.state_qa_cn,
    		R.drawable.state_info_cn,
    		R.drawable.state_pressure_cn,
    		R.drawable.state_theme_cn,
    		R.drawable.state_sensor_cn,
    		R.drawable.state_setting_cn,
    };
    private final int[] imageIds_pt ={
    		R.drawable.state_qa_pt,
    		R.drawable.state_info_pt,
    		R.drawable.state_pressure_pt,
    		R.drawable.state_theme_pt,
    		R.drawable.state_sensor_pt,
    		R.drawable.state_setting_pt,
    };

    /**
     * Index 0 is also opened by the title bar's right button. Index 4 is reached only through the
     * sensor learning dialog, never by a direct tap.
     */
    private final Class[] targetClasses = new Class[]{   
    		QandA.class,
    		About.class,
    		TirePressureCar.class,
    		Theme.class,
    		SensorLearningCar.class,
    		Setting.class
    };

	/**
	 * Opened in onCreate from the private "DATA" preferences file; this class reads only the
	 * LANGUAGE key from it.
	 */
	private SharedPreferences settings;

	public final static String data = "DATA";
	
	/**
	 * Key names inside the DATA preferences file; of these, this class reads only LANGUAGE.
	 */
	public final static String language = "LANGUAGE";
	public final static String warningSound = "WARNINGSOUND";
	public final static String warningOnOff = "WARNINGONOFF";
	public static final String carField = "CAR";
	public static final String backgroundField = "BACKGROUND";
	public static final String macaddress = "MACADDRESS";
	   
    /**
     * Filled in onCreate. app_height is the screen height minus the status bar, and it sizes the
     * title bar.
     */
    int screen_width = 0, screen_height =0, statusbar_height =0, app_height =0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (TpmsApplication)getApplicationContext();
		// Paired with unregisterTpmsHandler in onDestroy.
		mApplication.registerTpmsHandler(this);
		settings = getSharedPreferences(data, Context.MODE_PRIVATE);

		relativeLayout = new RelativeLayout(this); 
    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);			
    	relativeLayout.setLayoutParams(param);
    	relativeLayout.setBackgroundResource(R.drawable.background);
    	
    	frameLayout = new FrameLayout(this);
    	frameLayout.setLayoutParams(param);    	
    	relativeLayout.addView(frameLayout);

		Display display = getWindowManager().getDefaultDisplay();
		Point screen_size = new Point();
		display.getSize(screen_size);
		screen_width = screen_size.x;
		screen_height = screen_size.y;
		statusbar_height = getStatusBarHeight();
		app_height = screen_height - statusbar_height; 
    	setContentView(relativeLayout);

		// The radius is 40% of the shorter screen side. On a 1080x1920 screen it is 432 px, so the
		// backdrop is 1036 px square and each button is 151 px square.
		int wheelRadius = (int) (getScreenHeight(this)*0.4f);
		// background
		final ImageView wheelBackgroundImageView = new ImageView(this);
		wheelBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		wheelBackgroundImageView.setImageResource(R.drawable.state_round);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) (wheelRadius*2.4f), (int) (wheelRadius*2.4f), Gravity.CENTER);
		frameLayout.addView(wheelBackgroundImageView, fl);

		final ImageView wheelButtonAboutImageView = new ImageView(this);
		final ImageView wheelButtonStatusImageView = new ImageView(this);
		final ImageView wheelButtonQAImageView = new ImageView(this);
		final ImageView wheelButtonSensorLearnImageView = new ImageView(this);
		final ImageView wheelButtonSettingsImageView = new ImageView(this);
		final ImageView wheelButtonThemeImageView = new ImageView(this);

		wheelButtons = new ImageView[] {
				wheelButtonQAImageView,
				wheelButtonAboutImageView,
				wheelButtonStatusImageView,
				wheelButtonThemeImageView,
				wheelButtonSensorLearnImageView,
				wheelButtonSettingsImageView
				};

		for (int i = 0; i < wheelButtons.length; i++) {
			FrameLayout.LayoutParams wheelButtonLayoutParams = new FrameLayout.LayoutParams((int) (0.35f*wheelRadius), (int) (0.35f*wheelRadius), Gravity.CENTER);
			
			// middle of the section
			double degree = Math.PI * ((2 * i + 1) / 6.0f - 0.0);		
			
			// 0.6 is where the wheel-center buttons will be
			wheelButtonLayoutParams.setMargins((int) (wheelRadius*0.6 * Math.cos(degree)), (int) (wheelRadius*0.6 * Math.sin(degree)), 0, 0);
			
			// The margins shift each centred button by 0.6 of the radius along its angle. With
			// radius 432, i=0 gives offsets (224, 129) px. Screen y grows downward, so a positive
			// sine places the button below the centre.
			wheelButtons[i].setLayoutParams(wheelButtonLayoutParams);
			
			// The zh_TW test must come before the plain zh test, because "zh_TW" also starts with
			// "zh". A missing key reads as "en", and any prefix that matches none of these also
			// gets the English images.
			if(settings.getString(language,"en").startsWith("zh_TW")) {
				wheelButtons[i].setImageResource(imageIds_tw[i]);
			}
			else if(settings.getString(language,"en").startsWith("zh")) {
				wheelButtons[i].setImageResource(imageIds_cn[i]);
			}
			else if(settings.getString(language,"en").startsWith("pt")) {
				wheelButtons[i].setImageResource(imageIds_pt[i]);
			}
			else {
				wheelButtons[i].setImageResource(imageIds_en[i]);
			}
			// All six buttons share one listener, which tells them apart by object identity.
			wheelButtons[i].setOnClickListener(wheelbuttonOnClickListener);
		}
		// Posting queues the adding of views on the UI thread. The two posts run in order, so the
		// title bar is added after the buttons and is drawn above them.
		frameLayout.post(new AddViewsRunnable(frameLayout, wheelButtons));
		
 
		// The title bar is about 1/13 of app_height tall. Its right button opens targetClasses[0]
		// without finishing this screen, and its left button opens the language picker.
		frameLayout.post(new AddViewsRunnable(frameLayout, new View[] {
				new TitleBarBrick(this, (int)(app_height*0.07692308f), TpmsApplication.PAGE_TPMS)
		.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OptionsWheel.this, targetClasses[0]));
			}
		}).setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myLanguageAlertDialog();
			}
		})}));
    }

    

    /**
     * Returns the same value in either orientation, for example 1080 for both 1080x1920 and
     * 1920x1080, so the ring keeps its size after rotation.
     */
    public static int getScreenHeight(Context c) {
		// smaller of the display's width and height
		return c.getResources().getDisplayMetrics().heightPixels < c.getResources().getDisplayMetrics().widthPixels ? c.getResources().getDisplayMetrics().heightPixels : c.getResources().getDisplayMetrics().widthPixels;
    }
    
 	/**
 	 * Adds its views to the parent when run. The parent must be a FrameLayout because run casts
 	 * it, and no child may already have a parent, or addView throws.
 	 */
 	private class AddViewsRunnable implements Runnable {
		View parent;
		View[] childs;
		public AddViewsRunnable(View parent, View[] childs) {
			this.parent = parent;
			this.childs = childs;
		}
		public void run() {
			for (View v:childs) ((FrameLayout)parent).addView(v);
		}
 	}
 	
    @Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the application's handler list it joined in onCreate.
		mApplication.unregisterTpmsHandler(this);
		finish();
	}
	
	/**
	 * Offers three sensor learning methods. The chosen list index, 0 to 2, is passed unchanged as
	 * the "mode" extra to targetClasses[4], and then this screen finishes.
	 */
	private void myListAlertDialog(){
		String[] ListStr = {getResources().getString(R.string.sensorlearning_learnbyid),
				            getResources().getString(R.string.sensorlearning_tireroation),
				            getResources().getString(R.string.sensorlearning_learnbydeflation)};
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(getResources().getString(R.string.select));

		builderSingle.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		     }
		});

		// Passing -1 means no item starts checked, so the first tap on any row picks it at once.
		builderSingle.setSingleChoiceItems(ListStr, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {							
				switch (which) {
				case 0:
					dialog.dismiss();
					Bundle b = new Bundle();
					b.putInt("mode", 0);
					startActivity(new Intent(OptionsWheel.this, targetClasses[4]).putExtras(b));
					finish();
				break;
				case 1:
					dialog.dismiss();					
				
					Bundle b1 = new Bundle();
					b1.putInt("mode", 1);
					startActivity(new Intent(OptionsWheel.this, targetClasses[4]).putExtras(b1));
					finish();
				break;
				case 2:
					dialog.dismiss();					
				
					Bundle b2 = new Bundle();
					b2.putInt("mode", 2);
					startActivity(new Intent(OptionsWheel.this, targetClasses[4]).putExtras(b2));
					finish();				
				break;
				}	
			}
		});		
		builderSingle.show();			
	}
	
	/**
	 * Offers three languages, and list index 0, 1 or 2 maps to setLanguage code 1, 2 or 3. After
	 * storing the code, it sets the tire pressure destroy flag, calls ResetToCloseActivity, opens
	 * TirePressureCar with disableSafeDialog set, and finishes this screen.
	 */
	private void myLanguageAlertDialog(){
		String[] ListStr = {getResources().getString(R.string.language_en),
        		getResources().getString(R.string.language_tw),
        		getResources().getString(R.string.language_pt)};
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(getResources().getString(R.string.select));

		builderSingle.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		     }
		});

		builderSingle.setSingleChoiceItems(ListStr, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {							
				switch (which) {
					case 0:
						dialog.dismiss();						
						// The same steps repeat in each case, and only the code differs:
						// language_en gives 1, language_tw gives 2 and language_pt gives 3.
						mApplication.setLanguage(1);			
										mApplication.setTirePressureDestroyFlag(true);
										mApplication.ResetToCloseActivity();
										Intent myIntent = new Intent();	
										Bundle bundle = new Bundle();
										bundle.putBoolean("disableSafeDialog", true);
										myIntent.setClass(OptionsWheel.this, TirePressureCar.class);									
										myIntent.putExtras(bundle);
										startActivity(myIntent);
										finish();									
									break;
					case 1:
						dialog.dismiss();						
						mApplication.setLanguage(2);				
										mApplication.setTirePressureDestroyFlag(true);
										mApplication.ResetToCloseActivity();
										Intent myIntent2 = new Intent();	
										Bundle bundle2 = new Bundle();
										bundle2.putBoolean("disableSafeDialog", true);
										myIntent2.setClass(OptionsWheel.this, TirePressureCar.class);									
										myIntent2.putExtras(bundle2);
										startActivity(myIntent2);
										finish();		
										break;
					case 2:
						dialog.dismiss();						
						mApplication.setLanguage(3);				
										mApplication.setTirePressureDestroyFlag(true);
										mApplication.ResetToCloseActivity();
										Intent myIntent3 = new Intent();	
										Bundle bundle3 = new Bundle();
										bundle3.putBoolean("disableSafeDialog", true);
										myIntent3.setClass(OptionsWheel.this, TirePressureCar.class);									
										myIntent3.putExtras(bundle3);
										startActivity(myIntent3);
										finish();
										break;	
				}																				
			}
		
		});
		builderSingle.show();			
	}
	
	/**
	 * Finds the tapped view's index by reference comparison; a view that is not a wheel button
	 * leaves it at -1, and then nothing happens. Index 4 opens the learning-method dialog instead
	 * of starting an activity. Every other index starts targetClasses[index] and finishes this
	 * screen.
	 */
	public View.OnClickListener wheelbuttonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int indexOfButton = -1;
			for (int i = 0; i < wheelButtons.length; i++) {
				if (v == wheelButtons[i]) {
					indexOfButton = i;
					break;
				}
			}
			if (indexOfButton >= 0) {
				if (indexOfButton == 3){
					startActivity(new Intent(OptionsWheel.this, targetClasses[indexOfButton]));
					finish();
					}
				else if (indexOfButton == 4) {
					myListAlertDialog();
				}
				else {
					startActivity(new Intent(OptionsWheel.this, targetClasses[indexOfButton]));
					finish();
				}
			}
		}
	};


	/**
	 * Looks up the platform's status_bar_height dimension by name. A non-positive id means it was
	 * not found, so the height counts as 0 and app_height equals the full screen height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Required by TpmsHandler. This screen ignores command, data, alarm, sensor, Bluetooth, theme
	 * and preview events.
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
	public void onAppReceivedSensorInfo(TpmsSensorInfo rev_info) {
		
	}

	@Override
	public void onTpmsLearningFinish() {
		
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess rev_info) {
		
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		
	}

	@Override
	public void onAppReceivedSensorCount(int SensorCount) {
		
	}

	@Override
	public void onStartRead() {
		
	}

	/**
	 * The only handler callback here that acts: when called, it finishes this screen.
	 */
	@Override
	public void onAutoCloseActivity() {
		finish();
	}

	@Override
	public void onThemeCahnge() {
		
	}

	@Override
	public void onPreviewCar(int id) {
		
	}

	@Override
	public void onPreviewBackground(int id) {
		
	}

	@Override
	public void onWarningOnOff(boolean flag) {
		
	}
}
