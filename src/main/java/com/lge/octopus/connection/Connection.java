/*
 * Base contract for each transport: create binds a context, initiate starts it, terminate ends it,
 * and there is one listener slot.
 */
package com.lge.octopus.connection;

import android.content.Context;

import com.lge.octopus.IListener;

public abstract class Connection {
    public abstract void create(Context context);

    public abstract void initiate(String ssid);

    public abstract <T extends IListener> void registerListener(T listener);

    public abstract void unregisterListener();

    public abstract void terminate();
}
