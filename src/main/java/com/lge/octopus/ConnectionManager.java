/*
 * Declares the app-facing contract for scanning for friends over BLE, joining them over Wi-Fi in
 * one of three modes, and the remote-access and over-LTE calls, together with the numeric result
 * codes. Callers pick a mode with setMode or the three-argument connect, and connect, disconnect
 * and the connection checks then act on that stored mode. Events come back through listeners added
 * with registerListener, each of which must report a non-null caller id. Result holds the codes
 * and turns a code back into its constant name.
 */
package com.lge.octopus;

import com.lge.octopus.tentacles.http.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public interface ConnectionManager {
    /**
     * In ConnectionManagerImpl these start and stop an LE scan on the BLE central module.
     * Failures, including a missing module, are only printed, so no exception reaches the caller.
     */
    void StartScanFriends();

    void StopScanFriends();

    /**
     * Returns the HTTP client the implementation obtained at construction, the same one it uses to
     * post the over-AP commands.
     */
    HttpClient getVolley();

    /**
     * In ConnectionManagerImpl this sends a fixed BLE control code, with time-sync bytes added, to
     * the device at addr through the BLE central module's enableRemoteWifiOn.
     */
    void enableFriendWifiAP(String addr);

    /**
     * Mode values for setMode and connect; interface fields are implicitly public static final. In
     * ConnectionManagerImpl only SOFT_AP and OVER_AP lead to a connection attempt, and OVER_LTE or
     * any other value is logged as out of mode.
     */
    int SOFT_AP = 0;
    int OVER_AP = 1;
    int OVER_LTE = 2;

    /**
     * Set the facility to switch connection(soft AP, over AP, LTE)
     *
     * @param mode
     */
    void setMode(int mode);

    /**
     * Get the mode(soft AP, over AP, LTE)
     */
    int getMode();

    /**
     * This API used to connect according to current mode. (In case, user wants
     * to connect current mode) Set the facility to connect with the SSID and
     * Password in the current mode.
     *
     * @param ssid     : SSID of connection device
     * @param password : Password to encode
     */
    void connect(String ssid, String password);

    /**
     * Set the facility to connect with the SSID and Password in the mode.
     *
     * @param mode     : Mode of connection device
     * @param ssid     : SSID of connection device
     * @param password : Password to encode
     */
    void connect(String ssid, String password, int mode);

    /**
     * Disconnects according to the current mode.
     */
    void disconnect();

    /**
     * Selects TCP or UDP for getSocket. The constants are lower-case, so valueOf needs "tcp" or
     * "udp".
     */
    enum SocketType {
        tcp, udp
    }

    /**
     * Used to check whether the device is connected to internal wifi AP.
     *
     * @param ssid
     */
    boolean isConnected(String ssid);

    /**
     * Used to check whether the device is activated wifi AP.
     */
    boolean isEnabledWifiAP();

    /**
     * Used to register Listener.
     *
     * @param listener
     */
    <E extends IListener> void registerListener(E listener);

    /**
     * This API is mandated to remove Listener.
     *
     * @param listener
     */
    <E extends IListener> void unregisterListener(E listener);

    /**
     * This API is used to remove All Listeners.
     *
     */
    void unregisterAllListeners();

    /**
     * This API is used to register the remote access service.
     *
     * @param appName
     */
    void registerRemoteAccessService(String appName);

    /**
     * This API will be called to update DeviceInfo
     *
     * @param get
     */
    void updateDeviceInfo(boolean get);

    /**
     * Get a remote device list.
     *
     */
    void getRemoteDeviceList(String userToken, String authValue);

    /**
     * This API is used to enable the remote access service.
     *
     * @param serviceName      : The name of service to want.
     * @param userToken        : A token of account.
     * @param authValue        : An auth value of user.
     * @param mRacValue        : A received value from the server.
     * @param remoteDeviceData : The device data of target device you want to control.
     */
    void enableRemoteAccessService(String serviceName, String userToken, String authValue, String mRacValue, JSONObject remoteDeviceData);

    /**
     * This API is used to enable the remote access service.
     *
     */
    void enableRemoteAccessService();

    /**
     * This API is used to disable the remote access service.
     *
     * @param serviceName      : The name of service to want.
     * @param userToken        : A token of account.
     * @param authValue        : An auth value of user.
     * @param remoteDeviceData : The device data json string of target device you want to control.
     */
    void disableRemoteAccessService(String serviceName, String userToken, String authValue, String remoteDeviceData);

    /**
     * This API is used to disable the remote access service.
     */
    void disableRemoteAccessService();

    /**
     * Connects to a remote device over LTE.
     *
     * @param userToken : The userToken to get a token for the server to use.
     * @param deviceId  : The deviceID of a target device you want to get.
     * @param deviceKey : The key of a target device you want to get.
     */
    void connectToOverLte(String userToken, String deviceId, String deviceKey);

    /**
     * Connects over LTE to the target device got before.
     */
    void connectToOverLte();

    /**
     * Send a message to connected remote device.
     *
     * @param message : A message to send.
     */
    void send(String message);

    /**
     * Get a socket server for listening the connection event from remote App.
     *
     * @param type : The type of socket. TCP / UDP
     */
    void getSocket(SocketType type);

    /**
     * Disconnects the over-LTE connection.
     */
    void disconnectToOverLte();


    /**
     * Holds only constants and a lookup, and the private constructor prevents instances. Codes 0
     * to 12 are general connection results, and each error family then gets its own base in steps
     * of ten.
     */
    class Result {
        public static final int NONE = 0;
        public static final int SUCCESS = 1;
        /**
         * CONNECTED shares the value 1 with SUCCESS, so getString(CONNECTED) returns "SUCCESS".
         */
        public static final int CONNECTED = 1;
        public static final int FAIL_GATT_CONNECTION = 2;
        public static final int FAIL_WIFI_CONNECTION = 3;
        public static final int INCORRECT_PASSPHRASE = 4;
        public static final int HOTSPOT_ON = 5;
        public static final int LOCATION_SERVICE_OFF = 6;
        public static final int TIMEOUT = 7;
        public static final int FAIL_NSD_CONNECTION = 8;
        public static final int AUTHORITY_PROBLEM = 9;
        public static final int WIFI_SCANNED = 10;
        public static final int NSD_DISCOVERY_STARTED = 11;
        public static final int FRIEND_AP_ENABLED = 12;

        /**
         * Each family adds a small offset to its base, with 9 kept for the unknown case. For
         * example, DEVICE_ERROR_NO_NETWORK is 20 + 2 = 22 and DEVICE_ERROR_UNKNOWN is 20 + 9 = 29.
         * The bases are private, so callers see only the final values.
         */
        private static final int DEVICE_ERROR_BASE = 20;
        public static final int DEVICE_ERROR_EXPIRED            = DEVICE_ERROR_BASE + 1;
        public static final int DEVICE_ERROR_NO_NETWORK         = DEVICE_ERROR_BASE + 2;
        public static final int DEVICE_ERROR_UNKNOWN            = DEVICE_ERROR_BASE + 9;

        /**
         * Push errors follow the same pattern from 30, giving 31, 32 and 39.
         */
        private static final int PUSH_ERROR_BASE = 30;
        public static final int PUSH_ERROR_EXPIRED              = PUSH_ERROR_BASE + 1;
        public static final int PUSH_ERROR_NO_NETWORK           = PUSH_ERROR_BASE + 2;
        public static final int PUSH_ERROR_UNKNOWN              = PUSH_ERROR_BASE + 9;

        /**
         * Push requester errors start from base 40, giving 41, 42 and 49.
         */
        private static final int PUSH_REQUESTER_ERROR_BASE = 40;
        public static final int PUSH_REQUESTER_ERROR_INVALID_ID         = PUSH_REQUESTER_ERROR_BASE + 1;
        public static final int PUSH_REQUESTER_ERROR_NO_NETWORK         = PUSH_REQUESTER_ERROR_BASE + 2;
        public static final int PUSH_REQUESTER_ERROR_UNKNOWN            = PUSH_REQUESTER_ERROR_BASE + 9;

        /**
         * Remote access errors from base 50 use offsets 1 to 4 plus 9, giving 51 to 54 and 59.
         */
        private static final int RAC_ERROR_BASE = 50;
        public static final int RAC_ERROR_NO_NETWORK                    = RAC_ERROR_BASE + 1;
        public static final int RAC_ERROR_GET_DIVICE_LIST               = RAC_ERROR_BASE + 2;
        public static final int RAC_ERROR_ADD_DEVICE_TO_PROFILE_SERVER  = RAC_ERROR_BASE + 3;
        public static final int RAC_ERROR_DELETE_PROFILE                = RAC_ERROR_BASE + 4;
        public static final int RAC_ERROR_UNKNOWN                      = RAC_ERROR_BASE + 9;

        private Result() {
        }

        /**
         * Filled once in the static block and only read afterwards, through getString. It is keyed
         * by code, so an alias such as CONNECTED needs no entry of its own.
         */
        private static HashMap<Integer, String> sErrorCode = new HashMap<>();
        static {
            sErrorCode.put(NONE, "NONE");
            sErrorCode.put(SUCCESS, "SUCCESS");
            sErrorCode.put(FAIL_GATT_CONNECTION, "FAIL_GATT_CONNECTION");
            sErrorCode.put(FAIL_WIFI_CONNECTION, "FAIL_WIFI_CONNECTION");
            sErrorCode.put(INCORRECT_PASSPHRASE, "INCORRECT_PASSPHRASE");
            sErrorCode.put(HOTSPOT_ON, "HOTSPOT_ON");
            sErrorCode.put(LOCATION_SERVICE_OFF, "LOCATION_SERVICE_OFF");
            sErrorCode.put(TIMEOUT, "TIMEOUT");
            sErrorCode.put(FAIL_NSD_CONNECTION, "FAIL_NSD_CONNECTION");
            sErrorCode.put(AUTHORITY_PROBLEM, "AUTHORITY_PROBLEM");
            sErrorCode.put(WIFI_SCANNED, "WIFI_SCANNED");
            sErrorCode.put(NSD_DISCOVERY_STARTED, "NSD_DISCOVERY_STARTED");
            sErrorCode.put(FRIEND_AP_ENABLED, "FRIEND_AP_ENABLED");

            // Codes are registered one by one, so a new constant also needs a put here, or
            // getString will return null for it.
            sErrorCode.put(DEVICE_ERROR_EXPIRED, "DEVICE_ERROR_EXPIRED");
            sErrorCode.put(DEVICE_ERROR_NO_NETWORK, "DEVICE_ERROR_NO_NETWORK");
            sErrorCode.put(DEVICE_ERROR_UNKNOWN, "DEVICE_ERROR_UNKNOWN");

            sErrorCode.put(PUSH_ERROR_EXPIRED, "PUSH_ERROR_EXPIRED");
            sErrorCode.put(PUSH_ERROR_NO_NETWORK, "PUSH_ERROR_NO_NETWORK");
            sErrorCode.put(PUSH_ERROR_UNKNOWN, "PUSH_ERROR_UNKNOWN");

            sErrorCode.put(PUSH_REQUESTER_ERROR_INVALID_ID, "PUSH_REQUESTER_ERROR_INVALID_ID");
            sErrorCode.put(PUSH_REQUESTER_ERROR_NO_NETWORK, "PUSH_REQUESTER_ERROR_NO_NETWORK");
            sErrorCode.put(PUSH_REQUESTER_ERROR_UNKNOWN, "PUSH_REQUESTER_ERROR_UNKNOWN");

            sErrorCode.put(RAC_ERROR_NO_NETWORK, "RAC_ERROR_NO_NETWORK");
            sErrorCode.put(RAC_ERROR_GET_DIVICE_LIST, "RAC_ERROR_GET_DIVICE_LIST");
            sErrorCode.put(RAC_ERROR_ADD_DEVICE_TO_PROFILE_SERVER, "RAC_ERROR_ADD_DEVICE_TO_PROFILE_SERVER");
            sErrorCode.put(RAC_ERROR_DELETE_PROFILE, "RAC_ERROR_DELETE_PROFILE");
            sErrorCode.put(RAC_ERROR_UNKNOWN, "RAC_ERROR_UNKNOWN");
        }

        /**
         * Returns the constant's name for a code, or null for any value without an entry, such as
         * 13 or 23. A code of 1 always yields "SUCCESS".
         */
        public static String getString(int result) {
            return sErrorCode.get(result);
        }
    }
}
