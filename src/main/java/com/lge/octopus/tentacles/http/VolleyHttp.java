/*
 * Process-wide singleton whose synchronized get builds one HttpClientImpl from the first context
 * given; later calls return it and ignore their context.
 */
package com.lge.octopus.tentacles.http;

import android.content.Context;

public class VolleyHttp {

    private static VolleyHttp sINSTANCE = new VolleyHttp();

    private HttpClient mVolleyHttpClient;
    public static VolleyHttp getInstance() {
        return sINSTANCE;
    }

    public synchronized HttpClient get(Context context) {
        if (mVolleyHttpClient == null) {
            mVolleyHttpClient = new HttpClientImpl(context);
        }

        return mVolleyHttpClient;
    }

}
