/*
 * Singleton BLE peripheral connection whose create builds a PeripheralImpl. initiate and terminate
 * forward to it, and each skips the call when create has not run. Listener registration keeps
 * nothing. start, stop, connect and disconnect only write a log line, and start always returns
 * true.
 */
package com.lge.octopus.connectionModule;

import android.content.Context;

import com.lge.octopus.IListener;
import com.lge.octopus.connection.Connection;
import com.lge.octopus.tentacles.ble.peripheral.Peripheral;
import com.lge.octopus.tentacles.ble.peripheral.PeripheralImpl;
import com.lge.octopus.utils.Logging;

public class BlePeripheral extends Connection {
    private static final BlePeripheral sINSTANCE = new BlePeripheral();

    public static Connection getInstance() {
        return sINSTANCE;
    }

    private Context mContext;
    private Peripheral mLePeripheral;

    @Override
    public void create(Context context) {
        mContext = context;
        mLePeripheral = new PeripheralImpl(mContext);
    }

    @Override
    public void initiate(String ssid) {
        if (mLePeripheral != null) mLePeripheral.initialize();
    }

    @Override
    public void terminate() {
        if (mLePeripheral != null) mLePeripheral.finish();
    }

    @Override
    public <T extends IListener> void registerListener(T listener) {

    }

    @Override
    public void unregisterListener() {

    }

    private static final String TAG = BlePeripheral.class.getSimpleName();

    public boolean start() {
        Logging.e(TAG, TAG + " start");
        return true;
    }

    public void stop() {
        Logging.e(TAG, TAG + " stop");
    }

    public void connect(final String... leDevice) {
        // Reads leDevice[0], so the call needs at least one element.
        Logging.e(TAG, TAG + " connect" + leDevice[0]);
    }

    public void disconnect() {
        Logging.e(TAG, TAG + " disconnect");
    }

    public void send() {

    }
}
