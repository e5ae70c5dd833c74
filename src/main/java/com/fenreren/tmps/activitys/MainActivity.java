/*
 * Shows a live, numbered log of events from the shared TpmsApplication and lets twelve buttons
 * send commands to it. In onCreate the activity gets the application object, registers itself as
 * its TpmsHandler, and wires a list view to an in-memory list of strings. Each handler callback
 * that has a body logs its event, appends a numbered row, refreshes the adapter and bumps the
 * shared counter. Two callbacks also send commands: onStartRead asks for CHECKSETTING, and
 * onAppCheckAlarmSetting sends NORMAL after showing the settings it read. Button clicks go through
 * one listener that maps each view id to a command or a prebuilt request.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsAlarmSetting;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;

import java.util.ArrayList;

/**
 * Implementing TpmsHandler lets the application push its events into this activity through the
 * callback methods below.
 */
public class MainActivity extends Activity implements TpmsApplication.TpmsHandler {    
    TpmsApplication mApplication;
    /**
     * Row number shared by every logging callback; it starts at 1 and goes up by one only after a
     * row has been added.
     */
    int count = 1;
    Button alarmSettingButton;
    Button commandButton1;
    Button commandButton2;
    Button commandButton3;
    Button commandButton4;
    Button commandButton5;
    Button commandButton6;
    Button commandButton8;
    Button changeSensorButton9;
    Button changeSensorButton10;
    Button commandButton11;
    Button commandButton12;
    ListView list;
    /**
     * Backing store of the adapter. Rows are added here and become visible only after
     * notifyDataSetChanged is called.
     */
    ArrayList<String> arrayList;
    ArrayAdapter<String> arrayAdapter;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 화면 켜짐 유지 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // getapplication
        mApplication = (TpmsApplication) getApplicationContext();
        // Registering hands this activity to the application, which then calls the handler methods
        // below.
        mApplication.registerTpmsHandler(this);
        
