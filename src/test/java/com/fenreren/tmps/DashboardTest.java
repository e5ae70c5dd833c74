package com.fenreren.tmps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreren.tmps.activitys.StartPage;
import com.fenreren.tmps.activitys.TirePressureCar;
import com.fenreren.tmps.brick.PressureBrick;
import com.fenreren.tmps.brick.StateBrick;

import java.time.Duration;
import java.util.function.IntSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import serialspp.SerialSppReceiver;

/**
 * Start, link, dashboard, warning sounds and auto close, run from the launcher with the receiver
 * stand-in as the only device.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    TpmsApplication app;

    /**
     * Each test starts with LE present and switched on, and with fixed media info, so sounds and
     * the logo video can play.
     */
    @Before
    public void prepare() {
        app = TpmsHost.prepare();
    }

    /**
     * Returns the first wheel view whose pos2 equals pos, or null; "99" is the spare.
     */
    static PressureBrick wheel(Activity car, String pos) {
        return TpmsHost.find(car.getWindow().getDecorView(), PressureBrick.class, b -> pos.equals(b.pos2));
    }

    /**
     * A wheel's texts are joined with spaces in layout order, so a wheel reads like "… 32 PSI TEMP
     * 25℃ BATTERY".
     */
    static String shown(Activity car, String pos) {
        return String.join(" ", TpmsHost.texts(wheel(car, pos)));
    }

    /**
     * Returns the first TextView under view whose text is exactly text, or null.
     */
    static TextView text(View view, String text) {
        return TpmsHost.find(view, TextView.class, t -> t.getText().toString().equals(text));
    }

    /**
     * Counts how often a command was sent. The tests use it to tell one round of reads from the
     * next.
     */
    static long count(SerialSppReceiver rx, String command) {
        return rx.commands.stream().filter(command::equals).count();
    }

    /**
     * Runs the main looper while moving its clock on by ms, so delayed posts fall due. Worker
     * threads get no real time from it.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void start() throws PackageManager.NameNotFoundException, InterruptedException {
        new SerialSppReceiver(false).switchOn();
        TirePressureCar car = TpmsHost.startApp(); // splash, permission, location, dashboard, notice
        assertFalse(car.isFinishing());
        // Half a second of real time, then one run of the looper: a second screen started late
        // would show up in the check below.
        Thread.sleep(500);
        TpmsHost.waitUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity()); // the splash resumed after the permission: nothing twice
        assertNotNull(app.tpmsBleInstance);
        // turning the phone recreates no screen: the dashboard's onDestroy would end the app
        for (ActivityInfo screen : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            assertEquals(screen.name, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.screenOrientation);
        }
    }

    @Test
    public void permissionDeniedStaysOnSplash() {
        StartPage start = TpmsHost.splash();
        // This waits only for the request. The denial is then given directly, without pausing the
        // splash.
        TpmsHost.waitUntil(() -> app.onRequestPermission);
        start.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        TpmsHost.waitUntil(() -> true);
        assertFalse(start.isFinishing());
        // The next screen started is the permission request, not the dashboard.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void link() {
        SerialSppReceiver rx = new SerialSppReceiver(false).switchOn();
        TirePressureCar car = TpmsHost.startApp();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The state bar is the first StateBrick. Before the link is up it shows connect_error.
        StateBrick bar = TpmsHost.all(car.getWindow().getDecorView(), StateBrick.class, b -> true).get(0);
        assertEquals(car.getString(R.string.connect_error), TpmsHost.texts(bar).get(0));
        // Four sensors reported means the link is up and the first reads are done.
        TpmsHost.waitUntil(() -> app.sensorcount == 4);
        // 1100 ms lets the bar's delayed change run, and alpha 0 means it is hidden.
        idleFor(1100);
        assertTrue(rx.isConnected());
        assertEquals(0f, bar.getAlpha(), 0f);
        // Once linked, no scan is left running.
        assertTrue(scanner.getScanCallbacks().isEmpty());
        // The first GATT is kept, to check later that a reconnect uses a new one.
        BluetoothGatt first = app.tpmsBleInstance.mBluetoothGatt;

        // Switching off drops the link: the bar shows again, exactly one scan runs, and the old
        // GATT is closed.
        rx.switchOff();
        TpmsHost.waitUntil(() -> true);
        idleFor(1100);
        assertEquals(1f, bar.getAlpha(), 0f);
        assertEquals(1, scanner.getScanCallbacks().size());
        assertTrue(shadowOf(first).isClosed());
        rx.switchOn();
        TpmsHost.waitUntil(rx::isConnected);
        // A reconnect builds a new GATT, and that one is open.
        assertNotSame(first, app.tpmsBleInstance.mBluetoothGatt);
        assertFalse(shadowOf(app.tpmsBleInstance.mBluetoothGatt).isClosed());
    }

    @Test
    public void noReceiverKeepsScanning() {
        TpmsHost.startApp();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The first scan is kept, so a replacement scan can be told apart from it.
        Object first = scanner.getActiveScans().get(0);
        idleFor(TpmsBleInstance.SCAN_PERIOD + 1); // NODEVICE, then a new scan
        // There is still exactly one scan, but a different one: the timed-out scan was replaced,
        // not added to.
        assertEquals(1, scanner.getActiveScans().size());
        assertNotSame(first, scanner.getActiveScans().get(0));
        new SerialSppReceiver(false).switchOn();
        // A receiver switched on after the timeout is still found.
        TpmsHost.waitUntil(() -> app.sensorcount == 4);
    }

    @Test
    public void dashboard() {
        SerialSppReceiver rx = new SerialSppReceiver(true).switchOn();
        TirePressureCar car = TpmsHost.startApp();
        String[] wheels = {"12", "34", "67", "89", "99"};
        // settings as the receiver stores them, raw pressure and temperature, and what each wheel shows
        Object[][] units = {
                {new int[]{1, 1, 32, 32, 80, 32}, 32, 25, "32 PSI TEMP 25℃"},
                {new int[]{2, 2, 120, 120, 176, 120}, 107, 77, "221 KPA TEMP 77℉"},
                {new int[]{3, 1, 22, 22, 80, 22}, 25, 30, "2.5 BAR TEMP 30℃"}};
        ImageView spareButton = car.findViewById(1101);
        for (Object[] unit : units) {
            // Each row copies six settings into the receiver, gives every sensor the raw pressure
            // and temperature, and asks for the settings again.
            System.arraycopy((int[]) unit[0], 0, rx.settings, 0, 6);
            rx.sensors.values().forEach(s -> {
                s.pressure = (int) unit[1];
                s.temperature = (int) unit[2];
            });
            app.sendCommand(TpmsApplication.CHECKSETTING);
            // Waits until all five wheels, spare included, end with the row's text plus "
            // BATTERY", for example "221 KPA TEMP 77℉ BATTERY" for the second row.
            TpmsHost.waitUntil(() -> {
                for (String w : wheels) {
                    if (!shown(car, w).endsWith(unit[3] + " BATTERY")) {
                        return false;
                    }
                }
                return true;
            });
            // With every wheel normal, the spare button shows its plain picture in each unit.
            assertEquals(R.drawable.tire_pressure_car_spare_set_en,
                    shadowOf(spareButton.getDrawable()).getCreatedFromResId());
        }

        rx.setTyre("12", 29, 30, 0); // 2.9 BAR is above 130 % of 2.2
        rx.setTyre("34", 16, 30, 0); // 1.6 BAR is within 70 %
        rx.setTyre("67", 22, 30, 2);
        rx.setTyre("89", 22, 30, 3);
        // 150 ms of clock lets the new readings be drawn and the blink start.
        idleFor(150);
        TextView high = text(wheel(car, "12"), "2.9");
        assertEquals(Color.RED, high.getCurrentTextColor());
        assertEquals(0f, ((View) high.getParent()).getAlpha(), 0f); // blinking
        assertEquals(Color.BLACK, (text(wheel(car, "34"), "1.6")).getCurrentTextColor());
        // Status 2 and status 3 put pressure_state1 and pressure_state2 as the wheel's first text.
        assertEquals(car.getString(R.string.pressure_state1), TpmsHost.texts(wheel(car, "67")).get(0));
        assertEquals(car.getString(R.string.pressure_state2), TpmsHost.texts(wheel(car, "89")).get(0));
        View blinking = (View) high.getParent();
        ((ViewGroup) wheel(car, "12").getParent()).removeView(wheel(car, "12")); // the blink ends with the view
        // A second later the detached view's alpha is still 0, so the blink no longer changes it.
        idleFor(1000);
        assertEquals(0f, blinking.getAlpha(), 0f);

        View spare = wheel(car, "99");
        // The spare wheel starts hidden, and each press of 1101 shows it or hides it again.
        assertFalse(spare.isShown());
        spareButton.performClick();
        assertTrue(spare.isShown());
        spareButton.performClick();
        assertFalse(spare.isShown());
        // Once the spare's sensor is gone and the count is back to 4, pressing shows nothing and
        // toasts add_sensor instead.
        rx.sensors.remove("99");
        app.sendCommand(TpmsApplication.CHECKSENSORCOUNT);
        TpmsHost.waitUntil(() -> app.sensorcount == 4);
        spareButton.performClick();
        assertFalse(spare.isShown());
        assertEquals(car.getString(R.string.add_sensor), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spareButtonFollowsTheSpareAlone() {
        SerialSppReceiver rx = new SerialSppReceiver(true);
        // This is set before switchOn, so the spare's very first reading is already low.
        rx.sensors.get("99").pressure = 18; // low from its first reading
        rx.switchOn();
        TirePressureCar car = TpmsHost.startApp();
        ImageView spareButton = car.findViewById(1101);
        IntSupplier picture = () -> shadowOf(spareButton.getDrawable()).getCreatedFromResId();
        TpmsHost.waitUntil(() -> shown(car, "99").contains("18 PSI") && shown(car, "12").contains("32 PSI"));
        assertEquals(R.drawable.tire_pressure_car_spare_set_en_warning, picture.getAsInt());
        rx.setTyre("12", 32, 25, 0);
        idleFor(150);
        // A normal front wheel leaves the warning picture in place while the spare is still low.
        assertEquals(R.drawable.tire_pressure_car_spare_set_en_warning, picture.getAsInt());
        rx.setTyre("99", 32, 25, 0);
        rx.setTyre("12", 18, 25, 0);
        idleFor(150);
        // With the spare normal and wheel 12 low, the picture is plain, so only the spare's state
        // decides it.
        assertEquals(R.drawable.tire_pressure_car_spare_set_en, picture.getAsInt());
    }

    @Test
    public void settingsAskedAgainUntilTheyCome() {
        SerialSppReceiver rx = new SerialSppReceiver(false).switchOn();
        TirePressureCar car = TpmsHost.startApp();
        TpmsHost.waitUntil(() -> count(rx, TpmsApplication.NORMAL) == 1); // the first round of reads is over
        long asked = count(rx, TpmsApplication.CHECKSETTING);
        // This is the application's own handler, and every message the wrapper keeps is passed on
        // to it.
        Handler appHandler = TpmsApplication.handler;
        // the receiver's first answer to the next E4CC2A is lost on the way
        app.tpmsBleInstance.handler = new Handler(Looper.getMainLooper(), m -> {
            // Alarm-setting answers are dropped while at most asked+1 E4CC2A have gone out. That
            // loses only the answer to onStartRead's ask, and the answer to the next ask passes.
            if (m.what != TpmsApplication.MSG_GOT_ALARMSETTING || count(rx, TpmsApplication.CHECKSETTING) > asked + 1) {
                appHandler.handleMessage(m);
            }
            return true;
        });
        // Starts a new round of reads, which ends with the second NORMAL.
        car.onStartRead();
        TpmsHost.waitUntil(() -> count(rx, TpmsApplication.NORMAL) == 2);
        // Exactly one extra E4CC2A was sent: the lost answer was asked for once more.
        assertEquals(asked + 2, count(rx, TpmsApplication.CHECKSETTING));
    }

    @Test
    public void warningSounds() {
        SerialSppReceiver rx = new SerialSppReceiver(false).switchOn();
        TpmsHost.startApp();
        TpmsHost.waitUntil(() -> count(rx, TpmsApplication.NORMAL) == 1);
        WarningSoundManager sounds = app.warningSoundManager;
        rx.setTyre("12", 20, 25, 0); // low pressure: the fixed beep
        idleFor(150);
        // The low-pressure beep is successbeep, and it is playing.
        assertEquals(R.raw.successbeep, shadowOf(sounds.mediaPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.mediaPlayer).getState());

        app.warning_test(2); // the preview of the chosen sound
        // The preview for choice 2 plays warning_3, on the app's own player.
        assertEquals(R.raw.warning_3, shadowOf(app.mediaPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mediaPlayer).getState());

        rx.setTyre("34", 32, 25, 2); // status 2 loops the chosen sound every 5 s
        idleFor(150);
        MediaPlayer loop = sounds.mediaPlayer;
        assertEquals(R.raw.warning_3, shadowOf(loop).getSourceResId());
        idleFor(5000);
        // After 5 s a new player has replaced the old one and is playing, which shows the loop
        // sounded again.
        assertNotSame(loop, sounds.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.mediaPlayer).getState());
        rx.setTyre("34", 32, 25, 0); // normal again: the loop stops
        idleFor(150);
        loop = sounds.mediaPlayer;
        idleFor(5000);
        // No new player in 5 s: the loop stopped once the tyre was normal.
        assertSame(loop, sounds.mediaPlayer);
        rx.setTyre("34", 32, 25, 2); // and the same tyre warns again
        idleFor(150);
        // The same tyre warning again starts a new loop.
        assertNotSame(loop, sounds.mediaPlayer);

        app.setWarning(false);
        loop = sounds.mediaPlayer;
        rx.setTyre("67", 32, 25, 3);
        idleFor(60000);
        // With warnings off, not even a minute after a status-3 tyre brings a new player.
        assertSame(loop, sounds.mediaPlayer);
    }

    @Test
    public void screenOffOrHomeClosesOnAcknowledgement() throws InterruptedException {
        SerialSppReceiver rx = new SerialSppReceiver(false).switchOn();
        TirePressureCar car = TpmsHost.startApp();
        TpmsHost.waitUntil(() -> count(rx, TpmsApplication.NORMAL) == 1);
        // Screen off leads to a second NORMAL. The main looper runs one task at a time, at most
        // 100, until it is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        for (int i = 0; i < 100 && count(rx, TpmsApplication.NORMAL) == 1; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the acknowledgement would end the JVM here
        TpmsApplication.handler.removeMessages(TpmsApplication.MSG_TPMS_GOT_COMMAND);
        // Exactly one extra NORMAL was sent, and the close flag is set.
        assertEquals(2, count(rx, TpmsApplication.NORMAL));
        assertTrue(app.auto_close_app);
        app.powerReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON)); // on again first: no close
        assertFalse(app.auto_close_app);

        // Going home is a pause followed by saving state. The main looper is not run here, so the
        // third NORMAL has to be sent from another thread.
        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(car);
        home.callActivityOnSaveInstanceState(car, new Bundle());
        for (int i = 0; i < 500 && count(rx, TpmsApplication.NORMAL) == 2; i++) {
            Thread.sleep(20); // the main looper stays still: the acknowledgement waits in its queue
        }
        TpmsApplication.handler.removeMessages(TpmsApplication.MSG_TPMS_GOT_COMMAND);
        // Going home also sends NORMAL once and sets the close flag again.
        assertEquals(3, count(rx, TpmsApplication.NORMAL));
        assertTrue(app.auto_close_app);
        app.auto_close_app = false;
    }
}
