/*
 * Settings screen that shows an expandable list of three groups (units, sound, values) with a
 * reset button below it, kept in step with the device through the application's TPMS callbacks.
 * onResume starts a read by sending CHECKSETTING. The acknowledgement of that command sends
 * SETTING, and when the application reports alarm settings, onAppCheckAlarmSetting redraws the
 * list. After confirmation in a dialog, the reset button runs a longer chain: NORMAL,
 * INITIALSETTING, CHECKSETTING, SETTING, with each step sent when the previous one is
 * acknowledged. The GetSetting and ResetSetting flags and the command field carry the chain state
 * between these callbacks.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.TpmsSettingAdapter;
import com.fenreren.tmps.brick.PressureBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Setting extends Activity implements TpmsApplication.TpmsHandler {
    public static final String TAG = Setting.class.getSimpleName();
    TpmsApplication mApplication;
    RelativeLayout relativeLayout;
    FrameLayout frameLayout_qa;
    LinearLayout layout_up_null;
    LinearLayout layout_list;
    LinearLayout layout_down_null;
    LinearLayout layout_qa;
    /**
     * Built from listDataHeader and listDataChild. It is told to redraw in onAppCheckAlarmSetting
     * when the application reports its alarm settings.
     */
    TpmsSettingAdapter tpmsSettingAdapter;
    ExpandableListView expandableListView;
    List<String> listDataHeader;
    /**
     * Keyed by the header strings themselves. If two header resources resolved to the same text,
     * the later put would replace the earlier child list.
     */
    HashMap<String, List<String>> listDataChild;
    Button reset;
    /**
     * Last command sent in either chain. It stays null until the first send in onResume or the
     * reset dialog.
     */
    String command;
    TitleBarBrick titleBarBrick;
    int screen_width = 0;
    int screen_height = 0;
    int statusbar_height = 0;
    int app_height = 0;
    ArrayList<PressureBrick> pressure_array;
    ArrayList<TpmsSensorData> sensor_array;
    /**
     * GetSetting is true from the CHECKSETTING sent on resume until its acknowledgement arrives.
     * ResetSetting is true from the reset confirmation until the reset chain's CHECKSETTING is
     * acknowledged. At most one of the two is set at a time, because the reset clears GetSetting.
     */
    boolean GetSetting = false;
    boolean ResetSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screen_width = size.x;
        screen_height = size.y;

        statusbar_height = getStatusBarHeight();
        app_height = screen_height - statusbar_height;

        mApplication =(TpmsApplication)getApplicationContext();
        mApplication.registerTpmsHandler(this);

        pressure_array = new ArrayList<>();
        sensor_array = new ArrayList<>();

        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(param);
        relativeLayout.setBackgroundResource(R.drawable.background);

        PressureBrick pressureBrick1 = new PressureBrick(this, TpmsApplication.RF, screen_width);
        pressure_array.add(pressureBrick1);
        PressureBrick pressureBrick2 = new PressureBrick(this, TpmsApplication.RB, screen_width);
        pressure_array.add(pressureBrick2);
        PressureBrick pressureBrick3 = new PressureBrick(this, TpmsApplication.LB, screen_width);
        pressure_array.add(pressureBrick3);
        PressureBrick pressureBrick4 = new PressureBrick(this, TpmsApplication.LF, screen_width);
        pressure_array.add(pressureBrick4);
        PressureBrick pressureBrick5 = new PressureBrick(this, TpmsApplication.ST, screen_width);
        pressure_array.add(pressureBrick5);

        // Same title bar rule as the other pages: about 1/13 of the app height, e.g. 1200 px gives
        // 92 px.
        titleBarBrick = new TitleBarBrick(this,(int)(app_height*0.07692308f),TpmsApplication.PAGE_SETTING);
        titleBarBrick.setLayoutParams(param);

        relativeLayout.addView(titleBarBrick);

        FrameLayout.LayoutParams fillBrickLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // With a 0 height and a weight, children of the vertical layout_qa split its height in
        // proportion to their weights. The spacer, list and button rows weigh 0.1, 0.8 and 0.1,
        // which gives 10%, 80% and 10% of the height.
        LinearLayout.LayoutParams qa_weight_down = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        qa_weight_down.weight = 0.8f;

        LinearLayout.LayoutParams qa_weight_down_in = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        qa_weight_down_in.weight = 0.35f;

        LinearLayout.LayoutParams qa_weight_down_in_null = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        qa_weight_down_in_null.gravity = Gravity.CENTER;
        qa_weight_down_in_null.weight = 0.1f;

        LinearLayout.LayoutParams qa_weight_down_in_in_null = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        qa_weight_down_in_in_null.weight = 0.05f;

        LinearLayout.LayoutParams qa_weight_none = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams qa_weight_none2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        qa_weight_none2.gravity = Gravity.CENTER;


        frameLayout_qa = new FrameLayout(this);
        frameLayout_qa.setLayoutParams(fillBrickLayoutParams);

        layout_qa = new LinearLayout(this);
        layout_qa.setOrientation(LinearLayout.VERTICAL);
        // The horizontal padding is 60 raw pixels, so its visual width changes with screen
        // density.
        layout_qa.setPadding(60,0,60,0);
        layout_qa.setLayoutParams(param);

        layout_up_null = new LinearLayout(this);
        layout_up_null.setLayoutParams(qa_weight_down_in_null);
        layout_list = new LinearLayout(this);
        layout_list.setOrientation(LinearLayout.VERTICAL);
        layout_list.setGravity(Gravity.CENTER);

        layout_list.setLayoutParams(qa_weight_down);

        // get the listview
        expandableListView = new ExpandableListView(this);
        // A null indicator hides the default expand/collapse arrow on group rows.
        expandableListView.setGroupIndicator(null);

        // preparing list data
        prepareListData();

        // prepareListData must run first, because it creates the header list and child map that
        // the adapter is given here.
        tpmsSettingAdapter = new TpmsSettingAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expandableListView.setAdapter(tpmsSettingAdapter);

        layout_down_null = new LinearLayout(this);
        layout_down_null.setLayoutParams(qa_weight_down_in_null);

        reset = new Button(this);
        reset.setBackgroundResource(R.drawable.btn_blue);
        reset.setText(R.string.reset);
        reset.setTextColor(Color.WHITE);
        reset.setLayoutParams(qa_weight_none2);

        reset.setOnClickListener(myOnClickListener);

        // The reset button sits in the bottom spacer row, centred by qa_weight_none2's gravity.
        layout_down_null.addView(reset);

        layout_list.addView(expandableListView);
        layout_qa.addView(layout_up_null);
        layout_qa.addView(layout_list);
        layout_qa.addView(layout_down_null);
        frameLayout_qa.addView(layout_qa);

        relativeLayout.addView(frameLayout_qa);

        setContentView(relativeLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.unregisterTpmsHandler(this);
        // NORMAL is sent after unregistering, so this activity never sees its acknowledgement.
        mApplication.sendCommand(TpmsApplication.NORMAL);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTpmsReceivedCommand() {
        Log.d(TAG,"onTpmsReceivedCommand");
        // Each branch tests its flag first, so while both flags are false the command field is
        // never dereferenced, even when it is still null. The read path leaves command at
        // CHECKSETTING and the reset path sets it to SETTING, so the final SETTING acknowledgement
        // matches no branch and ends either chain.
        if((GetSetting == true)&&(command.equals(TpmsApplication.CHECKSETTING))) {
            Log.d(TAG,"onTpmsReceivedCommand CHECKSETTING");
            GetSetting = false;
            mApplication.sendCommand(TpmsApplication.SETTING);
        } else if((ResetSetting == true)&&(command.equals(TpmsApplication.NORMAL))) {
            Log.d(TAG,"onTpmsReceivedCommand NORMAL");
            command = TpmsApplication.INITIALSETTING;
            mApplication.sendCommand(command);
        } else if((ResetSetting == true)&&(command.equals(TpmsApplication.INITIALSETTING))) {
            Log.d(TAG,"onTpmsReceivedCommand INITIALSETTING");
            command = TpmsApplication.CHECKSETTING;
            mApplication.sendCommand(command);
        } else if((ResetSetting == true)&&(command.equals(TpmsApplication.CHECKSETTING))) {
            Log.d(TAG,"onTpmsReceivedCommand CHECKSETTING");
            ResetSetting = false;
            command = TpmsApplication.SETTING;
            mApplication.sendCommand(command);
        }
    }

    @Override
    public void onAppReceivedData(TpmsSensorData receive_data) {

    }

    @Override
    public void onAppCheckAlarmSetting() {
        Log.d(TAG,"onAppCheckAlarmSetting");
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.pressunit);
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.tempunit);
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.frontset);
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.backset);
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.tempset);
        Log.d(TAG,"onAppCheckAlarmSetting : " + mApplication.spareset);
        // Redraws the rows so they show the unit and threshold values now held by the application.
        tpmsSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppReceivedSensorInfo(TpmsSensorInfo sensor_info) {

    }

    @Override
    public void onTpmsLearningFinish() {

    }

    @Override
    public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess sensor_success_info) {

    }

    @Override
    public void onBluetoothState(TpmsApplication.btstate btstate) {
        Log.e("onBluetoothState","onBluetoothState");
        Log.e("onBluetoothState",btstate.name());
        // Only DISCONNECTED reacts, by showing the modal dialog; CONNECTED does nothing.
        if((btstate == TpmsApplication.btstate.CONNECTED)){

        } else if((btstate == TpmsApplication.btstate.DISCONNECTED)){
            TpmsDisconnectDialog();
        }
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
    public void onWarningOnOff(boolean onoff) {

    }

    @Override
    public void onAutoCloseActivity() {
        // Closes without sending anything itself; onDestroy still sends NORMAL once the activity
        // is torn down.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mApplication.sendCommand(TpmsApplication.NORMAL);
    }


    /**
     * Reads the platform's status_bar_height dimension in pixels, or returns 0 when the resource
     * is not found.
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
     * Group order is the add order of the headers: unit (temp, pressure), sound (select, on/off),
     * and values (front, rear, spare, temp). Each child list is paired with its header by index
     * 0–2.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        listDataHeader.add(getResources().getString(R.string.setting_unit));
        listDataHeader.add(getResources().getString(R.string.setting_sound));
        listDataHeader.add(getResources().getString(R.string.setting_value));

        List<String> unit = new ArrayList<String>();
        unit.add(getResources().getString(R.string.setting_temp));
        unit.add(getResources().getString(R.string.setting_pressure));

        List<String> caution = new ArrayList<String>();
        caution.add(getResources().getString(R.string.setting_select));
        caution.add(getResources().getString(R.string.setting_onoff));

        List<String> caveat = new ArrayList<String>();
        caveat.add(getResources().getString(R.string.setting_frontvalue));
        caveat.add(getResources().getString(R.string.setting_rearvalue));
        caveat.add(getResources().getString(R.string.setting_sparevalue));
        caveat.add(getResources().getString(R.string.setting_tempvalue));

        listDataChild.put(listDataHeader.get(0), unit); // Header, Child data
        listDataChild.put(listDataHeader.get(1), caution);
        listDataChild.put(listDataHeader.get(2), caveat);
    }

    @Override
    protected void onResume() {
        // The guard stops a read that is still in progress, or the reset chain, from being
        // overtaken by a new read when the screen resumes.
        if(!GetSetting && !ResetSetting) {
            GetSetting = true;
            // Recording CHECKSETTING lets its acknowledgement match the first branch of
            // onTpmsReceivedCommand, which then asks for SETTING.
            command = TpmsApplication.CHECKSETTING;
            mApplication.sendCommand(command);
        }
        super.onResume();
    }

    /**
     * Shared click handler; only the reset button is routed to the confirmation dialog.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == reset) {
                myResetDialog();
            }
        }
    };

    /**
     * Not cancelable, so the user must pick Yes or No. No leaves all state unchanged.
     */
    private void myResetDialog(){
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

        MyAlertDialog.setTitle(getResources().getString(R.string.init));
        MyAlertDialog.setMessage(getResources().getString(R.string.init_info2));

        DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The toast appears as soon as the user confirms, before the device has
                // acknowledged any step of the reset.
                Toast.makeText(Setting.this,getResources().getString(R.string.init_message),Toast.LENGTH_SHORT).show();
                // The reset takes over from a read still in progress. The flag and command are
                // set before sending so the acknowledgement matches the E10110 branch in
                // onTpmsReceivedCommand.
                GetSetting = false;
                ResetSetting = true;
                command = TpmsApplication.NORMAL;
                mApplication.sendCommand(command);
            }
        };

        DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        MyAlertDialog.setCancelable(false);
        MyAlertDialog.setPositiveButton(getResources().getString(R.string.yes), YesClick);
        MyAlertDialog.setNegativeButton(getResources().getString(R.string.no), NoClick);
        MyAlertDialog.show();

    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. Its single Yes button sends
     * NORMAL and closes the settings screen.
     */
    private void TpmsDisconnectDialog(){
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

        MyAlertDialog.setTitle(getResources().getString(R.string.message));
        MyAlertDialog.setMessage(getResources().getString(R.string.connect_error));

        DialogInterface.OnClickListener YesClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mApplication.sendCommand(TpmsApplication.NORMAL);
                finish();
            }
        };

        DialogInterface.OnClickListener NoClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        MyAlertDialog.setCancelable(false);
        MyAlertDialog.setPositiveButton(getResources().getString(R.string.yes), YesClick);
        MyAlertDialog.show();
    }
}
