/*
 * Keeps the app process routed over a Wi-Fi network while one is available.
 * bindToNetworkForDualMode registers a callback that only matches Wi-Fi networks. onAvailable
 * stores the network and makes it the process default, and onLost clears it only when the lost
 * network is the stored one. unbindToNetworkForDualMode unregisters the callback and resets the
 * default to null. The ConnectivityManager obtained at bind time is shared by all three paths, so
 * calling unbind before any bind does nothing.
 */
package com.lge.octopus.tentacles.wifi.client.dual;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.lge.octopus.utils.Logging;

@TargetApi(21)
public class WifiDualModeImpl implements WifiDualMode {
    private final static String TAG = WifiDualModeImpl.class.getSimpleName();

    private ConnectivityManager mConnectivityManager;
    private Network mNetwork;

    /**
     * Chooses the API by platform level: bindProcessToNetwork on M and later, the static
     * setProcessDefaultNetwork before that. Passing null removes the process binding.
     */
    private void setDefaultNetwork(Network network) {
        if (mConnectivityManager == null) {
            Logging.e(TAG, "mConnectivityManager is null > return");
            return;
        }

        boolean ret;
        if (isOverAndroidM()) {
            ret = mConnectivityManager.bindProcessToNetwork(network);
        } else {
            ret = ConnectivityManager.setProcessDefaultNetwork(network);
        }
        Logging.i(TAG, "result setDefaultNetwork(" + network + ") = " + ret);
    }

    private boolean isOverAndroidM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    @Override
    public void bindToNetworkForDualMode(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest networkRequest = builder.build();
        mConnectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
    }

    @Override
    public void unbindToNetworkForDualMode() {
        if (mConnectivityManager == null) {
            return;
        }
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mNetwork = null;
        setDefaultNetwork(mNetwork);
    }

    final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            // If a different Wi-Fi network drops while another one is bound, the binding stays in
            // place.
            if (network != null && network.equals(mNetwork)) {
                mNetwork = null;
                setDefaultNetwork(mNetwork);
            }
        }
        @Override
        public void onAvailable(Network network) {
            mNetwork = network;
            setDefaultNetwork(mNetwork);
        }
    };
}
