/*
 * Defines a contract for finding a named service through network service discovery and reporting
 * each step to a callback as an integer code with an optional Bundle.
 */
package com.lge.octopus.tentacles.nsd.client;

import android.os.Bundle;

public interface NsdClient {
    class DISCOVERY {
        public static final int RESOLVED = 0;
        public static final int STARTED = 1;
        public static final int STOPED = 2;
        public static final int FOUND = 3;
        public static final int LOST = 4;
        public static final int FAILED = 5;
        public static final int DISCONNECTED = 6;

        private DISCOVERY() {}

        /**
         * Each name sits at the index equal to its code, so toString[FOUND] is "FOUND"; adding or
         * renumbering a code means keeping this array in the same order.
         */
        public static final String[] toString = { "RESOLVED", "STARTED", "STOPED", "FOUND", "LOST", "FAILED", "DISCONNECTED" };
    }
    public interface NsdDiscoveryCallback {
        void onResult(int result, Bundle bundle);
    }

    void initialize();

    void finish();

    void startDiscovery(String serviceName, NsdDiscoveryCallback callback);

    void stopDiscovery();

    void isConnected();

    void connect(String ssid);

    void disconnect();
}
