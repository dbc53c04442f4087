package com.zendatro.bleutil.intf;

/**
 * GATT connection state callback
 */

public interface ConnectLeDeviceStateCallback {
    /**
     * @param connected true when the link is up, false when it is down
     */
    void result(boolean connected);

    /**
     * @param discovered true when service discovery succeeded
     */
    void servicesDiscovered(boolean discovered);
}
