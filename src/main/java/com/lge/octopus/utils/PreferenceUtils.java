/*
 * Stores the connection mode and the over-AP and soft-AP SSIDs in the private "octopus_pref"
 * preferences file, which is separate from the Wi-Fi module's file, through one shared instance.
 * create opens the file and terminate drops it, so any getter or setter called outside a
 * create-to-terminate span fails on the null field.
 */
package com.lge.octopus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.octopus.ConnectionManager;

public class PreferenceUtils {
    final private static String TAG = PreferenceUtils.class.getSimpleName();

    private static final String OCTOPUS_PREFERENCE = "octopus_pref";
    private static final String OCTO_PREFIX = "octo_";
    /**
     * The prefix already ends in an underscore, so the stored key is "octo__wifi_connection_mode"
     * with two underscores; changing either part would stop reads of values saved under the old
     * key.
     */
    private static final String OCTO_CONNECTION_MODE = OCTO_PREFIX + "_wifi_connection_mode";
    private static final String OCTO_OVER_AP_SSID = OCTO_PREFIX + "_over_ap_ssid";
    private static final String OCTO_SOFT_AP_SSID = OCTO_PREFIX + "_soft_ap_ssid";

    private static PreferenceUtils sINSTANCE = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return sINSTANCE;
    }

    private SharedPreferences mSharedPreferences;

    private Context mContext;

    public void create(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(OCTOPUS_PREFERENCE, Context.MODE_PRIVATE);
    }

    public void terminate() {
        mContext = null;
        mSharedPreferences = null;
    }

    public int getConnectionMode() {
        // This defaults to SOFT_AP when no mode was saved.
        return mSharedPreferences.getInt(OCTO_CONNECTION_MODE, ConnectionManager.SOFT_AP);
    }

    public void setConnectionMode(int mode) {
        // commit writes synchronously, so the value is on disk when the setter returns.
        mSharedPreferences.edit().putInt(OCTO_CONNECTION_MODE, mode).commit();
    }

    public String getOverAP() {
        // Both SSID getters return null when nothing was saved.
        return mSharedPreferences.getString(OCTO_OVER_AP_SSID, null);
    }

    public void setOverAP(String ssid) {
        mSharedPreferences.edit().putString(OCTO_OVER_AP_SSID, ssid).commit();
    }

    public String getSoftAP() {
        return mSharedPreferences.getString(OCTO_SOFT_AP_SSID, null);
    }

    public void setSoftAP(String ssid) {
        mSharedPreferences.edit().putString(OCTO_SOFT_AP_SSID, ssid).commit();
    }
}
