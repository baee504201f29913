/*
 * Holds a GATT server from initialize to finish. Its callback overrides nothing and no service is
 * added, so nothing acts on the server's events.
 */
package com.lge.octopus.tentacles.ble.peripheral;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Opens a GATT server on initialize and closes it on finish.
 */
public class PeripheralImpl implements Peripheral {
    private Context mContext;
    private BluetoothGattServer mGattServer;

    public PeripheralImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initialize() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // openGattServer may give null, for example with Bluetooth off; finish checks for that.
        mGattServer = manager.openGattServer(mContext, new BluetoothGattServerCallback() {});
    }

    @Override
    public void finish() {
        if (mGattServer != null) mGattServer.close();
        // Cleared so that a repeated finish does nothing.
        mGattServer = null;
    }
}
