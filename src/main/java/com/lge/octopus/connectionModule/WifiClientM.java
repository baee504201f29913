/*
 * Singleton soft AP Wi-Fi client built on WifiClientImpl. connect(ssid, password) stores a
 * WifiScan command and scans for the SSID. The scan callback reports WIFI_SCANNED and runs the
 * command, which asks mWifi to join the network. The outcome of the join comes back as a local
 * broadcast to mReceiver, which turns it into listener calls in soft AP mode. create must come
 * before every other call. initiate registers the receiver, and terminate unregisters it and
 * finishes mWifi.
 */
package com.lge.octopus.connectionModule;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.octopus.ConnectionManager;
import com.lge.octopus.IListener;
import com.lge.octopus.Listeners;
import com.lge.octopus.connection.Connection;
import com.lge.octopus.tentacles.wifi.client.WifiClient;
import com.lge.octopus.tentacles.wifi.client.WifiClientImpl;
import com.lge.octopus.utils.Logging;
import com.lge.octopus.utils.Util;

public class WifiClientM extends Connection {
    private static final WifiClientM sINSTANCE = new WifiClientM();

    public static Connection getInstance() {
        return sINSTANCE;
    }

    private Context mContext;
    private Listeners.SoftAP mListener;
	private WifiClient mWifi;

    private Command mCommand;

    private void setCommand(Command command) {
        this.mCommand = command;
    }

    @Override
    public void create(Context context) {
        mContext = context;
        mWifi = new WifiClientImpl(mContext);
    }

    @Override
    public void initiate(String ssid) {
        if (mWifi != null) {
            mWifi.initialize();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mReceiver, WifiClientReceiver.getFilter());
        }
    }

    @Override
    public void terminate() {
        try {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mReceiver);
        }catch (IllegalArgumentException e){
            Logging.e(TAG, "Receiver not registered");
        }
        if (mWifi != null) mWifi.finish();
    }

    @Override
    public <T extends IListener> void registerListener(T listener) {
        // Requires a Listeners.SoftAP, or the cast throws ClassCastException.
        mListener = (Listeners.SoftAP) listener;
    }

    @Override
    public void unregisterListener() {
        mListener = null;
    }

    private static final String TAG = WifiClientM.class.getSimpleName();

    public boolean start() {
        return true;
    }

    public void stop() {

    }

    public boolean isEnabledWifiAP() {
        return mWifi.isEnabledWifiAP();
    }

    public void scan(String ssid) {
        // The stored command runs whatever the scan finds; found is only logged. A command
        // must already be set, so call this through connect.
        mWifi.scan(ssid, new WifiClient.WifiScanCallback() {
            @Override
            public void onScanResult(boolean found) {
                if (mListener != null) {
                    // Sent before the command runs, so the listener sees WIFI_SCANNED ahead of any
                    // join result.
                    mListener.onResponse(Listeners.Type.state, ConnectionManager.Result.WIFI_SCANNED);
                }
                Logging.e(TAG, "found SSID = " + (found ? "OK" : "NOT OK"));
                mCommand.execute();
            }
        });
    }

    /**
     * ap needs two elements, SSID then password: connect("Cam", "pw") stores a WifiScan with mSsid
     * "Cam" and mPasswd "pw", then scans for "Cam". With one element, the WifiScan constructor
     * throws ArrayIndexOutOfBoundsException before any scan starts.
     */
    public void connect(final String... ap) {
        // The scan callback runs whatever command is current when the scan finishes, so a second
        // connect before then redirects the first scan's join as well.
        setCommand(new WifiScan(ap));
        scan(ap[0]);
    }

    public void disconnect() {
        mWifi.disconnect();
    }

    public void send() {

    }

    public boolean isConnected(String ssid) {
        return mWifi.isConnected(ssid);
    }
    
    public void checkConnectionAndRelease(String ssid){
        mWifi.checkConnectionAndRelease(ssid);
    }

    private class WifiScan implements Command {
        String mSsid;
        String mPasswd;

        public WifiScan(String... ap) {
            mSsid = ap[0];
            mPasswd = ap[1];
        }

        @Override
        public void execute() {
            mWifi.connect(mSsid, mPasswd);
        }
    }

    /**
     * NsdFactoryClient registers for the same broadcast action; the connection-mode checks let
     * this receiver report only in SOFT_AP mode and that one only in OVER_AP mode.
     */
    WifiClientReceiver.ClientReceiver mReceiver = new WifiClientReceiver.ClientReceiver(new WifiClientReceiver.
                    IcbClientReceiver(){

        @Override
        public void processWifiResult(int result, String ssid) {
            // only handled in the soft AP connection mode
            if (Util.PREF.getConnectionMode() != ConnectionManager.SOFT_AP) return;

            if (mListener == null) return;

            Logging.e(TAG, "ClientReceiver result = " + WifiClient.RESULT.toString[result]);

            // DISCONNECTED is reported as a disconnect here. All unlisted results become
            // FAIL_WIFI_CONNECTION.
            if (result == WifiClient.RESULT.CONNECTED) {
                // A successful join here calls onConnected directly, with no discovery step as in
                // the over-AP path.
                mListener.onConnected();
            } else if (result == WifiClient.RESULT.DISCONNECTED) {
                mListener.onDisconnected();
            } else if (result == WifiClient.RESULT.INCORRECT_PASSPHRASE) {
                mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.INCORRECT_PASSPHRASE);
            } else if (result == WifiClient.RESULT.AUTHORITY_PROBLEM) {
                mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.AUTHORITY_PROBLEM);
            } else {
                mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.FAIL_WIFI_CONNECTION);
            }
        }
        
    });
}
