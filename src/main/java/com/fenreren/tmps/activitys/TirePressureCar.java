/*
 * Shows the tire pressure screen by stacking background, sensor, car, spare tire, title and state
 * views in one full-screen RelativeLayout, and registers itself with the application object to
 * receive its callbacks. Incoming sensor readings are routed into one of five PressureBrick slots,
 * and Bluetooth state changes slide the connection banner in or out. Commands run as a chain
 * through the callbacks: onResume and onStartRead send CHECKSETTING after 500 ms, the
 * alarm-setting reply leads to CHECKSENSORCOUNT, and the sensor-count reply leads to NORMAL. The
 * follow-up sends are skipped while paused, and must_retry with a 3 s timeout thread resends
 * CHECKSETTING until a reply clears the flag.
 */
package com.fenreren.tmps.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;
import com.fenreren.tmps.TpmsSensorInfo;
import com.fenreren.tmps.TpmsSensorLearningSuccess;
import com.fenreren.tmps.brick.CarBackgroundBrick;
import com.fenreren.tmps.brick.CarBrick;
import com.fenreren.tmps.brick.CarSensorsBrick;
import com.fenreren.tmps.brick.PressureBrick;
import com.fenreren.tmps.brick.SpareTireBrick;
import com.fenreren.tmps.brick.StateBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;
import java.util.Locale;

public class TirePressureCar extends Activity implements TpmsApplication.TpmsHandler
{
    public static final String TAG = TirePressureCar.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file; the constants below are keys, of which
     * onThemeCahnge reads carField and backgroundField.
     */
    public static final String data = "DATA";
    public static final String warningSound = "WARNINGSOUND";
    public static final String warningOnOff = "WARNINGONOFF";
    public static final String backgroundField = "BACKGROUND";
    public static final String carField = "CAR";
    public static final String language = "LANGUAGE";
    public static final String macaddress = "MACADDRESS";

    /**
     * Shared application object: it sends commands, holds the unit, alarm and sensor-count values,
     * and calls back into this activity.
     */
    TpmsApplication mApplication;

    private SharedPreferences settings;

    RelativeLayout relativeLayout;
    FrameLayout frameLayout_info;
    CarBackgroundBrick carBackgroundBrick;
    CarBrick carBrick;
    CarSensorsBrick carSensorsBrick;
    /**
     * The five PressureBrick slots in fixed order RF, RB, LB, LF, ST; onAppReceivedData writes
     * readings into them by scanning this list.
     */
    ArrayList<PressureBrick> pressure_array;
    ArrayList<TpmsSensorData> sensor_array;
    SpareTireBrick spareTireBrick;
    StateBrick stateBrick;
    TitleBarBrick titleBarBrick;

