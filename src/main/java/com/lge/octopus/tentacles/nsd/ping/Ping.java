/*
 * Polls a device's state endpoint on port 6624 with an HTTP POST every 3 seconds and calls
 * PingCallback.onDisconnected when failures pile up. startPing sends one request at once and posts
 * mGetState, which calls startPing again, so the loop runs until stopPing removes the pending
 * runnable. Failures count in mRetryCount, which any success resets to 0. setUrl must be called
 * before startPing.
 */
package com.lge.octopus.tentacles.nsd.ping;

import android.content.Context;
import android.os.Handler;

import com.lge.octopus.tentacles.http.HttpClient;
import com.lge.octopus.tentacles.http.Listener;
import com.lge.octopus.tentacles.http.VolleyHttp;
import com.lge.octopus.utils.Logging;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Ping {
    private static final String TAG = Ping.class.getSimpleName();
    final HttpClient mVolleyHttp;
    PingCallback mPingCallback;

    private static final String PORT = "6624";
    static final String STATUS_URL = "http://%s:" + PORT + "/osc/state";
    private static final String NO_ROUTE_HOST = "No route to host";
    String mUrl;
    AtomicInteger mRetryCount = new AtomicInteger(0);
    private static final int RETRY_MAX = 3;

    private static final long sPingInterval = TimeUnit.SECONDS.toMillis(3);

    Handler mHandler;

    Runnable mGetState =
            new Runnable() {
                @Override
                public void run() {
                    startPing();
                }
            };


    public Ping(Context context, PingCallback pingCallback) {
        mPingCallback = pingCallback;
        mVolleyHttp = VolleyHttp.getInstance().get(context);
        // A no-argument Handler binds to the constructing thread's Looper, so the loop runs on
        // that thread.
        mHandler = new Handler();
    }

    public void setUrl(String url) {
        mUrl = String.format(STATUS_URL, url);
    }

    public void startPing() {
        getState();
        // Removing before posting keeps at most one pending mGetState, so calling startPing again
        // restarts the 3-second wait instead of starting a second loop.
        mHandler.removeCallbacks(mGetState);
        mHandler.postDelayed(mGetState, sPingInterval);
    }

    public void stopPing() {
        Logging.e(TAG, "stop ping");
        mHandler.removeCallbacks(mGetState);
        // A request already sent is not cancelled, so its response can still change mRetryCount.
        mRetryCount.set(0);
    }

    private void getState() {
        mVolleyHttp.post(mUrl,
                new Listener() {
                    @Override
                    public void onResponse(boolean success, String json) {
                        if (success) {
                            Logging.i(TAG, "ping response OK");
                            mRetryCount.set(0);
                        } else {
                            Logging.e(TAG, json);
                            // With RETRY_MAX 3, failures one and two only log; the third and every
                            // later one reach processFailedCase.
                            if (mRetryCount.incrementAndGet() >= RETRY_MAX) {
                                processFailedCase(json);
                            }
                            Logging.e(TAG, "ping RETRY : " + mRetryCount.get() + " / " + RETRY_MAX);
                        }
                    }
                });
    }

    private void processFailedCase(String json) {
        Logging.i(TAG, json);
        // A failure body that is null or lacks "error" in any case keeps polling, and each further
        // failure checks again.
        if (json != null && json.toLowerCase().contains("error")) {
            mPingCallback.onDisconnected();
            stopPing();
        }
    }

    public interface PingCallback {
        void onDisconnected();
    }
}
