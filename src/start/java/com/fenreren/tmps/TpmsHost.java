package com.fenreren.tmps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenreren.tmps.activitys.OptionsWheel;
import com.fenreren.tmps.activitys.StartPage;
import com.fenreren.tmps.activitys.TirePressureCar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part around the app under Robolectric: the phone's Bluetooth and media, the person
 * who watches the logo, grants the permission and agrees to the notice, and Android starting the
 * activity that the app asked for.
 */
public class TpmsHost {

    /** Bluetooth LE on, location on, and media info for every sound and the logo video. */
    public static TpmsApplication prepare() {
        TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return app;
    }

    /** Runs the main looper, and lets the app's worker threads run, until done says yes. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked for last, if it is of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** From the launcher to the dashboard, the person granting the location permission. */
    public static StartPage splash() {
        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        shadowOf(findVideo(start.getWindow().getDecorView())).getOnCompletionListener().onCompletion(null);
        return start;
    }

    public static TirePressureCar startApp() {
        TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
        StartPage start = splash();
        // the request is made on a worker thread: wait for it, then answer it
        waitUntil(() -> app.onRequestPermission && shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        // the permission dialog covers the splash, which resumes once it is answered
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(start);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.callActivityOnResume(start);
        waitUntil(start::isFinishing);
        TirePressureCar car = next(TirePressureCar.class);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return car;
    }

    static VideoView findVideo(View view) {
        return find(view, VideoView.class, v -> true);
    }

    /** The views of the given type under view (itself included) that match, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && match.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type, match));
        }
        return found;
    }

    /** The first of all(view, type, match), or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        List<T> found = all(view, type, match);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts of the TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView t : all(view, TextView.class, v -> true)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dashboard title bar's left icon opens the menu wheel. */
    public static OptionsWheel wheel(Activity dashboard) {
        dashboard.findViewById(1117).performClick();
        return next(OptionsWheel.class);
    }
}
