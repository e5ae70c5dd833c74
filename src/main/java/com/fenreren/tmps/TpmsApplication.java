/*
 * Keeps the app-wide state for a tire-pressure monitor that talks to a Bluetooth LE device. It
 * restores settings from shared preferences on start and turns device messages into calls on every
 * registered TpmsHandler. It sends hex command strings to the device as bytes. It arms an
 * auto-close when the app leaves the foreground or the screen turns off, so the next device
 * acknowledgement shuts the process down. StartBleInstance must run before handlers register or
 * messages arrive, because it creates the handler list; init fills the bitmap lists that
 * previewCar and previewBackground index into.
 */
package com.fenreren.tmps;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenreren.tmps.activitys.Setting;
import com.fenreren.tmps.activitys.TirePressureCar;

import java.util.ArrayList;
import java.util.Locale;

public class TpmsApplication extends Application {
    // common field
    public static final String data = "DATA";
    /**
     * Keys under which settings are stored in the "DATA" shared-preferences file; the language key
     * is rewritten with the system locale on every onCreate.
     */
    public static final String carField = "CAR";
    public static final String backgroundField = "BACKGROUND";
    public static final String warningOnOff = "WARNINGONOFF";
    public static final String warningSound = "WARNINGSOUND";
    public static final String vehicle = "VEHICLE";
    public static final String macaddress = "MACADDRESS";
    public static final String language = "LANGUAGE";

    // page for switch
    public static final int PAGE_MYCAR = 11111;
    /**
     * Page identifiers; none is read inside this class.
     */
    public static final int PAGE_TIREPRESSURE = 33333;
    public static final int PAGE_TPMS = 22222;
    public static final int PAGE_SENSORLEARING = 44444;
    public static final int PAGE_QANDA = 66666;
    public static final int PAGE_ABOUT = 77777;
    public static final int PAGE_THEMESELECT = 55555;
    public static final int PAGE_SETTING = 88888;
    public static final int PAGE_WHEEL_SETTING = 99999;

    // Message for handler
    public static final int MSG_GOT_TPMSDATA = 1111;
    /**
     * Values matched against msg.what in the handler built in onCreate; the six Bluetooth codes
     * each map to one btstate value given to onBluetoothState.
     */
    public static final int MSG_GOT_SENSORLEARNINGSUCCESS = 1117;
    public static final int MSG_GOT_SENSORCOUNT = 1123;
    public static final int MSG_GOT_STARTREAD = 1129;
    public static final int MSG_GOT_LEARNINGFINISH = 1101;
    public static final int MSG_GOT_OPENBT = 1235;
    public static final int MSG_GOT_NOTSUPPORTBLE = 5555;
    public static final int MSG_GOT_NODEVICE = 6666;
    public static final int MSG_GOT_HAVEDEVICE = 7777;
    public static final int MSG_GOT_CONNECTED = 8888;
    public static final int MSG_GOT_DISCONNECTED = 9999;
    public static final int MSG_GOT_ALARMSETTING = 2222;
    public static final int MSG_GOT_TPMSINFO = 4444;
    public static final int MSG_TPMS_GOT_COMMAND = 3333;
    // blue tooth status
    public enum btstate{NOTSUPPORTBLE , NODEVICE , HAVEDEVICE, CONNECTED, DISCONNECTED, OPENBT};
    /**
     * Created in onCreate and handed to TpmsBleInstance by StartBleInstance, so device events come
     * back through handleMessage.
     */
    public static Handler handler;
    // command set
    public static final String NORMAL = "E10110";
    /**
     * Hex strings that sendCommand turns into bytes, two characters per byte; NORMAL is the one
     * sent when auto-close is armed.
     */
    public static final String IDMODE = "E10514";
    public static final String SETTING = "E10312";
    public static final String RELIEFMODE = "E10413";
    public static final String JUMP = "E2AA24";
    public static final String INITIALSETTING = "E6CC2C";
    public static final String RETURNSENSORINFO = "E2CC28";
    public static final String CHECKSETTING = "E4CC2A";
    public static final String CHECKSENSORCOUNT = "E70116";
    // image array
    public static final int[] carimageIds = {R.drawable.car_1, R.drawable.car_2, R.drawable.car_4};
    /**
     * Parallel drawable arrays indexed by the same small image ids; only carimageIds and
     * carbackgroundimageIds are decoded into bitmaps here.
     */
    public static final int[] motorimageIds = {R.drawable.moto_1, R.drawable.moto_2, R.drawable.moto_3, R.drawable.moto_4};
    public static final int[] trackimageIds = {R.drawable.track_1, R.drawable.track_2, R.drawable.track_3, R.drawable.track_4};
    public static final int[] carbackgroundimageIds = {R.drawable.tire_pressure_car_green, R.drawable.tire_pressure_car_yellow, R.drawable.tire_pressure_car_blue, R.drawable.tire_pressure_car_gray};
    public static final int[] motorbackgroundimageIds = {R.drawable.tire_pressure_moto_green, R.drawable.tire_pressure_moto_yellow, R.drawable.tire_pressure_moto_blue, R.drawable.tire_pressure_moto_gray};
    public static final int[] trackbackgroundimageIds = {R.drawable.tire_pressure_car_green, R.drawable.tire_pressure_car_yellow, R.drawable.tire_pressure_car_blue, R.drawable.tire_pressure_car_gray};
    // warning sound array
    public static final int[] warningsoundIds = {R.raw.warning_1, R.raw.warning_2, R.raw.warning_3, R.raw.successbeep, R.raw.errorbeep};

