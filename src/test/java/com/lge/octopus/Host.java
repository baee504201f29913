/*
 * Brings the library up inside Robolectric the way an app would, then acts for the system: it
 * supplies scan results, network-state broadcasts and the bound service. Most of what Android
 * delivers later is posted to the main looper, so the helpers end by idling it, and tests call
 * idle or waitFor after each step. reset clears the singletons and listener registry that would
 * otherwise carry one test's state into the next.
 */
package com.lge.octopus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.lge.octopus.tentacles.wifi.client.WifiClientService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The phone's part in the tests, done as Android would do it, and listeners that record events.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Binds WifiClientService as Android would, then gets the manager as an app does. */
    static ConnectionManager start() {
        // setupService runs the service's create lifecycle. Its binder is then given to the shadow
        // app, so a bindService to this component connects to it.
        WifiClientService service = Robolectric.setupService(WifiClientService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), WifiClientService.class), service.onBind(null));
        ConnectionManager manager = OctopusManager.getInstance(app()).getConnectionManager();
        // Service connections are delivered on the main looper, so idling lets any bind made by
        // getInstance complete before a test uses the manager.
        idle();
        return manager;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work that crosses real sockets. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of real time, polling every 20 ms; the final assert turns a timeout
        // into a test failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void inAir(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Every result shares one BSSID, WPA2-PSK security, -40 dBm and 2412 MHz; only the
            // SSIDs differ.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412));
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The network-state broadcast Android sends when Wi-Fi reaches the given state. */
    static void networkState(NetworkInfo.DetailedState state) {
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Set before the broadcast, so a receiver that queries ConnectivityManager sees the same
        // state that the intent carries.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    /** The statics that outlive one test. */
    static void reset() {
        OctopusManager.release();
        Listeners.get().removeAll();
    }

    /** What both kinds of listener record; onConnected differs between them. */
    abstract static class Events {
        final List<String> events = new ArrayList<>();

        public void onResponse(Listeners.Type type, int state) {
            // Recorded as type then code, which tests compare as strings such as "state 10" or
            // "error 2".
            events.add(type + " " + state);
        }

        public void onDisconnected() {
            events.add("disconnected");
        }
    }

    static class SoftApEvents extends Events implements Listeners.SoftAP {
        @Override
        public String asCallerId() {
            return "soft";
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }
    }

    static class OverApEvents extends Events implements Listeners.OverAP {
        @Override
        public String asCallerId() {
            return "over";
        }

        @Override
        public void onConnected(Bundle info) {
            events.add("connected " + info.getString("serverIp") + ":" + info.getInt("port"));
        }
    }
}
