package com.zendatro.bleutil.intf;

/**
 * Read remote RSSI callback
 */

public interface ReadRemoteRssiCallback {
    /**
     * @param rssi signal strength in dBm
     */
    void rssi(int rssi);
}
