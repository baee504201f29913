/*
 * Sends HTTP requests through one Volley request queue and reports each outcome to a Listener as a
 * success flag plus a string. The JSONObject-based posts and put use JsonObjectRequest, so a reply
 * must parse as a JSON object and is handed back re-serialized. Get, delete and the header-taking
 * post use StringRequest and hand back the raw reply text. Every method only builds a request and
 * adds it to the queue, returning before any network work; Volley calls the listener later. The
 * header-taking methods copy the caller's map when Volley asks for headers, and their error paths
 * prefer the server's error body over the error's text.
 */
package com.lge.octopus.tentacles.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lge.octopus.utils.Logging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientImpl implements HttpClient {

    /**
     * Created once per instance by the constructor and shared by every method;
     * Volley.newRequestQueue starts its worker threads, so requests run as soon as they are added.
     */
    private RequestQueue mQueue;

    /**
     * The context is only passed to Volley to build the queue; each new instance creates another
     * queue with its own threads.
     */
    public HttpClientImpl(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * type is passed straight to Volley as the HTTP method, so a Request.Method constant such as
     * Request.Method.PUT turns this into a non-POST request with the same JSON handling.
     */
    @Override
    public void post(int type, String url, JSONObject command, final Listener listener) {
        JsonObjectRequest request = new JsonObjectRequest(type, url, command,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A reply that is not a JSON object never reaches here; Volley reports it
                    // through the error listener as a parse error.
                    listener.onResponse(true, response.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the error's string form is passed on, not any body the server sent with
                    // the failure.
                    listener.onResponse(false, error.toString());
                }
            });

        mQueue.add(request);
    }

    @Override
    public void post(String url, JSONObject command, final Listener listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, command,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onResponse(true, response.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onResponse(false, error.toString());
                }
            });

        mQueue.add(request);
    }

    /**
     * Wraps the strings in an object under the key parameters, so an array of a and b becomes a
     * body of {"parameters":["a","b"]}; a null array throws NullPointerException here before
     * anything is queued.
     */
    @Override
    public void post(String url, String[] parameters, final Listener listener) {
        JSONObject command = new JSONObject();
        JSONArray parametersJSONArray = new JSONArray();
        try {
            for (String parameter : parameters) {
                parametersJSONArray.put(parameter);
            }
            command.put("parameters", parametersJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, command,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onResponse(true, response.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onResponse(false, error.toString());
                }
            });

        mQueue.add(request);
    }

    @Override
    public void post(String url, String command, final Listener listener) {
        // Stays null when command is not valid JSON; the request is then still sent, with no JSON
        // body.
        JSONObject commandJSON = null;
        try {
            commandJSON = new JSONObject(command);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, commandJSON,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onResponse(true, response.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onResponse(false, error.toString());
                }
            });

        mQueue.add(request);
    }

    @Override
    public void post(String url, final Listener listener) {
        // No body is sent; a null JSONObject tells Volley to omit it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onResponse(true, response.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onResponse(false, error.toString());
                }
            });

        mQueue.add(request);
    }

    /**
     * The body's content type is fixed to application/json by getBodyContentType, and the success
     * result is the raw reply text rather than parsed JSON.
     */
    @Override
    public void post(String url, final Map<String, String> customHeader, final String customBody, final Listener listener) {

        StringRequest request = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    listener.onResponse(true, data);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logging.e("VollyHttp", "error = " + error);
                    Logging.e("VollyHttp", "error = " + error.getMessage());
                    try {
                        // Without a server response, for example on a timeout or with no
                        // connection, the listener gets the error's string form instead of a body.
                        if (null == error || null == error.networkResponse || null == error.networkResponse.data) {
                            listener.onResponse(false, String.valueOf(error));
                            return;
                        }

                        // A server reply such as a 400 with body {"code":1} is decoded as UTF-8,
                        // so the listener receives {"code":1} with success false.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Logging.e("VollyHttp", "error = " + error.networkResponse.data + ", body = " + body);
                        listener.onResponse(false, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request; customHeader must not be null,
                // since putAll on null throws NullPointerException.
                Map<String, String> setHeader = new HashMap<String, String>();

                setHeader.putAll(customHeader);
                return setHeader;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // customBody is parsed and serialized again, so formatting whitespace is dropped
                // on the wire; the bytes use the platform default charset.
                JSONObject setBody = null;
                try {
                    setBody = new JSONObject(customBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unparsable customBody leads here, sending an empty body rather than failing the
                // request.
                if (null == setBody) {
                    return "".getBytes();
                }
                return setBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        mQueue.add(request);
    }

    /**
     * Sends no body; only the headers from customHeader are added, and the reply text is passed
     * back unparsed.
     */
    @Override
    public void get(String url, final Map<String, String> customHeader, final Listener listener) {
        StringRequest request = new StringRequest(
            Request.Method.GET,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    listener.onResponse(true, data);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logging.e("VollyHttp", "error = " + error);
                    Logging.e("VollyHttp", "error = " + error.getMessage());
                    try {
                        // Same error handling as the header-taking post: the server's error body
                        // when there is one, otherwise the error's string form.
                        if (null == error || null == error.networkResponse || null == error.networkResponse.data) {
                            listener.onResponse(false, String.valueOf(error));
                            return;
                        }

                        String body = new String(error.networkResponse.data, "UTF-8");
                        listener.onResponse(false, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> setHeader = new HashMap<String, String>();

                setHeader.putAll(customHeader);
                return setHeader;
            }
        };

        mQueue.add(request);
    }

    /**
     * Unlike the other header-taking methods this uses JsonObjectRequest, so a success reply must
     * be a JSON object and is returned re-serialized.
     */
    @Override
    public void put(String url, final Map<String, String> customHeader, final String customBody, final Listener listener) {
        // Stays null when customBody is not valid JSON, in which case the PUT is sent with no
        // body.
        JSONObject setBody = null;
        try {
            setBody = new JSONObject(customBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.PUT,
            url,
            setBody,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    listener.onResponse(true, data.toString());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Logging.e("VollyHttp", "error = " + error);
                    Logging.e("VollyHttp", "error = " + error.getMessage());
                    try {
                        if (null == error || null == error.networkResponse || null == error.networkResponse.data) {
                            listener.onResponse(false, String.valueOf(error));
                            return;
                        }

                        String body = new String(error.networkResponse.data, "UTF-8");
                        listener.onResponse(false, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
            // No getBodyContentType override here; the content type comes from JsonObjectRequest.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> setHeader = new HashMap<String, String>();

                setHeader.putAll(customHeader);
                return setHeader;
            }

        };

        mQueue.add(request);
    }

    /**
     * Same shape as get with the DELETE method: no body, custom headers, raw reply text on
     * success.
     */
    @Override
    public void delete(String url, final Map<String, String> customHeader, final Listener listener) {

        StringRequest request = new StringRequest(
            Request.Method.DELETE,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    listener.onResponse(true, data);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logging.e("VollyHttp", "error = " + error);
                    Logging.e("VollyHttp", "error = " + error.getMessage());

                    try {
                        if (null == error || null == error.networkResponse || null == error.networkResponse.data) {
                            listener.onResponse(false, String.valueOf(error));
                            return;
                        }

                        // Error bodies are decoded as UTF-8 before being handed to the listener
                        // with success false.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        listener.onResponse(false, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> setHeader = new HashMap<String, String>();

                setHeader.putAll(customHeader);
                return setHeader;
            }
        };

        mQueue.add(request);
    }
}
