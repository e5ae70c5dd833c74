package com.fenreren.tmps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.fenreren.tmps.activitys.ForCopy;
import com.fenreren.tmps.activitys.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import serialspp.SerialSppReceiver;

/** The device console and the bare screen, opened after the start. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    TpmsApplication app;
    SerialSppReceiver receiver;

    @Before
    public void start() {
        app = TpmsHost.prepare();
        receiver = new SerialSppReceiver(false).switchOn();
        TpmsHost.startApp();
        TpmsHost.waitUntil(() -> app.sensorcount > 0 && receiver.commands.contains("E10110"));
    }

    /**
     * Rows are read through the adapter, not from the visible children, so rows scrolled off
     * screen are counted too.
     */
    static List<String> listed(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    /**
     * The screen size is fixed to a phone, so the visibility and size checks give the same result
     * on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void consoleSendsEachCommandAndListsTheAnswersNumbered() {
        MainActivity console = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = console.findViewById(R.id.listView1);
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12};
        String[] commands = {"E10110", "E10413", "E10514", "E10312", "E2AA24", "E2CC28", "E302015A5A465A4B",
                "E4CC2A", "E5123E96977F5C", "E5343E9699F863", "E6CC2C", "E70116"};
        String[] answers = {"onAppReceivedData : TpmsSensorData : POS = 12 PRESSURE = 32", "onTpmsReceivedCommand : OK",
                "onTpmsReceivedCommand : OK", "onTpmsReceivedCommand : OK", "onTpmsReceivedCommand : OK",
                "onAppReceivedSensorInfo : 12 | 3E969710", "onTpmsReceivedCommand : OK",
                "onAppCheckAlarmSetting : 2 | 1 | 190 | 190 | 70 | 190", "onTpmsSensorLearningSuccess : 12",
                "onTpmsSensorLearningSuccess : 34", "onTpmsReceivedCommand : OK", "onAppReceivedSensorCount : 4"};
        // Views get a height only after a layout pass on the main looper. Waiting for one makes
        // isShown and the list's size meaningful.
        TpmsHost.waitUntil(() -> console.findViewById(R.id.button12).getHeight() > 0);
        for (int button : buttons) {
            assertTrue(console.findViewById(button).isShown());
        }
        assertTrue(list.getHeight() > list.getTop()); // the twelve buttons above leave the list most of the screen
        for (int i = 0; i < buttons.length; i++) {
            // Both counts are taken before the click, so the checks look only at what this one
            // click added.
            int sent = receiver.commands.size();
            int shown = list.getAdapter().getCount();
            String answer = answers[i];
            console.findViewById(buttons[i]).performClick();
            // The first command sent after the click must be this button's command, for example
            // button5 sends "E2AA24".
            assertEquals(commands[i], receiver.commands.get(sent));
            // Each row is "n. text". The text after the first ". " must start with the expected
            // answer, and any row added since the click may match.
            TpmsHost.waitUntil(() -> listed(list).subList(shown, list.getAdapter().getCount()).stream()
                    .anyMatch(line -> line.substring(line.indexOf(". ") + 2).startsWith(answer)));
        }
        List<String> lines = listed(list);
        for (int i = 0; i < lines.size(); i++) {
            // Numbering starts at 1 with no gaps, so row i must begin with "(i+1). ".
            assertTrue(lines.get(i), lines.get(i).startsWith((i + 1) + ". "));
        }
        assertNotNull(console.getActionBar());
        // The settings item must be in the action bar's menu and accept the click.
        assertTrue(shadowOf(console).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void bareScreenShowsItsBackgroundAndLogsTheEvents() {
        ForCopy screen = Robolectric.buildActivity(ForCopy.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content frame's first child is the layout root. Its background must come from
        // R.drawable.background.
        assertEquals(R.drawable.background, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
        // Commands go through the application and the receiver, not through this screen. Only the
        // logged events below are checked, and their order is not.
        app.sendCommand("E4CC2A");
        app.sendCommand("E2CC28");
        app.sendChangeSensor(new TpmsSensorInfo().setPos("12").setId("3E96977F"));
        app.sendCommand("E10413");
        receiver.deflate();
        app.sendCommand("E10110");
        receiver.switchOff();
        String[] events = {"onAppCheckAlarmSetting : 1", "onAppReceivedSensorInfo : 3E969720", "onTpmsSensorLearningSuccess : 12",
                "onTpmsLearningFinish", "onAppReceivedData : TpmsSensorData : POS = 34", "onTpmsReceivedCommand",
                "onBluetoothState : DISCONNECTED"};
        // The wait ends at the onBluetoothState line, which comes from switchOff at the end of the
        // sequence. Then every expected event must be in the log.
        TpmsHost.waitUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.startsWith("onBluetoothState : ")));
        for (String event : events) {
            // startsWith lets a logged line carry more after the expected prefix, as with the
            // sensor data line for POS = 34.
            assertTrue(event, ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith(event)));
        }
        // Losing the link does not finish this screen.
        assertFalse(screen.isFinishing());
    }
}
