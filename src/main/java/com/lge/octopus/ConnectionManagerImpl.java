/*
 * Implements the connection manager by building one Connection per module named in the connection
 * policy and routing each public call to the matching module. The constructor wires every module
 * to the fan-out listener that Listeners supplies for it, so module events reach every app
 * listener added through registerListener. The current mode lives in Util.PREF. connect stores it
 * first, then either drives the Wi-Fi and NSD clients directly or, in OVER_AP mode, posts two HTTP
 * commands and connects only after both succeed. releaseConnections ends all modules, and later
 * calls then find no module and fail quietly.
 */
package com.lge.octopus;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.lge.octopus.connection.Connection;
import com.lge.octopus.connectionModule.BleCentral;
import com.lge.octopus.connectionModule.NsdFactoryClient;
import com.lge.octopus.connectionModule.WifiClientM;
import com.lge.octopus.connectionModule.factory.Factory;
import com.lge.octopus.connectionModule.factory.ModuleConstants;
import com.lge.octopus.policy.ConnectionPolicy;
import com.lge.octopus.policy.DevicePolicy;
import com.lge.octopus.policy.Policies;
import com.lge.octopus.tentacles.http.HttpClient;
import com.lge.octopus.tentacles.http.Listener;
import com.lge.octopus.tentacles.http.VolleyHttp;
import com.lge.octopus.utils.Logging;
import com.lge.octopus.utils.TimeSyncDecorator;
import com.lge.octopus.utils.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManagerImpl implements ConnectionManager {

    private static final String TAG = ConnectionManagerImpl.class.getSimpleName();
    /**
     * Maps module name to Connection. It is filled in the constructor and emptied by
     * releaseConnections, and every call looks its module up here, so an absent name yields null.
     */
    private HashMap<String, Connection> mConnectionMap = new HashMap<>();
    private final Factory mFactory = new Factory();
    /**
     * Scratch reference overwritten by the scan, friend AP and Wi-Fi check calls. No call reads a
     * value left in it by an earlier call.
     */
    private Connection mConnection;

    public ConnectionManagerImpl(Context context) {
        // mVolley is set only here. setOverAP and sendAPInfo send nothing while it is null.
        mVolley = VolleyHttp.getInstance().get(context);

        // The device policy's log tag is installed as the global log prefix and is also passed to
        // each module's initiate, so all modules share that prefix.
        String prefix = Policies.getAnyPolicy(context, DevicePolicy.class).getFriendLogTag();
        Logging.setPrefix(prefix);
        // For each name, the factory builds a Connection, which is stored, initiated and given the
        // dispatcher from Listeners.getListener. With BLE_CENTRAL, WIFI_CLIENT and NSD_CLIENT, the
        // first two get the SoftAP dispatcher and the NSD client gets the OverAP one. A repeated
        // name replaces the earlier map entry.
        List<String> modules = Policies.getAnyPolicy(context, ConnectionPolicy.class).getModules();
        for (String m : modules) {
            Connection c = mFactory.getConnection(m);
            mConnectionMap.put(m, c);
            c.initiate(prefix);
            c.registerListener(Listeners.get().getListener(m));
        }
    }


    /**
     * Detaches each module's listener, terminates the module, then empties the map. After this,
     * lookups return null and the module calls fall into their catch blocks; connectAp, for
     * example, logs that the connection is already released.
     */
    public void releaseConnections() {
        if (mConnectionMap != null) {
            for (Connection c : mConnectionMap.values()) {

                c.unregisterListener();
                c.terminate();
            }
            mConnectionMap.clear();
        }
    }

    @Override
    public void StartScanFriends() {

        // A missing or released BLE module gives null here. The resulting NullPointerException,
        // like a ClassCastException from a module of another type, is caught and only printed.
        mConnection = mConnectionMap.get(ModuleConstants.BLE_CENTRAL);
        try {
            ((BleCentral) mConnection).startLeScan();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void StopScanFriends() {
        mConnection = mConnectionMap.get(ModuleConstants.BLE_CENTRAL);
        try {
            ((BleCentral) mConnection).stopLeScan();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public HttpClient getVolley() {
        return mVolley;
    }

    @Override
    public void enableFriendWifiAP(String addr) {

        mConnection = mConnectionMap.get(ModuleConstants.BLE_CENTRAL);
        try {
            // What is actually written is whatever TimeSyncDecorator.addTimeSyncBytes returns for
            // this three-byte array.
            byte[] controlCode = new byte[]{0x01, (byte) 0xFE, 0x01};

            ((BleCentral) mConnection).enableRemoteWifiOn(addr, TimeSyncDecorator.addTimeSyncBytes(controlCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(int mode) {
        // The mode is kept in Util.PREF rather than in this object, and connect, disconnect and
        // getMode all read that same value.
        Util.PREF.setConnectionMode(mode);
    }

    @Override
    public int getMode() {
        return Util.PREF.getConnectionMode();
    }

    @Override
    public void connect(String ssid, String password, int mode) {
        // The mode is saved before any work, so getMode and disconnect see the new mode even when
        // the attempt then fails or never completes.
        Util.PREF.setConnectionMode(mode);
        // OVER_AP goes through the HTTP chain setOverAP, then sendAPInfo, then connectAp. Every
        // other value, including OVER_LTE, goes straight to connectAp, which handles only SOFT_AP
        // and logs anything else.
        if (mode == OVER_AP) {
            setOverAP(ssid, password); // send command to GW for switching mode
        } else {
            connectAp(mode, ssid, password);
        }
    }

    @Override
    public void connect(String ssid, String password) {
        // Uses the stored mode, so a call made before any setMode depends on what Util.PREF
        // returns by default.
        int mode = getMode();
        connect(ssid, password, mode);
    }

    /**
     * Make connection accord to mode
     *
     * @param mode
     * @param ssid
     * @param password
     */
    private void connectAp(int mode, @Nullable String ssid, String password) {
        // If either module is absent, the first call on it throws NullPointerException, which is
        // caught and logged as a released connection. Other exceptions propagate to the caller.
        try {
            WifiClientM wifiClient = (WifiClientM) mConnectionMap.get(ModuleConstants.WIFI_CLIENT);
            NsdFactoryClient nsdFactoryClient = (NsdFactoryClient) mConnectionMap.get(ModuleConstants.NSD_CLIENT);

            if (mode == SOFT_AP) {
                // In SOFT_AP mode the ssid is recorded as the soft AP, and NSD is stopped before
                // the Wi-Fi connect is issued.
                Util.PREF.setSoftAP(ssid);
                nsdFactoryClient.stop();
                wifiClient.connect(ssid, password);
            } else if (mode == OVER_AP) {
                // In OVER_AP mode, if the device is already on the named network, NSD starts right
                // away. Otherwise this call only issues the Wi-Fi connect and does not start NSD.
                Util.PREF.setOverAP(ssid);

                if (wifiClient.isConnected(ssid)) {
                    nsdFactoryClient.start();
                } else {
                    wifiClient.connect(ssid, password);
                }
            } else {
                Logging.e(TAG, "ERROR: Out of connection mode");
            }
        } catch (NullPointerException e) {
            Logging.e(TAG, "already connection is released...");
        }
    }


    @Override
    public <T extends IListener> void registerListener(T listener) {
        // The caller id is the key in the Listeners maps, so it must be non-null. A null id throws
        // CallerIdNullException, and a null listener throws NullPointerException. The fan-out
        // listeners in Listeners return null ids and are rejected here.
        if (listener.asCallerId() != null) {
            Listeners.get().add(listener);
        } else {
            throw new ListenersException.CallerIdNullException();
        }
    }

    @Override
    public <T extends IListener> void unregisterListener(T listener) {
        // Removal is by caller id, so any listener of the same kind with the same id removes the
        // one that was registered.
        if (listener.asCallerId() != null) {
            Listeners.get().remove(listener);
        } else {
            throw new ListenersException.CallerIdNullException();
        }
    }

    @Override
    public void unregisterAllListeners() {
        Listeners.get().removeAll();
    }

    @Override
    public void disconnect() {
        // Disconnect follows the stored mode, not what is actually connected. OVER_AP only stops
        // NSD, while SOFT_AP drops the BLE link and then Wi-Fi.
        int mode = getMode();

        // The casts sit outside the try. A missing module gives null, which fails inside the try
        // and is caught.
        WifiClientM wifiClient = (WifiClientM) mConnectionMap.get(ModuleConstants.WIFI_CLIENT);
        NsdFactoryClient nsdFactoryClient = (NsdFactoryClient) mConnectionMap.get(ModuleConstants.NSD_CLIENT);
        BleCentral bleClient = (BleCentral) mConnectionMap.get(ModuleConstants.BLE_CENTRAL);

        try {
            if (mode == OVER_AP) {
                nsdFactoryClient.stop();
            } else if (mode == SOFT_AP) {
                bleClient.disconnect();
                wifiClient.disconnect();
            } else {
                Logging.e(TAG, "ERROR: Out of mode!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *
     * This is used for only SoftAP version
     */
    @Override
    public boolean isConnected(String ssid) {
        // Returns false both when the Wi-Fi module reports no connection and when the lookup or
        // call throws, for example after releaseConnections.
        mConnection = mConnectionMap.get(ModuleConstants.WIFI_CLIENT);
        try {
            return ((WifiClientM) mConnection).isConnected(ssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * This is used for only SoftAP version
     */
    @Override
    public boolean isEnabledWifiAP() {
        // Returns false as well when the Wi-Fi module is missing or its call throws.
        mConnection = mConnectionMap.get(ModuleConstants.WIFI_CLIENT);
        try {
            return ((WifiClientM) mConnection).isEnabledWifiAP();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //================================= OVER AP MODE ===========================================

    // The friend's address on its own AP; the system property points it elsewhere.
    static final String url = "http://" + System.getProperty("octopus.friend.host", "192.168.43.1")
            + ":6624/settings/commands";

    private HttpClient mVolley;

    /*
    *
    * used for only Over AP Version
    **/
    private void setOverAP(String ssid, String password) {

        // Posts _setOverAPMode with parameters {"mode": true}. The reply arrives later on the
        // listener, and only a successful one leads to sendAPInfo. With mVolley null, nothing is
        // sent and no callback follows.
        if (mVolley != null) {
            JSONObject param = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                param.put("mode", true);

                body.put("name", "_setOverAPMode");
                body.put("parameters", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mVolley.post(url, body, new Listener() {
                @Override
                public void onResponse(boolean success, String response) {
                    Logging.i(TAG, "onResponse : " + success + " = " + response);

                    if (success) {
                        sendAPInfo(ssid, password); // Send AP Info to GW
                    }
                }
            });
        }
    }

    private void sendAPInfo(final String ssid, final String password) {

        if (mVolley != null) {
            JSONObject param = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                // SSID and password are Base64-encoded from their platform-charset bytes, and
                // bssid is sent as the encoding of empty bytes. A null ssid or password throws
                // NullPointerException here, which the JSONException catch does not cover.
                param.put("ssid", Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT));
                param.put("bssid", Base64.encodeToString("".getBytes(), Base64.DEFAULT));
                param.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));

                body.put("name", "_setAPInfo");
                body.put("parameters", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mVolley.post(url, body, new Listener() {
                @Override
                public void onResponse(boolean success, String response) {
                    Logging.i(TAG, "onResponse : " + success + " = " + response);

                    if (success) {
                        // Reached only after both posts succeed. In OVER_AP mode, connectAp then
                        // starts NSD if the device is already on the network, or joins the network
                        // otherwise.
                        connectAp(OVER_AP, ssid, password);
                    }
                }
            });
        }
    }

    //===========================================

    @Override
    public void registerRemoteAccessService(String appName) {
    }

    @Override
    public void updateDeviceInfo(boolean get) {
    }

    @Override
    public void getRemoteDeviceList(String token, String authKey) {
    }

    @Override
    public void enableRemoteAccessService(String serviceName, String userToken, String authValue, String mRacValue, JSONObject remoteDeviceData) {
    }

    @Override
    public void enableRemoteAccessService() {
    }

    @Override
    public void disableRemoteAccessService(String serviceName, String userToken, String authValue, String remoteDeviceData) {
    }

    @Override
    public void disableRemoteAccessService() {
    }

    @Override
    public void connectToOverLte(String token, String deviceAuth, String deviceCode) {
    }

    @Override
    public void connectToOverLte() {
    }

    @Override
    public void send(String msg) {
    }

    @Override
    public void getSocket(SocketType type) {
    }

    @Override
    public void disconnectToOverLte() {
    }
}
