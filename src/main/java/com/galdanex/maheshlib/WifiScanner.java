/*
 * Periodically reports nearby Wi-Fi access points to a caller-supplied callback as a list of
 * BSSIDs ordered by signal strength. startScan cancels any earlier run, sets an inexact repeating
 * wake-up alarm aimed at AlermReceiverWifiScanSdk, and registers the inner ScanReceiver for the
 * repeatingsdk action on the given context. Each such broadcast runs a scan, sorts the results and
 * hands them to the stored callback. stopScan cancels the alarm and unregisters the receiver; the
 * stored context and receiver fields tie the two calls together.
 */
package com.galdanex.maheshlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * WifiScanner is used to scan nearby wifi access points and return their BSSIDs by an interface callback
 */

public class WifiScanner {

    WifiManager mainWifi;
    AlarmManager alarmManager;
    Intent alarmIntent;
    /**
     * Kept so stopScan can cancel the same alarm that startScan set.
     */
    private PendingIntent pendingIntent;
    ScanReceiver scanReceiver;
    private IntentFilter filter;
    WifiScannerResult wifiScannerResult;
    Context context;

    public void startScan(Context ctx, WifiScannerResult wifiScannerResult, int scanInterval) {
        // Ends an earlier scan, so its receiver's callbacks don't stack.
        stopScan();
        this.wifiScannerResult = wifiScannerResult;

        alarmIntent = new Intent(ctx, AlermReceiverWifiScanSdk.class);


        alarmIntent.setAction("scanWifiRepeatAlermwifi");
        // Alarm cancellation matches on the intent's action and target plus request code 1001, so
        // the cancel below also removes a matching alarm left by another instance or an earlier
        // run.
        pendingIntent = PendingIntent.getBroadcast(ctx, 1001, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Seconds to milliseconds, computed in long so that long intervals don't overflow: 60 gives 60000.
        long interval = scanInterval * 1000L;
        // The first alarm is due now; because the alarm is inexact, the system may delay and batch
        // later ones.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
        // Kept so stopScan unregisters from the same context the receiver was registered on.
        context = ctx;
        scanReceiver = new ScanReceiver();
        filter = new IntentFilter("repeatingsdk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only this library sends "repeatingsdk", and apps that target Android 14 must say so.
            ctx.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(scanReceiver, filter);
        }
    }

    public class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("repeatingsdk")) {
                /* wifi scan START*/
                mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // A disabled radio only logs, and no callback follows for that broadcast.
                if (!mainWifi.isWifiEnabled()) {
                    System.out.println("SplashScreen------------3333333333>Enable wifi");
                }
                if (mainWifi.isWifiEnabled()) {

                    // startScan only requests a scan, while getScanResults returns the latest
                    // finished results, which may come from before this request.
                    mainWifi.startScan();
                    List<ScanResult> wifiList = mainWifi.getScanResults();
                    if (wifiList != null && wifiList.size() > 0) {
                        // strongest signal first
                        Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
                            @Override
                            public int compare(ScanResult lhs, ScanResult rhs) {
                                // Sorts by level, descending: levels -70, -40, -55 become -40,
                                // -55, -70.
                                return (lhs.level > rhs.level ? -1 : (lhs.level < rhs.level ? 1 : 0));
                            }
                        };

                        Collections.sort(wifiList, comparator);
                        List<String> foundBeacons = new ArrayList<>();
                        for (int i = 0; i < wifiList.size(); i++) {
                            foundBeacons.add(wifiList.get(i).BSSID);
                        }
                        // A null or empty result list skips this call, so the callback never
                        // receives an empty list.
                        wifiScannerResult.onWifiDiscovered(foundBeacons);
                    }

                }

            }
        }

    }


    public void stopScan() {
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            // Clearing the receiver makes a second stopScan skip unregistering, which would
            // otherwise throw for a receiver that is no longer registered.
            scanReceiver = null;
            context = null;
        }
    }
}