    // tire wheel direction
    public static final String RF = "12";
    /**
     * Two-digit position strings; none is read inside this class.
     */
    public static final String LF = "89";
    public static final String RB = "34";
    public static final String LB = "67";
    public static final String ST = "99";

    // bmp image array
    public ArrayList<Bitmap> bitmapcarimageIds = new ArrayList<Bitmap>();
    /**
     * Filled by init in the same order as carimageIds and carbackgroundimageIds, so a list index
     * matches an array index; onTerminate recycles and clears them.
     */
    public ArrayList<Bitmap> bitmapcarbackgroundimageIds = new ArrayList<Bitmap>();

    // share bluetooth device
    public static final String device_name = "SerialSPP";
    /**
     * Null until StartBleInstance; each send and shutdown path checks for null first and does
     * nothing without it.
     */
    public TpmsBleInstance tpmsBleInstance;
    public boolean warning = true;
    // learning Success Sensor List
    ArrayList<TpmsSensorInfo> SensorInfoList;
    // other
    public String which_get_info = "";
    /**
     * Selected vehicle type, loaded from preferences in onCreate and written back by setVehicle.
     */
    public int vheicle = 0;
    public static final String TAG = TpmsApplication.class.getSimpleName();
    /**
     * Listeners for device events and UI changes; only created in StartBleInstance, so every loop
     * over it needs that call first.
     */
    ArrayList<TpmsHandler> TpmsHandlerList;
    // tpms alarm setting
    public int pressunit;
    /**
     * Alarm thresholds and units copied from the last alarm-setting message; handlers read them
     * after onAppCheckAlarmSetting.
     */
    public int tempunit;
    public int frontset;
    public int backset;
    public int tempset;
    public int spareset;
    String FrontSet;
    String BackSet;
    String SpareSet;
    String TempUnit;
    String TempSet;
    String PressUnit;
    // font
    public Typeface Panton_BlackCaps;
    /**
     * Loaded on a background thread by init; they stay null until init_success becomes true.
     */
    public Typeface Panton_LightCaps;
    public Typeface NotoSansCJKtc_DemiLight;
    public Typeface NotoSansCJKtc_Medium;
    // current class in foreground
    public Class which_class_onresume;
    // app setting sharedpreferences
    private SharedPreferences settings;
    // sound effect
    MediaPlayer mediaPlayer;
    /**
     * warningSoundManager plays the alarm sounds, while mediaPlayer only plays the preview in
     * warning_test.
     */
    WarningSoundManager warningSoundManager;
    public volatile boolean init_success = false;
    // current selected warning sound index
    public int warning_sound = 0;
    /**
     * destroy_flag is only set through setTirePressureDestroyFlag; flag_warning is cleared when a
     * preview sound finishes; auto_close_app makes the next MSG_TPMS_GOT_COMMAND end the process;
     * onRequestPermission keeps the home-press check from running.
     */
    public boolean destroy_flag = false;
    public boolean flag_warning = false;
    public String Locale_info;
    public boolean auto_close_app = false;
    public int sensorcount;
    public boolean onRequestPermission = false;

