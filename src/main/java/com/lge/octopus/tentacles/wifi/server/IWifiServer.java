/*
 * Lifecycle contract for a hotspot server, including reporting its IP address.
 */
package com.lge.octopus.tentacles.wifi.server;

import android.content.Context;

public interface IWifiServer {
    void initialize();
    void finish();
    void start();
    void stop();
    String getIP(Context context);
}
