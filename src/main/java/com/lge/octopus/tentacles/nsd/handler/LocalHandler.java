/*
 * Forwards messages to an IHandleMessage held through a weak reference, so a pending message does
 * not keep that object reachable; once it is collected, messages are dropped silently.
 */
package com.lge.octopus.tentacles.nsd.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class LocalHandler extends Handler {
    public static final int NSD_CONNECT_TIMEOUT = 10;
    public static final int NSD_RECEIVE_MESSAGE = 20;

    private final WeakReference<IHandleMessage> mHandler;

    public interface IHandleMessage {
        public void handleMessage(Message msg);
    }

    public LocalHandler(IHandleMessage object) {
        mHandler = new WeakReference<IHandleMessage>(object);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IHandleMessage handler = mHandler.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
