/*
 * Runs the device's Wi-Fi hotspot through WifiApControl. initialize must come first: it fetches
 * WifiManager and the AP control, and registers the hotspot-info receiver. start, stop, getIP and
 * the retry messages all use the control, and finish unregisters the receiver and nulls the
 * control. start turns the AP on and schedules a check on LocalHandler that keeps re-enabling and
 * re-checking until the AP reports enabled. A broadcast with new credentials stores them, switches
 * the AP off, writes a new configuration and switches the AP back on.
 */
package com.lge.octopus.tentacles.wifi.server;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.lge.octopus.tentacles.wifi.handler.LocalHandler;
import com.lge.octopus.tentacles.wifi.reflection.WifiApControl;
import com.lge.octopus.tentacles.wifi.utils.Util;
import com.lge.octopus.utils.Logging;

public class WifiServer implements  IWifiServer, LocalHandler.IHandleMessage {
    private final static String TAG = WifiServer.class.getSimpleName();
    /**
     * Runs on each hotspot-info broadcast. Because setSoftApEnable(true) reads the AP
     * configuration after changeApConfiguration has written it, the restarted AP uses the new SSID
     * and password.
     */
    private NetworkMonitor.SoftApReceiver mSoftApReceiver = new NetworkMonitor.SoftApReceiver(new NetworkMonitor.IcbNetworkMonitor() {
        @Override
        public void updateSoftAP(String ssid, String pw) {
            Logging.i(TAG, "updateSoftAP ssid : " + ssid + " ,  pw : ****");
            Util.PREF.setSsid(ssid);
            Util.PREF.setPassword(pw);

            setSoftApEnable(false);
            changeApConfiguration(ssid, pw);
            setSoftApEnable(true);
        }
    });
    private WifiApControl mWifiApControl;
    private WifiManager mManager;
    private LocalHandler mLocalHandler;
    private Context mContext;

    public WifiServer(Context context) {
        this.mContext = context;
        mLocalHandler = new LocalHandler(this);
    }

    public void handleMessage(Message msg){
        switch (msg.what) {
            case LocalHandler.WIFI_SOFT_AP_ON_CHECK:
                // The loop ends only when the AP reports enabled or when stop or finish removes
                // the pending message. WIFI_SOFT_AP_TIMEOUT (210) serves as the delay in
                // milliseconds.
                if (!mWifiApControl.isWifiApEnabled()) {
                    setSoftApEnable(true);
                    mLocalHandler.sendEmptyMessageDelayed(LocalHandler.WIFI_SOFT_AP_ON_CHECK, LocalHandler.WIFI_SOFT_AP_TIMEOUT);
                }
                break;
            default:
                break;
        }
    }

    public void initialize(){
        mManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiApControl = WifiApControl.getApControl(mManager);
        mContext.registerReceiver(mSoftApReceiver, NetworkMonitor.getFilter());
    }

    public void finish() {
        mContext.unregisterReceiver(mSoftApReceiver);
        mLocalHandler.removeMessages(LocalHandler.WIFI_SOFT_AP_ON_CHECK);
        mWifiApControl = null;
    }

    public void start() {
        if (mWifiApControl.isWifiApEnabled())
            Logging.i(TAG, "Already SoftAP is on...");
        else {
            setSoftApEnable(true);
            mLocalHandler.sendEmptyMessageDelayed(LocalHandler.WIFI_SOFT_AP_ON_CHECK, LocalHandler.WIFI_SOFT_AP_TIMEOUT);
        }
    }

    public void stop() {
        Logging.i(TAG, "stop");
        mLocalHandler.removeMessages(LocalHandler.WIFI_SOFT_AP_ON_CHECK);
        if (mWifiApControl.isWifiApEnabled()) {
            setSoftApEnable(false);
        }
    }

    public void setSoftApEnable(boolean enable) {
        Logging.i(TAG, "setSoftapEnable : " + enable);
        // Wi-Fi client mode is switched off on every call, whether the AP is being enabled or
        // disabled. Without a stored AP configuration, nothing else happens.
        mManager.setWifiEnabled(false);
        WifiConfiguration configuration = mWifiApControl.getWifiApConfiguration();
        if (configuration != null) {
            mWifiApControl.setWifiApEnabled(configuration, enable);
        }
    }

    public void changeApConfiguration(String ssid, String passwd) {
        WifiConfiguration wfc = new WifiConfiguration();
        if (Util.COMMON.containsHangul(ssid)) {
            Logging.i(TAG, "save ssid contain kr");
            // An SSID containing Hangul gets a zero-width space (U+200B) appended before it is
            // saved.
            ssid += "\u200B";
        }
        wfc.SSID = ssid;
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wfc.preSharedKey = passwd;
        mWifiApControl.setWifiApConfiguration(wfc);
    }

    public String getIP(Context context) {
        String ip = Util.COMMON.getMyIp();
        // The address comes from Util.COMMON.getMyIp and is returned only while the hotspot is on;
        // otherwise the result is null.
        if (!mWifiApControl.isWifiApEnabled()) {
            Logging.e(TAG, "getIP : hotspot is off");
            ip = null;
        } else {
            Logging.e(TAG, "getIP : " + ip);
        }
        return ip;
    }

}