    /**
     * Only logs; no resources are reloaded when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("TpmsApplication", "onConfigurationChanged()");
    }

    /**
     * Restores settings, then builds the message handler and screen receiver. The warning sound
     * manager is built from the restored index and on/off flag, so it starts in the saved state.
     * The current system locale is kept in Locale_info and saved, which setLanguage(-1) later
     * reuses.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TpmsApplication", "onCreate()");
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        settings = getSharedPreferences(data, MODE_PRIVATE);
        warning = settings.getBoolean(warningOnOff, true);
        vheicle = settings.getInt(vehicle, 0);
        warning_sound = settings.getInt(warningSound, 0);
        warningSoundManager = new WarningSoundManager(this, warning_sound, warning);
        Locale_info = Locale.getDefault().toString();
        Log.e(TAG, Locale_info);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(language, Locale_info);
        editor.commit();

        // Handler for bluetooth command
        handler = new Handler() {
            // Built with no Looper argument while onCreate runs on the main thread, so it is bound
            // to the main looper and every TpmsHandler callback runs on the UI thread.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_GOT_TPMSDATA:
                        // Sensor Data
                        TpmsSensorData SensorData = new TpmsSensorData((byte[]) msg.obj);
                        // Readings whose pressure string equals "255" are logged but not passed to
                        // any handler.
                        Log.d("MSG_GOT_TPMSDATA", SensorData.toString());
                        if (!SensorData.pressure.equals("255")) {
                            for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                                tpmsHandler.onAppReceivedData(SensorData);
                            }
                        }
                        break;
                    case MSG_GOT_SENSORLEARNINGSUCCESS:
                        // Learning Success Car Wheel
                        Log.d("MSG_GOT_SENSORLEARNINGSUCCESS", "MSG_GOT_SENSORLEARNINGSUCCESS");
                        TpmsSensorLearningSuccess SensorLearningSuccess = new TpmsSensorLearningSuccess((byte[]) msg.obj);
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onTpmsSensorLearningSuccess(SensorLearningSuccess);
                        }
                        break;
                    case MSG_GOT_SENSORCOUNT:
                        // Car Sensor Count
                        Log.d("MSG_GOT_SENSORCOUNT", "MSG_GOT_SENSORCOUNT");
                        byte[] count = (byte[]) msg.obj;
                        // The count is the second byte read as unsigned, so a raw byte of -3 gives
                        // 253 rather than a negative count; it is also kept in sensorcount.
                        int Count = count[1] & 0xFF;
                        sensorcount = Count;
                        Log.d("MSG_GOT_SENSORCOUNT", "" + Count);
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onAppReceivedSensorCount(Count);
                        }
                        break;
                    case MSG_GOT_STARTREAD:
                        Log.d("MSG_GOT_STARTREAD", "MSG_GOT_STARTREAD");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onStartRead();
                        }
                        break;
                    case MSG_GOT_LEARNINGFINISH:
                        // Learning Finish Car Wheel
                        Log.d("MSG_GOT_LEARNINGFINISH", "MSG_GOT_LEARNINGFINISH");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onTpmsLearningFinish();
                        }
                        break;
                    case MSG_GOT_OPENBT:
                        // Open Bluetooth
                        Log.d("MSG_GOT_OPENBT", "MSG_GOT_OPENBT");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.OPENBT);
                        }
                        break;
                    case MSG_GOT_ALARMSETTING:
                        Log.d("MSG_GOT_SETTING", "MSG_GOT_SETTING");
                        // The parsed setting is copied into the public fields before handlers are
                        // told, so onAppCheckAlarmSetting can read the new values.
                        TpmsAlarmSetting AlarmSetting = new TpmsAlarmSetting((byte[]) msg.obj);
                        pressunit = AlarmSetting.pressunit;
                        tempunit = AlarmSetting.tempunit;
                        frontset = AlarmSetting.frontset;
                        backset = AlarmSetting.backset;
                        tempset = AlarmSetting.tempset;
                        spareset = AlarmSetting.spareset;
                        Log.d("20161209", "tempunit : " + tempunit);
                        Log.d("20161209", "tempset : " + tempset);
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onAppCheckAlarmSetting();
                        }
                        break;
                    case MSG_TPMS_GOT_COMMAND:
                        Log.d("MSG_TPMS_GOT_COMMAND", "MSG_TPMS_GOT_COMMAND");
                        // When auto-close is armed, the acknowledgement that follows the NORMAL
                        // command ends the process, and the loop below never runs because
                        // stopEveryThing exits.
                        if (auto_close_app) {
                            stopEveryThing();
                        }
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onTpmsReceivedCommand();
                        }
                        break;
                    case MSG_GOT_TPMSINFO:
                        Log.d("MSG_GOT_TPMSINFO", "MSG_GOT_TPMSINFO");
                        TpmsSensorInfo SensorInfo = new TpmsSensorInfo((byte[]) msg.obj);
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onAppReceivedSensorInfo(SensorInfo);
                        }
                        break;
                    case MSG_GOT_NOTSUPPORTBLE:
                        Log.d("MSG_GOT_NOTSUPPORTBLE", "MSG_GOT_NOTSUPPORTBLE");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.NOTSUPPORTBLE);
                        }
                        break;
                    case MSG_GOT_NODEVICE:
                        Log.d("MSG_GOT_NODEVICE", "MSG_GOT_NODEVICE");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.NODEVICE);
                        }
                        // After telling handlers that no device was found, the scan is restarted
                        // so the device can be found again without user action.
                        tpmsBleInstance.scanLeDevice(true);
                        break;
                    case MSG_GOT_HAVEDEVICE:
                        Log.d("MSG_GOT_HAVEDEVICE", "MSG_GOT_HAVEDEVICE");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.HAVEDEVICE);
                        }
                        break;
                    case MSG_GOT_CONNECTED:
                        Log.d("MSG_GOT_CONNECTED", "MSG_GOT_CONNECTED");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.CONNECTED);
                        }
                        break;
                    case MSG_GOT_DISCONNECTED:
                        Log.d("MSG_GOT_DISCONNECTED", "MSG_GOT_DISCONNECTED");
                        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
                            tpmsHandler.onBluetoothState(btstate.DISCONNECTED);
                        }
                        // A lost connection also restarts scanning, after the handlers have been
                        // told.
                        tpmsBleInstance.scanLeDevice(true);
                        break;
                }
            }
        };
        // The same receiver is registered twice with one action each, so it gets both screen
        // events; stopEveryThing unregisters it once.
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        // Screen off arms the auto-close and sends NORMAL; the device's reply then reaches
        // MSG_TPMS_GOT_COMMAND, which calls stopEveryThing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    auto_close_app = true;
                    sendCommand(NORMAL);
                    break;
                // Screen on before the acknowledgement keeps the app running.
                case Intent.ACTION_SCREEN_ON:
                    auto_close_app = false;
                    break;
            }
        }
    };

    /**
     * Tracks which activity class is in the foreground and decides when leaving the app should arm
     * the auto-close.
     */
    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("TpmsApplication", "onActivityCreated : " + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e("TpmsApplication", "onActivityStarted : " + activity.getLocalClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e("TpmsApplication", "onActivityResumed : " + activity.getLocalClassName());
            // Set on resume and cleared on pause, so the field is null exactly while no activity
            // of this app is resumed.
            which_class_onresume = activity.getClass();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e("TpmsApplication", "onActivityPaused : " + activity.getLocalClassName());
            // Clearing here is what lets CheckHomeClickThread tell the app was left from the case
            // where another activity resumed within its wait.
            which_class_onresume = null;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("TpmsApplication", "onActivityStopped : " + activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("TpmsApplication", "onActivitySaveInstanceState : " + activity.getLocalClassName());
            // Any activity other than TirePressureCar arms the auto-close right away. For
            // TirePressureCar the decision is put off so that moving to another screen of the app
            // does not count as leaving.
            if (activity.getClass() != TirePressureCar.class) {
                auto_close_app = true;
                sendCommand(NORMAL);
            } else if (!onRequestPermission) {
                // Skipped while a permission request is showing, since the system dialog pauses
                // the activity without the user leaving.
                new CheckHomeClickThread().start();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("TpmsApplication", "onActivityDestroyed : " + activity.getLocalClassName());
        }
    }

    /**
     * Waits one second and arms the auto-close only if no activity has resumed in that time, e.g.
     * after pressing Home from TirePressureCar rather than opening another screen.
     */
    public class CheckHomeClickThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An interrupted sleep is logged and the check still runs at once.
            if (which_class_onresume == null) {
                auto_close_app = true;
                sendCommand(NORMAL);
            }
        }
    }

