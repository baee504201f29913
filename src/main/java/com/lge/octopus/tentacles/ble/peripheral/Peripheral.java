/*
 * Lifecycle contract: initialize starts the work and finish ends it.
 */
package com.lge.octopus.tentacles.ble.peripheral;

public interface Peripheral {
    void initialize();

    void finish();
}
