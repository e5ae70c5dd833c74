/*
 * Shows questions and answers as an expandable list, where each title opens to a single answer
 * text and only one group stays open at a time. onCreate keeps the screen on and builds the layout
 * in code, with a title bar and a weighted vertical layout that holds the list. It fills the
 * adapter from two parallel string arrays through prepareListData. The activity registers as an
 * application handler on create and unregisters on destroy; only onAutoCloseActivity acts, by
 * finishing.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsQandAAdapter;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.PressureBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QandA extends Activity implements TpmsApplication.TpmsHandler {
	TpmsApplication mApplication;
	
	RelativeLayout relativeLayout;
	ExpandableListView expandableListView;
	FrameLayout frameLayout_qa;
	LinearLayout layout_qa, layout_up_null, layout_down_null, layout_list;
	TpmsQandAAdapter tpmsQandAAdapter;		    
	
	TitleBarBrick titleBarBrick;
	
	ArrayList<PressureBrick> pressure_array;
	ArrayList<TpmsSensorData> sensor_array;
	
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	   
    int screen_width = 0, screen_height =0, statusbar_height =0, app_height =0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		Display display = getWindowManager().getDefaultDisplay();
		Point screen_size = new Point();
		display.getSize(screen_size);
		screen_width = screen_size.x;
		screen_height = screen_size.y;
		statusbar_height = getStatusBarHeight();
		app_height = screen_height - statusbar_height; 
				
		mApplication = (TpmsApplication)getApplicationContext();
		mApplication.registerTpmsHandler(this);
		   
		pressure_array = new ArrayList<PressureBrick>();
		sensor_array = new ArrayList<TpmsSensorData>();
		
    	relativeLayout = new RelativeLayout(this); 
    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);			
    	relativeLayout.setLayoutParams(param);
    	relativeLayout.setBackgroundResource(R.drawable.background);
    	
		// Five PressureBricks are built for the RF, RB, LB, LF and ST positions at full screen
		// width and kept in pressure_array.
		PressureBrick pressureBrick = new PressureBrick(this, TpmsApplication.RF, screen_width);	
		pressure_array.add(pressureBrick);
		PressureBrick pressureBrick1 = new PressureBrick(this, TpmsApplication.RB, screen_width);
		pressure_array.add(pressureBrick1);
		PressureBrick pressureBrick2 = new PressureBrick(this, TpmsApplication.LB, screen_width);
		pressure_array.add(pressureBrick2);
		PressureBrick pressureBrick3 = new PressureBrick(this, TpmsApplication.LF, screen_width);
		pressure_array.add(pressureBrick3);
		PressureBrick pressureBrick4 = new PressureBrick(this, TpmsApplication.ST, screen_width );
		pressure_array.add(pressureBrick4);
							
		// Added to relativeLayout first. frameLayout_qa, added later with the same full-size
		// params, therefore sits on top of the title bar.
		titleBarBrick = new TitleBarBrick(this, (int) (app_height*0.07692308f), TpmsApplication.PAGE_QANDA);
    	titleBarBrick.setLayoutParams(param);
    	relativeLayout.addView(titleBarBrick);
    	    	
    	FrameLayout.LayoutParams frameLayoutParam_qa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
    			FrameLayout.LayoutParams.MATCH_PARENT);
    	// The weights split layout_qa's height: 0.15 for the top spacer, 0.80 for the list and
    	// 0.10 for the bottom spacer. They total 1.05, so the list gets about 76% and the spacers
    	// about 14% and 10%. A height of 0 lets the weights alone decide.
    	LinearLayout.LayoutParams linearLayoutParam_qa_01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.80f);
    	LinearLayout.LayoutParams linearLayoutParam_qa_02 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.35f);
    	LinearLayout.LayoutParams linearLayoutParam_qa_03 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.10f);
    	LinearLayout.LayoutParams linearLayoutParam_qa_04 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.05f);
    	LinearLayout.LayoutParams linearLayoutParam_qa_05 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.15f);

    	LinearLayout.LayoutParams clayout_qa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	 
    	frameLayout_qa = new FrameLayout(this);
    	frameLayout_qa.setLayoutParams(frameLayoutParam_qa);
    	   	
    	layout_qa = new LinearLayout(this);
    	layout_qa.setOrientation(android.widget.LinearLayout.VERTICAL);
		// Leaves five percent of the screen width empty on each side, which is 54 px on a 1080 px
		// wide screen.
		layout_qa.setPadding((int) (screen_width*0.05f), 0, (int) (screen_width*0.05f), 0);
		layout_qa.setLayoutParams(param);

		layout_up_null = new LinearLayout(this);
		layout_up_null.setLayoutParams(linearLayoutParam_qa_05);
		
		layout_list = new LinearLayout(this);
		layout_list.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout_list.setGravity(Gravity.CENTER);
		layout_list.setLayoutParams(linearLayoutParam_qa_01);
		
    	expandableListView = new ExpandableListView(this);
    	// Null removes the default expand/collapse arrow from the group rows.
    	expandableListView.setGroupIndicator(null);
    	prepareListData();
    	tpmsQandAAdapter = new TpmsQandAAdapter(this, listDataHeader, listDataChild);
    	expandableListView.setAdapter(tpmsQandAAdapter);
    	expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
    	{
    	    // Remembers the last expanded group across calls; -1 means no group has been expanded
    	    // yet.
    	    int previousGroup = -1;

    	    @Override
    	    public void onGroupExpand(int groupPosition)
    	    {
    	        Log.d("OnGroupExpandListener", "previousGroup : " + previousGroup);
    	        // Expanding a new group collapses the previous one: opening 2 and then 5 collapses
    	        // 2 and stores 5. Expanding the same group again skips the collapse.
    	        if(groupPosition != previousGroup)
    	        {
    	            expandableListView.collapseGroup(previousGroup);
    	        }
    	        previousGroup = groupPosition;
    	    }
    	});
    	
    	layout_down_null = new LinearLayout(this);
    	layout_down_null.setLayoutParams(linearLayoutParam_qa_03);
    	
		layout_list.addView(expandableListView);    	
    	layout_qa.addView(layout_up_null);
    	layout_qa.addView(layout_list);
    	layout_qa.addView(layout_down_null);
    	
    	frameLayout_qa.addView(layout_qa);
   
    	relativeLayout.addView(frameLayout_qa);
    	setContentView(relativeLayout);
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
	 * Returns the system status bar height in pixels, or 0 when the platform dimension is not
	 * found; app_height then equals the full screen height.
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
	 * Builds the headers from qa_title and maps each header to a one-item list holding the qa_memo
	 * entry at the same index. qa_memo needs at least as many entries as qa_title, or get(i)
	 * throws. Duplicate titles share one key, so the later answer replaces the earlier one in
	 * listDataChild.
	 */
	private void prepareListData() {
    	listDataChild = new HashMap<String, List<String>>();
    	listDataHeader = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.qa_title)));	
    	// Adding child data
    	for (int i = 0; i  < listDataHeader.size(); i++) {
    		List<String> wordList = new ArrayList<String>();
    		wordList.add(Arrays.asList(getResources().getStringArray(R.array.qa_memo)).get(i));		    		
    	listDataChild.put(listDataHeader.get(i), wordList);
    	}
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
