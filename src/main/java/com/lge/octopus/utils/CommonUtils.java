/*
 * Holds a Context-bound singleton with helpers for the SDK level, location-provider state, SSID
 * quote stripping, Hangul detection and local IPv4 lookup. create must run before
 * isLocationServiceOn on Android M and later, because that method uses the LocationManager that
 * create stores.
 */
package com.lge.octopus.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class CommonUtils {
    private static CommonUtils sInstance = new CommonUtils();

    private Context mContext;
    private LocationManager mLocationMngr;

    public static CommonUtils getInstance() {
        return sInstance;
    }

    public void create(Context context) {
        mContext = context;
        mLocationMngr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isOverM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isLocationServiceOn() {
        // Below M this returns true at once and never touches the LocationManager; from M on,
        // either the GPS or the network provider being enabled is enough.
        return !isOverM()
                || mLocationMngr.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationMngr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Strips one pair of surrounding double quotes, as Android puts around an SSID.
     */
    public String removeDoubleQuotes(String string) {
        int length = string.length();
        // The length check leaves a lone "\"" unchanged; "\"Home\"" gives Home, while "Home\""
        // stays as it is.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public boolean containsHangul(String string) {
        for (int i = 0; i < string.length(); i++) {
            // Checks each UTF-16 char on its own and returns on the first Hangul one; an empty
            // string gives false.
            if (Character.UnicodeScript.of(string.charAt(i)) == Character.UnicodeScript.HANGUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * This device's first IPv4 address outside loopback, or null when it has none.
     */
    public String getMyIp() {
        try {
            // Interfaces and addresses are visited in the order the system lists them, so that
            // order decides which address wins; a SocketException is printed and the method gives
            // null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
