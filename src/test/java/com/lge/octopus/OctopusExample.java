/*
 * Walks through a soft-AP join from an app's point of view in one test, printing events rather
 * than asserting. The SSID and passphrase come from the ssid and password system properties, with
 * defaults when they are unset. Host and app steps alternate, and the main looper is idled after
 * each, because the bind, the connect work and the broadcast receivers all run there. It ends by
 * printing the networks saved in WifiManager and releasing the manager.
 */
package com.lge.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lge.octopus.tentacles.wifi.client.WifiClientService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Joins a friend's soft AP the way an app does, with Robolectric as the phone: it plays the
 * host's part (the scan result, the bound WifiClientService, the broadcast of the joined network).
 * Run: mvn -B test -Dtest=OctopusExample -Dssid=NAME -Dpassword=PASS
 */
@RunWith(RobolectricTestRunner.class)
public class OctopusExample {

    @Test
    public void joinFriendSoftAp() {
        String ssid = System.getProperty("ssid", "FRIEND-AP");
        String password = System.getProperty("password", "12345678");
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        // Host: the SSID is in the air, and WifiClientService binds as Android would bind it.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        // The scan result is set before connect, so any scan the library reads already shows the
        // SSID.
        WifiClientService service = Robolectric.setupService(WifiClientService.class);
        // Any bindService for this component is now answered with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiClientService.class), service.onBind(null));

        // App: the library's entry and a listener.
        ConnectionManager manager = OctopusManager.getInstance(app).getConnectionManager();
        manager.registerListener(new Listeners.SoftAP() {
            @Override
            public String asCallerId() {
                return "OctopusExample";
            }

            @Override
            public void onResponse(Listeners.Type type, int state) {
                // Each code is printed with the text that ConnectionManager.Result gives for it.
                System.out.println("event: " + type + " " + state + " (" + ConnectionManager.Result.getString(state) + ")");
            }

            @Override
            public void onConnected() {
                System.out.println("event: connected to " + ssid);
            }

            @Override
            public void onDisconnected() {
                System.out.println("event: disconnected");
            }
        });
        // Idled before connect so that the pending service connection is delivered first.
        shadowOf(Looper.getMainLooper()).idle();
        manager.connect(ssid, password, ConnectionManager.SOFT_AP);
        shadowOf(Looper.getMainLooper()).idle();

        // Host: the phone has joined the network.
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ConnectivityManager is updated as well as the broadcast sent, so both ways of reading
        // the state agree.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, joined);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
        shadowOf(Looper.getMainLooper()).idle();

        // Shows what the join left in WifiManager: each saved network's SSID, passphrase and
        // network id.
        for (WifiConfiguration saved : wifiManager.getConfiguredNetworks()) {
            System.out.println("saved network: SSID " + saved.SSID + ", passphrase " + saved.preSharedKey
                    + ", id " + saved.networkId);
        }
        // Release clears the singleton so the next test in the same process starts fresh.
        OctopusManager.release();
    }
}
