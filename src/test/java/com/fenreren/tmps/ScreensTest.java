/*
 * Drives the app's screens from the dashboard under Robolectric, through the TpmsHost helpers.
 * Each test gets the application from prepare(), switches a SerialSppReceiver on, starts the
 * dashboard, and reads the "DATA" preferences the screens write. Most views are found by the
 * drawable resource they were built from or by button text. A screen change is seen either as the
 * next started Intent or, where the new screen must be used, through TpmsHost.next. The tests
 * cover the menu wheel's links, language and theme changes, the Q&A list, the About screen with
 * its reset, and the vehicle choice.
 */
package com.fenreren.tmps;

import static com.fenreren.tmps.TpmsHost.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenreren.tmps.activitys.About;
import com.fenreren.tmps.activitys.ChooseCar;
import com.fenreren.tmps.activitys.OptionsWheel;
import com.fenreren.tmps.activitys.QandA;
import com.fenreren.tmps.activitys.SensorLearningCar;
import com.fenreren.tmps.activitys.Setting;
import com.fenreren.tmps.activitys.Theme;
import com.fenreren.tmps.activitys.TirePressureCar;
import com.fenreren.tmps.brick.CarBackgroundBrick;
import com.fenreren.tmps.brick.CarBrick;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import serialspp.SerialSppReceiver;

