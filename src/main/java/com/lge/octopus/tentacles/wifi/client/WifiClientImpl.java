/*
 * Implements WifiClient by sending connect and disconnect to a bound WifiClientService, while
 * scanning, AP checks and connection checks go straight to WifiScanner, WifiApControl, Util and
 * WifiManager. initialize binds the service asynchronously; until onServiceConnected runs, connect
 * only stores the SSID and password, and the connection callback replays them. finish unbinds and
 * drops the service reference.
 */
package com.lge.octopus.tentacles.wifi.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.lge.octopus.tentacles.wifi.reflection.WifiApControl;
import com.lge.octopus.tentacles.wifi.utils.Util;
import com.lge.octopus.utils.Logging;

public class WifiClientImpl implements WifiClient{
    private static final String TAG = WifiClientImpl.class.getSimpleName();

    private WifiManager mWifiManager;
    private WifiClientService mWifiClientService;
    private Context mContext;
    private String mSsid;
    private String mPassword;

    public WifiClientImpl(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Util helpers are set up here, and Util.CONFIG receives the WifiManager before the
        // lookups made in isConnected.
        Util.COMMON.create(mContext);
        Util.PREF.create(mContext);
        Util.CONFIG.initialise(mWifiManager);
    }

    @Override
    public void initialize() {
        Intent wifiServiceIntent = new Intent(mContext, WifiClientService.class);
        // BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so
        // mWifiClientService stays null until onServiceConnected.
        mContext.bindService(wifiServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        // Must follow initialize; Android's unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        mContext.unbindService(mServiceConnection);
        mWifiClientService = null;
    }

    @Override
    public void connect(String ssid, String passwd) {
        Logging.d(TAG, "connect");
        if (mWifiClientService == null) {
            Logging.e(TAG, "connect : mWifiClientService is null");
            // Only the latest pair is kept; an earlier request stored before binding is
            // overwritten.
            mSsid = ssid;
            mPassword = passwd;
        } else {
            mWifiClientService.connect(ssid, passwd);
        }
    }

    @Override
    public void disconnect() {
        // Unlike connect, a disconnect made before the service binds is dropped rather than
        // stored.
        if (mWifiClientService == null) {
            Logging.e(TAG, "Not initialized... Need to call initialize() first!!");
            return;
        }
        mWifiClientService.disconnect();
    }

    @Override
    public boolean isEnabledWifiAP() {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiApControl apControl = WifiApControl.getApControl(manager);

        // A null control from getApControl counts as the access point being off.
        if (apControl != null && apControl.isWifiApEnabled()) {
            return true;
        }
        return false;
    }


    @Override
    public void scan(String ssid, WifiScanCallback callback) {
        WifiScanner.get(mContext).scan(ssid, callback);
    }

    @Override
    public boolean isConnected(String ssid) {
        if (ssid == null) {
            return false;
        }
        WifiConfiguration wcf = Util.CONFIG.getWifiConfiguration(ssid);
        // True only when a saved configuration for the SSID exists and its status is CURRENT; a
        // null SSID or no saved configuration gives false.
        if (wcf != null && wcf.status == WifiConfiguration.Status.CURRENT) {
            return true;
        }
        return false;
    }

    @Override
    public void checkConnectionAndRelease(String ssid) {
        Logging.i(TAG, "check connection : " + ssid);
        if (!isConnected(ssid)) {
            Logging.i(TAG, "it is not me : call disconnect");
            // The device leaves whatever network it is on whenever the given SSID is not the
            // current one.
            mWifiManager.disconnect();
        }
    }

    private final ServiceConnection mServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The cast needs the service to return a WifiClientService.LocalBinder, which
                    // holds for an in-process binding.
                    mWifiClientService = ((WifiClientService.LocalBinder) service).getService();
                    // Replays a connect that arrived before binding; mSsid and mPassword are not
                    // cleared here.
                    if (mSsid != null) {
                        mWifiClientService.connect(mSsid, mPassword);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Runs when the service connection is lost, so connect goes back to storing
                    // requests until it binds again.
                    mWifiClientService = null;
                }
            };
}
