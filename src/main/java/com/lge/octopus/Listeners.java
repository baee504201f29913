/*
 * Keeps the app's listeners in three maps keyed by caller id, one per listener kind, and exposes
 * three fan-out listeners that the connection modules call. Each fan-out method walks its map and
 * forwards the event to every registered app listener, so one module event reaches all listeners
 * of that kind. getListener picks the fan-out object for a module name, and add and remove route a
 * listener to its map by its interface. One shared instance, reached through get, holds all of
 * this.
 */
package com.lge.octopus;

import android.os.Bundle;

import com.lge.octopus.connectionModule.factory.ModuleConstants;
import com.lge.octopus.utils.Logging;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Listeners {

	private static final String TAG = Listeners.class.getSimpleName();


    /**
     * Created eagerly when the class loads. The dispatchers handed to modules and the maps filled
     * by add belong to this one instance.
     */
    private static Listeners sINSTANCE = new Listeners();

    public static Listeners get() {
        return sINSTANCE;
    }

    /**
     * BLE central and Wi-Fi client share the SoftAP dispatcher, both LTE modules share the OverLte
     * one, and the NSD client uses OverAP. An unknown name returns null, and a null name makes the
     * string switch throw NullPointerException.
     */
    public IListener getListener(String module) {
        switch (module) {
            case ModuleConstants.BLE_CENTRAL:
                return mSoftAPListener;

            case ModuleConstants.WIFI_CLIENT:
                return mSoftAPListener;

            case ModuleConstants.LTE_CENTRAL:
                return mOverLteListener;

            case ModuleConstants.LTE_PERIPHERAL:
                return mOverLteListener;

            case ModuleConstants.NSD_CLIENT:
                return mOverAPListener;

            default:
                return null;
        }
    }

    /**
     * Tells an onResponse receiver whether the int value is a state or an error.
     */
    public enum Type {
        state, error
    }

    // Only for SoftAP Ble
    public interface SoftAP extends IListener {
        void onResponse(Type type, int state);
        void onConnected();
        void onDisconnected();
    }

    // Only for OverAP
    public interface OverAP extends IListener {
        void onResponse(Type type, int state);
        void onConnected(Bundle connectionInfo);
        void onDisconnected();
    }

    /**
     * Callbacks for over-LTE events. Its dispatcher is what getListener hands to the LTE modules.
     */
    public interface OverLte extends IListener {
        void onDeviceInfoUpdated(String friendlyName, String model, String
                serviceName);

        void onDeviceInfoExpired();

        void onRemoteDeviceListRetrieved(Map<String, JSONObject> deviceList);

        void onRemoteAccessServiceEnabled(boolean success);

        void onConnected();

        void onReceived(String message);

        void onSocketRetrieved(String ip, int port, byte[] nonce);

        void onDisconnected(String ssid);

        void onFailed(int result);
    }

    /**
     * Used to set an observer to handle events between App and ConnectionManager.
     *
     * @param l
     */
    public <E extends IListener> void add(E l) {

    	// The instanceof checks run in this order, so a listener implementing both OverAP and
    	// SoftAP is stored only as OverAP, and one implementing none of the three is ignored. put
    	// replaces any listener already stored under the same caller id.
    	if (l instanceof OverAP) {
            synchronized (mOverAPConnectionListeners) {
                mOverAPConnectionListeners.put(l.asCallerId(), (OverAP) l);
                Logging.e(TAG, "OverAP = " + mOverAPConnectionListeners.size());
            }
        }

        else if (l instanceof SoftAP) {
            synchronized (mSoftAPConnectionListeners) {
                mSoftAPConnectionListeners.put(l.asCallerId(), (SoftAP) l);
                Logging.e(TAG, "SoftAP = " + mSoftAPConnectionListeners.size());
            }
        }

        else if (l instanceof OverLte) {
            synchronized (mOverLTEConnectionListeners) {
                mOverLTEConnectionListeners.put(l.asCallerId(), (OverLte) l);
                Logging.e(TAG, "OverLte = " + mOverLTEConnectionListeners.size());
            }
        }
    }

    /**
     * This API is mandated to remove Listener.
     *
     * @param l
     */
    public <E extends IListener> void remove(E l) {

    	// Only for OverAp
    	if (l instanceof OverAP) {
            // remove checks in the same order, so it looks in the same map that add used. An
            // unknown id changes nothing.
            synchronized (mOverAPConnectionListeners) {
                mOverAPConnectionListeners.remove(l.asCallerId());
                Logging.e(TAG, "OverAP = " + mOverAPConnectionListeners.size());
            }
        }

    	// Only for SoftAp Ble
        else if (l instanceof SoftAP) {
            synchronized (mSoftAPConnectionListeners) {
                mSoftAPConnectionListeners.remove(l.asCallerId());
                Logging.e(TAG, "SoftAP = " + mSoftAPConnectionListeners.size());
            }
        }

        else if (l instanceof OverLte) {
            synchronized (mOverLTEConnectionListeners) {
                mOverLTEConnectionListeners.remove(l.asCallerId());
                Logging.e(TAG, "OverLte = " + mOverLTEConnectionListeners.size());
            }
        }
    }

    /**
     * This API is used to remove All Listeners.
     */
    public void removeAll() {
        // Empties all three maps. The fan-out listeners stay in place and simply find no one to
        // notify.
        mOverAPConnectionListeners.clear();
        mSoftAPConnectionListeners.clear();
        mOverLTEConnectionListeners.clear();
    }

    //==============================  Listener From App ==========================================

    private final ConcurrentHashMap<String, OverLte> mOverLTEConnectionListeners = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap lets the dispatchers iterate while listeners are added or removed on other
     * threads without ConcurrentModificationException. The iteration order is not the registration
     * order.
     */
    private final ConcurrentHashMap<String, OverAP> mOverAPConnectionListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SoftAP> mSoftAPConnectionListeners = new ConcurrentHashMap<>();


    /**
     * The fan-out objects never enter the maps: their caller id is null, so registerListener
     * rejects them, and a dispatcher can never call itself.
     */
    public OverLte mOverLteListener = new OverLte() {

        @Override
        public final String asCallerId() {
            return null;
        }

        @Override
        public void onDeviceInfoUpdated(String friendlyName, String model, String serviceName) {
            // Each event is passed unchanged to every current OverLte listener. An exception from
            // one listener ends the loop, and the remaining listeners are not called.
            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onDeviceInfoUpdated(friendlyName, model, serviceName);
            }
        }


        @Override
        public void onDeviceInfoExpired() {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onDeviceInfoExpired();
            }
        }

        @Override
        public void onRemoteDeviceListRetrieved(Map<String, JSONObject> deviceList) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onRemoteDeviceListRetrieved(deviceList);
            }
        }

        @Override
        public void onRemoteAccessServiceEnabled(boolean success) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onRemoteAccessServiceEnabled(success);
            }
        }

        @Override
        public void onConnected() {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onConnected();
            }
        }

        @Override
        public void onReceived(String message) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onReceived(message);
            }
        }

        @Override
        public void onSocketRetrieved(String ip, int port, byte[] nonce) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onSocketRetrieved(ip, port, nonce);
            }
        }

        @Override
        public void onDisconnected(String reason) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onDisconnected(reason);
            }
        }

        @Override
        public void onFailed(int messageId) {

            Iterator<OverLte> iterator = mOverLTEConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                        iterator.next().onFailed(messageId);
            }
        }
    };

    /**
     * Fan-out for the NSD client. Each OverAP callback, including the connection Bundle, is
     * forwarded to every registered OverAP listener.
     */
    public OverAP mOverAPListener = new OverAP() {

        @Override
        public final String asCallerId() {
            return null;
        }

        @Override
        public void onResponse(Type type, int result) {
            Iterator<OverAP> iterator = mOverAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                        iterator.next().onResponse(type, result);
            }
        }

        @Override
        public void onConnected(Bundle connectionInfo) {

            Iterator<OverAP> iterator = mOverAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onConnected(connectionInfo);
            }
        }

        @Override
        public void onDisconnected() {

            Iterator<OverAP> iterator = mOverAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onDisconnected();
            }
        }
    };

    /**
     * Fan-out for the BLE central and Wi-Fi client modules. It forwards connect, disconnect and
     * response events to every registered SoftAP listener.
     */
    public SoftAP mSoftAPListener = new SoftAP() {
        @Override
        public void onConnected() {

            Iterator<SoftAP> iterator = mSoftAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onConnected();
            }
        }

        @Override
        public void onDisconnected() {

            Iterator<SoftAP> iterator = mSoftAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onDisconnected();
            }
        }

        @Override
        public void onResponse(Type type, int result) {

            Iterator<SoftAP> iterator = mSoftAPConnectionListeners.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().onResponse(type, result);
            }
        }


        @Override
        public final String asCallerId() {
            return null;
        }
    };

}
