/*
 * Holds the string keys that name connection types; Factory switches on them to pick a module.
 */
package com.lge.octopus.connectionModule.factory;

public class ModuleConstants {
  public static final String BLE_PERIPHERAL = "ble_peripheral";
  public static final String BLE_CENTRAL = "ble_central";
  public static final String WIFI_SERVER = "wifi_server";
  public static final String WIFI_CLIENT = "wifi_client";
    public static final String NSD_CLIENT = "nsd_client";
    /**
     * Factory has no case for this key or the LTE keys, so createConnection returns null for them.
     */
    public static final String NSD_SERVER = "nsd_server";

    public static final String LTE_CENTRAL = "lte_central";
    public static final String LTE_PERIPHERAL = "lte_peripheral";

}
