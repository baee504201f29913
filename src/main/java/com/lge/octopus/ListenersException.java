/*
 * Holds the runtime exception thrown when a listener is registered or removed with a null caller
 * id. The no-argument form supplies the standard message.
 */
package com.lge.octopus;

public class ListenersException {

    static class CallerIdNullException extends RuntimeException {

        public CallerIdNullException() {
            this("asCallerId is null. You must override asCallerId() with unique token.");
        }

        public CallerIdNullException(String message) {
            super(message);
        }
    }
}