    /**
     * Recycles every decoded bitmap before clearing the lists, then disconnects and closes the
     * Bluetooth link if one was made.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("TpmsApplication", "onTerminate()");
        for (int recycle = 0; recycle < bitmapcarimageIds.size(); recycle += 1) {
            if (bitmapcarimageIds.get(recycle) != null) {
                bitmapcarimageIds.get(recycle).recycle();
            }
        }
        for (int recycle = 0; recycle < bitmapcarbackgroundimageIds.size(); recycle += 1) {
            if (bitmapcarbackgroundimageIds.get(recycle) != null) {
                bitmapcarbackgroundimageIds.get(recycle).recycle();
            }
        }
        bitmapcarimageIds.clear();
        bitmapcarbackgroundimageIds.clear();
        if (tpmsBleInstance != null) {
            tpmsBleInstance.disconnect();
            tpmsBleInstance.close();
        }
    }

    /**
     * Drops the Bluetooth link but keeps the bitmaps.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("TpmsApplication", "onLowMemory()");
        if (tpmsBleInstance != null) {
            tpmsBleInstance.disconnect();
            tpmsBleInstance.close();
        }
    }

    /**
     * Does nothing before StartBleInstance; otherwise the hex string is converted with
     * getHexStringToHex and written as raw bytes.
     */
    public void sendCommand(String command) {
        if (tpmsBleInstance != null) {
            byte[] bytecommand = getHexStringToHex(command);
            tpmsBleInstance.sendCommand(bytecommand);
        }
    }

