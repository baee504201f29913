/*
 * Tests the over-AP path: the library sends the home AP's credentials to the friend, finds the
 * friend by NSD once the phone is on that network, then pings it. NSD is driven by calling the
 * listeners registered in Robolectric's NsdManager shadow. setUp registers separate soft-AP and
 * over-AP recorders. Real sockets are involved, so tests wait with Host.waitFor or real sleeps as
 * well as by idling the looper.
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
import android.net.NetworkInfo.DetailedState;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.octopus.friend.FriendDevice;
import com.lge.octopus.tentacles.nsd.ping.Ping;
import com.lge.octopus.tentacles.wifi.client.WifiClient;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverApTest {
    private static final String TYPE = "_http._tcp.";
    private FriendDevice mFriend;
    private ConnectionManager mManager;
    private final Host.SoftApEvents mSoftAp = new Host.SoftApEvents();
    private final Host.OverApEvents mOverAp = new Host.OverApEvents();

    @Before
    public void setUp() throws Exception {
        mFriend = new FriendDevice();
        mManager = Host.start();
        mManager.registerListener(mSoftAp);
        mManager.registerListener(mOverAp);
        // The soft-AP connect to the friend stores the name that NSD looks for.
        Host.inAir("FRIEND-CAM", "HOME");
        mManager.connect("FRIEND-CAM", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
    }

    @After
    public void tearDown() {
        mFriend.stop();
        Host.reset();
    }

    private NsdManager nsd() {
        return (NsdManager) Host.app().getSystemService(Context.NSD_SERVICE);
    }

    private static NsdServiceInfo friendService() {
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("FRIEND-CAM");
        service.setServiceType(TYPE);
        return service;
    }

    /** Over-AP connect while the phone is already on the home AP: straight to discovery. */
    private NsdManager.DiscoveryListener discovering() throws Exception {
        WifiConfiguration home = new WifiConfiguration();
        // Quoted, the way WifiConfiguration stores SSIDs, and marked CURRENT so the manager sees
        // the phone already on HOME.
        home.SSID = "\"HOME\"";
        home.status = WifiConfiguration.Status.CURRENT;
        Host.wifi().addNetwork(home);
        mManager.connect("HOME", "homepw", ConnectionManager.OVER_AP);
        // Waits, with the looper running, until the library has registered a discovery listener
        // for TYPE.
        Host.waitFor(() -> shadowOf(nsd()).getDiscoveryListeners(TYPE) != null);
        return shadowOf(nsd()).getDiscoveryListeners(TYPE).get(0);
    }

    /** The friend found and resolved to the stand-in's address. */
    private void resolve(NsdManager.DiscoveryListener discovery) throws Exception {
        discovery.onServiceFound(friendService());
        NsdServiceInfo resolved = friendService();
        // Resolved to loopback and FriendDevice.PORT, so the library's later requests reach the
        // local FriendDevice.
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(FriendDevice.PORT);
        shadowOf(nsd()).getResolveListeners(friendService()).get(0).onServiceResolved(resolved);
        Host.waitFor(() -> mFriend.stateRequests() > 0);
    }

    @Test
    public void overApConnectTellsTheFriendFindsItAndPingsIt() throws Exception {
        mManager.connect("HOME", "homepw", ConnectionManager.OVER_AP);
        // Two soft-AP events show that the command exchange with the friend finished. HOME is not
        // current here, so discovery waits for the join broadcast below.
        Host.waitFor(() -> mSoftAp.events.size() == 2);
        assertTrue(mFriend.overApMode());
        assertEquals("HOME", mFriend.ssid());
        assertEquals("homepw", mFriend.password());
        assertEquals(asList("state 10", "state 10"), mSoftAp.events);

        Host.networkState(DetailedState.CONNECTED);
        // Joining HOME starts discovery, and the over-AP recorder gets two events before anything
        // is found.
        assertEquals(asList("state 11", "state 1"), mOverAp.events);

        resolve(shadowOf(nsd()).getDiscoveryListeners(TYPE).get(0));
        assertEquals(asList("state 11", "state 1", "connected 127.0.0.1:6624"), mOverAp.events);

        mFriend.stop();
        Host.waitFor(() -> {
            // Each pass advances looper time by 3 s, so failed pings can accumulate until the
            // library reports the friend disconnected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return mOverAp.events.contains("disconnected");
        });
    }

    @Test
    public void lostServiceIsAnNsdFailure() throws Exception {
        discovering().onServiceLost(friendService());
        // Losing the service being searched for ends the search with "error 8".
        assertEquals(asList("state 11", "error 8"), mOverAp.events);
    }

    @Test
    public void anotherServiceLostDoesNotEndTheSearch() throws Exception {
        NsdServiceInfo printer = friendService();
        printer.setServiceName("PRINTER");
        NsdManager.DiscoveryListener discovery = discovering();
        // A lost service with another name is ignored, so the friend is still resolved afterwards
        // with no error.
        discovery.onServiceLost(printer);
        resolve(discovery);
        assertEquals(asList("state 11", "connected 127.0.0.1:6624"), mOverAp.events);
    }

    @Test
    public void failedDiscoveryIsAnNsdFailure() throws Exception {
        discovering().onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        assertEquals(asList("state 11", "error 8"), mOverAp.events);
    }

    @Test
    public void nothingResolvedWithin20SecondsIsAnNsdFailure() throws Exception {
        discovering();
        // Twenty seconds of looper time with nothing resolved gives the same "error 8" as a failed
        // discovery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(asList("state 11", "error 8"), mOverAp.events);
    }

    @Test
    public void disconnectWhileSearchingEndsTheSearchQuietly() throws Exception {
        discovering();
        mManager.disconnect();
        // After disconnect, the same 20 s pass with no error, so the search's timeout no longer
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(asList("state 11"), mOverAp.events);
    }

    @Test
    public void restartedPingTakesThreeFailuresAgain() throws Exception {
        mFriend.stop();
        AtomicInteger lost = new AtomicInteger();
        // Ping is used directly; the friend is already stopped, so every ping fails and lost
        // counts the reported losses.
        Ping ping = new Ping(Host.app(), lost::incrementAndGet);
        ping.setUrl("127.0.0.1");
        ping.startPing();
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return lost.get() == 1;
        });
        // A restart must begin its failure count again: half a second later, the earlier failures
        // are not enough to report a second loss.
        ping.startPing();
        Thread.sleep(500);
        Host.idle();
        assertEquals(1, lost.get());
        ping.stopPing();
    }

    @Test
    public void failedCommandSendsNothingFurther() throws Exception {
        mFriend.stop();
        mManager.connect("HOME", "homepw", ConnectionManager.OVER_AP);
        // A fixed second of real time, because success here would show only as events that must
        // not come.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(20);
        }
        // Only one state 10 arrives where a working friend gives two, and the friend never
        // received the SSID.
        assertEquals(asList("state 10"), mSoftAp.events);
        assertNull(mFriend.ssid());
    }

    @Test
    public void disconnectStopsDiscoveryAndPings() throws Exception {
        resolve(discovering());
        mManager.disconnect();
        assertEquals(asList("state 11", "connected 127.0.0.1:6624", "disconnected"), mOverAp.events);
        int pings = mFriend.stateRequests();
        // Nine seconds of looper time plus 200 ms of real time give any remaining pinging a chance
        // to run; an unchanged count shows it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(200);
        assertEquals(pings, mFriend.stateRequests());
    }

    @Test
    public void releaseEndsEveryConnectionAndGetInstanceStartsAgain() throws Exception {
        resolve(discovering());
        OctopusManager octopus = OctopusManager.getInstance(Host.app());
        octopus.releaseOctopusManager();
        assertNull(octopus.getConnectionManager());
        // No bound service connections remain, and a local broadcast of the friends' Wi-Fi result
        // finds no receiver, so sendBroadcast returns false.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        assertFalse(LocalBroadcastManager.getInstance(Host.app())
                .sendBroadcast(new Intent(WifiClient.ACTION_FRIENDS_WIFI_RESULT)));
        int pings = mFriend.stateRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(200);
        assertEquals(pings, mFriend.stateRequests());

        // A new instance works again, and the recorders from setUp still receive its events, so
        // listener registrations survive the release.
        octopus = OctopusManager.getInstance(Host.app());
        Host.idle();
        octopus.getConnectionManager().connect("FRIEND-CAM", "pw123456", ConnectionManager.SOFT_AP);
        Host.idle();
        assertEquals(asList("state 10", "state 10"), mSoftAp.events);

        OctopusManager.release();
        assertNull(octopus.getConnectionManager());
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
    }
}
