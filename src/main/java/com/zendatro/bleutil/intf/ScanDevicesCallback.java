package com.zendatro.bleutil.intf;

/**
 * Scan Bluetooth callback
 */

public interface ScanDevicesCallback {
    /**
     * callback scan results
     *
     * @param name    name
     * @param address device mac address
     */
    void result(String name, String address);

    /**
     * scan end
     */
    void scanEnd();
}
