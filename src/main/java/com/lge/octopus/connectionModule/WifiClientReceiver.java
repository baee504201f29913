/*
 * Turns the Wi-Fi result broadcast into a plain callback. getFilter matches only
 * ACTION_FRIENDS_WIFI_RESULT. ClientReceiver reads the result code and SSID extras from each
 * intent and passes them to the IcbClientReceiver given at construction.
 */
package com.lge.octopus.connectionModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.octopus.tentacles.wifi.client.WifiClient;

public class WifiClientReceiver {

    public interface IcbClientReceiver {
        void processWifiResult(int result, String ssid);
    }

    public static class ClientReceiver extends BroadcastReceiver {
        private final IcbClientReceiver mIcbClientReceiver;

        /**
         * Each owner builds its own receiver around its own callback, and the callback cannot be
         * changed afterwards.
         */
        public ClientReceiver(final IcbClientReceiver icbClientReceiver) {
            this.mIcbClientReceiver = icbClientReceiver;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing result extra yields CONNECT_FAIL, which both shown handlers report as
            // FAIL_WIFI_CONNECTION.
            final int result = intent.getIntExtra(WifiClient.EXTRA_RESULT, WifiClient.RESULT.CONNECT_FAIL);
            // Null when the broadcast carries no SSID extra; it is forwarded as is.
            final String ssid = intent.getStringExtra(WifiClient.EXTRA_RESULT_SSID);

            mIcbClientReceiver.processWifiResult(result, ssid);
        }
    }

    public static IntentFilter getFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiClient.ACTION_FRIENDS_WIFI_RESULT);
        return filter;
    }
}
