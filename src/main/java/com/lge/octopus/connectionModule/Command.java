/*
 * Deferred action that a connection stores and runs later, with no arguments.
 */
package com.lge.octopus.connectionModule;

public interface Command {
    public void execute();
}
