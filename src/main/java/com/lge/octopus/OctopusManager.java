/*
 * Holds process-wide static references to one OctopusManager and one ConnectionManagerImpl.
 * getInstance creates whichever is missing under the class lock, while init, get and release touch
 * only the connection manager and take no lock. releaseOctopusManager releases connections and
 * clears both references, and release clears only the connection manager. After either,
 * getConnectionManager returns null until getInstance, init or get builds a new one.
 */
package com.lge.octopus;

import android.content.Context;

public class OctopusManager {

    private static OctopusManager sOctopusManager;
    private static ConnectionManager sConnectionManager;
    
    public static synchronized OctopusManager getInstance(Context context) {
        if (sOctopusManager == null) sOctopusManager = new OctopusManager();
        // The application context is stored, so this static reference does not hold on to the
        // caller's activity or service.
        if (sConnectionManager == null) sConnectionManager = new ConnectionManagerImpl(context.getApplicationContext());
        
        return sOctopusManager;
    }

    public void releaseOctopusManager() {
        if(sConnectionManager != null) ((ConnectionManagerImpl) sConnectionManager).releaseConnections();
        sConnectionManager = null;
        sOctopusManager = null;
    }

    public ConnectionManager getConnectionManager()    {
        return sConnectionManager;
    }
    
    /**
     * Creates the connection manager if it does not exist yet.
     */
    public static ConnectionManager init(Context context) {        
        if (sConnectionManager == null) {
            sConnectionManager = new ConnectionManagerImpl(context.getApplicationContext());
        }
        return sConnectionManager;
    }
    
    public static ConnectionManager get(Context context) {
        if (sConnectionManager == null) {
            sConnectionManager = init(context);
        }
        return sConnectionManager;
    }
    
    public static void release() {
        if(sConnectionManager != null) ((ConnectionManagerImpl) sConnectionManager).releaseConnections();
        sConnectionManager = null;
    }
}
