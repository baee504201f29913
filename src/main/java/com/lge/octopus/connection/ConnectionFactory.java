/*
 * getConnection delegates straight to the subclass's createConnection for the type string.
 */
package com.lge.octopus.connection;

public abstract class ConnectionFactory {
    public abstract Connection createConnection(String type);

    public Connection getConnection(final String type) {
        return createConnection(type);
    }
}
