package com.fenreren.tmps;

import static com.fenreren.tmps.TpmsHost.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenreren.tmps.activitys.OptionsWheel;
import com.fenreren.tmps.activitys.SensorLearningCar;
import com.fenreren.tmps.brick.IdBrick;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import serialspp.SerialSppReceiver;

/** Sensor learning by ID, by tyre rotation and by deflation, from the menu wheel. */
@RunWith(RobolectricTestRunner.class)
public class SensorLearningTest {
    TpmsApplication app;
    SerialSppReceiver receiver;
    Map<String, IdBrick> tiles;

    /** Dashboard, then the wheel's sensor button and the mode picked; returns when the IDs are read. */
    void open(int mode) {
        app = TpmsHost.prepare();
        receiver = new SerialSppReceiver(true).switchOn();
        TpmsHost.startApp();
        TpmsHost.waitUntil(() -> receiver.commands.contains("E10110"));
        OptionsWheel wheel = Robolectric.buildActivity(OptionsWheel.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = wheel.findViewById(android.R.id.content);
        // the wheel's frame: background, then the six buttons (sensor learning is the fifth)
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(5).performClick();
        shadowOf(dialog()).clickOnItem(mode);
        SensorLearningCar car = TpmsHost.next(SensorLearningCar.class);
        TpmsHost.waitUntil(() -> Collections.frequency(receiver.commands, "E10110") == 2);
        tiles = new TreeMap<>();
        TpmsHost.all(car.getWindow().getDecorView(), IdBrick.class, b -> true).forEach(b -> tiles.put(b.pos2, b));
    }

    @After
    public void keepProcess() {
        if (app != null) {
            app.destroy_flag = true;
        }
    }

    String shown(String pos) {
        return TpmsHost.texts(tiles.get(pos)).get(0);
    }

    boolean toasted(int id) {
        return ShadowToast.showedToast(app.getString(id));
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static final String[] POSITIONS = {"12", "34", "67", "89", "99"};
    static final int[] DEFLATE = {R.string.sensorlearning_learnbydeflation_12, R.string.sensorlearning_learnbydeflation_34,
            R.string.sensorlearning_learnbydeflation_67, R.string.sensorlearning_learnbydeflation_89,
            R.string.sensorlearning_learnbydeflation_99};

    void awaitDialog(int i) {
        String expected = app.getString(DEFLATE[i]);
        TpmsHost.waitUntil(() -> dialog().isShowing() && message().equals(expected));
    }

    @Test
    public void openingShowsTheReceiversIds() {
        open(0);
        int read = receiver.commands.indexOf("E10514");
        assertEquals(Arrays.asList("E10514", "E2CC28", "E10110"), receiver.commands.subList(read, read + 3));
        for (String pos : POSITIONS) {
            assertEquals(receiver.sensors.get(pos).id, shown(pos));
        }
        assertEquals(0, new IdBrick(tiles.get("12").getContext()).getChildCount()); // no position: an empty tile
    }

    /** Learning by ID: a tapped tile takes a new ID, the receiver learns it and the tile shows it. */
    @Test
    public void learnById() {
        open(0);
        tiles.get("34").performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("ab12cd34");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TpmsHost.waitUntil(() -> shown("34").equals("AB12CD34"));
        assertEquals("AB12CD34", receiver.sensors.get("34").id);
        assertEquals(app.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
    }

    /** The ID field: non-hex, also pasted mid-way, and a ninth digit are trimmed with input_error; empty and No send no ID; a short ID is padded. */
    @Test
    public void idInputChecks() {
        open(0);
        tiles.get("12").performClick();
        EditText field = (EditText) shadowOf(dialog()).getView();
        field.setText("12G");
        assertEquals("12", field.getText().toString());
        assertEquals(app.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        field.setText("123456789");
        assertEquals("12345678", field.getText().toString());
        field.setSelection(2);
        field.getText().insert(2, "GG"); // pasted in the middle: both go, and the cursor stays
        assertEquals("12345678", field.getText().toString());
        assertEquals(2, field.getSelectionEnd());
        int toasts = ShadowToast.shownToastCount();
        field.setText("");
        assertEquals(toasts, ShadowToast.shownToastCount());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tiles.get("12").performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TpmsHost.waitUntil(() -> Collections.frequency(receiver.commands, "E10110") == 3);
        assertFalse(receiver.commands.stream().anyMatch(c -> c.startsWith("E5")));
        tiles.get("12").performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("abc");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TpmsHost.waitUntil(() -> shown("12").equals("00000ABC"));
        assertEquals("00000ABC", receiver.sensors.get("12").id);
    }

    /** Tyre rotation: two checked tiles, confirmed, swap their IDs in the receiver and on screen. */
    @Test
    public void tyreRotation() {
        open(1);
        tiles.get("12").check.performClick();
        tiles.get("34").check.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TpmsHost.waitUntil(() -> toasted(R.string.change_success2));
        assertEquals("3E969720", receiver.sensors.get("12").id);
        assertEquals("3E969710", receiver.sensors.get("34").id);
        assertEquals("3E969720", shown("12"));
        assertEquals("3E969710", shown("34"));
    }

    /** A third check is refused with message_info; No on the swap sends no ID and clears the pair. */
    @Test
    public void rotationChoice() {
        open(1);
        AlertDialog modes = dialog();
        tiles.get("12").check.performClick();
        tiles.get("12").check.performClick();
        tiles.get("34").check.performClick();
        assertSame(modes, dialog());
        tiles.get("67").check.performClick();
        assertEquals(app.getString(R.string.sensorlearning_tireroation_info), message());
        tiles.get("99").check.performClick();
        // the notice shows, and the swap of the two chosen is asked again over it
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && app.getString(R.string.message_info).contentEquals(shadowOf((AlertDialog) d).getMessage())).findFirst().get();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tiles.get("99").check.isChecked());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TpmsHost.waitUntil(() -> Collections.frequency(receiver.commands, "E10110") == 3);
        assertFalse(tiles.get("34").check.isChecked() || tiles.get("67").check.isChecked());
        AlertDialog last = dialog();
        tiles.get("89").check.performClick();
        assertSame(last, dialog());
        assertFalse(receiver.commands.stream().anyMatch(c -> c.startsWith("E5")));
    }

    /** Learning by deflation: one dialog per position; a deflation learns there and moves on, jump skips. */
    @Test
    public void learnByDeflation() {
        open(2);
        String[] ids = {"1A2B3C4D", null, "5E6F7A8B", null, "9C0D1E2F"};
        for (int i = 0; i < 5; i++) {
            awaitDialog(i);
            if (ids[i] == null) {
                dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                receiver.fit(POSITIONS[i], ids[i]);
                receiver.deflate();
            }
        }
        TpmsHost.waitUntil(() -> toasted(R.string.change_success3));
        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("1A2B3C4D", "3E969720", "5E6F7A8B", "3E969740", "9C0D1E2F"),
                Arrays.asList(shown("12"), shown("34"), shown("67"), shown("89"), shown("99")));
    }

    /** Jump at the last position ends the run too, and the screen learns nothing. */
    @Test
    public void deflationSkippedToTheEnd() {
        open(2);
        for (int i = 0; i < 5; i++) {
            awaitDialog(i);
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        TpmsHost.waitUntil(() -> toasted(R.string.change_success3));
        assertFalse(dialog().isShowing());
        int start = receiver.commands.indexOf("E10413");
        assertEquals(Arrays.asList("E2AA24", "E2AA24", "E2AA24", "E2AA24", "E10110"),
                receiver.commands.subList(start + 1, receiver.commands.size()));
    }
}