    private static final float TEXT_SIZE_BASE = 28.0f;
    int screen_width = 0;
    int screen_height = 0;
    int statusbar_height = 0;
    /**
     * Screen height minus the status bar. The title and state bars are app_height * 0.07692308
     * tall, about one thirteenth, so 1300 px gives 100 px bars.
     */
    int app_height = 0;
    /**
     * Set in onPause and cleared in onResume. Worker threads and the timeout handler read it
     * before sending commands.
     */
    boolean activity_on_pause = false;
    /**
     * True while a CHECKSETTING reply is still awaited. onAppCheckAlarmSetting and onDestroy clear
     * it, and the timeout handler resends only while it stays true.
     */
    boolean must_retry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dashboard stays lit while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onThemeCahnge reads the car and background indexes from here, defaulting to 0.
        settings = this.getSharedPreferences(data, MODE_PRIVATE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screen_width = size.x;
        screen_height = size.y;

        statusbar_height = getStatusBarHeight();
        app_height = screen_height - statusbar_height;

        mApplication = (TpmsApplication) getApplicationContext();
        // From here the application delivers data, state and theme callbacks to this activity.
        mApplication.registerTpmsHandler(this);

        pressure_array = new ArrayList<>();
        sensor_array = new ArrayList<>();

        /**
         * Main Layout
          */

        relativeLayout = new RelativeLayout(this);
        // One match-parent params object is shared by every layer. Later addView calls draw on
        // top, so the title and state bars end up above the car images.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(param);
        relativeLayout.setBackgroundResource(R.drawable.background);

/**
 *      初始化車輛底圖 include : 背景 + 車輛 + 數字
  */

        carBackgroundBrick = new CarBackgroundBrick(this);
        carBackgroundBrick.setLayoutParams(param);
        relativeLayout.addView(carBackgroundBrick);

        // Five bricks, created in this order. onAppReceivedData fills empty slots in this same
        // list order.
        PressureBrick p = new PressureBrick(this, TpmsApplication.RF, screen_width);
        pressure_array.add(p);
        p = new PressureBrick(this, TpmsApplication.RB, screen_width);
        pressure_array.add(p);
        p = new PressureBrick(this, TpmsApplication.LB, screen_width);
        pressure_array.add(p);
        p = new PressureBrick(this, TpmsApplication.LF, screen_width);
        pressure_array.add(p);
        p = new PressureBrick(this, TpmsApplication.ST, screen_width);
        pressure_array.add(p);


        // The sensor and spare tire views are both handed the same pressure_array list object that
        // onAppReceivedData fills.
        carSensorsBrick = new CarSensorsBrick(this, pressure_array, screen_width);
        carSensorsBrick.setLayoutParams(param);
        relativeLayout.addView(carSensorsBrick);

        carBrick = new CarBrick(this);
        carBrick.setLayoutParams(param);
        relativeLayout.addView(carBrick);

        spareTireBrick = new SpareTireBrick(this, pressure_array, screen_width);
        spareTireBrick.setLayoutParams(param);
        relativeLayout.addView(spareTireBrick);


        /**
         * 初始化 Title 及 狀態
        */

        titleBarBrick = new TitleBarBrick(this, (int)(app_height * 0.07692308f), TpmsApplication.PAGE_TIREPRESSURE);
        titleBarBrick.setLayoutParams(param);
        relativeLayout.addView(titleBarBrick);

        stateBrick = new StateBrick(this, (int)(app_height * 0.07692308f));
        stateBrick.setLayoutParams(param);
        relativeLayout.addView(stateBrick);
        // The banner starts out showing the connection error and stays until onBluetoothState
        // reports CONNECTED and slides it away.
        stateBrick.setState(getResources().getString(R.string.connect_error));

        setContentView(relativeLayout);


        boolean disableSafeDialog = false;
        // A caller can pass the boolean extra disableSafeDialog to suppress the safety notice.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            disableSafeDialog = bundle.getBoolean("disableSafeDialog");
        }

