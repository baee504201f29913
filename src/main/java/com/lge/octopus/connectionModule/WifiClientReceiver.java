package com.lge.octopus.connectionModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class WifiClientReceiver {

    public interface IcbClientReceiver {
        void processWifiResult(int result, String ssid);
    }

    /**
     * Passes the result code and SSID from the broadcast to the callback given at construction.
     */
    public static class ClientReceiver extends BroadcastReceiver {
        @SuppressWarnings("hiding")
        private final IcbClientReceiver sIcbClientReceiver;

        public ClientReceiver(final IcbClientReceiver cbNetworkMonitor) {
            this.sIcbClientReceiver = cbNetworkMonitor;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing result extra yields 2, which both shown handlers report as error 3.
            final int result = intent.getIntExtra("com.lge.octopus.tentacles.wifi.EXTRA_RESULT", 2);
            // Null when the extra is absent.
            final String ssid = intent.getStringExtra("com.lge.octopus.tentacles.wifi.EXTRA_RESULT_SSID");

            sIcbClientReceiver.processWifiResult(result, ssid);
        }
    }

    /**
     * Matches only the Wi-Fi result action. Both client connections register with this filter.
     */
    public static IntentFilter getFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.octopus.tentacles.wifi.ACTION_FRIENDS_WIFI_RESULT");
        return filter;
    }
}
