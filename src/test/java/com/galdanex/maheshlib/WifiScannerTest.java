/*
 * Robolectric tests for the alarm-driven scan cycle of WifiScanner. setUp sets the target SDK to
 * 34, turns on export-flag checks, turns Wi-Fi on, seeds one scan result and keeps the shadow
 * AlarmManager. Each test starts a scan with found::add as the callback. It then fires the pending
 * intent of the next scheduled alarm and drains the main looper so the broadcast chain runs.
 * Finally it checks the collected BSSID lists or the alarm queue.
 */
package com.galdanex.maheshlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    private Application app;
    private WifiManager wifi;
    private ShadowAlarmManager alarms;
    private final WifiScanner scanner = new WifiScanner();
    private final List<List<String>> found = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on Android 14 for an app that targets it.
        app.getApplicationInfo().targetSdkVersion = 34;
        // Turns on Robolectric's check that receivers registered at runtime pass an export flag,
        // which the SDK 34 target makes apply.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Default single result, so a test that sets no results of its own still gets a non-empty
        // scan.
        shadowOf(wifi).setScanResults(Arrays.asList(result("aa:aa", -70)));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Sets only BSSID and level; level is signal strength in dBm, so a less negative value is
     * stronger.
     */
    private static ScanResult result(String bssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.level = level;
        return r;
    }

    private void fireAlarm() throws Exception {
        // Needs a prior startScan, since peekNextScheduledAlarm returns null when nothing is
        // scheduled; idle then delivers the queued broadcasts.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmScanGivesBssidsStrongestFirst() throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(
                result("aa:aa", -70), result("bb:bb", -40), result("cc:cc", -55)));
        scanner.startScan(app, found::add, 60);
        // The interval argument is in seconds: 60 gives 60000 ms.
        assertEquals(60000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        fireAlarm();
        // Levels -40 > -55 > -70 give bb, cc, aa, delivered as one list in a single callback.
        assertEquals(Arrays.asList(Arrays.asList("bb:bb", "cc:cc", "aa:aa")), found);
    }

    @Test
    public void stopScanRemovesTheAlarm() {
        // stopScan on a scanner that was never started must not throw.
        new WifiScanner().stopScan();
        scanner.startScan(app, found::add, 60);
        scanner.stopScan();
        assertNull(alarms.peekNextScheduledAlarm());
        // Sending the forwarded broadcast by hand shows that stopScan also removed the receiver,
        // not only the alarm.
        app.sendBroadcast(new Intent("repeatingsdk"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(found.isEmpty());
    }

    @Test
    public void noCallbackWithWifiOffOrNoResults() throws Exception {
        // An empty scan and then Wi-Fi switched off must each produce no callback.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        scanner.startScan(app, found::add, 60);
        fireAlarm();
        shadowOf(wifi).setScanResults(Arrays.asList(result("aa:aa", -70)));
        wifi.setWifiEnabled(false);
        fireAlarm();
        assertTrue(found.isEmpty());
    }

    @Test
    public void secondStartLeavesOneAlarmAndOneCallback() throws Exception {
        scanner.startScan(app, found::add, 60);
        // 2592000 s is 30 days, or 2592000000 ms, which is beyond int range. A single alarm and a
        // single callback show that the second start replaced the first alarm and its receiver.
        scanner.startScan(app, found::add, 2592000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2592000000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        fireAlarm();
        assertEquals(1, found.size());
    }
}
