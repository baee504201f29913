/*
 * An HTTP server on a fixed local port keeps the mode, network name, BSSID and password last
 * posted to it and counts state requests, so tests can read back what the library sent. Handlers
 * and getters share one lock, so reads from the test thread see finished updates. Unknown commands
 * and malformed JSON get a 400 with an error object.
 */
package com.lge.octopus.friend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the friend device's HTTP API (the device itself is not rebuilt here), written
 * from the library's calls. On 127.0.0.1:6624, POST /settings/commands takes _setOverAPMode and
 * _setAPInfo (Base64 values), keeps what it was told and says so; POST /osc/state answers the
 * state it holds. stop() takes it off the network, so that pings fail.
 */
public class FriendDevice {
    public static final int PORT = 6624;

    private final HttpServer mServer;
    private boolean mOverApMode;
    private String mSsid;
    private String mBssid;
    private String mPassword;
    private int mStateRequests;

    public FriendDevice() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/settings/commands", this::command);
        mServer.createContext("/osc/state", this::state);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized boolean overApMode() {
        return mOverApMode;
    }

    public synchronized String ssid() {
        return mSsid;
    }

    public synchronized String password() {
        return mPassword;
    }

    public synchronized int stateRequests() {
        return mStateRequests;
    }

    private synchronized void command(HttpExchange exchange) throws IOException {
        try {
            JSONObject command = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String name = command.getString("name");
            JSONObject parameters = command.getJSONObject("parameters");
            if ("_setOverAPMode".equals(name)) {
                mOverApMode = parameters.getBoolean("mode");
            } else if ("_setAPInfo".equals(name)) {
                mSsid = decode(parameters.getString("ssid"));
                mBssid = decode(parameters.getString("bssid"));
                mPassword = decode(parameters.getString("password"));
            } else {
                answer(exchange, 400, error("unknownCommand", name));
                return;
            }
            answer(exchange, 200, new JSONObject().put("name", name).put("state", "done")
                    .put("results", stateJson()));
        } catch (JSONException e) {
            answer(exchange, 400, error("invalidParameterValue", e.getMessage()));
        }
    }

    private synchronized void state(HttpExchange exchange) throws IOException {
        mStateRequests++;
        try {
            answer(exchange, 200, new JSONObject().put("state", stateJson()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject stateJson() throws JSONException {
        return new JSONObject().put("overAPMode", mOverApMode).put("ssid", mSsid).put("bssid", mBssid);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
