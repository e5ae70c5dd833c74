/*
 * Shows the car's five tire sensor slots (RF, RB, LB, LF, ST) and fills them with sensor info that
 * the application reports back. onCreate builds the layout and decides who gets the TPMS events:
 * with mode 0 each IdBrick registers itself, otherwise one IdBrick_ChangeListener is shared by all
 * the bricks and by the title bar's right button. onResume or onStartRead starts a command chain
 * that onTpmsReceivedCommand advances on each acknowledgement: IDMODE, then RETURNSENSORINFO, then
 * NORMAL. onAppReceivedSensorInfo routes each reported sensor into a brick by position, and
 * onDestroy undoes the registrations along the same mode split.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenreren.tmps.IdBrick_ChangeListener;
import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.CarBrick;
import com.fenreren.tmps.brick.CarSensorIdsBrick;
import com.fenreren.tmps.brick.CarSpareTireIdBrick;
import com.fenreren.tmps.brick.CarSpareTireIdDividerBrick;
import com.fenreren.tmps.brick.IdBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;

public class SensorLearningCar extends Activity implements TpmsApplication.TpmsHandler {
    public static final String TAG = SensorLearningCar.class.getSimpleName();
    TpmsApplication mApplication;
    RelativeLayout relativeLayout;
    CarSensorIdsBrick carSensorIdsBrick;
    CarBrick carBrick;
    CarSpareTireIdDividerBrick carSpareTireIdDividerBrick;
    CarSpareTireIdBrick carSpareTireIdBrick;
    TitleBarBrick titleBarBrick;
    /**
     * The five bricks in the order RF, RB, LB, LF, ST. The slot search in onAppReceivedSensorInfo
     * walks this order, and the same list is passed to the ids brick, the spare tire brick and,
     * once the chain ends, the change listener.
     */
    ArrayList<IdBrick> id_array;
    IdBrick_ChangeListener myCheckChangeListener;
    /**
     * Last command sent in the ID chain; onTpmsReceivedCommand compares against it to pick the
     * next step.
     */
    String command;
    int screen_width = 0;
    int screen_height = 0;
    int statusbar_height = 0;
    int app_height = 0;
    /**
     * True while the ID chain is running, so a resume or onStartRead cannot start a second chain
     * over it.
     */
    boolean GetID = false;
    /**
     * Set from the "mode" extra in onCreate. 0 selects per-brick handlers and any other value
     * selects the shared change listener; it stays -1 only before onCreate.
     */
    public int Mode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG,"onCreate()");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A bundle without the "mode" key makes getInt return 0, which takes the per-brick path.
        Mode = getIntent().getExtras().getInt("mode");
        if(Mode != 0){
            myCheckChangeListener = new IdBrick_ChangeListener(this,Mode);
            // The listener is registered before any brick exists. Each brick receives it through
            // its constructor, but the full brick list reaches it only when the chain finishes.
            myCheckChangeListener.registerTpmsHandler();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screen_width = size.x;
        screen_height = size.y;

        statusbar_height = getStatusBarHeight();
        // Screen height minus the status bar; only the title bar height is derived from it.
        app_height = screen_height - statusbar_height;

        mApplication =(TpmsApplication)getApplicationContext();
        mApplication.registerTpmsHandler(this);

        id_array = new ArrayList<>();

        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(param);
        relativeLayout.setBackgroundResource(R.drawable.background);

        // Every child gets the same full-size params, so the views stack in add order: car, ids,
        // title bar, spare tire, divider, with later ones drawn on top.
        carBrick = new CarBrick(this);
        carBrick.setLayoutParams(param);

        relativeLayout.addView(carBrick);

        Log.d(TAG,""+Mode);

        if(Mode != 0) {
            IdBrick idBrick1 = new IdBrick(this, TpmsApplication.RF, screen_width,Mode,myCheckChangeListener);
            id_array.add(idBrick1);
            IdBrick idBrick2 = new IdBrick(this, TpmsApplication.RB, screen_width,Mode,myCheckChangeListener);
            id_array.add(idBrick2);
            IdBrick idBrick3 = new IdBrick(this, TpmsApplication.LB, screen_width,Mode,myCheckChangeListener);
            id_array.add(idBrick3);
            IdBrick idBrick4 = new IdBrick(this, TpmsApplication.LF, screen_width,Mode,myCheckChangeListener);
            id_array.add(idBrick4);
            IdBrick idBrick5 = new IdBrick(this, TpmsApplication.ST, screen_width,Mode,myCheckChangeListener);
            id_array.add(idBrick5);

        } else {
            IdBrick idBrick1 = new IdBrick(this, TpmsApplication.RF, screen_width,Mode);
            id_array.add(idBrick1);
            IdBrick idBrick2 = new IdBrick(this, TpmsApplication.RB, screen_width,Mode);
            id_array.add(idBrick2);
            IdBrick idBrick3 = new IdBrick(this, TpmsApplication.LB, screen_width,Mode);
            id_array.add(idBrick3);
            IdBrick idBrick4 = new IdBrick(this, TpmsApplication.LF, screen_width,Mode);
            id_array.add(idBrick4);
            IdBrick idBrick5 = new IdBrick(this, TpmsApplication.ST, screen_width,Mode);
            id_array.add(idBrick5);

            // In mode 0 there is no shared listener, so each brick registers itself and receives
            // the application's events directly.
            for (IdBrick idbrick1 : id_array) {
                idbrick1.registerTpmsHandler();
            }
        }

        carSensorIdsBrick = new CarSensorIdsBrick(this,id_array);
        carSensorIdsBrick.setLayoutParams(param);

        relativeLayout.addView(carSensorIdsBrick);

        // The title bar is about 1/13 of the app height. For example, an app height of 1200 px
        // gives (int)(1200 × 0.07692308) = 92 px.
        titleBarBrick = new TitleBarBrick(this,(int)(app_height*0.07692308f),TpmsApplication.PAGE_SENSORLEARING);
        titleBarBrick.setLayoutParams(param);

        relativeLayout.addView(titleBarBrick);

        if(Mode != 0){
            // myCheckChangeListener is only created when Mode is non-zero, so this call must stay
            // inside the check.
            titleBarBrick.setRightOnClickListener(myCheckChangeListener.startChangingTrigger);
        }

        carSpareTireIdBrick = new CarSpareTireIdBrick(this,id_array);
        carSpareTireIdBrick.setLayoutParams(param);

        relativeLayout.addView(carSpareTireIdBrick);

        carSpareTireIdDividerBrick = new CarSpareTireIdDividerBrick(this);
        carSpareTireIdDividerBrick.setLayoutParams(param);

        relativeLayout.addView(carSpareTireIdDividerBrick);

        setContentView(relativeLayout);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG,"onResume()");

        // Each resume starts the chain again unless one is still running, so the IDs are re-read
        // after returning to the screen.
        if(!GetID) {
            GetID = true;
            command = TpmsApplication.IDMODE;
            mApplication.sendCommand(command);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy()");
        // This mirrors onCreate's split: mode 0 unregisters every brick, and other modes
        // unregister the single shared listener.
        if(Mode == 0){
            for (IdBrick idbrick1 : id_array) {
                idbrick1.unregisterTpmsHandler();
            }
        }
        if(Mode != 0) {
            myCheckChangeListener.unregisterTpmsHandler();
        }
        mApplication.unregisterTpmsHandler(this);
        // CHECKSENSORCOUNT is sent after this activity has unregistered, so its
        // onAppReceivedSensorCount does not see the reply.
        mApplication.sendCommand(TpmsApplication.CHECKSENSORCOUNT);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTpmsReceivedCommand() {
        Log.d(TAG,"onTpmsReceivedCommand");

        // NORMAL is the last step. Its acknowledgement clears GetID and, in non-zero mode, hands
        // the bricks to the listener. Acknowledgements that arrive while GetID is false match no
        // branch and are ignored.
        if((GetID == true)&&(command.equals(TpmsApplication.IDMODE))) {
            command = TpmsApplication.RETURNSENSORINFO;
            mApplication.sendCommand(command);
        } else if((GetID == true)&&(command.equals(TpmsApplication.RETURNSENSORINFO))) {
            command = TpmsApplication.NORMAL;
            mApplication.sendCommand(command);
        } else if((GetID == true)&&(command.equals(TpmsApplication.NORMAL))) {
            GetID = false;
            if(Mode != 0){
                myCheckChangeListener.addIdBrickArray(id_array);
            }
        }
    }

    @Override
    public void onAppReceivedData(TpmsSensorData receive_data) {
        Log.d(TAG,"onAppReceivedData : " + receive_data.toString());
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
    }

    @Override
    public void onAppReceivedSensorInfo(TpmsSensorInfo sensor_info) {
        Log.d(TAG,"onAppReceivedSensorInfo");
        Log.d(TAG,"onAppReceivedSensorInfo : " + sensor_info.Pos);
        Log.d(TAG,"onAppReceivedSensorInfo : " + sensor_info.Id);
        // The first brick in list order that is either empty (pos2 null) or already holds this
        // position gets the info. For example, with pos2 values "A", null, … and an incoming Pos
        // "B", the RF brick does not match and the RB brick takes it. If no brick is empty or
        // matching, the info is dropped.
        for (IdBrick idbrick1 : id_array) {
            if(idbrick1.pos2 == null) {
                Log.d("onAppReceivedSensorInfo 2",idbrick1.pos2 + " add");
                idbrick1.setTpmsSensorInfo(sensor_info);
                break;
            } else {
                Log.d("onAppReceivedSensorInfo 2",idbrick1.pos2);
                Log.d("onAppReceivedSensorInfo 2",sensor_info.Pos);
                if(idbrick1.pos2.equals(sensor_info.Pos)){
                    Log.d("onAppReceivedSensorInfo 2",idbrick1.pos2 + " update");
                    idbrick1.setTpmsSensorInfo(sensor_info);
                    break;
                }
            }
        }
    }

    @Override
    public void onTpmsLearningFinish() {

    }

    @Override
    public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess sensor_success_info) {
        // One toast is shown for each success event; the event's contents are not read.
        Toast.makeText(this,getResources().getString(R.string.change_success),Toast.LENGTH_SHORT).show();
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
        // The count itself is not used; every count report is answered with NORMAL.
        mApplication.sendCommand(TpmsApplication.NORMAL);
    }

    @Override
    public void onStartRead() {
        // Same start as onResume, guarded by GetID so a running chain is not restarted.
        if(!GetID) {
            GetID = true;
            command = TpmsApplication.IDMODE;
            mApplication.sendCommand(command);
        }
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

    /**
     * Sends NORMAL before closing. onAutoCloseActivity, by contrast, closes without sending
     * anything.
     */
    public void CloseActivity() {
        mApplication.sendCommand(TpmsApplication.NORMAL);
        finish();
    }

    @Override
    public void onAutoCloseActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // NORMAL is sent after super.onBackPressed has begun finishing the activity.
        mApplication.sendCommand(TpmsApplication.NORMAL);
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels. It returns 0 when the resource
     * is not found, so app_height then equals the full screen height.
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
     * The dialog cannot be dismissed with back or an outside tap. Its single Yes button sends
     * NORMAL and closes the screen.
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
