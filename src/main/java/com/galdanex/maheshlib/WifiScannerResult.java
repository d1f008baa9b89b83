package com.galdanex.maheshlib;

import java.util.List;

/**
 * The callback interface for discovered wifi access points as a result of WifiScanner class
 */
public interface WifiScannerResult {

    /**
     * This callback is triggered when the available wifi access points are scanned.
     *
     * @param foundBeacons The BSSIDs of the access points, strongest signal first
     */
    public void onWifiDiscovered(List<String> foundBeacons);
}
