/*
 * Shows a splash video and, once the application reports its init finished and the video has
 * ended, starts Bluetooth and opens the next screen. A worker thread started from the first
 * onResume polls two flags: init_success on the application and HaveStop, which the video
 * completion listener sets. On API 23 and up it first connects a Google API client, asks for fine
 * location permission (request code 99) and checks location settings, which may show a resolution
 * dialog (request code 100). The permission, settings and activity-result callbacks all end in the
 * same choice between TirePressureCar and ChooseCar.
 */
package com.fenreren.tmps.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Locale;

public class StartPage extends Activity {

    public static final String TAG = StartPage.class.getSimpleName();

    public static final String backgroundField = "BACKGROUND";
    public static final String data = "DATA";
    public static final String carField = "CAR";
    public static final String language = "LANGUAGE";
    public static final String warningSound = "WARNINGSOUND";
    public static final String warningOnOff = "WARNINGONOFF";
    public static final String macaddress = "MACADDRESS";
    private SharedPreferences settings;

    /**
     * Written by the completion listener on the UI thread and polled by the worker thread;
     * volatile makes that write visible to the polling loop.
     */
    public volatile boolean HaveStop = false;

    /**
     * The worker thread starts once per splash, so a resume after the permission or settings
     * dialog neither asks again nor opens the next screen twice.
     */
    boolean HaveStart = false;

    RelativeLayout layout;
    VideoView videoHolder;
    TpmsApplication mApplication;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    LocationSettingsRequest.Builder mLSRBuild;

