/*
 * Finds an "_http._tcp." service whose name is contained in the requested name, resolves its host
 * and port, then polls that host with Ping until it stops answering. NsdManager listener callbacks
 * and the ping callback all go through updateResult, which acts on the code (arming or clearing a
 * 20-second timeout on LocalHandler, stopping discovery, resolving, starting ping) and then
 * forwards the code to the caller's callback. initialize must run before startDiscovery so the
 * discovery listener exists. mIsInDiscovery keeps start and stop from being issued twice, and
 * mIsPing marks a live ping loop so DISCONNECTED is reported only while one runs.
 */
package com.lge.octopus.tentacles.nsd.client;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Message;

import com.lge.octopus.tentacles.nsd.handler.LocalHandler;
import com.lge.octopus.tentacles.nsd.ping.Ping;
import com.lge.octopus.utils.Logging;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NsdClientImpl implements NsdClient, LocalHandler.IHandleMessage {
    private static final String TAG = NsdClientImpl.class.getSimpleName();
    NsdManager mNsdManager;
    NsdDiscoveryCallback mNsdDiscoveryCallback;
    Context mContext;

    /**
     * Compared with equals against the type reported by onServiceFound, so the trailing dot must
     * match too.
     */
    private static final String SERVICE_TYPE = "_http._tcp.";
    NsdServiceInfo mService;

    NsdManager.DiscoveryListener mDiscoveryListener;
    NsdManager.ResolveListener mResolveListener;

    String mServiceName;

    /**
     * Set by startDiscovery and cleared by stopDiscovery through compareAndSet, so repeated calls
     * of either do nothing but log.
     */
    AtomicBoolean mIsInDiscovery = new AtomicBoolean(false);
    AtomicBoolean mIsPing = new AtomicBoolean(false);

    LocalHandler mLocalHandler;
    /**
     * 20 seconds, or 20000 ms: how long after STARTED the client waits before the timeout message
     * reports FAILED.
     */
    private long TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LocalHandler.NSD_CONNECT_TIMEOUT:
                Logging.e(TAG, "ERROR : NSD_CONNECT_TIMEOUT");
                updateResult(DISCOVERY.FAILED);
                break;
        }
    }

    /**
     * LocalHandler is a no-argument Handler, so this must run on a thread with a Looper, and the
     * timeout is delivered on that thread.
     */
    public NsdClientImpl(Context context) {
        mContext = context;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mLocalHandler = new LocalHandler(this);
    }

    @Override
    public void initialize() {
        // NsdManager identifies a discovery by its listener object, so stopDiscovery must pass the
        // same mDiscoveryListener built here that startDiscovery registered.
        initializeResolveListener();
        initializeDiscoveryListener();
    }

    @Override
    public void finish() {
        // Only the ping loop is stopped here; disconnect also stops discovery and removes pending
        // timeout messages.
        stopPing();
    }

    private void resolve(NsdServiceInfo service) {
        try {
            // Each resolve gets a new listener object; an IllegalArgumentException from
            // resolveService is only logged, so no code is reported for that service.
            initializeResolveListener();
            mNsdManager.resolveService(service, mResolveListener);
        } catch (IllegalArgumentException e) {
            Logging.e(TAG, "IllegalArgumentException : " + e.getMessage());
        }
    }

    private void initializeResolveListener() {
        mResolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Logging.e(TAG, "Resolve failed: Error code:" + errorCode);
                // FAILURE_ALREADY_ACTIVE means a resolve is already running, so it is not passed
                // on as FAILED.
                if(errorCode != NsdManager.FAILURE_ALREADY_ACTIVE) {
                    updateResult(DISCOVERY.FAILED);
                }
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Logging.e(TAG, "Resolve Succeeded. " + serviceInfo);
                Bundle bundle = new Bundle();
                // The bundle carries "serverIp" as a textual address and "port" as an int, and it
                // is the only payload callers get, on RESOLVED.
                bundle.putString("serverIp", serviceInfo.getHost().getHostAddress());
                bundle.putInt("port", serviceInfo.getPort());
                Logging.d(TAG, "Connecting to " + bundle.toString());
                updateResult(DISCOVERY.RESOLVED, serviceInfo, bundle);
            }
        };
    }

    private void initializeDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                updateResult(DISCOVERY.STARTED);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Logging.d(TAG, "Service discovery success = " + service);
                // The name test is mServiceName.contains(found name): requesting "cam-01" matches
                // a found service named "cam" as well as "cam-01".
                if (!SERVICE_TYPE.equals(service.getServiceType())) {
                    Logging.d(TAG, "Unknown Service Type: " + service.getServiceType());
                } else if (mServiceName != null && mServiceName.contains(service.getServiceName())) {
                    updateResult(DISCOVERY.FOUND, service);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                // Uses the same containment test as onServiceFound, so only losses of a matching
                // service are reported.
                if (mServiceName != null && mServiceName.contains(serviceInfo.getServiceName())) {
                    updateResult(DISCOVERY.LOST, serviceInfo);
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                updateResult(DISCOVERY.STOPED);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logging.e(TAG, "Discovery failed: Error code:" + errorCode);
                updateResult(DISCOVERY.FAILED);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logging.e(TAG, "Discovery failed: Error code:" + errorCode);
                updateResult(DISCOVERY.FAILED);
            }
        };
    }

    @Override
    public void startDiscovery(String serviceName, NsdDiscoveryCallback callback) {
        // Name and callback are replaced even when discovery is already running, so later events
        // go to the newest callback.
        mServiceName = serviceName;
        mNsdDiscoveryCallback = callback;
        if (mIsInDiscovery.compareAndSet(false, true)) {
            try {
                Logging.d(TAG, "start discover");
                mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
            } catch (IllegalArgumentException e) {
                Logging.e(TAG, e.getMessage());
            }
        } else {
            Logging.d(TAG, "already start discover");
        }
    }

    @Override
    public void stopDiscovery() {
        // Clearing the flag first lets FOUND, LOST and FAILED handling call this repeatedly
        // without a second stopServiceDiscovery.
        if (mIsInDiscovery.compareAndSet(true, false)) {
            try {
                Logging.d(TAG, "stop discover");
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            } catch (IllegalArgumentException e) {
                Logging.e(TAG, e.getMessage());
            }
        } else {
            Logging.d(TAG, "already stop discover");
        }
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void connect(String ssid) {

    }

    @Override
    public void disconnect() {
        stopDiscovery();
        // Drops the pending timeout; DISCONNECTED is reported only if a callback exists and a ping
        // loop was live, and stopPing then clears mIsPing.
        mLocalHandler.removeCallbacksAndMessages(null);
        if (mNsdDiscoveryCallback != null && mIsPing.get()) {
            updateResult(DISCOVERY.DISCONNECTED);
        }
        stopPing();
    }

/*
* Common method
* */

    private void updateResult(int result) {
        updateResult(result, null, null);
    }

    private void updateResult(int result, NsdServiceInfo service) {
        updateResult(result, service, null);
    }

    /**
     * Does the side effect for the code, then always calls mNsdDiscoveryCallback.onResult, so
     * startDiscovery must have set the callback first; bundle is null for every code except
     * RESOLVED.
     */
    private void updateResult(int result, NsdServiceInfo service, Bundle bundle) {
        switch (result) {
            case DISCOVERY.STOPED:
                break;
            case DISCOVERY.STARTED:
                // Arms the timeout; unless RESOLVED, LOST, FAILED or disconnect removes it,
                // handleMessage reports FAILED after 20 seconds.
                mLocalHandler.sendEmptyMessageDelayed(LocalHandler.NSD_CONNECT_TIMEOUT, TIMEOUT);
                break;
            case DISCOVERY.FOUND:
                // Discovery is stopped before the found service is resolved.
                stopDiscovery();
                resolve(service);
                break;
            case DISCOVERY.RESOLVED:
                // removeCallbacksAndMessages(null) clears every pending message, including the
                // timeout.
                mLocalHandler.removeCallbacksAndMessages(null);
                ping(service.getHost().getHostAddress());
                // A resolved service whose name is contained in mServiceName only logs "Same IP."
                // and leaves mService as it was; other names are stored.
                if (mServiceName != null && mServiceName.contains(service.getServiceName())) {
                    Logging.d(TAG, "Same IP.");
                } else {
                    mService = service;
                }
                break;
            case DISCOVERY.LOST:
                stopDiscovery();
                mLocalHandler.removeCallbacksAndMessages(null);
                // Reference comparison: mService is cleared only when the lost object is the same
                // instance stored on RESOLVED.
                if (mService == service) {
                    mService = null;
                }
                break;
            case DISCOVERY.FAILED:
                stopDiscovery();
                mLocalHandler.removeCallbacksAndMessages(null);
                break;
            case DISCOVERY.DISCONNECTED:
                break;
        }
        mNsdDiscoveryCallback.onResult(result, bundle);
    }

    /**
     * Ping calls this after repeated failures; it reports DISCONNECTED only while mIsPing is set,
     * then stops and drops the Ping.
     */
    Ping.PingCallback mPingCallback =
            new Ping.PingCallback() {
                @Override
                public void onDisconnected() {
                    if(mNsdDiscoveryCallback != null && mIsPing.get()) {
                        updateResult(DISCOVERY.DISCONNECTED);
                    }
                    stopPing();
                }
            };

    Ping mPing;

    /**
     * Synchronized with stopPing; one Ping is reused, pointed at the new host, and its 3-second
     * loop restarted.
     */
    private synchronized void ping(String url) {
        if (mPing == null) {
            mPing = new Ping(mContext, mPingCallback);
        }
        mPing.setUrl(url);
        mPing.startPing();
        mIsPing.compareAndSet(false, true);
    }

    /**
     * mPing is dropped whether or not a loop ran, so the next ping builds a new Ping; mIsPing is
     * cleared only when a Ping existed.
     */
    private synchronized void stopPing() {
        if (mPing != null && mIsPing.compareAndSet(true, false)) {
            mPing.stopPing();
        }
        mPing = null;
    }
}
