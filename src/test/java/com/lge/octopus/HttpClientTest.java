/*
 * Checks each request form of the client against an in-process HTTP server. The server answers
 * with a JSON echo of the method, Content-Type, X-Token header and body it received. It binds port
 * 0 so the system picks a free port, and mUrl is built from that port. call runs one request with
 * a listener that stores "success response" and waits on the main looper, where results arrive, so
 * expectations read "true " or "false " plus the echo the server would produce.
 */
package com.lge.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.octopus.tentacles.http.HttpClient;
import com.lge.octopus.tentacles.http.Listener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getVolley(): the shared HTTP client, against a local server that echoes each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer mServer;
    private String mUrl;
    private HttpClient mHttp;
    private final Map<String, String> mHeaders = Collections.singletonMap("X-Token", "t1");

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The body is read for every method, so GET and DELETE echo an empty body.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] echo;
            try {
                // The expectations use this same echo function, so key order and the omission of
                // null values match on both sides; a missing header gives null, which leaves its
                // key out.
                echo = echo(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestHeaders().getFirst("X-Token"), body).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // A request to /fail answers 500 with the normal echo, so a test can check that error
            // bodies still reach the listener.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mHttp = Host.start().getVolley();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        Host.reset();
    }

    /** Makes one call and returns what its listener reported, as "success echo". */
    private String call(Consumer<Listener> request) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        request.accept((success, response) -> result.set(success + " " + response));
        // Polls through Host.waitFor, so a request that never reports fails after the 10-second
        // limit instead of hanging.
        Host.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static String echo(String method, String type, String token, String body) throws Exception {
        return new JSONObject().put("method", method).put("type", type).put("token", token).put("body", body)
                .toString();
    }

    @Test
    public void jsonPostsReportTheResponse() throws Exception {
        String json = "application/json; charset=utf-8";
        // The no-header posts send application/json; charset=utf-8. The empty post sends no
        // Content-Type and an empty body.
        assertEquals("true " + echo("POST", json, null, "{\"a\":1}"),
                call(l -> mHttp.post(mUrl, new JSONObject(Collections.singletonMap("a", 1)), l)));
        // A String[] is sent wrapped as {"parameters":[...]}, in array order.
        assertEquals("true " + echo("POST", json, null, "{\"parameters\":[\"x\",\"y\"]}"),
                call(l -> mHttp.post(mUrl, new String[]{"x", "y"}, l)));
        assertEquals("true " + echo("POST", json, null, "{\"b\":2}"), call(l -> mHttp.post(mUrl, "{\"b\":2}", l)));
        assertEquals("true " + echo("POST", null, null, ""), call(l -> mHttp.post(mUrl, l)));
    }

    @Test
    public void headerFormsSendTheCallersHeaders() throws Exception {
        // With headers, post sends application/json without a charset, while put keeps the
        // charset.
        assertEquals("true " + echo("POST", "application/json", "t1", "{\"c\":3}"),
                call(l -> mHttp.post(mUrl, mHeaders, "{\"c\":3}", l)));
        assertEquals("true " + echo("GET", null, "t1", ""), call(l -> mHttp.get(mUrl, mHeaders, l)));
        assertEquals("true " + echo("PUT", "application/json; charset=utf-8", "t1", "{\"d\":4}"),
                call(l -> mHttp.put(mUrl, mHeaders, "{\"d\":4}", l)));
        assertEquals("true " + echo("DELETE", null, "t1", ""), call(l -> mHttp.delete(mUrl, mHeaders, l)));
    }

    @Test
    public void serverErrorReportsItsBody() throws Exception {
        assertEquals("false " + echo("GET", null, "t1", ""), call(l -> mHttp.get(mUrl + "fail", mHeaders, l)));
    }

    @Test
    public void headerFormsReportAFailureWithNoResponse() throws Exception {
        mServer.stop(0);
        // With the server stopped, each header form reports false and error text that starts with
        // Volley's NoConnectionError class name.
        assertTrue(call(l -> mHttp.post(mUrl, mHeaders, "{}", l)).startsWith("false com.android.volley.NoConnectionError"));
        assertTrue(call(l -> mHttp.get(mUrl, mHeaders, l)).startsWith("false com.android.volley.NoConnectionError"));
        assertTrue(call(l -> mHttp.put(mUrl, mHeaders, "{}", l)).startsWith("false com.android.volley.NoConnectionError"));
        assertTrue(call(l -> mHttp.delete(mUrl, mHeaders, l)).startsWith("false com.android.volley.NoConnectionError"));
    }
}
