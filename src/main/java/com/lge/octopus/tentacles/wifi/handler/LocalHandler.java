/*
 * Android Handler that forwards every message to an IHandleMessage held only weakly, so a pending
 * or delayed message does not keep the target alive. The int constants are message codes shared by
 * callers.
 */
package com.lge.octopus.tentacles.wifi.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class LocalHandler extends Handler {
    public static final int WIFI_CONNECTED = 10;
    public static final int WIFI_DISCONNECTED = 11;
    public static final int WIFI_CONNECT_FAIL = 20;
    public static final int WIFI_CONNECTED_CHECK = 30;
    public static final int WIFI_CONNECT_NEW_AP = 40;
    public static final int WIFI_RECONNECT = 50;
    public static final int WIFI_CONNECT_TIMEOUT = 60;
    public static final int WIFI_SOFT_AP_ON_CHECK = 200;
    /**
     * WifiServer uses this value as the retry delay in milliseconds, not as a message code.
     */
    public static final int WIFI_SOFT_AP_TIMEOUT = 210;

    private final WeakReference<IHandleMessage> mHandler;

    public LocalHandler(IHandleMessage object) {
        mHandler = new WeakReference<IHandleMessage>(object);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Once the target has been collected, messages are dropped silently.
        IHandleMessage handler = mHandler.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }

    public interface IHandleMessage {
        void handleMessage(Message msg);
    }
}
