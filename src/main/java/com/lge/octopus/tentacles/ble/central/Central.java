/*
 * Contract for an LE central: scan with a name filter and an exclusion list, with each hit
 * reported as a Bundle or as error text. It can then connect to one address and write bytes to it,
 * optionally followed by a pass.
 */
package com.lge.octopus.tentacles.ble.central;

import android.os.Bundle;

public interface Central {
    interface CentralScanCallback {
        void onScanResult(Bundle bundle);

        void onScanFailed(String errorCode);
    }

    interface ConnectCallback {
        /**
         * 2: connected, 3: disconnected, 1: connect failed
         */
        void onConnectionChanged(int state);
    }

    void initialize();

    void finish();

    void startLeScan(CentralScanCallback callback, String filterDeviceName, String[] exceptFilter);

    void stopLeScan();

    void connect(String address, ConnectCallback callback);

    void disconnect();

    void send(byte[] data);

    void send(byte[] data, String pass);
}
