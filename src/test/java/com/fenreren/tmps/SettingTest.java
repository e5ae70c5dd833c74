package com.fenreren.tmps;

import static com.fenreren.tmps.TpmsHost.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenreren.tmps.activitys.OptionsWheel;
import com.fenreren.tmps.activitys.Setting;
import com.fenreren.tmps.activitys.TirePressureCar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import serialspp.SerialSppReceiver;

/** The Setting screen, opened from the menu wheel, with the receiver stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    static final List<String> CHAIN = Arrays.asList("E10110", "E4CC2A", "E10312");
    TpmsApplication app;
    SerialSppReceiver receiver;
    Setting setting;
    /**
     * What Setting sent while opening, copied before the list is cleared.
     */
    List<String> read;

    @Test
    public void settingsAreReadOnResumeAndAThresholdIsSentAndShown() {
        // Stored bytes are pressure unit, temperature unit, front, rear, temperature and spare;
        // the units 2 and 2 show as KPA and ℉.
        open(2, 2, 150, 140, 170, 130);
        // On opening, Setting sends only E4 CC to read the settings and then E1 03, with no E1 01
        // before them.
        assertEquals(Arrays.asList("E4CC2A", "E10312"), read);
        // kPa is stored 100 below what is shown, so 150 shows as 250KPA; rows run front, rear,
        // spare, temperature, so byte 5 (130) shows before byte 4 (170).
        assertEquals("℉ KPA . . . ON 250KPA 240KPA 230KPA 170℉", values());
        // Group 2 children 0 to 3 write bytes 2, 3, 5 and 4; 260 kPa goes out as 160.
        enter(2, 0, "260");
        sent(2, 2, 160, 140, 170, 130);
        assertEquals("℉ KPA . . . ON 260KPA 240KPA 230KPA 170℉", values());
    }

    @Test
    public void unitChangesSendTheConvertedThresholds() {
        open();
        // Group 0 child 0 picks the temperature unit (item 0 ℃, 1 ℉), child 1 the pressure unit
        // (item 0 PSI, 1 KPA, 2 BAR); 80℃ becomes 176℉.
        choose(0, 0, 1);
        sent(1, 2, 32, 32, 176, 32);
        assertEquals("℉ PSI . . . ON 32PSI 32PSI 32PSI 176℉", values());
        // 32 PSI becomes 221 kPa, stored as 121.
        choose(0, 1, 1);
        sent(2, 2, 121, 121, 176, 121);
        assertEquals("℉ KPA . . . ON 221KPA 221KPA 221KPA 176℉", values());
        // Bar is stored in tenths: 221 kPa becomes 2.2, stored as 22.
        choose(0, 1, 2);
        sent(3, 2, 22, 22, 176, 22);
        assertEquals("℉ BAR . . . ON 2.2BAR 2.2BAR 2.2BAR 176℉", values());
        // 2.2 bar comes back as 31 PSI, not the 32 the test began with.
        choose(0, 1, 0);
        sent(1, 2, 31, 31, 176, 31);
        choose(0, 0, 0);
        sent(1, 1, 31, 31, 80, 31);
        assertEquals("℃ PSI . . . ON 31PSI 31PSI 31PSI 80℃", values());
    }

    /** 290 kPa is 2.9 bar, and 2.1 bar is 210 kPa, sent as 110. */
    @Test
    public void kpaAndBarSwitchesKeepWholeValues() {
        open(2, 1, 190, 190, 80, 190);
        // 190 stands for 290 kPa, which becomes 2.9 bar, stored as 29; every pressure row
        // converts, not only the one edited.
        choose(0, 1, 2);
        sent(3, 1, 29, 29, 80, 29);
        enter(2, 0, "2.1");
        sent(3, 1, 21, 29, 80, 29);
        choose(0, 1, 1);
        sent(2, 1, 110, 190, 80, 190);
    }

    @Test
    public void psiAndCelsiusEntriesAreCheckedAndAnEmptyOrUnfinishedOneSendsNothing() {
        open();
        // A 9 after 35 would make 359, past the PSI range, so the field keeps 35 and the range
        // toast shows.
        type(2, 0, "35", "9", "35", R.string.input_range_psi);
        ok();
        sent(1, 1, 35, 32, 80, 32);
        enter(2, 1, "45");
        sent(1, 1, 35, 45, 80, 32);
        type(2, 3, "75", "9", "75", R.string.input_range_c);
        ok();
        sent(1, 1, 35, 45, 75, 32);
        // An empty field, a lone 3 for the spare and 7 for the temperature each leave the receiver
        // untouched and the rows unchanged.
        enter(2, 2, "");
        enter(2, 2, "3");
        enter(2, 3, "7");
        assertTrue(receiver.commands.isEmpty());
        assertEquals("℃ PSI . . . ON 35PSI 45PSI 32PSI 75℃", values());
    }

    @Test
    public void kpaEntriesGoOut100BelowAndFahrenheitEntriesAreChecked() {
        open(2, 2, 150, 140, 170, 130);
        // In kPa a 6 after 3 is refused, while 40 then completes 340, which goes out as 240.
        type(2, 1, "3", "6", "3", R.string.input_range_kpa);
        field().append("40");
        ok();
        sent(2, 2, 150, 240, 170, 130);
        enter(2, 2, "200");
        sent(2, 2, 150, 240, 170, 100);
        // In ℉ a 5 after 21 is refused, but 0 completes 210, which goes out as shown.
        type(2, 3, "21", "5", "21", R.string.input_range_f);
        field().append("0");
        ok();
        sent(2, 2, 150, 240, 210, 100);
        assertEquals("℉ KPA . . . ON 250KPA 340KPA 200KPA 210℉", values());
    }

    @Test
    public void barEntriesGoOutInTenths() {
        open(3, 1, 25, 25, 80, 25);
        assertEquals("℃ BAR . . . ON 2.5BAR 2.5BAR 2.5BAR 80℃", values());
        // After 3. the digit 6 is refused and 5 makes 3.5, sent as 35.
        type(2, 0, "3.", "6", "3.", R.string.input_range_bar);
        field().append("5");
        ok();
        sent(3, 1, 35, 25, 80, 25);
        enter(2, 1, "1.9");
        sent(3, 1, 35, 19, 80, 25);
        enter(2, 2, "2.8");
        sent(3, 1, 35, 19, 80, 28);
        assertEquals("℃ BAR . . . ON 3.5BAR 1.9BAR 2.8BAR 80℃", values());
    }

    @Test
    public void warningsSwitchAndTheSoundListPreviewsAndStores() {
        open();
        SharedPreferences prefs = app.getSharedPreferences("DATA", 0);
        // Group 1 child 1 toggles warnings; the first click turns them off in the app, in DATA and
        // in the row text.
        button(1, 1).performClick();
        assertFalse(app.warning);
        assertFalse(prefs.getBoolean("WARNINGONOFF", true));
        assertEquals("℃ PSI . . . OFF 32PSI 32PSI 32PSI 80℃", values());
        button(1, 1).performClick();
        assertTrue(prefs.getBoolean("WARNINGONOFF", false));
        assertEquals("℃ PSI . . . ON 32PSI 32PSI 32PSI 80℃", values());
        // Group 1 child 0 opens the sound list; item 2 is stored and starts the media player.
        button(1, 0).performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(2, prefs.getInt("WARNINGSOUND", 0));
        assertTrue(app.mediaPlayer.isPlaying());
    }

    @Test
    public void resetAsksThenRestoresTheReceiversFactorySettings() {
        open(2, 2, 150, 140, 170, 130);
        String text = setting.getString(R.string.reset);
        Button reset = (Button) TpmsHost.find(setting.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().equals(text));
        reset.performClick();
        assertEquals(setting.getString(R.string.init_info2), shadowOf(dialog()).getMessage());
        // Declining the reset question sends nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(receiver.commands.isEmpty());
        reset.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(setting.getString(R.string.init_message), ShadowToast.getTextOfLatestToast());
        TpmsHost.waitUntil(() -> receiver.commands.contains("E10312"));
        assertEquals(Arrays.asList("E10110", "E6CC2C", "E4CC2A", "E10312"), receiver.commands);
        assertArrayEquals(new int[]{1, 1, 32, 32, 80, 32}, receiver.settings);
        assertEquals("℃ PSI . . . ON 32PSI 32PSI 32PSI 80℃", values());
    }

    @Test
    public void aLostReceiverShowsTheDisconnectDialogWhoseYesCloses() {
        open();
        receiver.switchOff();
        TpmsHost.waitUntil(() -> true);
        assertEquals(setting.getString(R.string.connect_error), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(setting.isFinishing());
    }

    /** Starts the app with the stand-in holding stored, opens Setting from the wheel, waits for the read. */
    void open(int... stored) {
        app = TpmsHost.prepare();
        receiver = new SerialSppReceiver(false);
        // Only the first stored.length bytes are replaced, so with no arguments the factory bytes
        // 1, 1, 32, 32, 80, 32 stay.
        System.arraycopy(stored, 0, receiver.settings, 0, stored.length);
        receiver.switchOn();
        TirePressureCar car = TpmsHost.startApp();
        // Waits until the app has sent E1 01 at least once and at least as often as E4 CC.
        TpmsHost.waitUntil(() -> Collections.frequency(receiver.commands, "E10110")
                >= Math.max(1, Collections.frequency(receiver.commands, "E4CC2A")));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(car);
        OptionsWheel wheel = TpmsHost.wheel(car);
        // Index 5 is the sixth view using the wheel's shared click listener, the one that opens
        // Setting.
        TpmsHost.all(wheel.getWindow().getDecorView(), View.class,
                v -> shadowOf(v).getOnClickListener() == wheel.wheelbuttonOnClickListener).get(5).performClick();
        // Clearing before Setting starts leaves read with only Setting's own commands.
        receiver.commands.clear();
        setting = TpmsHost.next(Setting.class);
        TpmsHost.waitUntil(() -> receiver.commands.contains("E10312"));
        read = new ArrayList<>(receiver.commands);
        receiver.commands.clear();
    }

    /** A setting went out as E3, the chain followed, and the stand-in stored these settings. */
    void sent(int... settings) {
        // E1 03 closes CHAIN, so its arrival means the whole exchange is in.
        TpmsHost.waitUntil(() -> receiver.commands.contains("E10312"));
        assertTrue(receiver.commands.get(0).startsWith("E3"));
        assertEquals(CHAIN, receiver.commands.subList(1, receiver.commands.size()));
        assertArrayEquals(settings, receiver.settings);
        receiver.commands.clear();
    }

    void choose(int group, int child, int item) {
        button(group, child).performClick();
        shadowOf(dialog()).clickOnItem(item);
    }

    void enter(int group, int child, String text) {
        button(group, child).performClick();
        field().setText(text);
        ok();
    }

    /** Types first then one more character; the field must end as kept with the range toast. */
    void type(int group, int child, String first, String more, String kept, int range) {
        button(group, child).performClick();
        field().setText(first);
        // Reset here so the toast checked below can only come from the added character.
        ShadowToast.reset();
        field().append(more);
        assertEquals(kept, field().getText().toString());
        assertEquals(setting.getString(range), ShadowToast.getTextOfLatestToast());
    }

    void ok() {
        click(DialogInterface.BUTTON_POSITIVE);
    }

    void click(int which) {
        dialog().getButton(which).performClick();
        TpmsHost.waitUntil(() -> true);
    }

    static EditText field() {
        return dialog().findViewById(R.id.editText1);
    }

    Button button(int group, int child) {
        ExpandableListView list = laidOut();
        // The packed group and child position maps to a flat row; subtracting the first visible
        // position gives the index among the list's child views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.button1);
    }

    /** The row buttons' texts, in list order. */
    String values() {
        ExpandableListView list = laidOut();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = list.getChildAt(i).findViewById(R.id.button1);
            // Rows without button1 are skipped.
            if (button != null) {
                texts.add(button.getText().toString());
            }
        }
        return String.join(" ", texts);
    }

    ExpandableListView laidOut() {
        ExpandableListView list = TpmsHost.find(setting.getWindow().getDecorView(), ExpandableListView.class, v -> true);
        // Measuring and laying out at 1080 by 4000 makes the list create views for its rows, which
        // getChildAt needs; rows past 4000 pixels would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
