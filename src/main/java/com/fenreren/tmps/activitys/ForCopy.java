/*
 * Shows a full-screen background holding an empty frame, registers with the TpmsApplication
 * handler list, and logs most handler callbacks under the "MainActivity" tag. Destroying it stops
 * the application's work and then kills the whole process.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;

public class ForCopy extends Activity implements TpmsApplication.TpmsHandler {
	TpmsApplication mApplication;

	FrameLayout frameLayout;
	RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException unless the application class is TpmsApplication; the
		// registration lasts until onDestroy kills the process.
		mApplication = (TpmsApplication) this.getApplicationContext();
		mApplication.registerTpmsHandler(this);

		relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(param);
		relativeLayout.setBackgroundResource(R.drawable.background);

		frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(param);

		relativeLayout.addView(frameLayout);

		setContentView(relativeLayout);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopEveryThing must run before killProcess, because once the process is killed nothing
		// further in it executes.
		mApplication.stopEveryThing();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onTpmsReceivedCommand() {
		Log.d("MainActivity", "onTpmsReceivedCommand");
	}

	@Override
	public void onAppReceivedData(TpmsSensorData data) {
		// data.toString() throws NullPointerException if the application passes null.
		Log.d("MainActivity", "onAppReceivedData : " + data.toString());
	}

	@Override
	public void onAppCheckAlarmSetting() {
		Log.d("MainActivity", "onAppCheckAlarmSetting");
		// Logs the alarm-setting fields as the application holds them at the moment the callback
		// fires, read directly from its fields.
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.pressunit);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.tempunit);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.frontset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.backset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " +	mApplication.tempset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " +	mApplication.spareset);
	}

	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo info) {
		Log.d("MainActivity", "onAppReceivedSensorInfo");
		// Pos and Id are read from info without a null check, so a null info throws here.
		Log.d("MainActivity", "onAppReceivedSensorInfo : " + info.Pos);
		Log.d("MainActivity", "onAppReceivedSensorInfo : " + info.Id);
	}

	@Override
	public void onTpmsLearningFinish() {
		Log.d("MainActivity", "onTpmsLearningFinish");
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
		Log.d("MainActivity", "onTpmsSensorLearningSuccess");
		Log.d("MainActivity", "onTpmsSensorLearningSuccess : " + info.Id);
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		Log.d("MainActivity", "onBluetoothState");
		Log.d("MainActivity", "onBluetoothState : " + state.name());
	}

	/**
	 * The remaining callbacks are empty, including onAutoCloseActivity, so unlike ChooseCar this
	 * activity does not close itself on that signal.
	 */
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

	}

}
