/*
 * Turns Wi-Fi broadcasts into calls on IcbNetworkMonitor: a network state change becomes
 * updateWifiState with the detailed state, and any other broadcast the receiver gets becomes
 * updateSupplicantState with the new supplicant state and error code. getFilter supplies the two
 * actions WifiReceiver should be registered for.
 */
package com.lge.octopus.tentacles.wifi.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

public class NetworkMonitor {
    public static final String TAG = "NetworkMonitor";
    public static final String ACTION_WIFI_STATE_CHANGED = WifiManager.NETWORK_STATE_CHANGED_ACTION;
    public static final String ACTION_SUPPLICANT_STATE_CHANGED = WifiManager.SUPPLICANT_STATE_CHANGED_ACTION;
    private static IntentFilter sFilter = new IntentFilter();

    /**
     * Every caller gets the same static IntentFilter instance, with both actions added.
     */
    public static IntentFilter getFilter() {
        sFilter.addAction(ACTION_WIFI_STATE_CHANGED);
        sFilter.addAction(ACTION_SUPPLICANT_STATE_CHANGED);
        return sFilter;
    }

    public static class WifiReceiver extends BroadcastReceiver {
        private IcbNetworkMonitor mIcbNetworkMonitor;

        public WifiReceiver(IcbNetworkMonitor icbNetworkMonitor) {
            mIcbNetworkMonitor = icbNetworkMonitor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_WIFI_STATE_CHANGED.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                DetailedState state = info.getDetailedState();
                mIcbNetworkMonitor.updateWifiState(state);
            } else {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // -1 when the broadcast carries no supplicant error extra.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                mIcbNetworkMonitor.updateSupplicantState(state, error);
            }
        }
    }

    public interface IcbNetworkMonitor {
        void updateWifiState(DetailedState state);

        void updateSupplicantState(SupplicantState state, int error);
    }
}
