/*
 * Declares a contract for joining, leaving and scanning for a Wi-Fi network by SSID, together with
 * intent action and extra names built on PREFIX and the integer result codes sent with them.
 */
package com.lge.octopus.tentacles.wifi.client;

public interface WifiClient {
    String PREFIX = "com.lge.octopus.tentacles.wifi";
    String ACTION_WIFI_STATE = PREFIX + ".ACTION_WIFI_STATE";
    String ACTION_FRIENDS_WIFI_RESULT = PREFIX + ".ACTION_FRIENDS_WIFI_RESULT";
    String EXTRA_RESULT = PREFIX + ".EXTRA_RESULT";
    String EXTRA_RESULT_SSID = PREFIX + ".EXTRA_RESULT_SSID";
    int WIFI_CLIENT_FAILURE = -1;
    int WIFI_CLIENT_SUCCESS = 0;

    class RESULT {
        public static final int CONNECTED = 0;
        public static final int DISCONNECTED = 1;
        public static final int CONNECT_FAIL = 2;
        public static final int TIME_EXPIRED = 3;
        public static final int INCORRECT_PASSPHRASE = 4;
        public static final int AUTHORITY_PROBLEM = 5;
        public static final int SCANNED = 6;

        private RESULT() {}

        /**
         * Indexed by RESULT code, so toString[SCANNED] is "SCANNED"; the order must match the
         * constants above.
         */
        public static final String[] toString = {"CONNECTED", "DISCONNECTED", "CONNECT_FAIL", "TIME_EXPIRED", "INCORRECT_PASSPHRASE", "AUTHORITY_PROBLEM", "SCANNED"};

    }

    /**
     * Receives whether a scan for the requested SSID found it.
     */
    public interface WifiScanCallback {
        void onScanResult(boolean found);
    }

    void initialize();

    void finish();

    void connect(String ssid, String password);

    void disconnect();

    boolean isEnabledWifiAP();

    void scan(String ssid, WifiScanCallback callback);

    boolean isConnected(String ssid);

    void checkConnectionAndRelease(String ssid);
}
