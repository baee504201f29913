/*
 * Drives a BLE central: a request stores a Command, connects to the given address, and runs that
 * command when the connect callback reports state 2. create builds the CentralImpl that every
 * other call uses, and only initiate and terminate check it for null. Connection states become
 * Listeners.SoftAP responses. mCommand and mListener belong to the singleton, so a later request
 * replaces a pending command.
 */
package com.lge.octopus.connectionModule;

import android.content.Context;
import android.os.Bundle;

import com.lge.octopus.ConnectionManager;
import com.lge.octopus.IListener;
import com.lge.octopus.Listeners;
import com.lge.octopus.connection.Connection;
import com.lge.octopus.policy.DevicePolicy;
import com.lge.octopus.policy.Policies;
import com.lge.octopus.tentacles.ble.central.Central;
import com.lge.octopus.tentacles.ble.central.CentralImpl;
import com.lge.octopus.utils.Logging;

public class BleCentral extends Connection {
    private static final BleCentral sINSTANCE = new BleCentral();

    public static Connection getInstance() {
        return sINSTANCE;
    }

    private Context mContext;
    private Central mLeCentral;
    private Listeners.SoftAP mListener;

    private Command mCommand;

    private void setCommand(Command command) {
        this.mCommand = command;
    }

    @Override
    public void create(Context context) {
        mContext = context;
        mLeCentral = new CentralImpl(mContext);
    }

    @Override
    public void initiate(String ssid) {
        if (mLeCentral != null) mLeCentral.initialize();
    }

    @Override
    public void terminate() {
        if (mLeCentral != null) mLeCentral.finish();
    }

    @Override
    public <T extends IListener> void registerListener(T listener) {
        // The listener must be a Listeners.SoftAP; any other IListener makes this cast throw
        // ClassCastException.
        mListener = (Listeners.SoftAP) listener;
    }

    @Override
    public void unregisterListener() {
        mListener = null;
    }

    public void startLeScan() {
    	// The name filter comes from whatever DevicePolicy Policies.getAnyPolicy returns for this
    	// context, and it is passed together with a null exclusion list.
    	String filterDevice = Policies.getAnyPolicy(mContext, DevicePolicy.class).getFilterDeviceName(mContext);
    	// no device names are excluded from the scan
    	String[] exceptFilter = null;
        
        mLeCentral.startLeScan(new Central.CentralScanCallback() {
            @Override
            public void onScanResult(Bundle bundle) {
                
            }

            @Override
            public void onScanFailed(String errorCode) {
                
            }}, filterDevice, exceptFilter);
    }

    public void stopLeScan() {
        mLeCentral.stopLeScan();
    }

    /**
     * The command is set before connecting so it is already in place when the state 2 callback
     * arrives; enableRemoteWifiOn(addr, data) leads to mLeCentral.send(data) once addr is
     * connected.
     */
    public void enableRemoteWifiOn(String address, byte[] data) {
        setCommand(new EnableRemoteWifiOn(data));
        connect(address);
    }

    /**
     * Same flow as enableRemoteWifiOn; only the stored command type differs, and both send data
     * unchanged.
     */
    public void enableRemoteAccessService(String address, byte[] data) {
        setCommand(new EnableRemoteAccessService(data));
        connect(address);
    }

    private void enableRemoteWifiOnWithPass(String address, byte[] data, String pass) {
        setCommand(new EnableRemoteWifiOnWithPass(data, pass));
        connect(address);
    }

    private class EnableRemoteWifiOn implements Command {
        final byte[] data;

        public EnableRemoteWifiOn(byte[] data) {
            this.data = data;
        }

        @Override
        public void execute() {
            mLeCentral.send(data);
        }
    }

    private class EnableRemoteAccessService implements Command {
        final byte[] data;

        public EnableRemoteAccessService(byte[] data) {
            this.data = data;
        }

        @Override
        public void execute() {
            mLeCentral.send(data);
        }
    }

    private class EnableRemoteWifiOnWithPass implements Command {
        final byte[] data;
        final String pass;

        public EnableRemoteWifiOnWithPass(byte[] data, String pass) {
            this.data = data;
            this.pass = pass;
        }

        @Override
        public void execute() {
            mLeCentral.send(data, pass);
        }
    }

    private static final String TAG = BleCentral.class.getSimpleName();

    private void connect(final String... leDevice) {
        // This is true only when the varargs array itself is null; only leDevice[0] is used, so
        // any further addresses are ignored.
        if (leDevice == null) {
            Logging.e(TAG, "No leDevice information : You must call connect after calling saveConnectedLe()");
            return;
        }

        final String address = leDevice[0];
        // The shared mConnectCallback receives the state changes for this attempt and runs
        // whatever mCommand holds at that moment.
        mLeCentral.connect(address, mConnectCallback);
    }

    public void disconnect() {
        mLeCentral.disconnect();
    }

    /**
     * mCommand is not cleared after it runs, so a later state 2 runs the same command again.
     * States 3 and 1 notify the listener when one is registered, and both disconnect.
     */
    private final Central.ConnectCallback mConnectCallback = new Central.ConnectCallback() {
        @Override
        public void onConnectionChanged(final int state) {
            // 2: connected, 3: disconnected, 1: connect failed
            if (state == 2 && mCommand != null) {
                // With no stored command, state 2 does nothing.
                mCommand.execute();
            } else if (state == 3) {
                if (mListener != null) mListener.onResponse(Listeners.Type.state, ConnectionManager.Result.FRIEND_AP_ENABLED);
                disconnect();
            } else if (state == 1) {
                if (mListener != null) mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.FAIL_GATT_CONNECTION);
                disconnect();
            }

        }
    };
}
