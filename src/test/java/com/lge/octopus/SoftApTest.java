/*
 * Robolectric tests drive ConnectionManager in SOFT_AP mode against shadowed Wi-Fi and
 * connectivity services and check the strings its listener records. Each test gets a fresh manager
 * from Host.start() with mEvents registered and FRIEND set up through Host.inAir. Tests push Wi-Fi
 * state through Host.networkState and broadcasts, and run queued main-looper work with Host.idle
 * or idleFor. They then assert on the event list, the saved WifiConfiguration and the
 * process-bound network.
 */
package com.lge.octopus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SoftApTest {
    private ConnectionManager mManager;
    /**
     * JUnit builds a new test instance for each test method, so the recorded events never carry
     * over from one test to the next.
     */
    private final Host.SoftApEvents mEvents = new Host.SoftApEvents();

    @Before
    public void setUp() {
        mManager = Host.start();
        // The listener is registered before any connect, so the first event of every test lands in
        // mEvents.
        mManager.registerListener(mEvents);
        Host.inAir("FRIEND");
    }

    @After
    public void tearDown() {
        // Clears the shared Host state so the next test's Host.start() begins afresh.
        Host.reset();
    }

    private WifiConfiguration saved() {
        // Assumes at least one saved network; on an empty list get(0) throws, so call it only
        // after connect or addNetwork has saved one.
        return Host.wifi().getConfiguredNetworks().get(0);
    }

    @Test
    public void modeIsKeptInPreferencesAndUsedByConnect() {
        mManager.setMode(ConnectionManager.OVER_AP);
        assertEquals(ConnectionManager.OVER_AP, mManager.getMode());
        // The -1 default would show that the key was never written to the "octopus_pref" file.
        assertEquals(ConnectionManager.OVER_AP, Host.app().getSharedPreferences("octopus_pref", Context.MODE_PRIVATE)
                .getInt("octo__wifi_connection_mode", -1));

        mManager.setMode(ConnectionManager.SOFT_AP);
        // The two-argument connect takes the mode stored just before, so it behaves like the
        // three-argument SOFT_AP calls below.
        mManager.connect("FRIEND", "pw123456");
        Host.idle();
        assertEquals(asList("state 10"), mEvents.events);
        // The SSID is saved wrapped in double quotes, as WifiConfiguration expects for a
        // plain-text name.
        assertEquals("\"FRIEND\"", saved().SSID);
    }

    @Test
    public void softApConnectJoinsTheFriendAndReportsTheLinkGoing() {
        mManager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        assertEquals("\"FRIEND\"", saved().SSID);
        assertEquals("\"pw123456\"", saved().preSharedKey);

        Host.networkState(DetailedState.CONNECTED);
        // Only the CONNECTED state adds "connected"; connect alone yields just "state 10".
        assertEquals(asList("state 10", "connected"), mEvents.events);
        // Android offers the joined Wi-Fi network, and the process is bound to it.
        ConnectivityManager connectivity = Host.connectivity();
        Network friend = connectivity.getAllNetworks()[0];
        // Fires onAvailable on the first network callback registered with the shadow, which the
        // test expects the manager to have registered.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(friend);
        assertEquals(friend, connectivity.getBoundNetworkForProcess());

        Host.networkState(DetailedState.DISCONNECTED);
        assertEquals(asList("state 10", "connected", "disconnected"), mEvents.events);
        // Losing the link also drops the process binding.
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void listenersThatLeaveWhenCalledDoNotStopTheOthers() {
        List<String> heard = new ArrayList<>();
        for (String id : asList("a", "b")) {
            // Each extra listener removes itself while it is being called; both must still hear
            // the event, so dispatch has to survive the list changing under it.
            mManager.registerListener(new Host.SoftApEvents() {
                @Override
                public String asCallerId() {
                    return id;
                }

                @Override
                public void onResponse(Listeners.Type type, int state) {
                    heard.add(id);
                    mManager.unregisterListener(this);
                }
            });
        }
        mManager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        // Sorted because the order in which listeners are called is not part of the contract.
        heard.sort(null);
        assertEquals(asList("a", "b"), heard);
        assertEquals(asList("state 10"), mEvents.events);
    }

    @Test
    public void wrongPassphraseIsReported() {
        mManager.connect("FRIEND", "wrong", ConnectionManager.SOFT_AP);
        Host.idle();
        // Supplicant error 1 is WifiManager.ERROR_AUTHENTICATING, sent with a DISCONNECTED state.
        Host.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 1));
        // The broadcast is queued on the main looper, so it is delivered only by this second idle.
        Host.idle();
        assertEquals(asList("state 10", "error 4"), mEvents.events);
    }

    @Test
    public void networkThatCannotBeAddedIsAnAuthorityProblem() {
        // The shadowed addNetwork now fails, so the manager cannot save the network at all.
        shadowOf(Host.wifi()).setAddNetworkFailure();
        mManager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        assertEquals(asList("state 10", "error 9"), mEvents.events);
    }

    @Test
    public void joiningAnotherNetworkFails() {
        mManager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("NEIGHBOUR");
        // Wi-Fi now reports NEIGHBOUR, so the CONNECTED state that follows is for another network
        // and ends in "error 3" instead of "connected".
        shadowOf(Host.wifi()).setConnectionInfo(other);
        Host.networkState(DetailedState.CONNECTED);
        assertEquals(asList("state 10", "error 3"), mEvents.events);
    }

    @Test
    public void savedNetworkThatDoesNotConnectTimesOut() {
        WifiConfiguration friend = new WifiConfiguration();
        friend.SSID = "\"FRIEND\"";
        friend.status = WifiConfiguration.Status.ENABLED;
        Host.wifi().addNetwork(friend);

        // A null passphrase with FRIEND already saved takes the path that reuses the saved
        // network.
        mManager.connect("FRIEND", null, ConnectionManager.SOFT_AP);
        Host.idle();
        // Wi-Fi says connected before the connectivity service has the network: the check polls.
        ConnectivityManager connectivity = Host.connectivity();
        shadowOf(connectivity).clearAllNetworks();
        Host.networkState(DetailedState.CONNECTED);
        // After 19 seconds of looper time nothing is reported yet; one more second gives "error
        // 3", so the timeout falls between 19 and 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(asList("state 10"), mEvents.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList("state 10", "error 3"), mEvents.events);

        // The request is over: a network that comes up later reports nothing more.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1),
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Four more seconds with a Wi-Fi network present add no event, which shows the polling
        // stopped once the timeout fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(asList("state 10", "error 3"), mEvents.events);
    }

    @Test
    public void disconnectLeavesTheFriendsNetwork() {
        mManager.connect("FRIEND", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        int id = saved().networkId;
        // The network is enabled by hand so that disconnect has something to disable.
        Host.wifi().enableNetwork(id, true);
        Host.networkState(DetailedState.CONNECTED);
        assertTrue(shadowOf(Host.wifi()).isNetworkEnabled(id));

        mManager.disconnect();
        assertFalse(shadowOf(Host.wifi()).isNetworkEnabled(id));
    }

    @Test
    public void connectedOnlyWhenTheSavedNetworkIsCurrent() {
        // With nothing saved, both a null name and a known name give false.
        assertFalse(mManager.isConnected(null));
        assertFalse(mManager.isConnected("FRIEND"));
        WifiConfiguration friend = new WifiConfiguration();
        friend.SSID = "\"FRIEND\"";
        friend.status = WifiConfiguration.Status.ENABLED;
        Host.wifi().addNetwork(friend);
        // A saved network that is only ENABLED is not enough; its status must be CURRENT.
        assertFalse(mManager.isConnected("FRIEND"));

        saved().status = WifiConfiguration.Status.CURRENT;
        assertTrue(mManager.isConnected("FRIEND"));
        // CURRENT counts only for the matching SSID.
        assertFalse(mManager.isConnected("OTHER"));
        // This platform has no hotspot control.
        assertFalse(mManager.isEnabledWifiAP());
    }
}