    /**
     * Playback starts at normal volume; when the application's warning flag is off, both left and
     * right channels are set to 0 so the splash plays silently.
     */
    public MediaPlayer.OnPreparedListener myOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!mApplication.warning){
                mp.setVolume(0, 0);
            }
        }
    };

    /**
     * Setting HaveStop is what lets the worker thread leave its second wait, so the next screen
     * never opens before the video finishes.
     */
    public MediaPlayer.OnCompletionListener myOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e(TAG, "onCompletion()");
            HaveStop = true;
        }
    };

    /**
     * Gets the result of checkLocationSettings; it is set as the callback from the worker thread,
     * from onRequestPermissionsResult and from onActivityResult.
     */
    ResultCallback<LocationSettingsResult> callbackLSR = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied.
                    Log.e(TAG, "HaveStop = true");
                    // A vheicle other than -1 goes to the tire pressure screen, -1 goes to car
                    // selection, and finish() removes the splash from the back stack.
                    if (mApplication.vheicle != -1) {
                        startActivity(new Intent(StartPage.this, TirePressureCar.class));
                        finish();
                    } else {
                        startActivity(new Intent(StartPage.this, ChooseCar.class));
                        finish();
                    }
                    break;
                // The dialog's answer comes back through onActivityResult with request code 100,
                // which must match that case.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(StartPage.this, 100);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way
                    // to fix the settings so we won't show the dialog.
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, Locale.getDefault().toString());
        settings = getSharedPreferences(data, MODE_PRIVATE);
        // The application object carries the shared state (init flags, vehicle, permission flags)
        // that this screen reads and writes.
        mApplication = ((TpmsApplication) getApplicationContext());

        // One MATCH_PARENT params object is reused for both the layout and the video, so the video
        // fills the black full-screen layout.
        RelativeLayout.LayoutParams childParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(childParam1);
        layout.setGravity(Gravity.CENTER);

        videoHolder = new VideoView(this);
        videoHolder.setLayoutParams(childParam1);
        // Builds an android.resource URI pointing at the raw logo_video resource inside this
        // package.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.logo_video);
        videoHolder.setVideoURI(video);
        videoHolder.setOnPreparedListener(myOnPreparedListener);
        videoHolder.setOnCompletionListener(myOnCompletionListener);
        layout.addView(videoHolder);

        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with videoHolder.start() in onResume, so the video pauses and restarts when the
        // dialogs cover this screen.
        videoHolder.suspend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoHolder.stopPlayback();
        // The client is only built on API 23 and up, so it can be null here.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Video start and init() run again on every resume, the worker thread only on the first.
        videoHolder.start();

        mApplication.init();
        // HaveStart is only read and written in onResume on the UI thread, so it needs no
        // volatile.
        if (HaveStart) {
            return;
        }
        HaveStart = true;

        // Both waits sleep in 200 ms steps; an interrupt is only printed and the loop keeps
        // checking its flag.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 等待初始化完成
                while (!mApplication.init_success) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "mApplication.init_success = true");

                // 等待影片撥放完成
                while (!HaveStop) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // StartBleInstance is posted to the UI thread rather than called from this worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mApplication.StartBleInstance();
                    }
                });

                // setVehicle(0) runs before any of the vheicle != -1 checks that pick the next
                // screen.
                mApplication.setVehicle(0);

                // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and above, where location
                // permission is requested at run time.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mGoogleApiClient = new GoogleApiClient.Builder(StartPage.this)
                            .addApi(LocationServices.API)
                            .build();
                    mGoogleApiClient.connect();

                    // 10 * 60 * 1000 gives a 600000 ms (10 minute) interval and 10 * 1000 a 10000
                    // ms expiration; the request is only used to build the settings check.
                    mLocationRequest =LocationRequest.create().setInterval(10 * 60 * 1000).setExpirationDuration(10 * 1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLSRBuild = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    // Makes the settings dialog appear without the option to stop asking again.
                    mLSRBuild.setAlwaysShow(true);

                    if (ActivityCompat.checkSelfPermission(StartPage.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "20161109 !PERMISSION_GRANTED");

                        if ( ! ActivityCompat.shouldShowRequestPermissionRationale(StartPage.this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Log.d(TAG, "使用者選擇了不再顯示");

                            // onRequestPermission is set true before each request and cleared in
                            // onRequestPermissionsResult once the answer is known.
                            mApplication.onRequestPermission = true;
                            ActivityCompat.requestPermissions(StartPage.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},99);
                        } else {
                            mApplication.onRequestPermission = true;
                            ActivityCompat.requestPermissions(StartPage.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},99);
                        }
                    } else {
                        Log.d(TAG, "20161109 PERMISSION_GRANTED");

                        // With permission already granted, the settings check runs at once and its
                        // result goes to callbackLSR.
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLSRBuild.build());
                        result.setResultCallback(callbackLSR);
                    }
                } else {
                    // Below API 23 there is no permission or settings step, so the next screen is
                    // chosen straight away.
                    Log.e(TAG, "HaveStop = true");
                    if (mApplication.vheicle != -1) {
                        startActivity(new Intent(StartPage.this, TirePressureCar.class));
                        finish();
                    } else {
                        startActivity(new Intent(StartPage.this, ChooseCar.class));
                        finish();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e(TAG, "onBackPressed()");
        // super.onBackPressed() finishes the activity, then the application's work is stopped and
        // the process is killed, so backing out of the splash ends the app.
        mApplication.stopEveryThing();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "20161109 onRequestPermissionsResult");
        // 99 is the code passed to every requestPermissions call in this class.
        switch(requestCode){
            case 99: {
                Log.e(TAG, "99");
                mApplication.auto_close_app = false;
                // permissions and grantResults are paired by index; an empty result leaves the
                // loop without doing anything.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            Log.e(TAG, "permission granted");
                            mApplication.onRequestPermission = false;
                            // mGoogleApiClient and mLSRBuild exist here because the request is
                            // only made on the API 23 path that builds them.
                            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLSRBuild.build());
                            result.setResultCallback(callbackLSR);
                        } else  {
                            Log.e(TAG, "permission denied");
                            // When the system would no longer show a rationale the request is not
                            // repeated; otherwise a toast explains why and the request is made
                            // again, repeating until granted or blocked.
                            if ( ! ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                Log.d(TAG, "使用者選擇了不再顯示");
                                mApplication.onRequestPermission = false;
                            } else {
                                Toast.makeText(this, R.string.permission, Toast.LENGTH_LONG).show();
                                mApplication.onRequestPermission = true;
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},99);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "20161109 onActivityResult");
        switch (requestCode) {
            case 100:
                // 100 is the code given to startResolutionForResult in callbackLSR.
                mApplication.auto_close_app = false;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(this, "定位服務已開啟.", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "HaveStop = true");
                        if (mApplication.vheicle != -1) {
                            startActivity(new Intent(StartPage.this, TirePressureCar.class));
                            finish();
                        } else {
                            startActivity(new Intent(StartPage.this, ChooseCar.class));
                            finish();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "必須開啟定位服務.", Toast.LENGTH_SHORT).show();
                        // Cancelling re-runs the settings check, which shows the dialog again, so
                        // the splash only moves on once location is turned on.
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLSRBuild.build());
                        result.setResultCallback(callbackLSR);
                        break;
                }
                break;
        }
    }
}
