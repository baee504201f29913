/*
 * Receives a request's outcome: success flag and reply or error text.
 */
package com.lge.octopus.tentacles.http;

public interface Listener {

    void onResponse(boolean success, String result);
}
