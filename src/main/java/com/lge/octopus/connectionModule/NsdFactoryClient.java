/*
 * Singleton over-AP connection that joins Wi-Fi results to network service discovery. create
 * builds the NsdClientImpl; initiate initializes it and registers mReceiver with the local
 * broadcast manager, and terminate undoes both. Each Wi-Fi result arrives in processWifiResult,
 * where CONNECTED calls start() to discover the service named by the saved soft AP preference.
 * Discovery events then arrive in onResult. Both callbacks report through the single mListener.
 */
package com.lge.octopus.connectionModule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.octopus.ConnectionManager;
import com.lge.octopus.IListener;
import com.lge.octopus.Listeners;
import com.lge.octopus.connection.Connection;
import com.lge.octopus.tentacles.nsd.client.NsdClient;
import com.lge.octopus.tentacles.nsd.client.NsdClientImpl;
import com.lge.octopus.tentacles.wifi.client.WifiClient;
import com.lge.octopus.utils.Logging;
import com.lge.octopus.utils.Util;

/**
 * Receives Wi-Fi result broadcasts and, after a connect in over-AP mode, starts service
 * discovery. Discovery results go to the over-AP listener.
 */
public class NsdFactoryClient extends Connection implements WifiClientReceiver.IcbClientReceiver, NsdClient.NsdDiscoveryCallback {
    private static final NsdFactoryClient sINSTANCE = new NsdFactoryClient();

    public static Connection getInstance() {
        return sINSTANCE;
    }

    private Context mContext;
    private NsdClient mNsdClient;
    private Listeners.OverAP mListener;

    /**
     * Built with the instance and bound to this object, so initiate registers and terminate
     * removes the same receiver.
     */
    WifiClientReceiver.ClientReceiver mReceiver = new WifiClientReceiver.ClientReceiver(this);

    @Override
    public void create(Context context) {
        mContext = context;
        mNsdClient = new NsdClientImpl(mContext);
    }

    @Override
    public void initiate(String ssid) {
        if (mNsdClient != null) {
            mNsdClient.initialize();
            // Only broadcasts sent through LocalBroadcastManager with the action from
            // WifiClientReceiver.getFilter reach the receiver.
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
        if (mNsdClient != null) mNsdClient.finish();
    }

    @Override
    public <T extends IListener> void registerListener(T listener) {
        // Requires a Listeners.OverAP; another IListener type makes the cast throw
        // ClassCastException.
        mListener = (Listeners.OverAP) listener;
    }

    @Override
    public void unregisterListener() {
        mListener = null;
    }

    private static final String TAG = NsdFactoryClient.class.getSimpleName();

    public void start() {
        // Discovery looks for the soft AP value in preferences, not the SSID carried by the
        // broadcast.
        mNsdClient.startDiscovery(Util.PREF.getSoftAP(), this);
    }

    public void stop() {
        mNsdClient.disconnect();
    }

    @Override
    public void processWifiResult(final int result, final String ssid) {
        // only handled in the over-AP connection mode
        if (Util.PREF.getConnectionMode() != ConnectionManager.OVER_AP)
            return;

        if (mListener == null)
            return;

        // result must be a valid index into WifiClient.RESULT.toString, or this lookup throws
        // before any listener call.
        Logging.e(TAG, "ClientReceiver result = " + WifiClient.RESULT.toString[result]);
        Logging.i(TAG, "ssid = " + ssid);

        // A CONNECTED result starts discovery before the CONNECTED state is reported. Every result
        // not listed becomes FAIL_WIFI_CONNECTION.
        if (result == WifiClient.RESULT.CONNECTED) {
            this.start();
            mListener.onResponse(Listeners.Type.state, ConnectionManager.Result.CONNECTED);

        } else if (result == WifiClient.RESULT.INCORRECT_PASSPHRASE) {
            mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.INCORRECT_PASSPHRASE);
        } else if (result == WifiClient.RESULT.AUTHORITY_PROBLEM) {
            mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.AUTHORITY_PROBLEM);
        } else {
            // DISCONNECTED has no branch here, so it is reported as FAIL_WIFI_CONNECTION, unlike
            // in the soft AP handler in WifiClientM.
            mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.FAIL_WIFI_CONNECTION);
        }
    }

    @Override
    public void onResult(int result, Bundle hostInfo) {
        // Runs before the null listener check, so every discovery result is logged; result must
        // index NsdClient.DISCOVERY.toString.
        Logging.e(TAG, "NsdDiscoveryCallback = " + NsdClient.DISCOVERY.toString[result]);

        if (mListener == null) {
            Logging.e(TAG, "OverAPConnectionListener is null!!!");
            return;
        }

        // LOST and FAILED both map to FAIL_NSD_CONNECTION. Any other value is only logged.
        switch (result) {
            case NsdClient.DISCOVERY.RESOLVED:
                // The resolved host Bundle goes to the listener as received.
                mListener.onConnected(hostInfo);
                break;
            case NsdClient.DISCOVERY.STARTED:
                mListener.onResponse(Listeners.Type.state, ConnectionManager.Result.NSD_DISCOVERY_STARTED);
                break;
            case NsdClient.DISCOVERY.LOST:
            case NsdClient.DISCOVERY.FAILED:
                mListener.onResponse(Listeners.Type.error, ConnectionManager.Result.FAIL_NSD_CONNECTION);
                break;
            case NsdClient.DISCOVERY.DISCONNECTED:
                mListener.onDisconnected();
                break;
        }
    }
}
