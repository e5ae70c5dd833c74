/*
 * Stand-in for the TPMS receiver "SerialSPP", a Bluetooth LE device that can't be had here. It
 * lives on Robolectric's Bluetooth shadows: it advertises to the phone's LE scanner, accepts the
 * GATT connection, and answers each command written to its characteristic from its own state
 * (sensors, stored alarm settings, deflation-learning position), as the receiver's protocol
 * says. A person's actions on it are calls: change a tyre, fit a sensor, deflate, switch it off.
 */
package serialspp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class SerialSppReceiver {
    public static final String NAME = "SerialSPP";
    public static final String ADDRESS = "20:16:12:09:00:01";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Positions in deflation-learning order: RF, RB, LB, LF, spare. */
    static final List<String> LEARNING_ORDER = Arrays.asList("12", "34", "67", "89", "99");
    /** Pressure unit, temperature unit, front, rear, temperature, spare, as stored. */
    static final int[] FACTORY = {1, 1, 32, 32, 80, 32};

    /** One tyre: the ID learned for its position, the sensor fitted in it, and its reading. */
    public static class Sensor {
        public String id;
        public String fitted;
        public int pressure;
        public int temperature;
        public int battery;
        public int status;

        Sensor(String id, int pressure, int temperature) {
            this.id = id;
            this.fitted = id;
            this.pressure = pressure;
            this.temperature = temperature;
        }
    }

    public final Map<String, Sensor> sensors = new TreeMap<>();
    public final int[] settings = FACTORY.clone();
    /** Every command written to the receiver, as hex. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    int mode = 1;
    int learningIndex = -1;
    boolean on;
    final BluetoothDevice device;
    BluetoothGatt gatt;
    BluetoothGattCallback app;

    public SerialSppReceiver(boolean spare) {
        String[] positions = spare ? new String[]{"12", "34", "67", "89", "99"} : new String[]{"12", "34", "67", "89"};
        for (int i = 0; i < positions.length; i++) {
            sensors.put(positions[i], new Sensor(String.format("3E9697%02X", 0x10 * (i + 1)), 32, 25));
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::onGattConnection);
    }

    /** Starts advertising: a scan running now or later finds it. */
    public synchronized SerialSppReceiver switchOn() {
        on = true;
        shadowOf(device).setName(NAME);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, null, -60, 0);
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
        return this;
    }

    /** Stops advertising and drops the link. */
    public synchronized void switchOff() {
        on = false;
        shadowOf(device).setName(null);
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
            gatt = null;
        }
    }

    public synchronized boolean isConnected() {
        return gatt != null;
    }

    /** The tyre at pos changes; in normal mode its new reading is sent. */
    public synchronized void setTyre(String pos, int pressure, int temperature, int status) {
        Sensor sensor = sensors.get(pos);
        sensor.pressure = pressure;
        sensor.temperature = temperature;
        sensor.status = status;
        if (mode == 1) {
            send(reading(pos, sensor));
        }
    }

    /** A person fits another sensor into the tyre at pos; it is learned only by deflation. */
    public synchronized void fit(String pos, String sensorId) {
        sensors.get(pos).fitted = sensorId;
    }

    /** A person lets air out of the tyre at the position being learned. */
    public synchronized void deflate() {
        if (mode != 4 || learningIndex < 0 || learningIndex >= LEARNING_ORDER.size()) {
            return;
        }
        Sensor sensor = sensors.get(LEARNING_ORDER.get(learningIndex));
        if (sensor != null) {
            sensor.id = sensor.fitted;
            send(frame(0xE9, 0x00));
            learningIndex++;
        }
    }

    void onGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    send(frame(0xEA, 0x00));
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                receive(c.getValue());
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (SerialSppReceiver.this) {
                if (on) {
                    gatt = newGatt;
                    app = appCallback;
                    shadow.notifyConnection(ADDRESS);
                }
            }
        });
    }

    synchronized void receive(byte[] command) {
        StringBuilder hex = new StringBuilder();
        for (byte b : command) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        commands.add(hex.toString());
        if (command.length < 2 || (command[command.length - 1] & 0xFF) != checksum(command, command.length - 1)) {
            return;
        }
        int header = command[0] & 0xFF;
        int arg = command[1] & 0xFF;
        switch (header) {
            case 0xE1:
                mode = arg;
                learningIndex = mode == 4 ? 0 : -1;
                if (mode == 1) {
                    for (Map.Entry<String, Sensor> entry : sensors.entrySet()) {
                        send(reading(entry.getKey(), entry.getValue()));
                    }
                }
                break;
            case 0xE2:
                if (arg == 0xAA && learningIndex >= 0) {
                    learningIndex++;
                } else if (arg == 0xCC) {
                    for (Map.Entry<String, Sensor> entry : sensors.entrySet()) {
                        int id = (int) Long.parseLong(entry.getValue().id, 16);
                        send(frame(0xE5, Integer.parseInt(entry.getKey(), 16), id >>> 24, (id >> 16) & 0xFF, (id >> 8) & 0xFF, id & 0xFF));
                    }
                }
                break;
            case 0xE3:
                for (int i = 0; i < 6; i++) {
                    settings[i] = command[i + 1] & 0xFF;
                }
                break;
            case 0xE4:
                send(frame(0xE3, settings[0], settings[1], settings[2], settings[3], settings[4], settings[5]));
                break;
            case 0xE5:
                String pos = String.format("%02X", arg);
                String id = String.format("%02X%02X%02X%02X", command[2], command[3], command[4], command[5]);
                Sensor sensor = sensors.get(pos);
                if (sensor == null) {
                    sensors.put(pos, new Sensor(id, 0, 0));
                } else {
                    sensor.id = id;
                    sensor.fitted = id;
                }
                send(frame(0xE8, arg));
                break;
            case 0xE6:
                System.arraycopy(FACTORY, 0, settings, 0, 6);
                break;
            case 0xE7:
                send(frame(0xE7, sensors.size()));
                break;
            default:
                return;
        }
        send(frame(0xEB, header));
    }

    static byte[] reading(String pos, Sensor sensor) {
        int status = (sensor.status << 4) | (sensor.temperature < 0 ? 0x04 : 0) | (sensor.battery & 0x03);
        return frame(0xFE, Integer.parseInt(pos, 16), sensor.pressure, Math.abs(sensor.temperature), status);
    }

    /** The bytes given, then the nibble sum of them all. */
    static byte[] frame(int... values) {
        byte[] frame = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        frame[values.length] = (byte) checksum(frame, values.length);
        return frame;
    }

    static int checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += ((bytes[i] >> 4) & 0x0F) + (bytes[i] & 0x0F);
        }
        return sum & 0xFF;
    }

    /** A notification of the characteristic, when the link is up. */
    synchronized void send(byte[] frame) {
        if (gatt == null) {
            return;
        }
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notified.setValue(frame);
        app.onCharacteristicChanged(gatt, notified, frame);
    }
}
