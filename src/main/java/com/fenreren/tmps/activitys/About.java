/*
 * Builds a screen with a title bar, the logo and app version, and three buttons that open an about
 * text, an info text or a reset prompt. The activity registers with the application as a TPMS
 * event handler in onCreate and unregisters in onDestroy. Most callbacks only log, and only while
 * the application's which_get_info field equals TAG. A Bluetooth disconnect shows a dialog
 * whatever that field holds. Confirming reset applies default settings through the application and
 * restarts at ChooseCar.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.PressureBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;

public class About extends Activity implements TpmsApplication.TpmsHandler{
	public static final String TAG = About.class.getSimpleName();
	
	TpmsApplication mApplication;
	RelativeLayout relativeLayout;
	ArrayList<PressureBrick> pressure_array;
	ArrayList<TpmsSensorData> sensor_array;
	TitleBarBrick titleBarBrick;
	
	LinearLayout layout_about;
	LinearLayout layout_button;
	LinearLayout layout_logo;
	LinearLayout layout_up_null;
	LinearLayout layout_down_null;
	FrameLayout frameLayout_about;
	
	ImageView logo;
	TextView version;
	Button about,info,reset;
	/**
	 * Screen size in pixels of the default display; app_height leaves out the status bar and sizes
	 * the title bar.
	 */
	int screen_width=0,screen_height=0,statusbar_height=0,app_height=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screen_width=size.x;
		screen_height=size.y;
		statusbar_height=getStatusBarHeight();
		app_height=screen_height-statusbar_height;
		 
		 mApplication=(TpmsApplication)getApplicationContext();
		 // Paired with unregisterTpmsHandler in onDestroy, so callbacks reach this activity
		 // between the two calls.
		 mApplication.registerTpmsHandler(this);
		 
		 pressure_array=new ArrayList<PressureBrick>();
		 sensor_array=new ArrayList<TpmsSensorData>();

		 relativeLayout=new RelativeLayout(this);
		 RelativeLayout.LayoutParams MainParams=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		 relativeLayout.setLayoutParams(MainParams);
		 relativeLayout.setBackgroundResource(R.drawable.background);

		 // The five bricks are held only in pressure_array and are not added to any view here;
		 // onAppReceivedData feeds data into them.
		 PressureBrick brickfrontright=new PressureBrick(this,TpmsApplication.RF,screen_width);
		 pressure_array.add(brickfrontright);
		 
		 PressureBrick brickbackright=new PressureBrick(this,TpmsApplication.RB,screen_width);
		 pressure_array.add(brickbackright);

		 PressureBrick brickbackleft=new PressureBrick(this,TpmsApplication.LB,screen_width);
		 pressure_array.add(brickbackleft);
		 
		 PressureBrick brickfrontleft=new PressureBrick(this,TpmsApplication.LF,screen_width);
		 pressure_array.add(brickfrontleft);
		 
		 PressureBrick brickSpare=new PressureBrick(this,TpmsApplication.ST,screen_width);
		 pressure_array.add(brickSpare);

		 // The title bar is about one thirteenth of the height below the status bar. Example: a
		 // 1920 px screen with a 75 px status bar gives app_height 1845 and a title bar of (int)
		 // 141.9 = 141 px.
		 titleBarBrick=new TitleBarBrick(this,(int) (app_height*0.07692308f),TpmsApplication.PAGE_ABOUT);
		 titleBarBrick.setLayoutParams(MainParams);
		 
		 // Neither child of relativeLayout has placement rules, so both sit at the top-left, and
		 // frameLayout_about, added later, is drawn over the title bar.
		 relativeLayout.addView(titleBarBrick);
		
		 FrameLayout.LayoutParams lparams0=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		 
		 LinearLayout.LayoutParams llparams;
		 llparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		llparams.weight=0.4f;
		LinearLayout.LayoutParams llparams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		llparams1.weight=0.35f;
		LinearLayout.LayoutParams llparams2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		llparams2.weight=0.2f;
		LinearLayout.LayoutParams llparams3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		llparams3.weight=0.05f;
		 LinearLayout.LayoutParams llparams4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 // A height of 0 with weight 1 makes each button take an equal share of layout_button.
		 // With three buttons, each gets a third.
		 LinearLayout.LayoutParams llparams5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,0);
		 llparams5.weight=1f;
		frameLayout_about=new FrameLayout(this);
		frameLayout_about.setLayoutParams(lparams0);
		layout_about=new LinearLayout(this);
		layout_about.setOrientation(LinearLayout.VERTICAL);
		layout_about.setLayoutParams(MainParams);

		// The four vertical rows have height 0 with weights 0.2, 0.35, 0.35 and 0.2, which total
		// 1.1, so each row gets weight/1.1 of layout_about's height. The logo row gets 0.35/1.1,
		// about 32%, and each empty spacer gets about 18%.
		layout_up_null=new LinearLayout(this);
		layout_up_null.setLayoutParams(llparams2);
		layout_logo=new LinearLayout(this);
		layout_logo.setOrientation(LinearLayout.VERTICAL);
		layout_logo.setGravity(Gravity.CENTER);
		layout_logo.setLayoutParams(llparams1);
		layout_button=new LinearLayout(this);
		layout_button.setOrientation(LinearLayout.VERTICAL);
		layout_button.setGravity(Gravity.CENTER);
		layout_button.setLayoutParams(llparams1);
		layout_down_null=new LinearLayout(this);
		layout_down_null.setLayoutParams(llparams2);
		
		logo=new ImageView(this);
		logo.setImageResource(R.drawable.logo_fenreren);
		logo.setLayoutParams(llparams4);
		version=new TextView(this);
		version.setText("Version:"+mApplication.getAppVersionName());
		version.setLayoutParams(llparams4);
		about=new Button(this);
		about.setBackgroundResource(R.drawable.btn_blue);
		about.setText(R.string.about);
		about.setTextColor(Color.WHITE);
		about.setLayoutParams(llparams5);
		about.setOnClickListener(myOnClickListener);
		info=new Button(this);
		info.setBackgroundResource(R.drawable.btn_blue);
		info.setText(R.string.info);
		info.setTextColor(Color.WHITE);
		info.setLayoutParams(llparams5);
		info.setOnClickListener(myOnClickListener);
		reset=new Button(this);
		reset.setBackgroundResource(R.drawable.btn_blue);
		reset.setText(R.string.reset);
		reset.setTextColor(Color.WHITE);
		reset.setLayoutParams(llparams5);
		reset.setOnClickListener(myOnClickListener);
		
		layout_logo.addView(logo);
		layout_logo.addView(version);
		layout_button.addView(about);
		layout_button.addView(info);
		layout_button.addView(reset);
		
		layout_about.addView(layout_up_null);
		layout_about.addView(layout_logo);
		layout_about.addView(layout_button);
		layout_about.addView(layout_down_null);

		// layout_about fills frameLayout_about, which fills relativeLayout, so the weighted rows
		// share the full content height, including the band behind the title bar.
		frameLayout_about.addView(layout_about);
		
		relativeLayout.addView(frameLayout_about);
		 
		 setContentView(relativeLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing which_get_info makes the gated callbacks stop matching TAG once this activity
		// is gone.
		mApplication.which_get_info="";
		mApplication.unregisterTpmsHandler(this);
		finish();
	}
	
	private View.OnClickListener myOnClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// One listener serves all three buttons and tells them apart by comparing the clicked
			// view with each button field by reference.
			if(v == reset){
				myResetDialog();
			}else if(v == info){
				InfoDialog();
			}else if(v == about){
				AboutDialog();
			}
		}
	};
	
	@Override
	public void onTpmsReceivedCommand() {
		// which_get_info is application-wide state; this callback and the other gated ones do
		// nothing unless it equals TAG.
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onTpmsReceivedCommand");
		}
	}
	@Override
	public void onAppReceivedData(TpmsSensorData tpmsSensorData) {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onAppReceivedData : " + tpmsSensorData.toString());
			// Each brick whose pos2 equals the data's pos2 gets the data. The first brick with a
			// null pos2 also gets it and ends the loop, so later bricks are not checked. Example:
			// if the first brick's pos2 is null, only that brick receives the data.
			for(PressureBrick mPressureBrick : pressure_array){
				if(mPressureBrick.pos2!=null){
					Log.d("onAppReceivedData", mPressureBrick.pos2);
					if(mPressureBrick.pos2.equals(tpmsSensorData.pos2)){
						Log.d("onAppReceivedData", mPressureBrick.pos2+" update");
						mPressureBrick.setTpmsSensorData(tpmsSensorData);
					}
				}else{
					Log.d("onAppReceivedData", mPressureBrick.pos2+" add");
					mPressureBrick.setTpmsSensorData(tpmsSensorData);
					break;
				}
			}
		}
	}
	@Override
	public void onAppCheckAlarmSetting() {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onAppCheckAlarmSetting");
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.pressunit);
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.tempunit);
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.frontset);
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.backset);
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.tempset);
			Log.d(TAG, "onAppCheckAlarmSetting : "+ mApplication.spareset);
			// After logging the alarm settings, sends the NORMAL command through the application.
			mApplication.sendCommand(TpmsApplication.NORMAL);
		}
	}
	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo tpmsSensorInfo) {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onAppReceivedSensorInfo");
			Log.d(TAG, "onAppReceivedSensorInfo : " + tpmsSensorInfo.Pos);
			Log.d(TAG, "onAppReceivedSensorInfo : " + tpmsSensorInfo.Id);
		}
	}
	@Override
	public void onTpmsLearningFinish() {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onTpmsLearningFinish");
		}
	}
	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess tpmsSensorLearningSuccess) {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onTpmsSensorLearningSuccess");
		}
	}
	@Override
	public void onBluetoothState(TpmsApplication.btstate blueState) {
		// Not gated by which_get_info: a DISCONNECTED state opens the disconnect dialog on any
		// call, and CONNECTED does nothing.
		Log.e("onBluetoothState", "onBluetoothState");
		Log.e("onBluetoothState", blueState.name());
		if(blueState==TpmsApplication.btstate.CONNECTED){
			
		}else if(blueState==TpmsApplication.btstate.DISCONNECTED){
			TpmsDisconnectDialog();
		}
	}
	@Override
	public void onAppReceivedSensorCount(int sensorcount) {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onAppReceivedSensorCount : " + sensorcount);
		}
	}

	private void TpmsDisconnectDialog(){

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		// Dialog texts come from string resources, so they follow the device's locale.
		MyAlertDialog.setTitle(getResources().getString(R.string.message));
		MyAlertDialog.setMessage(getResources().getString(R.string.connect_error));
		DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				mApplication.sendCommand(TpmsApplication.NORMAL);
				finish();
			}
		};
		DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){


			}
		};
		// Back and outside touches can't dismiss the dialog, and Yes is its only button, so the
		// user must confirm. Yes sends NORMAL and closes this activity.
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.setPositiveButton(getResources().getString(R.string.yes), YesClick);
		MyAlertDialog.show();
	}

	@Override
	public void onStartRead() {
		if(mApplication.which_get_info.equals(TAG)){
			Log.d(TAG, "onStartRead");
		}
	}
	/**
	 * These TpmsHandler callbacks have empty bodies, so theme, preview and warning switch events
	 * have no effect on this screen.
	 */
	@Override
	public void onThemeCahnge() {
		
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
	      // when it is missing, the result then stays 0, and app_height equals the full screen
	      // height.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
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
	
	private void myResetDialog(){
		
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(getResources().getString(R.string.init));
		MyAlertDialog.setMessage(getResources().getString(R.string.init_info));
		DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// Reset applies these settings through the application in this order and calls
				// ResetToCloseActivity. It then opens ChooseCar with the boolean extra init set to
				// true and finishes this activity.
				mApplication.setVehicle(-1);
				mApplication.setTheme(0, 0);
				mApplication.setWarning(true);
				mApplication.setLanguage(-1);
				mApplication.setTirePressureDestroyFlag(true);
				mApplication.ResetToCloseActivity();
				Intent intent =new Intent();
				Bundle bundle=new Bundle();
				bundle.putBoolean("init", true);
				intent.setClass(About.this, ChooseCar.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		};
		DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){

			}
		};
		// No dismisses the dialog without changing anything.
		MyAlertDialog.setPositiveButton(getResources().getString(R.string.yes), YesClick);
		MyAlertDialog.setNegativeButton(getResources().getString(R.string.no), NoClick);
		MyAlertDialog.show();


	}
	@Override
	public void onAutoCloseActivity() {
		// Reached through TpmsHandler; finishes this activity without the which_get_info check.
		finish();
	}

	private void AboutDialog(){
		
		// The about and info dialogs show fixed string resources with an OK button whose handler
		// does nothing beyond the dialog's own dismissal.
		String message=getResources().getString(R.string.about_dialog);
		
		new AlertDialog.Builder(this)
	    .setTitle(getResources().getString(R.string.about))
	    .setMessage(message)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    }
	    }).show();
	}

	private void InfoDialog(){
		
		String message=getResources().getString(R.string.info_dialog);
		
		new AlertDialog.Builder(this)
	    .setTitle(getResources().getString(R.string.info))
	    .setMessage(message)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    }
	    }).show();
	}
}
