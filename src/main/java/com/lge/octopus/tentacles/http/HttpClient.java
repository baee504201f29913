package com.lge.octopus.tentacles.http;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asynchronous HTTP calls. Each method returns at once and reports its outcome later through the
 * given Listener.
 */
public interface HttpClient {

    /**
     * type is passed straight through as the request method, so any Request.Method value works
     * despite the name post.
     */
    void post(int type, String url, JSONObject command, Listener listener);

    /**
     * @param url : request address
     * @param command : http request
     * @param listener : result listener
     */
    void post(String url, JSONObject command, Listener listener);


    /**
     * @param url : request address
     * @param command : request parameters
     * @param listener : result listener
     */
    void post(String url, String[] command, Listener listener);

    /**
     * @param url : request address
     * @param command : http request as JSON text
     * @param listener : result listener
     */
    void post(String url, String command, Listener listener);

    /**
     * @param url : request address
     * @param listener : result listener
     */
    void post(String url, Listener listener);

    /**
     * Content-Type : application/json
     *
     * @param url : request address
     * @param customHeader : request headers
     * @param customBody : JSON body
     * @param listener : result listener
     */
    void post(String url, Map<String, String> customHeader, String customBody, Listener listener);

    /**
     * @param url : request address
     * @param customHeader : request headers
     * @param listener : result listener
     */
    void get(String url, Map<String, String> customHeader, Listener listener);


    /**
     * @param url : request address
     * @param customHeader : request headers
     * @param customBody : JSON body
     * @param listener : result listener
     */
    void put(String url, Map<String, String> customHeader, String customBody, Listener listener);

    /**
     * @param url : request address
     * @param customHeader : request headers
     * @param listener : result listener
     */
    void delete(String url, Map<String, String> customHeader, Listener listener);
}
