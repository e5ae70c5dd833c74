/*
 * Finds the receiver over Bluetooth LE and keeps one GATT link to it for the application. The
 * constructor checks for LE support and an enabled adapter, and reports a missing one through the
 * handler; otherwise it starts a scan at once. The scan callback stops scanning at the first
 * device whose name equals device_name and connects to it. The GATT callback then discovers the
 * service, turns on notifications and forwards each notified frame to the handler, choosing the
 * message by the frame's first byte. scanTimeout and onScanResult share mScanning, so whichever
 * acts first ends a given scan and the other then does nothing. sendCommand writes only after
 * discovery has set mCharacteristic, and a disconnect closes and clears the GATT so that the next
 * connection starts afresh.
 */
package com.fenreren.tmps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * BLE link to the TPMS receiver: scans for the device by name for SCAN_PERIOD, connects, turns on
 * notifications of its one characteristic, writes commands to it, and hands every received frame
 * and every link state to the application's handler.
 */
public class TpmsBleInstance {
    public static final String TAG = TpmsBleInstance.class.getSimpleName();
    /**
     * The service must be found after discovery, or onServicesDiscovered returns without setting
     * mCharacteristic.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing the
     * enable-notification value to it is what makes the device push frames to
     * onCharacteristicChanged.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The value is in milliseconds, because postDelayed takes milliseconds, so a scan runs 10 s
     * before scanTimeout fires.
     */
    public static final long SCAN_PERIOD = 10000;

    Context context;
    String device_name;
    Handler handler;
    /**
     * scanTimeout is posted here, on the main thread. scanLeDevice removes it before posting it
     * again, so at most one timeout is ever pending.
     */
    Handler scanHandler = new Handler(Looper.getMainLooper());
    BluetoothAdapter mBluetoothAdapter;
    BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic mCharacteristic;
    /**
     * It is true between startScan and stopScan. A late scan result or a late timeout checks it
     * and does nothing once the scan has ended.
     */
    boolean mScanning = false;

    /**
     * If LE is missing or Bluetooth is off, the handler is told which case applies and no scan
     * starts; nothing in this class tries again.
     */
    public TpmsBleInstance(Context context, String name, Handler handler) {
        this.context = context;
        this.device_name = name;
        this.handler = handler;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // A null adapter and a missing LE feature both end in MSG_GOT_NOTSUPPORTBLE. Whether the
        // adapter is enabled is checked only after both pass.
        if (mBluetoothAdapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.sendEmptyMessage(TpmsApplication.MSG_GOT_NOTSUPPORTBLE);
        } else if (!mBluetoothAdapter.isEnabled()) {
            handler.sendEmptyMessage(TpmsApplication.MSG_GOT_OPENBT);
        } else {
            scanLeDevice(true);
        }
    }

    /**
     * A scan that finds no device within SCAN_PERIOD ends with MSG_GOT_NODEVICE.
     */
    public void scanLeDevice(boolean enable) {
        // This needs the adapter the constructor found, so it must not be called when the
        // constructor reported MSG_GOT_NOTSUPPORTBLE.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (enable) {
            // Cancelling the pending timeout first gives a restarted scan a full SCAN_PERIOD,
            // instead of whatever was left of the old one.
            scanHandler.removeCallbacks(scanTimeout);
            scanHandler.postDelayed(scanTimeout, SCAN_PERIOD);
            mScanning = true;
            scanner.startScan(mScanCallback);
        } else {
            // Removing the timeout stops it from sending MSG_GOT_NODEVICE after a found device has
            // already stopped the scan.
            scanHandler.removeCallbacks(scanTimeout);
            mScanning = false;
            scanner.stopScan(mScanCallback);
        }
    }

    Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // This is false when onScanResult has already stopped the scan on a match, and then no
            // MSG_GOT_NODEVICE is sent.
            if (mScanning) {
                scanLeDevice(false);
                handler.sendEmptyMessage(TpmsApplication.MSG_GOT_NODEVICE);
            }
        }
    };

    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // device_name is on the left of equals, so a device that reports a null name simply
            // fails the match.
            if (mScanning && device_name.equals(device.getName())) {
                Log.d(TAG, "found " + device.getAddress());
                // The scan is stopped before connecting. mScanning becomes false, so further
                // results for the same device cannot start a second connectGatt.
                scanLeDevice(false);
                handler.sendEmptyMessage(TpmsApplication.MSG_GOT_HAVEDEVICE);
                // autoConnect false asks for a direct connection. The outcome arrives in
                // mGattCallback.onConnectionStateChange.
                mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
            }
        }
    };

    BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts only once connected. Its result comes back in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                handler.sendEmptyMessage(TpmsApplication.MSG_GOT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the characteristic first makes sendCommand drop commands from this
                // point on.
                mCharacteristic = null;
                // the rescan connects afresh, so the dropped connection is let go
                gatt.close();
                // With the field null, disconnect and close do nothing until the next connectGatt
                // sets it again.
                mBluetoothGatt = null;
                handler.sendEmptyMessage(TpmsApplication.MSG_GOT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery or a missing service leaves mCharacteristic null, so commands
            // keep being dropped.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            mCharacteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            // Enabling notification locally only routes them to onCharacteristicChanged. The
            // descriptor write below is what tells the device to send them.
            gatt.setCharacteristicNotification(mCharacteristic, true);
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CCCD_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The first byte is the frame type. Masking with 0xFF turns the signed byte into
            // 0..255, so 0xE7 (byte value -25) becomes 231 and matches case 0xE7.
            byte[] data = characteristic.getValue();
            int what;
            switch (data[0] & 0xFF) {
                case 0xFE: what = TpmsApplication.MSG_GOT_TPMSDATA; break;
                case 0xE3: what = TpmsApplication.MSG_GOT_ALARMSETTING; break;
                case 0xE5: what = TpmsApplication.MSG_GOT_TPMSINFO; break;
                case 0xE7: what = TpmsApplication.MSG_GOT_SENSORCOUNT; break;
                case 0xE8: what = TpmsApplication.MSG_GOT_SENSORLEARNINGSUCCESS; break;
                case 0xE9: what = TpmsApplication.MSG_GOT_LEARNINGFINISH; break;
                case 0xEA: what = TpmsApplication.MSG_GOT_STARTREAD; break;
                case 0xEB: what = TpmsApplication.MSG_TPMS_GOT_COMMAND; break;
                // A frame of unknown type is logged and never reaches the handler.
                default:
                    Log.d(TAG, "unknown frame " + String.format("%02X", data[0]));
                    return;
            }
            // The whole frame, type byte included, is sent as obj. The handler receives it on its
            // own looper, not on the Bluetooth callback thread.
            handler.obtainMessage(what, data).sendToTarget();
        }
    };

    /**
     * Dropped while no link is up, and when there is no frame.
     */
    public void sendCommand(byte[] command) {
        // Both fields are read once into locals, so the check and the write use the same objects
        // even if the GATT callback clears the fields in between.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = mCharacteristic;
        if (gatt != null && characteristic != null && command != null) {
            // writeCharacteristic sends whatever value the characteristic holds at that moment, so
            // the value must be set just before it.
            characteristic.setValue(command);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * This only asks the stack to disconnect. Clean-up happens when onConnectionStateChange
     * reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Unlike the disconnect path, this leaves mCharacteristic as it is.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