        // The safety dialog appears only when mApplication.vheicle is not -1 and the extra did not
        // disable it.
        if(mApplication.vheicle != -1 && !disableSafeDialog)
        {
            SafeInfoDialog();
        }
        // onDestroy checks this flag. If nothing sets it to true before then, destroying this
        // activity stops the application's work and kills the process.
        mApplication.destroy_flag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag first keeps a pending timeout from resending CHECKSETTING after the
        // activity is gone.
        must_retry = false;
        mApplication.sendCommand(TpmsApplication.NORMAL);
        if (!mApplication.destroy_flag) {
            mApplication.stopEveryThing();
            android.os.Process.killProcess(android.os.Process.myPid());
        }


    }

    @Override
    public void onAppReceivedData(TpmsSensorData mTpmsSensorData) {
        Log.d(TAG, "onAppReceivedData : " + mTpmsSensorData.toString());

        // Only the spare's own readings, the first one included, set the spare button and panel.
        if (mTpmsSensorData.pos2.equals(TpmsApplication.ST)) {
            spareTireBrick.setBackgrond(mTpmsSensorData);
        }

        // Bricks are scanned in list order. The first brick whose pos2 is null or equals the
        // data's pos2 takes the data, and the scan stops there.
        for(PressureBrick pressureBrick : pressure_array)
        {
            // If all five slots already hold a non-null pos2 and none of them matches the reading,
            // the reading is not stored anywhere.
            if(pressureBrick.pos2 == null)
            {
                Log.d("onAppReceivedData", pressureBrick.pos2 + " add");
                pressureBrick.setTpmsSensorData(mTpmsSensorData);
                break;
            }
            else
            {
                Log.d("onAppReceivedData", pressureBrick.pos2);

                if(pressureBrick.pos2.equals(mTpmsSensorData.pos2))
                {
                    Log.d("onAppReceivedData", pressureBrick.pos2 + " update");
                    pressureBrick.setTpmsSensorData(mTpmsSensorData);
                    break;
                }
            }
        }
    }

    @Override
    public  void onAppCheckAlarmSetting()
    {
        Log.d(TAG, "onAppCheckAlarmSetting");
        // A settings reply arrived, so the retry loop started in onStartRead stops at its next
        // timeout.
        must_retry = false;

        // The banner slides up by its own height and fades to transparent. Its visibility stays
        // VISIBLE, so a later DISCONNECTED animation can bring it back.
        if(stateBrick.getVisibility() == View.VISIBLE)
        {
            stateBrick.animate().translationY(-app_height * 0.07692308f).alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                }

            });

        }

        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.pressunit);
        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.tempunit);
        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.frontset);
        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.backset);
        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.tempset);
        Log.d(TAG, "onAppCheckAlarmSetting : " + mApplication.spareset);

        // Next step of the chain: after 500 ms on a worker thread, ask the device how many sensors
        // it has.
        if(!activity_on_pause)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mApplication.sendCommand(TpmsApplication.CHECKSENSORCOUNT);
                }
            }).start();
        }
    }

    @Override
    public void onAppReceivedSensorInfo(TpmsSensorInfo mTpmsSensorInfo)
    {
        Log.d(TAG, "onAppReceivedSensorInfo");
        Log.d(TAG, "onAppReceivedSensorInfo : " + mTpmsSensorInfo.Pos);
        Log.d(TAG, "onAppReceivedSensorInfo : " + mTpmsSensorInfo.Id);
    }

    @Override
    public void onTpmsLearningFinish()
    {

    }

    @Override
    public void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess mTpmsSensorLearningSuccess) {

    }

    @Override
    public void onBluetoothState(TpmsApplication.btstate mbtstate) {
        Log.e("onBluetoothState", "onBluetoothState");
        Log.e("onBluetoothState", mbtstate.name());

        // CONNECTED hides the banner and DISCONNECTED restores it. Any other state leaves it as it
        // is.
        if(mbtstate == TpmsApplication.btstate.CONNECTED) {
            stateBrick.animate().translationY(-app_height * 0.07692308f).alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        } else if(mbtstate == TpmsApplication.btstate.DISCONNECTED){
            // Returns the banner to its resting position at full opacity, then forces it visible
            // once the animation ends.
            stateBrick.animate().translationY(0).alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    stateBrick.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void onAppReceivedSensorCount(int count)
    {
        Log.d(TAG, "onAppReceivedSensorCount : " + mApplication.sensorcount);

        // With four sensors the spare tire view is reset to its initial background; onResume makes
        // the same check against mApplication.sensorcount.
        if(count == 4) {
            spareTireBrick.initBackground();
        }

        // Last step of the chain: after 500 ms, return the device to NORMAL mode.
        if(!activity_on_pause)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mApplication.sendCommand(TpmsApplication.NORMAL);
                }
            }).start();
        }
    }

    @Override
    public void onStartRead() {
        if(!activity_on_pause)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Set before the send, so a timeout armed here can only retry if no
                    // alarm-setting reply has cleared the flag within 3 s.
                    must_retry = true;
                    mApplication.sendCommand(TpmsApplication.CHECKSETTING);
                    // Arms the 3 s timeout that resends CHECKSETTING if must_retry is still set.
                    new ReadTimeOutThread().start();
                }
            }).start();
        }
    }

    @Override
    public void onTpmsReceivedCommand() {
        Log.d(TAG, "onTpmsReceivedCommand");
    }

    @Override
    public void onThemeCahnge() {
        Log.d("TirePressureCar onThemeCahnge", "onThemeCahnge");
        Log.d("onThemeCahnge", "car : " + settings.getInt(carField, 0));
        Log.d("onThemeCahnge", "background : " + settings.getInt(backgroundField, 0));


        // The car and background images are re-read from preferences, with index 0 when a key is
        // missing.
        carBrick.setCar(settings.getInt(carField, 0));
        carBackgroundBrick.setBackground(settings.getInt(backgroundField, 0));
    }

    @Override
    public void onPreviewCar(int imgid){

    }

    @Override
    public void onPreviewBackground(int imgid){

    }

    @Override
    public void onWarningOnOff(boolean mode) {

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume()");

        // A spare-less setup of four sensors resets the spare tire view each time the screen
        // returns.
        if(mApplication.sensorcount == 4) {
            spareTireBrick.initBackground();
        }

        activity_on_pause = false;

        // Always true here, since the flag was just cleared, so every resume re-requests the
        // settings after 500 ms.
        if(!activity_on_pause)
        {
            Log.e(TAG, "why no check setting");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mApplication.sendCommand(TpmsApplication.CHECKSETTING);
                }
            }).start();
        }
    }

    /**
     * Scales against a 720 px reference on the shorter screen side. Example: a 1080x1920 screen at
     * density 3 gives 1080/720 = 1.5 without density, and 1.5 * (1.33/3) ≈ 0.665 with it.
     */
    public static final float getScaleFactor(Context context, boolean calcDensity)
    {
        float height;

        if(context.getResources().getDisplayMetrics().heightPixels < context.getResources().getDisplayMetrics().widthPixels)
        {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        else {
            height = context.getResources().getDisplayMetrics().widthPixels;
        }

        Log.d("TEST", "height = " + height);
        Log.d("TEST", "density = " + context.getResources().getDisplayMetrics().density);

        if (calcDensity)
        {
            float densityFactor = 1.33f / context.getResources().getDisplayMetrics().density;
            float dimension = 720.0f;
            float scaleFactor = (height / dimension) * densityFactor;

            return scaleFactor;
        } else {
            float scaleFactor = (height / 720.0f);

            return scaleFactor;
        }
    }

    /**
     * Two-button confirm dialog. Cancel has no listener and only dismisses; OK runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_on_pause = true;
    }

    /**
     * Safety notice with a single agree button. Its listener does nothing, so agreeing only closes
     * the dialog.
     */
    public void SafeInfoDialog()
    {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle(R.string.safe);
        MyAlertDialog.setMessage(R.string.safe_memo);

        AlertDialog.OnClickListener YesClick = new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {


            }
        };

        AlertDialog.OnClickListener NoClick = new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
            }
        };


        MyAlertDialog.setPositiveButton(R.string.agree, YesClick);

        MyAlertDialog.show();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged()");
    }


    /**
     * Null or empty uses the default locale. A hyphenated value such as "zh-rTW" splits into "zh"
     * and "rTW", and the first character of the region part is dropped, giving Locale("zh", "TW").
     * Any other value is taken as a bare language code.
     */
    public static void changeLocale(Activity activity, String language) {
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();

        if(language == null || language.length() == 0)
            conf.locale = Locale.getDefault();
        else if (language.indexOf('-') != -1) {
            String[] lang = language.split("-");
            conf.locale = new Locale(lang[0], lang[1].substring(1));
        } else
            conf.locale = new Locale(language);
        // Pushes the changed locale into this activity's resources, so later string lookups use
        // it.
        res.updateConfiguration(conf, null);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAutoCloseActivity()
    {
        // The application can close this screen remotely. Finishing leads to onDestroy and its
        // NORMAL command.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns the device to NORMAL mode when the user backs out, in addition to the command
        // sent by onDestroy.
        mApplication.sendCommand(TpmsApplication.NORMAL);
    }

    /**
     * Waits 3 s off the UI thread, then posts to ReadTimeOutHandler, which decides whether to
     * retry.
     */
    public class ReadTimeOutThread extends Thread
    {
        @Override
        public void run() {
            super.run();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.e("Retry", "Wait 3 seconds, to retry");
            ReadTimeOutHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main thread.
     */
    Handler ReadTimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Retries only while no settings reply has cleared must_retry and the activity is in
            // the foreground. Each retry waits 500 ms, resends CHECKSETTING and arms another 3 s
            // timeout, so resends repeat about every 3.5 s until a reply arrives.
            if (must_retry && !activity_on_pause)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        Log.e("Retry", "send to retry");
                        must_retry = true;

                        mApplication.sendCommand(TpmsApplication.CHECKSETTING);

                        new ReadTimeOutThread().start();
                    }
                }).start();
            }

            return true;
        }
    });
}
