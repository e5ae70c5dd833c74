/*
 * Builds the theme selection page as a stack of full-screen views whose sizes come from the screen
 * height minus the status bar. onCreate measures the display, registers the activity as a
 * TpmsHandler and adds a car background, car, title bar, car selector and colour selector in that
 * order. Preview callbacks push a chosen image id into both the shown view and the title bar, and
 * the theme change callback reads the saved car and background from the DATA preferences. Sensor
 * and Bluetooth callbacks are left empty, so this page ignores live tire data.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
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
import com.fenreren.tmps.brick.ThemeSelectCarBrick;
import com.fenreren.tmps.brick.ThemeSelectColorBrick;
import com.fenreren.tmps.brick.TitleBarBrick;

import java.util.ArrayList;

public class Theme extends Activity implements TpmsApplication.TpmsHandler {
    public static final String TAG = Theme.class.getSimpleName();

    public static final String data = "DATA";
    public static final String carField = "CAR";
    public static final String backgroundField = "BACKGROUND";

    TpmsApplication mApplication;
    /**
     * Filled once in onCreate and used to size the bricks.
     */
    int screen_width = 0;
    int screen_height = 0;
    int statusbar_height = 0;
    int app_height = 0;


    // layout

    RelativeLayout relativeLayout;
    FrameLayout frameLayout_info;


    // Theme layout

    ThemeSelectCarBrick      themeSelectCarBrick;
    ThemeSelectColorBrick    themeSelectColorBrick;
    CarBackgroundBrick       carBackgroundBrick;
    CarBrick                 carBrick;
    TitleBarBrick            titleBarBrick;
    CarSensorsBrick          carSensorsBrick;
    ArrayList<PressureBrick> pressure_array;
    ArrayList<TpmsSensorData> sensor_array;
    SpareTireBrick           spareTireBrick;

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
        statusbar_height = getStatusBarHeight();
        // For example a 1920 px tall screen with a 100 px status bar gives app_height 1820.
        app_height = screen_height - statusbar_height;

        mApplication = ((TpmsApplication) getApplicationContext());
        // Paired with unregisterTpmsHandler in onDestroy.
        mApplication.registerTpmsHandler(this);

        pressure_array = new ArrayList<PressureBrick>();
        sensor_array = new ArrayList<TpmsSensorData>();

        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(childParam);
        relativeLayout.setBackgroundResource(R.drawable.theme_background);

        // Views added later are drawn on top, so the background sits under the car, and both sit
        // under the title bar and selectors.
        carBackgroundBrick = new CarBackgroundBrick(this);
        carBackgroundBrick.setLayoutParams(childParam);
        relativeLayout.addView(carBackgroundBrick);

        for (int i = 0 ; i < 5 ; i++)
        {

            String str = "";
            if (i == 0) str = TpmsApplication.RF;
            if (i == 1) str = TpmsApplication.RB;
            if (i == 2) str = TpmsApplication.LB;
            if (i == 3) str = TpmsApplication.LF;
            if (i == 4) str = TpmsApplication.ST;
            PressureBrick pressureBrick = new PressureBrick(this, str, screen_width);
            pressure_array.add(pressureBrick);
        }

        carBrick = new CarBrick(this);
        carBrick.setLayoutParams(childParam);
        relativeLayout.addView(carBrick);

        // 0.07692308 is about 1/13 of app_height; with 1820 this gives 140 px after the int cast.
        titleBarBrick = new TitleBarBrick(this, (int) (app_height * 0.07692308f), TpmsApplication.PAGE_THEMESELECT);
        titleBarBrick.setLayoutParams(childParam);
        relativeLayout.addView(titleBarBrick);

        // About 1/7 of app_height: 1820 gives 260 px.
        themeSelectCarBrick = new ThemeSelectCarBrick(this, (int) (app_height * 0.14285715f), TpmsApplication.PAGE_THEMESELECT);
        themeSelectCarBrick.setLayoutParams(childParam);
        relativeLayout.addView(themeSelectCarBrick);

        // About 2/15 of app_height: 1820 gives 242.67, truncated to 242 px.
        themeSelectColorBrick = new ThemeSelectColorBrick(this, (int) (app_height * 0.13333334f), TpmsApplication.PAGE_THEMESELECT);
        themeSelectColorBrick.setLayoutParams(childParam);
        relativeLayout.addView(themeSelectColorBrick);

        setContentView(relativeLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.unregisterTpmsHandler(this);
        finish();
    }

    /**
     * These callbacks are required by TpmsHandler; this page reacts only to theme, preview and
     * auto-close events.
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

    /**
     * Reads the platform dimen status_bar_height; getIdentifier returns 0 when it is not found, so
     * the height then stays 0 and app_height equals the screen height.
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onThemeCahnge() {
        Log.d(TAG,"onThemeCahnge");
        // Reads the saved car and background ids from the DATA preferences, logging -1 for either
        // one that was never stored.
        settings = getSharedPreferences(data, MODE_PRIVATE);
        Log.d(TAG,"car : " + settings.getInt(carField, -1));
        Log.d(TAG,"background : " + settings.getInt(backgroundField, -1));
    }

    @Override
    public void onPreviewCar(int imgid) {
        Log.d(TAG,"onPreviewCar");
        // The same image id goes to the large car view and the title bar so both previews match.
        carBrick.setCar(imgid);
        titleBarBrick.setPreviewCar(imgid);
    }

    @Override
    public void onPreviewBackground(int imgid) {
        Log.d(TAG,"onPreviewBackground");
        // Updates both the background view and the title bar's preview with the same image id.
        carBackgroundBrick.setBackground(imgid);
        titleBarBrick.setPreviewBackground(imgid);
    }

    @Override
    public void onWarningOnOff(boolean mode) {
        Log.d(TAG,"onWarningOnOff");
    }

    @Override
    public void onAutoCloseActivity() {
        // Lets the application close this page through the handler interface.
        finish();
    }
}
