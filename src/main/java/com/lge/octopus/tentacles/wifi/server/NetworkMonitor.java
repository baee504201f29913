/*
 * Listens for hotspot broadcasts and hands new hotspot credentials to a callback. getFilter
 * supplies the two actions to register for. SoftApReceiver logs AP state changes and forwards an
 * SSID and password to the callback only when both extras are present. The callback lives in a
 * static field set by the receiver's constructor, so the callback of the most recently constructed
 * receiver serves every instance.
 */
package com.lge.octopus.tentacles.wifi.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class NetworkMonitor {
    public static final String TAG = "NetworkMonitor";

    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String ACTION_SET_NEW_HOTSPOT_INFO = "com.lge.octopus.tentacles.http.ACTION_SET_NEW_HOTSPOT_INFO";

    public static final String EXTRA_SSID = "com.lge.octopus.tentacles.http.EXTRA_SSID";
    public static final String EXTRA_PW = "com.lge.octopus.tentacles.http.EXTRA_PW";

    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    private static final int WIFI_AP_STATE_DISABLING = 10;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    private static final int WIFI_AP_STATE_ENABLING = 12;
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Shared by all callers; each getFilter call adds both actions to this same object again.
     */
    private static IntentFilter sFilter = new IntentFilter();
    private static IcbNetworkMonitor sIcbNetworkMonitor = null;

    public static IntentFilter getFilter() {
        sFilter.addAction(ACTION_WIFI_AP_STATE_CHANGED);
        sFilter.addAction(ACTION_SET_NEW_HOTSPOT_INFO);
        return sFilter;
    }

    public interface IcbNetworkMonitor {
        void updateSoftAP(String ssid, String password);
    }

    public static class SoftApReceiver extends BroadcastReceiver {

        public SoftApReceiver(IcbNetworkMonitor networkMonitor) {
            sIcbNetworkMonitor = networkMonitor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_WIFI_AP_STATE_CHANGED.equals(action)) {
                // A missing extra reads as WIFI_AP_STATE_DISABLED. The state is only logged and
                // drives no action.
                int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_DISABLED);
                Log.i(TAG, "AP STATE = " + state + "");
            } else if (ACTION_SET_NEW_HOTSPOT_INFO.equals(action)) {
                String ssid = intent.getStringExtra(EXTRA_SSID);
                String pw = intent.getStringExtra(EXTRA_PW);
                Log.i(TAG, " HotspotReceiver ssid : " + ssid);
                // The password is masked in the log, which shows only whether it is present.
                Log.i(TAG, " HotspotReceiver pw : " + (pw != null ? "****" : null));

                if (null != ssid && null != pw) {
                    sIcbNetworkMonitor.updateSoftAP(ssid, pw);
                }
            }
        }
    }
}