    /**
     * The setting object builds its own byte form through toSend, so no hex conversion happens
     * here.
     */
    public void sendAlarmSetting(TpmsAlarmSetting setting) {
        if (tpmsBleInstance != null) {
            tpmsBleInstance.sendCommand(setting.toSend());
        }
    }

    public void sendChangeSensor(TpmsSensorInfo setting) {
        if (tpmsBleInstance != null) {
            tpmsBleInstance.sendCommand(setting.toSend());
        }
    }

    /**
     * Releases sound, Bluetooth and media resources, unregisters the screen receiver, then calls
     * onAutoCloseActivity on each handler before the process exits. Handlers are told before
     * System.exit because nothing after it runs.
     */
    public void stopEveryThing() {
        Log.d("TpmsApplication", "stopEveryThing()");
        // warningSoundManager is created in onCreate, so it exists here even when Bluetooth was
        // never started.
        warningSoundManager.Close();
        if (tpmsBleInstance != null) {
            tpmsBleInstance.disconnect();
            tpmsBleInstance.close();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The receiver must be registered, which onCreate always does before any call can arrive
        // here.
        unregisterReceiver(powerReceiver);
        ResetToCloseActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Parses two hex characters per byte from the front of the string. An odd trailing character
     * is ignored, since the count is length / 2. Values above 128 are shifted down by 256 to fit a
     * signed byte, so "FF" gives 255 - 256 = -1.
     */
    public byte[] getHexStringToHex(String strValue) {
        byte[] byteData;
        int intCounts;
        String strHex;
        int intHex;

        intCounts = strValue.length() / 2;
        byteData = new byte[intCounts];
        try {
            for (int i = 0; i < intCounts; i++) {
                // strValue is shortened by two characters each pass, so substring(0, 2) always
                // reads the next pair.
                strHex = strValue.substring(0, 2);
                strValue = strValue.substring(2);
                intHex = Integer.parseInt(strHex, 16);

                if (intHex > 128) {
                    intHex = intHex - 256;
                }

                byteData[i] = (byte) intHex;
            }

        } catch (Exception ex) {
            // A pair that is not valid hex stops the loop; bytes already parsed are kept and the
            // rest of the array stays 0.
            ex.printStackTrace();
        }

        return byteData;
    }

    /**
     * A handler already in the list is not added twice, so it is not called twice for one event.
     */
    public void registerTpmsHandler(TpmsHandler newHandler) {
        if (TpmsHandlerList.indexOf(newHandler) == -1) {
            TpmsHandlerList.add(newHandler);
        }
    }

    /**
     * Removing a handler that was never added is a no-op.
     */
    public void unregisterTpmsHandler(TpmsHandler oldHandler) {
        if (TpmsHandlerList.indexOf(oldHandler) != -1) {
            TpmsHandlerList.remove(oldHandler);
        }
    }

    /**
     * imgid must be a valid index into carimageIds, and init must have filled the list, since get
     * reads an existing slot. A null slot is decoded again before handlers are told to show it.
     */
    public void previewCar(int imgid) {
        if (bitmapcarimageIds.get(imgid) == null) {
            bitmapcarimageIds.set(imgid, BitmapFactory.decodeResource(getResources(), carimageIds[imgid]));
        }
        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
            tpmsHandler.onPreviewCar(imgid);
        }
    }

    /**
     * Same rule as previewCar, with carbackgroundimageIds and the background bitmap list.
     */
    public void previewBackground(int imgid) {
        if (bitmapcarbackgroundimageIds.get(imgid) == null) {
            bitmapcarbackgroundimageIds
                    .set(imgid, BitmapFactory.decodeResource(getResources(), carbackgroundimageIds[imgid]));
        }
        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
            tpmsHandler.onPreviewBackground(imgid);
        }
    }

