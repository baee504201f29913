/*
 * Reaches WifiManager's soft-AP calls through reflection, looking them up by name. The four
 * Methods are found once, when the class loads, and every instance shares them. getApControl hands
 * out an instance only when all four were found, so the instance methods invoke them without null
 * checks. Each call prints and swallows any exception and returns false or null, so false can mean
 * either a real false or a failed call.
 */
package com.lge.octopus.tentacles.wifi.reflection;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApControl {
    private static Method isWifiApEnabled;
    private static Method getWifiApConfiguration;
    private static Method setWifiApEnabled;
    private static Method setWifiApConfiguration;

    static {
        Class<?> clazz = WifiManager.class;
        // getDeclaredMethods covers WifiManager's own methods, public or not, but not inherited
        // ones.
        for (Method method : clazz.getDeclaredMethods()) {
            String methodName = method.getName();
            if (methodName.equals("isWifiApEnabled")) {
                isWifiApEnabled = method;
            } else if (methodName.equals("getWifiApConfiguration")) {
                getWifiApConfiguration = method;
            } else if (methodName.equals("setWifiApEnabled")) {
                setWifiApEnabled = method;
            } else if (methodName.equals("setWifiApConfiguration")) {
                setWifiApConfiguration = method;
            }
        }
    }

    public static boolean isSupported() {
        return isWifiApEnabled != null && getWifiApConfiguration != null
                && setWifiApEnabled != null && setWifiApConfiguration != null;
    }

    private WifiManager mManager;

    private WifiApControl(WifiManager manager) {
        mManager = manager;
    }

    public static WifiApControl getApControl(WifiManager manager) {
        // Returns null rather than throwing, so callers must check the result before use.
        if (!isSupported()) {
            return null;
        }

        return new WifiApControl(manager);
    }

    public boolean isWifiApEnabled() {
        try {
            // The result is cast to Boolean, so a different return type lands in the catch and
            // gives false.
            return (Boolean) isWifiApEnabled.invoke(mManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public WifiConfiguration getWifiApConfiguration() {
        try {
            return (WifiConfiguration) getWifiApConfiguration.invoke(mManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enabled) {
        try {
            return (Boolean) setWifiApEnabled.invoke(mManager, wifiConfiguration, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean setWifiApConfiguration(WifiConfiguration wifiConfiguration) {
        try {
            return (Boolean) setWifiApConfiguration.invoke(mManager, wifiConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
