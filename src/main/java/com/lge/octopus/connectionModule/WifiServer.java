/*
 * Singleton server-side Wi-Fi connection that forwards start and stop to an IWifiServer built in
 * create, so create must run before them. initiate and terminate skip the call when create has not
 * run. connect and disconnect only log, send does nothing, and no listener is kept.
 */
package com.lge.octopus.connectionModule;

import android.content.Context;

import com.lge.octopus.IListener;
import com.lge.octopus.connection.Connection;
import com.lge.octopus.tentacles.wifi.server.IWifiServer;
import com.lge.octopus.utils.Logging;

public class WifiServer extends Connection {
    private static final WifiServer sINSTANCE = new WifiServer();

    public static Connection getInstance() {
        return sINSTANCE;
    }

    private Context mContext;

    private IWifiServer mWifi;

    @Override
    public void create(Context context) {
        mContext = context;
        // The name is fully qualified because this class has the same simple name, WifiServer.
        mWifi = new com.lge.octopus.tentacles.wifi.server.WifiServer(mContext);
    }

    @Override
    public void initiate(String ssid) {
        if (mWifi != null) mWifi.initialize();
    }

    @Override
    public void terminate() {
        if (mWifi != null) mWifi.finish();
    }

    @Override
    public <T extends IListener> void registerListener(T listener) {

    }

    @Override
    public void unregisterListener() {

    }

    private static final String TAG = WifiServer.class.getSimpleName();

    public void start() {
        Logging.e(TAG, TAG + " start");
        mWifi.start();
    }

    public void stop() {
        Logging.e(TAG, TAG + " stop");
        mWifi.stop();
    }

    public final void connect(final String... ap) {
        // Reads ap[0], so the call needs at least one element.
        Logging.e(TAG, TAG + " connect : " + ap[0]);
    }

    public final void disconnect() {
        Logging.e(TAG, TAG + " disconnect");
    }

    public final void send() {

    }
}
