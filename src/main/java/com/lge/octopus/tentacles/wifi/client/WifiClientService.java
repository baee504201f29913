/*
 * Connects the device to a requested Wi-Fi access point and reports each outcome as a local
 * broadcast that carries the requested SSID. connect stores the SSID, marks a request as active,
 * and then reports an immediate result or starts a connection guarded by a timeout. A registered
 * receiver turns Wi-Fi state changes into state broadcasts and, while a request is active, into
 * connected checks or a passphrase failure. Results pass through the handler and
 * broadcastUpdate(int), which ends the request. A successful result arms a one-shot listener that
 * later reports the disconnect.
 */
package com.lge.octopus.tentacles.wifi.client;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lge.octopus.tentacles.wifi.client.dual.WifiDualMode;
import com.lge.octopus.tentacles.wifi.client.dual.WifiDualModeImpl;
import com.lge.octopus.tentacles.wifi.handler.LocalHandler;
import com.lge.octopus.tentacles.wifi.reflection.WifiControl;
import com.lge.octopus.tentacles.wifi.utils.Util;
import com.lge.octopus.tentacles.wifi.utils.WifiConfigHelper;
import com.lge.octopus.utils.Logging;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiClientService extends Service implements LocalHandler.IHandleMessage {
    private static final String TAG = WifiClientService.class.getSimpleName();
    private final IBinder mBinder = new LocalBinder();
    private Context mContext;
    private WifiManager mManager;
    private LocalHandler mLocalHandler;
    /**
     * Set by connect and cleared by broadcastUpdate(int). While it is false, the receiver still
     * broadcasts state changes but skips the connected check and the passphrase-failure handling.
     */
    private AtomicBoolean mIsRequestConnection = new AtomicBoolean(false);
    /**
     * Counts the 500 ms waits in turnOnWifi and is reset on each call.
     */
    private AtomicInteger mRetryWifiEnableCount = new AtomicInteger(0);
    /**
     * Delay before WIFI_CONNECT_TIMEOUT reports a connect timeout. broadcastUpdate(int) removes
     * that message, so any earlier result cancels it.
     */
    private long TIMEOUT = TimeUnit.SECONDS.toMillis(20);
    private WifiDualMode mWifiDualMode;

    private WifiControl mWifiControl;

    /**
     * getService has package access, so only code in this package can reach the running instance
     * through the binder.
     */
    public class LocalBinder extends Binder {
        WifiClientService getService() {
            return WifiClientService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        mManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mLocalHandler = new LocalHandler(this);

        // mWifiReceiver is built when the service object is constructed, so it exists before it is
        // registered here.
        registerReceiver(mWifiReceiver, NetworkMonitor.getFilter());
        // anonymousReconnect falls back to WifiManager.reconnect when this is null.
        mWifiControl = WifiControl.getControl(mManager);

        mWifiDualMode = new WifiDualModeImpl();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mWifiReceiver);
        stopDisconnectListener();
        // Pending checks (WIFI_CONNECTED_CHECK) and timeouts (WIFI_CONNECT_TIMEOUT) are dropped
        // before the handler is cleared, so none of them reach a destroyed service.
        mLocalHandler.removeCallbacksAndMessages(null);
        mLocalHandler = null;
        mWifiDualMode.unbindToNetworkForDualMode();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * WIFI_CONNECTED and WIFI_CONNECT_FAIL report CONNECTED and CONNECT_FAIL through
     * broadcastUpdate(int), which also ends the active request. WIFI_CONNECT_TIMEOUT reports
     * TIME_EXPIRED.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LocalHandler.WIFI_CONNECTED:
                broadcastUpdate(WifiClient.RESULT.CONNECTED);
                break;
            // Posted by the disconnect listener after it has broadcast DISCONNECTED, so the
            // receiver is removed outside its own callback.
            case LocalHandler.WIFI_DISCONNECTED:
                stopDisconnectListener();
                break;
            case LocalHandler.WIFI_CONNECT_FAIL:
                broadcastUpdate(WifiClient.RESULT.CONNECT_FAIL);
                break;
            case LocalHandler.WIFI_CONNECTED_CHECK:
                checkConnectedNetwork();
                break;
            case LocalHandler.WIFI_RECONNECT:
                anonymousReconnect();
                break;
            case LocalHandler.WIFI_CONNECT_TIMEOUT:
                Logging.e(TAG, "ERROR : WIFI_CONNECT_TIMEOUT");
                broadcastUpdate(WifiClient.RESULT.TIME_EXPIRED);
                break;
        }
    }

    /**
     * Looks up the saved configuration for the stored SSID and returns without action if there is
     * none, so it reconnects only to a network that is already configured.
     */
    private void anonymousReconnect() {
        if (mManager != null) {
            WifiConfiguration wcf = Util.CONFIG.getWifiConfiguration(Util.PREF.getSsid());
            if (wcf == null) return;

            Logging.i(TAG, "anonymousReconnect :: networkId = " + wcf.networkId);
            if (mWifiControl == null) mManager.reconnect();
            else mWifiControl.connect(wcf.networkId, null);
        }
    }

    /**
     * Returns WIFI_CLIENT_FAILURE after reporting AUTHORITY_PROBLEM or CONNECT_FAIL and returns
     * WIFI_CLIENT_SUCCESS otherwise. It blocks while Wi-Fi is being enabled. The SSID is stored
     * first so that every broadcast carries it, including the early failures.
     */
    public int connect(String ssid, String pass) {
        // Blocks the calling thread for up to about 5 seconds while Wi-Fi comes up.
        turnOnWifi();
        Util.PREF.setSsid(ssid);

        Logging.i(TAG, "connect SSID : " + ssid);
        mIsRequestConnection.set(true);
        // A new request replaces the listener armed by an earlier success, so leaving the old
        // network is not reported as DISCONNECTED.
        stopDisconnectListener();

        WifiConfigHelper.LocalWifiConfiguration localWifiConfigData = Util.CONFIG.getWifiConfiguration(ssid, pass);
        if (localWifiConfigData == null) {
            Logging.e(TAG, "ERROR: Authority problem");
            broadcastUpdate(WifiClient.RESULT.AUTHORITY_PROBLEM);
            return WifiClient.WIFI_CLIENT_FAILURE;
        }

        // A configuration that has just been created goes to connect2 with the full
        // WifiConfiguration. No WIFI_CONNECT_TIMEOUT is scheduled on this path.
        if (localWifiConfigData.isItNew) {
            connectWithWifiConfiguration(localWifiConfigData);
            return WifiClient.WIFI_CLIENT_SUCCESS;
        }

        if (localWifiConfigData.networkId == -1) {
            Logging.e(TAG, "WifiConfigData.networkId is -1");
            broadcastUpdate(WifiClient.RESULT.CONNECT_FAIL);
            return WifiClient.WIFI_CLIENT_FAILURE;
        }

        // The framework already marks this configuration as the current network, so CONNECTED is
        // reported at once. Through broadcastUpdate(int), this also arms the disconnect listener.
        if (localWifiConfigData.status == WifiConfiguration.Status.CURRENT) {
            Logging.i(TAG, "already connected...");
            broadcastUpdate(WifiClient.RESULT.CONNECTED);
            return WifiClient.WIFI_CLIENT_SUCCESS;
        }

        // The attempt already in progress is left alone. No timeout is posted, and its result
        // comes later from the receiver.
        if (isUnderConnecting(ssid)) {
            Logging.i(TAG, "is under connecting... Do not call connect!!! by wifi team");
            return WifiClient.WIFI_CLIENT_SUCCESS;
        }

        // Connection timeout message
        mLocalHandler.sendEmptyMessageDelayed(LocalHandler.WIFI_CONNECT_TIMEOUT, TIMEOUT);
        connectWithNetworkId(localWifiConfigData);

        return WifiClient.WIFI_CLIENT_SUCCESS;
    }

    @TargetApi(21)
    private boolean isUnderConnecting(String ssid) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        WifiInfo wifiInfo = mManager.getConnectionInfo();
        for (Network network : connManager.getAllNetworks()) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(network);
            if (Util.COMMON.removeDoubleQuotes(wifiInfo.getSSID()).equals(ssid))
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && isInConnecting(networkInfo.getDetailedState()))
                    return true;
        }
        return false;
    }

    // Handle CONNECTING scenario
    private boolean isInConnecting(NetworkInfo.DetailedState detailedState) {
        // Only these five states count as in progress. CONNECTED, DISCONNECTED, IDLE and the
        // others give false.
        return (detailedState == NetworkInfo.DetailedState.CONNECTING) ||
                (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) ||
                (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) ||
                (detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) ||
                (detailedState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK);
    }

    @TargetApi(21)
    private boolean isConnectedWifiNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        for (Network network : connManager.getAllNetworks()) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                return true;
        }
        return false;
    }

    private void connectWithNetworkId(WifiConfigHelper.LocalWifiConfiguration localWifiConfiguration) {
        mWifiControl.connect(localWifiConfiguration.networkId, null);
    }

    private void connectWithWifiConfiguration(WifiConfigHelper.LocalWifiConfiguration localWifiConfiguration) {
        mWifiControl.connect2(localWifiConfiguration.wifiConfiguration, null);
    }

    /**
     * Disables the network that is currently connected so it is not chosen again, then asks the
     * supplicant to reconnect, which lets it join another enabled network.
     */
    public void disconnect() {
        if (mManager != null) {
            WifiInfo connectionInfo = mManager.getConnectionInfo();
            if (connectionInfo != null) {
                Logging.i(TAG, "call mManager.disableNetwork()");
                mManager.disableNetwork(connectionInfo.getNetworkId());
                mManager.reconnect();
            } else
                Logging.e(TAG, "Wi-Fi is currently not connected...");
        }
    }

    /**
     * Runs on every new CONNECTED or DISCONNECTED state, whether or not a request is active. It
     * uses the two-argument broadcastUpdate, so the request, the timeout and the polling are left
     * untouched. For example, a stored "HomeAP" and a connection SSID of "\"HomeAP\"" become equal
     * once the quotes are removed, which gives CONNECTED and a call to bindToNetworkForDualMode.
     */
    private void notifyWifiState(NetworkInfo.DetailedState networkState) {
        WifiInfo connectionInfo = mManager.getConnectionInfo();
        // With no connection info the SSID is a single space, so itsMe is false for any ordinary
        // stored SSID.
        String ssid = (connectionInfo != null) ? connectionInfo.getSSID() : " ";
        String toConnectSSID = Util.PREF.getSsid();
        String connectedSSID = Util.COMMON.removeDoubleQuotes(ssid);
        boolean itsMe = toConnectSSID.equals(connectedSSID);

        int state;
        if (networkState.equals(NetworkInfo.DetailedState.CONNECTED)) {
            state = (itsMe) ? WifiClient.RESULT.CONNECTED : WifiClient.RESULT.CONNECT_FAIL;
            onConnected(itsMe);
        } else if (networkState.equals(NetworkInfo.DetailedState.DISCONNECTED)) {
            state = WifiClient.RESULT.CONNECT_FAIL;
            onDisconnected();
        } else return;

        broadcastUpdate(WifiClient.ACTION_WIFI_STATE, state);
    }

    /**
     * Binds only when the connected SSID is the requested one. A connection to any other access
     * point unbinds instead.
     */
    private void onConnected(boolean itsMe) {
        if (itsMe)
            mWifiDualMode.bindToNetworkForDualMode(this);
        else
            mWifiDualMode.unbindToNetworkForDualMode();
    }

    private void onDisconnected() {
        mWifiDualMode.unbindToNetworkForDualMode();
    }

    /**
     * Decides between WIFI_CONNECTED and WIFI_CONNECT_FAIL by comparing the connected SSID with the
     * stored one.
     */
    private void checkConnectedNetwork() {
        if (!isConnectedWifiNetwork()) {
            Logging.e(TAG, "WifiClient is not connected to AP... , wait or retry connect!!!");
            // Polls every 2 seconds until a Wi-Fi network is connected. There is no retry limit
            // here. Any result, WIFI_CONNECT_TIMEOUT included, or onDestroy stops it.
            mLocalHandler.sendEmptyMessageDelayed(LocalHandler.WIFI_CONNECTED_CHECK, 2000L);
            return;
        }

        WifiInfo connectionInfo = mManager.getConnectionInfo();
        // Returns without sending any result. A pending WIFI_CONNECT_TIMEOUT, if one was posted,
        // still ends the request.
        if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.getSSID())) return;

        String ssid = connectionInfo.getSSID();
        String toConnectSSID = Util.PREF.getSsid();
        String connectedSSID = Util.COMMON.removeDoubleQuotes(ssid);

        Logging.i(TAG, "toConnectSSID : " + toConnectSSID + ",  connectedSSID : " + connectedSSID);

        int what;
        // A stored value of "EMPTY" is treated as no saved SSID. Both mismatch branches send
        // WIFI_CONNECT_FAIL.
        if (toConnectSSID.equals(connectedSSID)) {
            what = LocalHandler.WIFI_CONNECTED;
        } else if (toConnectSSID.equals("EMPTY")) {
            Logging.e(TAG, "ERROR : fix me > there is no saved ssid");
            what = LocalHandler.WIFI_CONNECT_FAIL;
        } else {
            Logging.e(TAG, "ERROR : wifi is connected other AP");
            what = LocalHandler.WIFI_CONNECT_FAIL;
        }
        mLocalHandler.sendEmptyMessage(what);
    }

    /**
     * Shares the same waiting logic as WifiScanner.turnOnWifi.
     */
    private void turnOnWifi() {
        mRetryWifiEnableCount.set(0);
        if (!mManager.isWifiEnabled()) {
            mManager.setWifiEnabled(true);
        }
        // getAndIncrement returns 0 through 9 for the first ten passes, so at most ten 500 ms
        // sleeps (about 5 seconds) happen before it returns, whether or not Wi-Fi is enabled by
        // then.
        while (mManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && mRetryWifiEnableCount.getAndIncrement() != 10) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the last detailed state seen by mWifiReceiver. Repeated broadcasts of the same state
     * are dropped, which keeps notifyWifiState from sending duplicates.
     */
    private NetworkInfo.DetailedState mLastState = NetworkInfo.DetailedState.IDLE;
    private final NetworkMonitor.WifiReceiver mWifiReceiver = new NetworkMonitor.WifiReceiver(new NetworkMonitor.IcbNetworkMonitor() {
        @Override
        public void updateWifiState(NetworkInfo.DetailedState state) {
            if (mLastState == state) return;

            mLastState = state;
            notifyWifiState(state);

            // The state broadcast goes out first. The connected check follows only for an active
            // request.
            if (!mIsRequestConnection.get()) return;
            if (state.equals(NetworkInfo.DetailedState.CONNECTED)) {
                checkConnectedNetwork();
            }
        }

        @Override
        public void updateSupplicantState(SupplicantState state, int error) {
            if (!mIsRequestConnection.get()) return;
            // A supplicant disconnect with ERROR_AUTHENTICATING is handled as an authentication
            // failure. The attempt is dropped and INCORRECT_PASSPHRASE is reported.
            if (state == SupplicantState.DISCONNECTED && error == WifiManager.ERROR_AUTHENTICATING) {
                Logging.e(TAG, "ERROR: AUTHENTICATING >> enter new password!!!");
                Logging.e(TAG, "ERROR: AUTHENTICATING >> update network!!! later");
                // Dropping the association stops the supplicant from retrying with the same
                // passphrase.
                mManager.disconnect();
                broadcastUpdate(WifiClient.RESULT.INCORRECT_PASSPHRASE);
            }
        }
    });

    /**
     * Non-null only while a disconnect listener is registered, or after an unregister attempt that
     * threw.
     */
    private NetworkMonitor.WifiReceiver mDisconnectReceiver = null;
    /**
     * Started only after CONNECTED. It reports DISCONNECTED on the next DISCONNECTED state, then
     * removes itself.
     */
    private void startDisconnectListener() {
        // Removes any earlier listener first, so at most one is registered through this field.
        stopDisconnectListener();
        mDisconnectReceiver = new NetworkMonitor.WifiReceiver(new NetworkMonitor.IcbNetworkMonitor() {
            @Override
            public void updateWifiState(NetworkInfo.DetailedState state) {
                if (state.equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                    broadcastUpdate(WifiClient.ACTION_FRIENDS_WIFI_RESULT, WifiClient.RESULT.DISCONNECTED);
                    // Unregistering is posted to the handler with WIFI_DISCONNECTED rather than
                    // done inside the callback.
                    mLocalHandler.sendEmptyMessage(LocalHandler.WIFI_DISCONNECTED);
                }
            }

            @Override
            public void updateSupplicantState(SupplicantState state, int error) {

            }
        });

        registerReceiver(mDisconnectReceiver, NetworkMonitor.getFilter());
    }

    /**
     * Called from connect, onDestroy and the WIFI_DISCONNECTED message. The null check turns
     * repeated calls into no-ops. If unregistering throws, the exception is logged and the field
     * keeps its value.
     */
    private void stopDisconnectListener() {
        try {
            if (mDisconnectReceiver == null)
                return;

            unregisterReceiver(mDisconnectReceiver);
            mDisconnectReceiver = null;
        } catch (IllegalArgumentException e) {
            Logging.i(TAG, "DisconnectReceiver is already unregistered!!");
        }
    }

    /**
     * Every result ends the request: it cancels the timeout and the polling, clears the request
     * flag, and arms the disconnect listener only on success.
     */
    private void broadcastUpdate(int result) {
        // Cancelling both messages here keeps a late timeout or poll from reporting a second
        // result for a request that has already ended.
        mLocalHandler.removeMessages(LocalHandler.WIFI_CONNECT_TIMEOUT);
        mLocalHandler.removeMessages(LocalHandler.WIFI_CONNECTED_CHECK);
        mIsRequestConnection.set(false);

        if (result == WifiClient.RESULT.CONNECTED)
            startDisconnectListener();

        broadcastUpdate(WifiClient.ACTION_FRIENDS_WIFI_RESULT, result);
    }

    /**
     * Sends the broadcast through LocalBroadcastManager, so only receivers in this process get it.
     * The SSID extra is the stored requested SSID, even when the device joined another access
     * point.
     */
    private void broadcastUpdate(String action, int result) {
        final Intent intent = new Intent(action);
        intent.putExtra(WifiClient.EXTRA_RESULT, result);
        intent.putExtra(WifiClient.EXTRA_RESULT_SSID, Util.PREF.getSsid());
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }
}
