/*
 * Contract for binding this process to Wi-Fi and releasing that binding.
 */
package com.lge.octopus.tentacles.wifi.client.dual;

import android.content.Context;

public interface WifiDualMode {
    void bindToNetworkForDualMode(Context context);
    void unbindToNetworkForDualMode();
}
