/*
 * Maps a connection type string to the matching connection module singleton, so every caller
 * asking for the same type shares one instance.
 */
package com.lge.octopus.connectionModule.factory;

import com.lge.octopus.connection.Connection;
import com.lge.octopus.connection.ConnectionFactory;
import com.lge.octopus.connectionModule.BleCentral;
import com.lge.octopus.connectionModule.BlePeripheral;
import com.lge.octopus.connectionModule.NsdFactoryClient;
import com.lge.octopus.connectionModule.WifiClientM;
import com.lge.octopus.connectionModule.WifiServer;

public class Factory extends ConnectionFactory {
    @Override
    public Connection createConnection(String connectionType) {
        // A switch on a String throws NullPointerException when connectionType is null.
        switch (connectionType) {
            case ModuleConstants.BLE_CENTRAL:
                return BleCentral.getInstance();
            case ModuleConstants.BLE_PERIPHERAL:
                return BlePeripheral.getInstance();
            case ModuleConstants.WIFI_SERVER:
                return WifiServer.getInstance();
            case ModuleConstants.WIFI_CLIENT:
                return WifiClientM.getInstance();
            case ModuleConstants.NSD_CLIENT:
                return NsdFactoryClient.getInstance();
            // Keys with no case here, such as NSD_SERVER and both LTE keys, return null, so
            // callers must check the result.
            default:
                return null;
        }
    }
}
