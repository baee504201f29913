/*
 * Finds or creates the saved Android Wi-Fi network for an SSID and wraps the result in
 * LocalWifiConfiguration. initialise must supply the WifiManager before any lookup. The
 * two-argument getWifiConfiguration searches saved networks by SSID. A match is reused when no
 * password is given, or removed and re-added with the new password when one is given. When nothing
 * matches, a freshly built WPA configuration is added through addNetwork. A failed add gives null.
 */
package com.lge.octopus.tentacles.wifi.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lge.octopus.utils.CommonUtils;
import com.lge.octopus.utils.Logging;

import java.util.List;

public class WifiConfigHelper {

    final private static String TAG = WifiConfigHelper.class.getSimpleName();
    /**
     * Pre-shared key written into a new configuration when the caller gives no password, so
     * preSharedKey is never built from null.
     */
    private static final String GARBAGE_PASS = "ITWASNTME";
    private static WifiConfigHelper sInstance = new WifiConfigHelper();

    public static WifiConfigHelper getInstance() {
        return sInstance;
    }

    public void initialise(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    WifiManager mWifiManager;

    public WifiConfiguration getWifiConfiguration(String ssid) {

        // The list can be null; returning null then sends the two-argument overload down its add
        // path.
        List<WifiConfiguration> wifiConfigurationList = mWifiManager.getConfiguredNetworks();
        if (wifiConfigurationList == null) {
            Logging.e(TAG, "Wi-Fi is turned off, it can be null.");
            return null;
        }

        for(WifiConfiguration wfc: wifiConfigurationList) {
            // Saved SSIDs carry surrounding quotes, so they are stripped before a case-insensitive
            // compare; "\"Home\"" matches "home", and the first match wins.
            if(CommonUtils.getInstance().removeDoubleQuotes(wfc.SSID).equalsIgnoreCase(ssid)) {
                Logging.i(TAG, "Found saved, go to next step!!!");
                return wfc;
            }
        }

        Logging.i(TAG, "cannot find " + ssid + " in the configuration list, Add it.");
        return null;
    }

    public LocalWifiConfiguration getWifiConfiguration(String ssid, String pass) {

        WifiConfiguration wifiConfiguration = getWifiConfiguration(ssid);

        if(wifiConfiguration != null) {
            return existSavedWifiConfiguration(wifiConfiguration, ssid, pass);
        }

        return nonExistSavedWifiConfiguration(ssid, pass);
    }

    private LocalWifiConfiguration existSavedWifiConfiguration(WifiConfiguration wifiConfiguration,
            String ssid, String pass) {
        // A null password keeps the saved network and its stored key, wrapped as is with isItNew
        // left false.
        if (pass == null) { // We hope clean Configuration
            Logging.d(TAG, "Use saved Network = " + wifiConfiguration.networkId);
            return new LocalWifiConfiguration(wifiConfiguration);
        }

        // in other case we hope to use new pass.
        // Remove old wifiConfiguration
        Logging.d(TAG, "remove Network = " +
                mWifiManager.removeNetwork(wifiConfiguration.networkId));

        // The old entry is removed first so that the re-added network carries the new key; the
        // removeNetwork result is only logged and does not stop the add.
        return nonExistSavedWifiConfiguration(ssid, pass);
    }

    private LocalWifiConfiguration nonExistSavedWifiConfiguration(String ssid, String pass) {
        Logging.d(TAG, "Make new wifiConfiguration!!!");
        WifiConfiguration wifiConfiguration = generateWifiConfiguration(ssid, pass);
        int ret = mWifiManager.addNetwork(wifiConfiguration);
        Logging.d(TAG, "add Network = " + ret);
        // The id from addNetwork is copied back onto the configuration so LocalWifiConfiguration
        // reads it; -1 marks a failed add and yields null.
        wifiConfiguration.networkId = ret;

        return ret == -1 ? null : new LocalWifiConfiguration(wifiConfiguration, true);
    }

    private WifiConfiguration generateWifiConfiguration(String ssid, String pass) {

        WifiConfiguration wfc = new WifiConfiguration();
        String newPass = pass == null ? GARBAGE_PASS : pass;

        // Android expects text SSIDs and passphrases in quotes, so ssid Home becomes "\"Home\"".
        wfc.SSID = "\"" + ssid + "\"";
        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 40;

        wfc.preSharedKey = "\"" + newPass + "\"";
        wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);

        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        Logging.i(TAG, "WifiConfiguration SSID :" + wfc.SSID );

        return wfc;
    }


    /**
     * A non-static inner class, so each instance holds its outer helper. isItNew is true only on
     * the add path, and status is either copied from the saved entry or set to DISABLED.
     */
    public class LocalWifiConfiguration {

        public WifiConfiguration wifiConfiguration;
        public int networkId;
        public int status;
        public boolean isItNew;

        LocalWifiConfiguration(WifiConfiguration wifiConfiguration) {
            this.wifiConfiguration = wifiConfiguration;
            this.networkId = wifiConfiguration.networkId;
            this.status = wifiConfiguration.status;
        }

        LocalWifiConfiguration(WifiConfiguration wifiConfiguration, int networkId) {
            this.wifiConfiguration = wifiConfiguration;
            this.networkId = networkId;
            this.status = WifiConfiguration.Status.DISABLED;
        }

        LocalWifiConfiguration(WifiConfiguration wifiConfiguration, boolean isItNew) {
            this.wifiConfiguration = wifiConfiguration;
            this.networkId = wifiConfiguration.networkId;
            this.isItNew = isItNew;
            this.status = WifiConfiguration.Status.DISABLED;
        }
    }
}
