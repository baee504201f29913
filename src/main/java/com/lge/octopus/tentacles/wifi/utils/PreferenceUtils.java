/*
 * Persists soft-AP credentials and Wi-Fi state flags in a private SharedPreferences file named
 * "wifi_preference", through one eagerly built shared instance. create must run before any getter
 * or setter, because each of them uses the mSharedPreferences field that create sets, and that
 * field is null until then. Every setter writes with apply, so a later getter sees the value at
 * once while the disk write happens in the background.
 */
package com.lge.octopus.tentacles.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.octopus.utils.Logging;

public class PreferenceUtils {
    final private static String TAG = PreferenceUtils.class.getSimpleName();

    private static final String WIFI_PREFERENCE = "wifi_preference";
    private static final String WIFI_SOFT_AP_SSID = "soft_ap_ssid";
    private static final String WIFI_SOFT_AP_PW = "soft_ap_password";
    private static final String WIFI_ENABLED_STATUS = "wifi_enable_status";
    private static final String WIFI_TETHERING_ON_ACTION = "wifi_is_tethering_on";
    private static final String WIFI_IS_CONNECTED_WITH_PEER = "wifi_is_connected_with_peer";

    private static PreferenceUtils sINSTANCE = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return sINSTANCE;
    }

    private SharedPreferences mSharedPreferences;

    private Context mContext;

    public void create(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(WIFI_PREFERENCE, Context.MODE_PRIVATE);
    }

    public String getSsid() {
        // Returns the literal "EMPTY" rather than null when no SSID was saved, so callers always
        // get a string to compare.
        return mSharedPreferences.getString(WIFI_SOFT_AP_SSID, "EMPTY");
    }

    public void setSsid(String ssid) {
        Logging.i(TAG, "setSSID : " + ssid);
        mSharedPreferences.edit().putString(WIFI_SOFT_AP_SSID, ssid).apply();
    }

    public String getPassword() {
        return mSharedPreferences.getString(WIFI_SOFT_AP_PW, "");
    }

    public void setPassword(String pw) {
        Logging.i(TAG, "setPW");
        mSharedPreferences.edit().putString(WIFI_SOFT_AP_PW, pw).apply();
    }

    public boolean getSavedWifiEnabledStatus() {
        return mSharedPreferences.getBoolean(WIFI_ENABLED_STATUS, false);
    }

    public void setSavedWifiEnabledStatus(boolean flag) {
        Logging.i(TAG, "setSavedWifiEnableStatus : " + flag);
        mSharedPreferences.edit().putBoolean(WIFI_ENABLED_STATUS, flag).apply();
    }

    /**
     * Both flags read false when their key was never stored.
     */
    public boolean getIsTetheringOnAction() {
        return mSharedPreferences.getBoolean(WIFI_TETHERING_ON_ACTION, false);
    }

    public boolean getIsConnectedWithPeer() {
        return mSharedPreferences.getBoolean(WIFI_IS_CONNECTED_WITH_PEER, false);
    }
}
