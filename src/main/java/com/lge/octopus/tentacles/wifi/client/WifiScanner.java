/*
 * Reports through a callback whether a given SSID shows up in Wi-Fi scan results. scan stores the
 * SSID and callback, registers a scan-results receiver, enables Wi-Fi and checks the cached
 * results first. If the SSID is not there, it starts a scan. Each scan-results broadcast checks
 * again and either reports true or rescans until the retry limit is passed, then reports false.
 * The receiver is unregistered before each callback. init and get share a single static instance.
 */
package com.lge.octopus.tentacles.wifi.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.lge.octopus.tentacles.wifi.reflection.WifiLGControl;
import com.lge.octopus.tentacles.wifi.utils.Util;
import com.lge.octopus.utils.Logging;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiScanner {
    private static final String TAG = WifiScanner.class.getSimpleName();
    private static WifiScanner sINSTANCE;
    private WifiManager mWifiManager;
    private WifiLGControl mWifiControl;
    private Context mContext;
    private String mSSID;
    /**
     * Replaced by each scan call, so only the latest caller is answered.
     */
    private WifiClient.WifiScanCallback mScanCallback;
    private AtomicInteger mRetryWifiEnableCount = new AtomicInteger(0);
    /**
     * Incremented both by rescan and by startScan when location service is off, so both use up the
     * same retry budget.
     */
    private AtomicInteger mRetryCount = new AtomicInteger(0);
    private static final int MAX_RETRY_SCAN_COUNT = 2;

    public WifiScanner(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiControl = WifiLGControl.getControl(mWifiManager);
    }

    /**
     * Only the context from the first call is kept. Later calls return the existing instance.
     */
    public static WifiScanner init(Context context) {
        if (sINSTANCE == null) {
            sINSTANCE = new WifiScanner(context);
        }

        return sINSTANCE;
    }

    public static WifiScanner get(Context context) {
        if (sINSTANCE == null) init(context);
        return sINSTANCE;
    }

    public void scan(String ssid, WifiClient.WifiScanCallback callback) {
        mRetryCount.set(0);
        mSSID = ssid;
        mScanCallback = callback;
        // Registered before the cached check. A hit on that check unregisters it again right away
        // through updateResult.
        registerReceiver();
        turnOnWifi();

        if (findSsidOnScanResult())
            updateResult(true);
        else
            startScan();
    }

    private void turnOnWifi() {
        mRetryWifiEnableCount.set(0);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // Allows at most ten 500 ms sleeps, about 5 seconds, then continues even if Wi-Fi is not
        // enabled.
        while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && mRetryWifiEnableCount.getAndIncrement() != 10) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startScan() {
        if (WifiLGControl.isSupported())
            mWifiControl.scan();
        else {
            // A scan with location service off counts as one retry. Starting from 0, the first
            // scan makes the count 1, the first empty result makes it 2 and rescans (3), and the
            // next empty result makes it 4 and reports false. That is two scans instead of three.
            if (!Util.COMMON.isLocationServiceOn())
                mRetryCount.incrementAndGet();
            mWifiManager.startScan();
        }
    }

    private void registerReceiver() {
        mContext.registerReceiver(mScanReceiver, mFilter);
    }

    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mScanReceiver);
        } catch (IllegalArgumentException e) {
            Logging.e(TAG, "Receiver not registered");
        }
    }

    private void rescan() {
        // With location service on, empty results push the count to 1 and then 2, each followed by
        // a rescan. A third empty result makes it 3 and reports false.
        int count = mRetryCount.incrementAndGet();
        if (count <= MAX_RETRY_SCAN_COUNT) {
            Logging.e(TAG, "SCAN result is empty!!! try again() : " + count + "/" + MAX_RETRY_SCAN_COUNT);
            startScan();
        } else {
            updateResult(false);
        }
    }

    /**
     * The receiver is removed before the callback runs, so the callback can start a new scan.
     */
    private void updateResult(boolean result) {
        unregisterReceiver();
        mScanCallback.onScanResult(result);
    }

    private boolean findSsidOnScanResult() {
        if (mWifiManager == null)
            return false;

        List<ScanResult> wifiScanResult = mWifiManager.getScanResults();
        if (wifiScanResult == null || wifiScanResult.isEmpty())
            return false;

        for (ScanResult ap : wifiScanResult) {
            // SSIDs are compared ignoring case but otherwise exactly, so any quotes or spaces must
            // match.
            if (ap.SSID.equalsIgnoreCase(mSSID)) {
                Logging.i(TAG, "Success to find ToConnectSSID : " + mSSID);
                return true;
            }
        }

        return false;
    }

    IntentFilter mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (findSsidOnScanResult()) {
                updateResult(true);
            } else {
                rescan();
            }
        }
    };
}
