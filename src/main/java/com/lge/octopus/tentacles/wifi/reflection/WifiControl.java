/*
 * Reaches WifiManager's connect overloads through reflection. A static initializer sorts them once
 * per class load: the overload whose first parameter is an int network id goes to connect, and any
 * other goes to connect2. isSupported requires both, and getControl returns null otherwise, so
 * callers must null-check before calling either instance method.
 */
package com.lge.octopus.tentacles.wifi.reflection;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import java.lang.reflect.Method;

public class WifiControl {
    private static Method connect;
    private static Method connect2;

    static {
        Class<?> clazz = WifiManager.class;
        // getDeclaredMethods also returns non-public methods. If several non-int overloads exist,
        // the last one seen is kept in connect2.
        for (Method method : clazz.getDeclaredMethods()) {
            String methodName = method.getName();
            if (methodName.equals("connect")) {
                if (isIntParam(method)) {
                    connect = method;
                } else {
                    connect2 = method;
                }
            }
        }
    }

    private static boolean isIntParam(Method method) {
        Class<?>[] paramTypes = method.getParameterTypes();
        return paramTypes[0].getSimpleName().equals("int");
    }

    public static boolean isSupported() {
        return connect != null && connect2 != null;
    }

    private WifiManager mManager;

    private WifiControl(WifiManager manager) {
        mManager = manager;
    }

    public static WifiControl getControl(WifiManager manager) {
        if (!isSupported()) {
            return null;
        }

        return new WifiControl(manager);
    }

    public WifiManager connect(int networkId, WifiP2pManager.ActionListener actionListener) {
        try {
            // Any reflection failure, including an exception thrown by the invoked method, is
            // printed and turned into a null return.
            Object object = connect.invoke(mManager, networkId, actionListener);
            return (WifiManager) object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public WifiManager connect2(WifiConfiguration wifiConfiguration,
                                       WifiP2pManager.ActionListener actionListener) {
        try {
            Object object = connect2.invoke(mManager, wifiConfiguration, actionListener);
            return (WifiManager) object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
