/*
 * Drives the BLE central through ConnectionManager, with Robolectric's Bluetooth shadows playing
 * the radio and the friend. Each test calls the manager first, then takes the GATT link the
 * library opened, acts as the friend by simulating connection changes, and checks the written
 * bytes or the recorded events.
 */
package com.lge.octopus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.lge.octopus.connectionModule.BleCentral;
import com.lge.octopus.tentacles.ble.central.CentralImpl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BLE jobs: finding friends and asking one to turn its AP on. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    private static final String FRIEND = "00:11:22:AA:BB:CC";
    private ConnectionManager mManager;
    private BluetoothAdapter mAdapter;
    private final Host.SoftApEvents mEvents = new Host.SoftApEvents();
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        mAdapter = ((BluetoothManager) Host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter starts enabled so that scanning and connecting take their normal path.
        shadowOf(mAdapter).setEnabled(true);
        mManager = Host.start();
        mManager.registerListener(mEvents);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        Host.reset();
    }

    @Test
    public void scanForFriendsStartsAndStops() {
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        mManager.StartScanFriends();
        assertEquals(1, shadowOf(scanner).getActiveScans().size());
        mManager.StopScanFriends();
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
    }

    /** The friend as the host shows it: a GATT link offering the control characteristic. */
    private BluetoothGatt friendLink() {
        // This is the first GATT opened toward FRIEND, which exists only after enableFriendWifiAP
        // has connected, so call this after that.
        BluetoothGatt gatt = shadowOf(mAdapter.getRemoteDevice(FRIEND)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(CentralImpl.CONTROL_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CentralImpl.CONTROL_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        return gatt;
    }

    @Test
    public void enableFriendApSendsTheCommandWithTheTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        // Truncated to whole seconds because the command carries the time only to the second. A
        // start at 10.750 s becomes 10.000 s, so a sent second of 10 still passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        mManager.enableFriendWifiAP(FRIEND);
        long after = System.currentTimeMillis();
        BluetoothGatt gatt = friendLink();
        BluetoothDevice friend = mAdapter.getRemoteDevice(FRIEND);

        shadowOf(friend).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
        // 13 bytes: three fixed leading bytes, seven time bytes (century, year in century, month 1
        // to 12, day, hour, minute, second) and three for the zone offset.
        assertEquals(13, sent.length);
        assertArrayEquals(new byte[]{0x01, (byte) 0xFE, 0x01}, Arrays.copyOfRange(sent, 0, 3));
        // The offset follows the GMT-03:30 default set above: the sign, then hours 3 and minutes
        // 30.
        assertArrayEquals(new byte[]{'-', 3, 30}, Arrays.copyOfRange(sent, 10, 13));
        Calendar sentTime = Calendar.getInstance();
        sentTime.clear();
        // Calendar months start at 0, hence the -1. Fields are read in the default zone, so this
        // checks that local time was sent.
        sentTime.set(sent[3] * 100 + sent[4], sent[5] - 1, sent[6], sent[7], sent[8], sent[9]);
        assertTrue(sentTime.getTimeInMillis() >= before && sentTime.getTimeInMillis() <= after);

        shadowOf(friend).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // After the connect, the write and the drop, the listener holds exactly one event.
        assertEquals(asList("state 12"), mEvents.events);
    }

    @Test
    public void failedGattConnectionIsReported() {
        mManager.enableFriendWifiAP(FRIEND);
        // A non-success status before discovery makes the central report 1, which the listener
        // receives as "error 2".
        shadowOf(mAdapter.getRemoteDevice(FRIEND)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(asList("error 2"), mEvents.events);
    }

    @Test
    public void linkEventsWithNoListenerAreNotReported() {
        mManager.enableFriendWifiAP(FRIEND);
        // With the BLE listener gone, the same failure must record nothing.
        BleCentral.getInstance().unregisterListener();
        shadowOf(mAdapter.getRemoteDevice(FRIEND)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(mEvents.events.isEmpty());
    }
}