    /**
     * Pass -1 for either id to keep its stored value, e.g. setTheme(2, -1) changes only the car
     * image. Handlers are told after the commit, so they read the new values.
     */
    public void setTheme(int carid, int backgroundid) {
        SharedPreferences.Editor editor = settings.edit();
        if (carid != -1) {
            editor.putInt(carField, carid);
        }
        if (backgroundid != -1) {
            editor.putInt(backgroundField, backgroundid);
        }
        editor.commit();
        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
            tpmsHandler.onThemeCahnge();
        }
    }

    /**
     * Updates the field, the sound manager and the stored preference before handlers are told, so
     * all three agree when onWarningOnOff runs.
     */
    public void setWarning(boolean mode) {
        warning = mode;
        warningSoundManager.setWarningOnOff(mode);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(warningOnOff, mode);
        editor.commit();
        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
            tpmsHandler.onWarningOnOff(mode);
        }
    }

    /**
     * Saves the choice at once; no handler is notified.
     */
    public void setVehicle(int which_vehicle) {
        vheicle = which_vehicle;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(vehicle, vheicle);
        editor.commit();
    }

    /**
     * Starts the alarm through the sound manager for a position and mode; whether a sound plays is
     * decided by the manager's on/off state.
     */
    public void warning(String pos, int mode) {
        Log.e(TAG, "MORGAN WARNING" + pos + " / " + mode);
        warningSoundManager.StartWarning(pos, mode);
    }

    /**
     * Saves the new sound index and gives it to the sound manager, then plays a preview only while
     * Setting or TirePressureCar is in the foreground. The earlier player is released first so
     * that only one preview plays at a time.
     */
    public void warning_test(int index) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(warningSound, index);
        editor.commit();
        warningSoundManager.setSoundIndex(index);
        warning_sound = index;
        if (which_class_onresume == Setting.class || which_class_onresume == TirePressureCar.class) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // The index must be valid for warningsoundIds, 0 to 4.
            mediaPlayer = MediaPlayer.create(TpmsApplication.this, warningsoundIds[index]);
            mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
            mediaPlayer.start();
        }
    }

    /**
     * Returns the installed version name, or "" when it is null, empty, or the package cannot be
     * found.
     */
    public String getAppVersionName() {
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Loads fonts and decodes car and background bitmaps off the main thread; callers must wait
     * for init_success before using them.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Panton_BlackCaps = Typeface.createFromAsset(getAssets(), "fonts/Panton-BlackCaps.otf");
                Panton_LightCaps = Typeface.createFromAsset(getAssets(), "fonts/Panton-LightCaps.otf");
                NotoSansCJKtc_DemiLight = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKtc-DemiLight.otf");
                NotoSansCJKtc_Medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKtc-Medium.otf");
                // Bitmaps are appended, so calling init twice would leave duplicates after the
                // first set and shift nothing before it.
                for (int i = 0; i < TpmsApplication.carimageIds.length; i++) {
                    bitmapcarimageIds
                            .add(BitmapFactory.decodeResource(getResources(), TpmsApplication.carimageIds[i]));
                }
                for (int i = 0; i < TpmsApplication.carbackgroundimageIds.length; i++) {
                    bitmapcarbackgroundimageIds
                            .add(BitmapFactory.decodeResource(getResources(), TpmsApplication.carbackgroundimageIds[i]));
                }
                // Set last; because the field is volatile, a thread that sees true also sees the
                // fonts and bitmaps written before it.
                init_success = true;
            }
        }).start();
    }

    /**
     * Mode -1 stores the system locale kept at startup without changing resources; modes 1, 2 and
     * 3 store a language tag, set the default locale and update the base context resources; any
     * other mode does nothing.
     */
    public void setLanguage(int mode) {
        switch (mode) {
            // Only the stored value changes here, so screens keep their current language until it
            // is applied elsewhere.
            case -1:
                SharedPreferences.Editor editor3 = settings.edit();
                editor3.putString(language, Locale_info);
                editor3.commit();
                break;
            case 1:
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(language, "en");
                editor.commit();
                Locale locale_eg = new Locale("en");
                Locale.setDefault(locale_eg);
                Configuration config_eg = new Configuration();
                config_eg.locale = locale_eg;
                getBaseContext().getResources().updateConfiguration(config_eg, getBaseContext().getResources()
                        .getDisplayMetrics());
                break;
            case 2:
                SharedPreferences.Editor editor2 = settings.edit();
                editor2.putString(language, "zh_TW");
                editor2.commit();
                Locale locale_tw = Locale.TRADITIONAL_CHINESE;
                Locale.setDefault(locale_tw);
                Configuration config_tw = new Configuration();
                config_tw.locale = locale_tw;
                getBaseContext().getResources().updateConfiguration(config_tw, getBaseContext().getResources()
                        .getDisplayMetrics());
                break;
            case 3:
                SharedPreferences.Editor editor1 = settings.edit();
                editor1.putString(language, "pt");
                editor1.commit();
                Locale locale_pt = new Locale("pt");
                Locale.setDefault(locale_pt);
                Configuration config_pt = new Configuration();
                config_pt.locale = locale_pt;
                getBaseContext().getResources().updateConfiguration(config_pt, getBaseContext().getResources()
                        .getDisplayMetrics());
                break;
        }
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public void setTirePressureDestroyFlag(boolean mode) {
        destroy_flag = mode;
    }

    /**
     * Clears flag_warning and releases the finished preview player.
     */
    MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("", "onCompletion");
            flag_warning = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    };

    /**
     * Asks every handler to close its screen; stopEveryThing calls it just before the process
     * exits.
     */
    public void ResetToCloseActivity() {
        for (TpmsHandler tpmsHandler : TpmsHandlerList) {
            tpmsHandler.onAutoCloseActivity();
        }
    }

    /**
     * Must be called before any handler registers or any message is handled, because this is where
     * the handler list is created. Calling it again replaces the list, so earlier registrations
     * are lost.
     */
    public void StartBleInstance() {
        TpmsHandlerList = new ArrayList<>();
        // The instance reports through the handler built in onCreate, so onCreate must have run
        // first.
        tpmsBleInstance = new TpmsBleInstance(this, device_name, handler);
    }

    /**
     * Callbacks through which activities receive device data, Bluetooth state and UI changes; all
     * of them are invoked on the main thread.
     */
    public interface TpmsHandler {
        void onAppReceivedData(TpmsSensorData Data);

        void onAppCheckAlarmSetting();

        void onTpmsReceivedCommand();

        void onBluetoothState(btstate state);

        void onAppReceivedSensorCount(int sensorCount);

        void onAppReceivedSensorInfo(TpmsSensorInfo SensorInfo);

        void onTpmsSensorLearningSuccess(TpmsSensorLearningSuccess SensorLearningSuccess);

        void onStartRead();

        void onTpmsLearningFinish();

        void onThemeCahnge();

        void onWarningOnOff(boolean mode);

        void onPreviewCar(int imgid);

        void onPreviewBackground(int imgid);

        void onAutoCloseActivity();
    }
}
