/*
 * Runs one LE link from scan to command: scan hits become Bundles, connect opens a GATT client,
 * and send writes to the control characteristic. Success (2) is reported only after service
 * discovery, and write drops data until then, so callers should send only after 2. mGatt is the
 * one current link, and each GATT callback checks its gatt against it, so events of a closed link
 * are ignored. initialize must run first, because only it sets mAdapter.
 */
package com.lge.octopus.tentacles.ble.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;

import com.lge.octopus.utils.Logging;

import java.util.Arrays;
import java.util.UUID;

/**
 * LE central on android.bluetooth: scans for friends, opens GATT to one and writes commands to
 * its control characteristic.
 */
public class CentralImpl implements Central {
    private static final String TAG = CentralImpl.class.getSimpleName();

    /** The friend's control service and the characteristic that takes its commands. */
    public static final UUID CONTROL_SERVICE_UUID = UUID.fromString("e44bd694-e098-4620-bd06-952b33009330");
    public static final UUID CONTROL_CHARACTERISTIC_UUID = UUID.fromString("8d7c07e7-63cf-4b5c-a93f-32005645e799");

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;
    private BluetoothGatt mGatt;
    private ConnectCallback mConnectCallback;
    /**
     * Set only by a successful service discovery; it decides whether a later drop reports 3 or 1.
     */
    private boolean mConnected;
    /** The password of send(data, pass), written once the data write completes. */
    private byte[] mPendingWrite;

    public CentralImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initialize() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager.getAdapter();
    }

    @Override
    public void finish() {
        stopLeScan();
        disconnect();
    }

    @Override
    public void startLeScan(final CentralScanCallback callback, final String filterDeviceName, final String[] exceptFilter) {
        // Fetched on every start, because the adapter gives no scanner while Bluetooth is off; a
        // null is reported as a failure.
        mScanner = mAdapter.getBluetoothLeScanner();
        if (mScanner == null) {
            callback.onScanFailed("Bluetooth is off");
            return;
        }
        // Stops any previous scan, so this object keeps at most one ScanCallback registered.
        stopLeScan();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getDevice().getName();
                // With a name filter, a name must contain it as a substring and unnamed devices
                // are dropped: filter "CAM" keeps "FRIEND-CAM". exceptFilter needs a whole-name
                // match.
                if (filterDeviceName != null && (name == null || !name.contains(filterDeviceName))) return;
                if (exceptFilter != null && Arrays.asList(exceptFilter).contains(name)) return;

                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("address", result.getDevice().getAddress());
                bundle.putInt("rssi", result.getRssi());
                callback.onScanResult(bundle);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(String.valueOf(errorCode));
            }
        };
        mScanner.startScan(mScanCallback);
    }

    @Override
    public void stopLeScan() {
        if (mScanner != null && mScanCallback != null) mScanner.stopScan(mScanCallback);
        // Cleared so that a second stop, or finish after a stop, does not call stopScan again.
        mScanCallback = null;
    }

    @Override
    public void connect(String address, ConnectCallback callback) {
        disconnect();
        mConnectCallback = callback;
        mGatt = mAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
        // A null link means the attempt never started, so failure is reported at once.
        if (mGatt == null) callback.onConnectionChanged(1);
    }

    @Override
    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        // mGatt is cleared before closing, so callbacks still in flight for this link find gatt !=
        // mGatt and are dropped; the pending pass is discarded too.
        mGatt = null;
        mConnected = false;
        mPendingWrite = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public void send(byte[] data) {
        write(data);
    }

    @Override
    public void send(byte[] data, String pass) {
        // Queued before the data write starts, so it is in place when onCharacteristicWrite fires
        // for the data.
        mPendingWrite = pass.getBytes();
        write(data);
    }

    private void write(byte[] data) {
        // The characteristic is found only after discovery on the current link, so a write with no
        // link or before discovery is logged and lost.
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(CONTROL_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(CONTROL_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            Logging.e(TAG, "no control characteristic on the friend");
            return;
        }
        characteristic.setValue(data);
        // Android runs one GATT operation at a time, which is why the pass waits in mPendingWrite
        // instead of being written here.
        mGatt.writeCharacteristic(characteristic);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events of a link already closed here are not reported.
            if (gatt != mGatt) return;
            Logging.i(TAG, "onConnectionStateChange status = " + status + ", newState = " + newState);

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Not reported as connected yet; onServicesDiscovered decides between 2 and 1.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // mConnected separates a drop after discovery (3) from a failed attempt (1). For
                // example, status 133 before any discovery reports 1.
                mConnectCallback.onConnectionChanged(mConnected ? 3 : 1);
                mConnected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) return;
            // A failed discovery counts as a failed connect, and a later drop then reports 1, not
            // 3.
            mConnected = status == BluetoothGatt.GATT_SUCCESS;
            mConnectCallback.onConnectionChanged(mConnected ? 2 : 1);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] next = mPendingWrite;
            // Cleared before writing, so the pass's own completion finds nothing and the chain
            // stops after two writes.
            mPendingWrite = null;
            if (gatt == mGatt && next != null) write(next);
        }
    };
}
