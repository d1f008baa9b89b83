/*
 * Forwards the repeating scan alarm: an intent with action "scanWifiRepeatAlermwifi" becomes a
 * "repeatingsdk" broadcast to the app, and any other action is ignored.
 */
package com.galdanex.maheshlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AlermReceiverWifiScanSdk gets the repeating alarm of WifiScanner and asks its receiver for a scan
 */
public class AlermReceiverWifiScanSdk extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("scanWifiRepeatAlermwifi")) {
            context.sendBroadcast(new Intent("repeatingsdk"));
        }
    }
}
