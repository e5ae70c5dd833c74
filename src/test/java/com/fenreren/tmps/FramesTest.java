/*
 * Checks, under Robolectric, how the app parses receiver frames into TpmsSensorData,
 * TpmsAlarmSetting, TpmsSensorInfo and TpmsSensorLearningSuccess. It also checks how those classes
 * build frames to send, how TpmsBleInstance turns a notified characteristic into handler messages
 * by its header byte, and how the alarm setters clamp values to limits for each unit. Test frames
 * come from frame(), which appends the checksum the parsers check. broken() spoils that checksum
 * to drive the rejection paths.
 */
package com.fenreren.tmps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver's frames as the app reads them, the link's dispatch, and the alarm limits. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** The bytes given, then the nibble sum of them all. */
    static byte[] frame(int... values) {
        // One extra byte holds the checksum; it starts at zero and the loop adds into it.
        byte[] frame = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
            // Adds both nibbles of each value, and the byte sum wraps past 255. For frame(0xE8,
            // 0x89): 14+8 + 8+9 = 39, so the frame is E8 89 27.
            frame[values.length] += ((values[i] >> 4) & 0x0F) + (values[i] & 0x0F);
        }
        return frame;
    }

    /**
     * Raises the checksum by one in place, so the frame no longer matches its nibble sum; the
     * array passed in is changed and returned.
     */
    static byte[] broken(byte[] frame) {
        frame[frame.length - 1]++;
        return frame;
    }

    @Test
    public void readingFrame() {
        // Fields come back as strings: the position byte as two hex digits, the pressure byte as
        // decimal (0xC8 is 200).
        TpmsSensorData d = new TpmsSensorData(frame(0xFE, 0x99, 0xC8, 0x19, 0x25));
        assertEquals(Arrays.asList("99", "200", "-25", "2", "1"),
                Arrays.asList(d.pos2, d.pressure, d.temperature, d.tpmsstatus, d.batterystatus));
        d = new TpmsSensorData(frame(0xFE, 0x12, 0x20, 0x96, 0x33));
        assertEquals(Arrays.asList("12", "32", "150", "3", "3"),
                Arrays.asList(d.pos2, d.pressure, d.temperature, d.tpmsstatus, d.batterystatus));
        // A wrong checksum leaves every field null rather than holding partly parsed values.
        d = new TpmsSensorData(broken(frame(0xFE, 0x12, 0x20, 0x19, 0x00)));
        assertEquals(Arrays.asList(null, null, null, null, null),
                Arrays.asList(d.pos2, d.pressure, d.temperature, d.tpmsstatus, d.batterystatus));
    }

    @Test
    public void settingsFrame() {
        // With pressure unit 2 the read pressures are 100 above their bytes: 0x78, 0x82 and 0x8C
        // read as 220, 230 and 240, while the temperature byte 80 stays 80.
        TpmsAlarmSetting kpa = new TpmsAlarmSetting(frame(0xE3, 2, 1, 0x78, 0x82, 80, 0x8C));
        assertArrayEquals(new int[]{2, 1, 220, 230, 80, 240},
                new int[]{kpa.pressunit, kpa.tempunit, kpa.frontset, kpa.backset, kpa.tempset, kpa.spareset});
        // With unit 1 the same kind of bytes come through unchanged.
        TpmsAlarmSetting psi = new TpmsAlarmSetting(frame(0xE3, 1, 2, 32, 33, 180, 34));
        assertArrayEquals(new int[]{1, 2, 32, 33, 180, 34},
                new int[]{psi.pressunit, psi.tempunit, psi.frontset, psi.backset, psi.tempset, psi.spareset});
        // A rejected settings frame leaves the string field null and the int fields at their
        // default 0.
        TpmsAlarmSetting bad = new TpmsAlarmSetting(broken(frame(0xE3, 1, 1, 32, 32, 80, 32)));
        assertNull(bad.PressUnit);
        assertEquals(0, bad.frontset);
        // what the app sends is what the receiver checks
        assertArrayEquals(frame(0xE3, 2, 1, 120, 130, 80, 140), new TpmsAlarmSetting().setPressUnit(2).setTempUnit(1)
                .setFrontSet(120).setBackSet(130).setTempSet(80).setSpareSet(140).toSend());
    }

    @Test
    public void idFrames() {
        // The position byte becomes two hex digits, and the four ID bytes become one upper-case
        // hex string.
        TpmsSensorInfo info = new TpmsSensorInfo(frame(0xE5, 0x99, 0x3E, 0x96, 0x97, 0xF0));
        assertEquals("99", info.Pos);
        assertEquals("3E9697F0", info.Id);
        assertNull(new TpmsSensorInfo(broken(frame(0xE5, 0x12, 0x3E, 0x96, 0x97, 0x10))).Id);
        // toSend packs the hex ID back into four bytes and appends the same checksum the parser
        // checks.
        assertArrayEquals(frame(0xE5, 0x34, 0xAB, 0x00, 0x0F, 0xFF),
                new TpmsSensorInfo().setPos("34").setId("AB000FFF").toSend());
        assertNull(new TpmsSensorInfo().setPos("34").toSend()); // no ID read: no frame
        assertEquals("89", new TpmsSensorLearningSuccess(frame(0xE8, 0x89)).Id);
        assertNull(new TpmsSensorLearningSuccess(broken(frame(0xE8, 0x89))).Id);
    }

    @Test
    public void sensorCountIsUnsigned() {
        TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
        app.StartBleInstance();
        // 0xC8 is -56 as a signed byte, so the count only comes out as 200 if it is read unsigned.
        TpmsApplication.handler.obtainMessage(TpmsApplication.MSG_GOT_SENSORCOUNT, frame(0xE7, 0xC8)).sendToTarget();
        // The message is only queued; idling the main looper runs the handler before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, app.sensorcount);
    }

    @Test
    public void linkStatesAndDispatch() {
        TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
        List<Integer> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
        // With no BLE feature yet, this instance gives MSG_GOT_NOTSUPPORTBLE; the next one, with
        // BLE but the adapter off, gives MSG_GOT_OPENBT.
        new TpmsBleInstance(app, TpmsApplication.device_name, handler);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        new TpmsBleInstance(app, TpmsApplication.device_name, handler);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TpmsBleInstance ble = new TpmsBleInstance(app, TpmsApplication.device_name, handler);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(TpmsBleInstance.CHARACTERISTIC_UUID, 0, 0);
        // Nine headers reach the callback, but the expected list holds eight data messages, so
        // 0xE4 raises none; the second byte of each frame is arbitrary.
        for (int header : new int[]{0xFE, 0xE3, 0xE5, 0xE7, 0xE8, 0xE9, 0xEA, 0xEB, 0xE4}) {
            c.setValue(new byte[]{(byte) header, 0});
            ble.mGattCallback.onCharacteristicChanged(null, c);
        }
        // Advancing the clock by one scan period ends the scan with no device found, which adds
        // MSG_GOT_NODEVICE last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TpmsBleInstance.SCAN_PERIOD));
        assertEquals(Arrays.asList(TpmsApplication.MSG_GOT_NOTSUPPORTBLE, TpmsApplication.MSG_GOT_OPENBT,
                TpmsApplication.MSG_GOT_TPMSDATA, TpmsApplication.MSG_GOT_ALARMSETTING, TpmsApplication.MSG_GOT_TPMSINFO,
                TpmsApplication.MSG_GOT_SENSORCOUNT, TpmsApplication.MSG_GOT_SENSORLEARNINGSUCCESS,
                TpmsApplication.MSG_GOT_LEARNINGFINISH, TpmsApplication.MSG_GOT_STARTREAD,
                TpmsApplication.MSG_TPMS_GOT_COMMAND, TpmsApplication.MSG_GOT_NODEVICE), got);
    }

    @Test
    public void alarmLimitsPerUnit() {
        // pressure unit, too low, lowest, highest, too high
        int[][] pressure = {{1, 20, 27, 50, 60}, {2, 80, 90, 250, 300}, {3, 10, 19, 35, 40}, {0, 5, 5, 99, 99}};
        for (int[] u : pressure) {
            TpmsAlarmSetting s = new TpmsAlarmSetting().setPressUnit(u[0]);
            // Each setter clamps to its unit's range: for unit 2, 80 becomes 90 and 300 becomes
            // 250.
            assertArrayEquals(new int[]{u[2], u[2], u[2]},
                    new int[]{s.setFrontSet(u[1]).frontset, s.setBackSet(u[1]).backset, s.setSpareSet(u[1]).spareset});
            assertArrayEquals(new int[]{u[3], u[3], u[3]},
                    new int[]{s.setFrontSet(u[4]).frontset, s.setBackSet(u[4]).backset, s.setSpareSet(u[4]).spareset});
            // FrontSet holds the clamped value as two upper-case hex digits, so for unit 2 it
            // reads FA.
            assertEquals(String.format("%02X", u[3]), s.FrontSet);
            // A value just inside the range is kept, so the low bound is not off by one.
            assertEquals(u[2] + 1, s.setFrontSet(u[2] + 1).frontset);
        }
        TpmsAlarmSetting celsius = new TpmsAlarmSetting().setTempUnit(1);
        // Celsius limits are 60 to 99; 80 lies inside them and is kept.
        assertArrayEquals(new int[]{60, 99, 80}, new int[]{celsius.setTempSet(50).tempset,
                celsius.setTempSet(120).tempset, celsius.setTempSet(80).tempset});
        TpmsAlarmSetting fahrenheit = new TpmsAlarmSetting().setTempUnit(2);
        // Fahrenheit limits are 140 to 210; 176 lies inside them and is kept.
        assertArrayEquals(new int[]{140, 210, 176}, new int[]{fahrenheit.setTempSet(100).tempset,
                fahrenheit.setTempSet(250).tempset, fahrenheit.setTempSet(176).tempset});
    }
}
