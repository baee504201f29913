package com.lge.octopus;

/**
 * Listener interface which is used bind (<code>ConnectionManager</code>).
 */
public interface IListener {

    /**
     * You must override this method and return unique token
     * that is able to identify kind of listener.
     * If this return null, runtime exception occurs.
     */
    String asCallerId();
}