        // listview
        list = findViewById(R.id.listView1);
        // Always-scroll transcript mode keeps the newest appended row in view, so the list behaves
        // like a growing log.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        arrayList = new ArrayList<String>();
        // The adapter wraps arrayList itself rather than a copy, so adding to arrayList and then
        // notifying is enough to show a new row.
        arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, arrayList);
        list.setAdapter(arrayAdapter);
        
    	commandButton1 = findViewById(R.id.button1);			
    	commandButton2 = findViewById(R.id.button2);	
    	commandButton3 = findViewById(R.id.button3);	
    	commandButton4 = findViewById(R.id.button4);	    
    	commandButton5 = findViewById(R.id.button5);	    
    	commandButton6 = findViewById(R.id.button6);	    
    	// The ids matter more than the field names: button7 is the alarm-setting button, and
    	// button9 and button10 change sensors, matching the cases in btnClickListener.
    	alarmSettingButton = findViewById(R.id.button7);
    	commandButton8 = findViewById(R.id.button8);	
    	changeSensorButton9 = findViewById(R.id.button9);
    	changeSensorButton10 = findViewById(R.id.button10);
    	commandButton11 = findViewById(R.id.button11);
    	commandButton12 = findViewById(R.id.button12);
    	
    	// All twelve buttons share one listener, which tells them apart by view id.
    	commandButton1.setOnClickListener(btnClickListener);	
    	commandButton2.setOnClickListener(btnClickListener);	
    	commandButton3.setOnClickListener(btnClickListener);	
    	commandButton4.setOnClickListener(btnClickListener);	    
    	commandButton5.setOnClickListener(btnClickListener);	    
    	commandButton6.setOnClickListener(btnClickListener);
    	alarmSettingButton.setOnClickListener(btnClickListener);
    	commandButton8.setOnClickListener(btnClickListener);	
    	changeSensorButton9.setOnClickListener(btnClickListener);
    	changeSensorButton10.setOnClickListener(btnClickListener);
    	commandButton11.setOnClickListener(btnClickListener);
    	commandButton12.setOnClickListener(btnClickListener);
    	
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	finish();
    }
	
	/**
	 * This handler and the other callbacks with empty bodies still receive their events, but they
	 * add no row and change nothing on screen.
	 */
	@Override
	public void onPreviewCar(int carimage) {
	}

	@Override
	public void onPreviewBackground(int imgid) {
	}

	@Override
	public void onWarningOnOff(boolean result) {
	}

	@Override
	public void onTpmsReceivedCommand() {
		Log.d("MainActivity", "onTpmsReceivedCommand");
		// Each logging callback follows the same three steps: add, notify, increment. With count
		// at 3 this adds "3. onTpmsReceivedCommand : OK", and count becomes 4.
		arrayList.add(count + ". onTpmsReceivedCommand : OK");
		arrayAdapter.notifyDataSetChanged();
		count++;
		
	}

	@Override
	public void onAutoCloseActivity() {
		
	}

	@Override
	public void onAppReceivedData(TpmsSensorData data) {
		Log.d("MainActivity", "onAppReceivedData : " + data.toString());				
		arrayList.add(count + ". onAppReceivedData : " + data.toString());
		arrayAdapter.notifyDataSetChanged();
		count++;
	}
	
	@Override
	public void onAppCheckAlarmSetting() {
		Log.d("MainActivity", "onAppCheckAlarmSetting");
		// Reads the alarm values from fields on the application object rather than from a callback
		// argument, so they show whatever the application holds at this moment.
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.pressunit);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.tempunit);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.frontset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.backset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.tempset);
		Log.d("MainActivity", "onAppCheckAlarmSetting : " + mApplication.spareset);
		// The six values appear in a fixed order separated by " | ": pressure unit, temperature
		// unit, front, back, temperature and spare.
		arrayList.add(count + ". onAppCheckAlarmSetting : " + mApplication.pressunit + " | " + mApplication.tempunit + " | " 
				+ mApplication.frontset + " | " + mApplication.backset + " | " + mApplication.tempset + " | " + mApplication.spareset);
		arrayAdapter.notifyDataSetChanged();
		count++;
		// After the settings are shown, NORMAL is sent. Together with onStartRead this gives the
		// sequence start read, then CHECKSETTING, then NORMAL once this handler runs.
		mApplication.sendCommand(TpmsApplication.NORMAL);
	}
	
	@Override
	public void onAppReceivedSensorInfo(TpmsSensorInfo info) {
		Log.d("MainActivity", "onAppReceivedSensorInfo");
		Log.d("MainActivity", "onAppReceivedSensorInfo : " + info.Pos);
		Log.d("MainActivity", "onAppReceivedSensorInfo : " + info.Id);
		// The row shows the position first and then the id.
		arrayList.add(count + ". onAppReceivedSensorInfo : " + info.Pos + " | " + info.Id);
		arrayAdapter.notifyDataSetChanged();
		count++;
	}

	@Override
	public void onTpmsLearningFinish() {
		Log.d("MainActivity", "onTpmsLearningFinish");
		arrayList.add(count + ". onTpmsLearningFinish");
		arrayAdapter.notifyDataSetChanged();
		count++;
	}

	@Override
	public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess info) {
		Log.d("MainActivity", "onTpmsSensorLearningSuccess");
		Log.d("MainActivity", "onTpmsSensorLearningSuccess : " + info.Id);		
		arrayList.add(count + ". onTpmsSensorLearningSuccess : " + info.Id);
		arrayAdapter.notifyDataSetChanged();
		count++;
	}

	@Override
	public void onBluetoothState(TpmsApplication.btstate state) {
		Log.d("MainActivity", "onBluetoothState");
		// name() gives the enum constant's identifier, so the row shows the Bluetooth state by its
		// constant name.
		Log.d("MainActivity", "onBluetoothState : " + state.name());
		arrayList.add(count + ". onBluetoothState : " + state.name());
		arrayAdapter.notifyDataSetChanged();
		count++;
	}

	@Override
	public void onAppReceivedSensorCount(int sensorcount) {
		Log.d("MainActivity", "onAppReceivedSensorCount");
		Log.d("MainActivity", "onAppReceivedSensorCount : " + sensorcount);
		arrayList.add(count + ". onAppReceivedSensorCount : " + sensorcount);
		arrayAdapter.notifyDataSetChanged();
		count++;
	}

	@Override
	public void onStartRead() {
		Log.d("MainActivity", "onStartRead");
		arrayList.add(count + ". onStartRead : start");
		arrayAdapter.notifyDataSetChanged();
		count++;
		// The settings are requested as soon as reading starts. The reply is expected through
		// onAppCheckAlarmSetting.
		mApplication.sendCommand(TpmsApplication.CHECKSETTING);
	}
	
	@Override
	public void onThemeCahnge() {
		
	}
	
    /**
     * This is the listener attached to every button in onCreate. An id without a case falls
     * through the switch and sends nothing.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		Log.d("btnClickListener", v.getId() + "");
            switch (v.getId()){
	            case R.id.button1:
	            	mApplication.sendCommand(TpmsApplication.NORMAL);
	            	break;
	            case R.id.button2:
	            	mApplication.sendCommand(TpmsApplication.RELIEFMODE);
	            	break;
	            case R.id.button3:
	            	mApplication.sendCommand(TpmsApplication.IDMODE);
	            	break;
	            case R.id.button4:
	            	mApplication.sendCommand(TpmsApplication.SETTING);
	            	break;
	            case R.id.button5:
	            	mApplication.sendCommand(TpmsApplication.JUMP);
	            	break;
	            case R.id.button6:
	            	mApplication.sendCommand(TpmsApplication.RETURNSENSORINFO);
	            	break;
	            case R.id.button7:
	            	// Each click builds a new setting with fixed values: pressure unit 2,
	            	// temperature unit 1, front 40, back 40, temperature 70 and spare 55.
	            	TpmsAlarmSetting setting = new TpmsAlarmSetting();
	            	setting.setPressUnit(2);
	            	setting.setTempUnit(1);
	            	setting.setFrontSet(40);
	            	setting.setBackSet(40);
	            	setting.setTempSet(70);
	            	setting.setSpareSet(55);
	            	mApplication.sendAlarmSetting(setting);
	            	break;
	            case R.id.button8:
	            	mApplication.sendCommand(TpmsApplication.CHECKSETTING);
	        		break;
	            case R.id.button9:
	            	// Asks the application to place the sensor with this fixed id at position RF,
	            	// using a new object on each click.
	            	TpmsSensorInfo info = new TpmsSensorInfo();
	            	info.setId("3E96977F");
	            	info.setPos(TpmsApplication.RF);
	            	mApplication.sendChangeSensor(info);
	            	break;
	            case R.id.button10:
	            	// Reuses the variable declared in the button9 case, since all cases of a
	            	// switch share one scope. It still gets a new object, so the two cases never
	            	// share state.
	            	info = new TpmsSensorInfo();
	            	info.setId("3E9699F8");
	            	info.setPos(TpmsApplication.RB);
	            	mApplication.sendChangeSensor(info);
	            	break;
	            case R.id.button11:
	    			// Sends INITIALSETTING, and button12 below sends CHECKSENSORCOUNT. The sensor
	    			// count arrives later through onAppReceivedSensorCount.
	    			mApplication.sendCommand(TpmsApplication.INITIALSETTING);
	            	break;
	            case R.id.button12:
	    			mApplication.sendCommand(TpmsApplication.CHECKSENSORCOUNT);
	            	break;
	    	}
        }
    };
    
	/**
	 * Repeats the id-to-command mapping of btnClickListener, so any button given an instance of
	 * this class would send the same commands. Changes to one mapping need the same change in the
	 * other.
	 */
	public class click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Logs the clicked view id under its own tag, so its output can be told apart from
			// btnClickListener's.
			Log.d("click", v.getId() + "");
			switch ( v.getId() ){
            case R.id.button1:
            	mApplication.sendCommand(TpmsApplication.NORMAL) ;
            	break;
            case R.id.button2:
            	mApplication.sendCommand(TpmsApplication.RELIEFMODE) ;
            	break;
            case R.id.button3:
            	mApplication.sendCommand(TpmsApplication.IDMODE) ;
            	break;
            case R.id.button4:
            	mApplication.sendCommand(TpmsApplication.SETTING) ;
            	break;
            case R.id.button5:
        		mApplication.sendCommand(TpmsApplication.JUMP) ;
            	break;
            case R.id.button6:
            	mApplication.sendCommand(TpmsApplication.RETURNSENSORINFO) ;
            	break;
            case R.id.button7:
            	// Uses the same fixed alarm values as the button7 case in btnClickListener. Keep
            	// the two in step.
            	TpmsAlarmSetting setting = new TpmsAlarmSetting();
            	setting.setPressUnit(2);
            	setting.setTempUnit(1);
            	setting.setFrontSet(40);
            	setting.setBackSet(40);
            	setting.setTempSet(70);
            	setting.setSpareSet(55);
            	mApplication.sendAlarmSetting(setting);
            	break;
            case R.id.button8:
            	mApplication.sendCommand(TpmsApplication.CHECKSETTING);
        		break;
            case R.id.button9:
            	TpmsSensorInfo info = new TpmsSensorInfo();
            	// Uses the same sensor id and RF position as btnClickListener's button9 case, and
            	// button10 below mirrors its RB case.
            	info.setId("3E96977F");
            	info.setPos(TpmsApplication.RF);
            	mApplication.sendChangeSensor(info);
            	break;
            case R.id.button10:
            	info = new TpmsSensorInfo();
            	info.setId("3E9699F8");
            	info.setPos(TpmsApplication.RB);
            	mApplication.sendChangeSensor(info);
            	break;
            case R.id.button11:
    			mApplication.sendCommand(TpmsApplication.INITIALSETTING);
            	break;
            case R.id.button12:
    			mApplication.sendCommand(TpmsApplication.CHECKSENSORCOUNT);
            	break;
    	}
			
		}
		
	}

}