/** The screens a person reaches from the dashboard, after the start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application from TpmsHost.prepare(), which the screens under test share.
     */
    TpmsApplication app;
    /**
     * The dashboard started in start(); tests that reopen it replace this with the new instance.
     */
    TirePressureCar car;
    /**
     * The preferences the screens write their language, vehicle, theme and warning choices to.
     */
    SharedPreferences prefs;

    @Before
    public void start() {
        app = TpmsHost.prepare();
        new SerialSppReceiver(false).switchOn();
        car = TpmsHost.startApp();
        prefs = app.getSharedPreferences("DATA", 0);
    }

    /** The view of the screen that shows the drawable resId (image or background). */
    static View image(Activity screen, int resId) {
        // && binds tighter than ||, so a view matches either as an ImageView whose drawable came
        // from resId or through a background from resId; the null checks keep shadowOf from being
        // given null.
        return TpmsHost.find(screen.getWindow().getDecorView(), View.class, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId
                || v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == resId);
    }

    static View button(Activity screen, int resId) {
        // Matches the button by its text in the screen's current language, so the same call works
        // after a language change.
        String text = screen.getString(resId);
        return TpmsHost.find(screen.getWindow().getDecorView(), Button.class, b -> b.getText().toString().equals(text));
    }

    /** The picture of a CarBrick or the background of a CarBackgroundBrick on the screen. */
    static Bitmap shown(Activity screen, Class<?> brick) {
        // Takes the first view of the brick's class in the tree, then its first child's second
        // child, which holds the picture; this fixed layout depth must match the brick's layout.
        ViewGroup part = (ViewGroup) ((ViewGroup) ((ViewGroup) TpmsHost.find(screen.getWindow().getDecorView(), View.class, brick::isInstance))
                .getChildAt(0)).getChildAt(1);
        // Returns the Bitmap itself, so callers can compare it by identity with the application's
        // cached lists.
        return ((BitmapDrawable) (brick == CarBrick.class ? ((ImageView) part.getChildAt(0)).getDrawable() : part.getBackground())).getBitmap();
    }

    static About about(Activity dashboard) {
        // The info image on the menu wheel opens About.
        image(TpmsHost.wheel(dashboard), R.drawable.state_info_en).performClick();
        return TpmsHost.next(About.class);
    }

    static ChooseCar reset(About about) {
        button(about, R.string.reset).performClick();
        AlertDialog ask = dialog();
        assertEquals(about.getString(R.string.init_info), shadowOf(ask).getMessage());
        // Confirming is what resets; the work this posts runs only once the main looper is idled.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return TpmsHost.next(ChooseCar.class);
    }

    Intent started() {
        // Each call takes the next recorded start, so repeated calls step through the Intents in
        // order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wheelOpensEachScreen() {
        OptionsWheel wheel = TpmsHost.wheel(car);
        int[] buttons = {R.drawable.state_qa_en, R.drawable.state_info_en, R.drawable.state_pressure_en,
                R.drawable.state_theme_en, R.drawable.state_setting_en};
        Class<?>[] screens = {QandA.class, About.class, TirePressureCar.class, Theme.class, Setting.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each of the five images must start its screen; only the Intent is checked, the
            // screen is not run.
            image(wheel, buttons[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        // View 1101 is a second way into QandA.
        wheel.findViewById(1101).performClick();
        assertEquals(QandA.class.getName(), started().getComponent().getClassName());
        // The sensor image asks for a learning mode; the index of the chosen item travels as the
        // "mode" extra, from 0 to 2.
        for (int mode = 0; mode < 3; mode++) {
            image(wheel, R.drawable.state_sensor_en).performClick();
            AlertDialog modes = dialog();
            assertEquals(Arrays.asList(wheel.getString(R.string.sensorlearning_learnbyid),
                    wheel.getString(R.string.sensorlearning_tireroation),
                    wheel.getString(R.string.sensorlearning_learnbydeflation)), Arrays.asList(shadowOf(modes).getItems()));
            shadowOf(modes).clickOnItem(mode);
            Intent intent = started();
            assertEquals(SensorLearningCar.class.getName(), intent.getComponent().getClassName());
            assertEquals(mode, intent.getIntExtra("mode", -1));
        }
    }

    @Test
    public void languageReopensTheDashboardInIt() {
        String[] stored = {"zh_TW", "pt", "en"};
        String[] titles = {"胎壓", "Pressão dos pneus", "Tire Pressure"};
        int[] qa = {R.drawable.state_qa, R.drawable.state_qa_pt, R.drawable.state_qa_en};
        // Item indexes into the language dialog: item 1 stores zh_TW, item 2 stores pt and item 0
        // stores en.
        int[] items = {1, 2, 0};
        OptionsWheel wheel = TpmsHost.wheel(car);
        for (int i = 0; i < 3; i++) {
            // View 1117 opens the language dialog.
            wheel.findViewById(1117).performClick();
            AlertDialog languages = dialog();
            assertEquals(Arrays.asList("English", "繁體中文", "Português"), Arrays.asList(shadowOf(languages).getItems()));
            shadowOf(languages).clickOnItem(items[i]);
            // the old dashboard closes with the flag set, so its onDestroy does not stop the app
            assertTrue(car.isFinishing() && wheel.isFinishing() && app.destroy_flag);
            assertEquals(stored[i], prefs.getString("LANGUAGE", null));
            // The reopened dashboard replaces car, so the next round works on it.
            car = TpmsHost.next(TirePressureCar.class);
            assertTrue(TpmsHost.texts(car.getWindow().getDecorView()).contains(titles[i]));
            wheel = TpmsHost.wheel(car);
            // The wheel's Q&A image must match the language just chosen.
            assertNotNull(image(wheel, qa[i]));
        }
    }

    @Test
    public void screensPickImagesByStoredLanguage() {
        // zh_TW keeps the plain images, zh_CN and pt_BR pick the _cn and _pt ones, and an unlisted
        // language such as fr_FR falls back to _en.
        String[] stored = {"zh_TW", "zh_CN", "pt_BR", "fr_FR"};
        int[] qa = {R.drawable.state_qa, R.drawable.state_qa_cn, R.drawable.state_qa_pt, R.drawable.state_qa_en};
        int[] moto = {R.drawable.index_moto, R.drawable.index_moto_cn, R.drawable.index_moto_pt, R.drawable.index_moto_en};
        for (int i = 0; i < stored.length; i++) {
            prefs.edit().putString("LANGUAGE", stored[i]).commit();
            // A fresh wheel and ChooseCar are built each round, so each picks its images from the
            // value just stored.
            assertNotNull(image(TpmsHost.wheel(car), qa[i]));
            assertNotNull(image(Robolectric.buildActivity(ChooseCar.class).setup().get(), moto[i]));
        }
    }

    @Test
    public void themePreviewsAndApplies() {
        image(car, R.drawable.theme).performClick();
        Theme theme = TpmsHost.next(Theme.class);
        // Left at the first car gives the first toast; the loop then steps right to cars 1 and 2,
        // and one more right gives last, so three cars are offered.
        theme.findViewById(R.id.left_arrow).performClick();
        assertEquals(theme.getString(R.string.first), ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 3; i++) {
            theme.findViewById(R.id.right_arrow).performClick();
            assertSame(app.bitmapcarimageIds.get(i), shown(theme, CarBrick.class));
        }
        theme.findViewById(R.id.right_arrow).performClick();
        assertEquals(theme.getString(R.string.last), ShadowToast.getTextOfLatestToast());
        int[] colours = {R.id.color1, R.id.color2, R.id.color3, R.id.color4};
        for (int i = 0; i < 4; i++) {
            // Each colour shows background i on the preview.
            theme.findViewById(colours[i]).performClick();
            assertSame(app.bitmapcarbackgroundimageIds.get(i), shown(theme, CarBackgroundBrick.class));
        }
        // Until OK the dashboard keeps car 0, so the preview does not apply the choice.
        assertSame(app.bitmapcarimageIds.get(0), shown(car, CarBrick.class));
        image(theme, R.drawable.ok).performClick();
        assertTrue(theme.isFinishing());
        // OK stores the last car and background shown, 2 and 3, and the dashboard shows them at
        // once.
        assertEquals(2, prefs.getInt("CAR", -1));
        assertEquals(3, prefs.getInt("BACKGROUND", -1));
        assertSame(app.bitmapcarimageIds.get(2), shown(car, CarBrick.class));
        assertSame(app.bitmapcarbackgroundimageIds.get(3), shown(car, CarBackgroundBrick.class));
    }

    @Test
    public void qandaOpensOneAnswerAtATime() {
        TpmsHost.wheel(car).findViewById(1101).performClick();
        QandA qanda = TpmsHost.next(QandA.class);
        ExpandableListView list = TpmsHost.find(qanda.getWindow().getDecorView(), ExpandableListView.class, v -> true);
        String[] questions = qanda.getResources().getStringArray(R.array.qa_title);
        String[] answers = qanda.getResources().getStringArray(R.array.qa_memo);
        for (int i = 0; i < questions.length; i++) {
            // Clicks group i by its flat position, which shifts as groups above it open and close.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
            // Lets the work the click posts run before the groups are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int g = 0; g < questions.length; g++) {
                // Only group i is open, so opening one group closes the others.
                assertEquals(g == i, list.isGroupExpanded(g));
            }
            assertTrue(TpmsHost.texts(list).containsAll(Arrays.asList(questions[i], answers[i])));
        }
    }

    @Test
    public void aboutShowsItsDialogsAndResetRestoresDefaults() {
        // A theme and warning setting off their defaults give the reset something to restore.
        app.setTheme(2, 3);
        app.setWarning(false);
        About about = about(car);
        // The language is changed after About opens, so the reset is seen to overwrite it with
        // app.Locale_info.
        prefs.edit().putString("LANGUAGE", "pt").commit();
        assertTrue(TpmsHost.texts(about.getWindow().getDecorView()).contains("Version:1.0"));
        int[][] dialogs = {{R.string.about, R.string.about_dialog}, {R.string.info, R.string.info_dialog}};
        for (int[] dialog : dialogs) {
            button(about, dialog[0]).performClick();
            assertEquals(about.getString(dialog[1]), shadowOf(dialog()).getMessage());
        }
        ChooseCar choose = reset(about);
        // The reset clears the vehicle to -1 and the car and background to 0, and turns warnings
        // back on in both the preference and the field.
        assertEquals(-1, prefs.getInt("VEHICLE", 0));
        assertEquals(0, prefs.getInt("CAR", -1));
        assertEquals(0, prefs.getInt("BACKGROUND", -1));
        assertTrue(prefs.getBoolean("WARNINGONOFF", false) && app.warning);
        assertEquals(app.Locale_info, prefs.getString("LANGUAGE", null));
        // The reset closes the old screens with destroy_flag set and opens ChooseCar, which shows
        // its safety dialog.
        assertTrue(car.isFinishing() && about.isFinishing() && app.destroy_flag);
        assertEquals(choose.getString(R.string.safe), shadowOf(dialog()).getTitle());
    }

    @Test
    public void chooseCar() {
        ChooseCar choose = reset(about(car));
        // Counted after the safety dialog, so any later dialog would change the count.
        int notices = ShadowDialog.getShownDialogs().size();
        for (int id : new int[]{ChooseCar.MOTO_ID, ChooseCar.TRACK_ID}) {
            // Clears toasts, so each check sees only the toast from its own tap.
            ShadowToast.reset();
            choose.findViewById(id).performClick();
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }
        choose.findViewById(ChooseCar.CAR_ID).performClick();
        // Choosing the car stores vehicle 0, closes ChooseCar and opens the dashboard.
        assertEquals(0, app.vheicle);
        assertTrue(choose.isFinishing());
        car = TpmsHost.next(TirePressureCar.class);
        // The dashboard opened from here shows no further dialog.
        assertEquals(notices, ShadowDialog.getShownDialogs().size());
        // back after a reset closes the screens still open
        choose = reset(about(car));
        // Built directly rather than started from ChooseCar, so its closing shows that back also
        // reaches screens ChooseCar did not open.
        QandA open = Robolectric.buildActivity(QandA.class).setup().get();
        choose.onBackPressed();
        assertTrue(choose.isFinishing() && open.isFinishing());
    }
}
