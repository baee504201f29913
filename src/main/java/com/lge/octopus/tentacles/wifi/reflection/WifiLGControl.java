/*
 * Wraps a public WifiManager method named TstartScan(int), looked up once by reflection.
 * getControl returns null when the lookup failed, and scan reports false on any invocation error.
 */
package com.lge.octopus.tentacles.wifi.reflection;

import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiLGControl {
    private static Method scan;

    static {
        try {
            scan = WifiManager.class.getMethod("TstartScan", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSupported() {
        return scan != null;
    }

    private WifiManager mManager;

    private WifiLGControl(WifiManager manager) {
        mManager = manager;
    }

    public static WifiLGControl getControl(WifiManager manager) {
        if (!isSupported()) {
            return null;
        }

        return new WifiLGControl(manager);
    }

    public boolean scan() {
        // Always passes 2 as the argument, and the Boolean result of the reflective call is
        // unboxed.
        int scanFreq = 2;
        try {
            Object object = scan.invoke(mManager, scanFreq);
            return (Boolean) object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
