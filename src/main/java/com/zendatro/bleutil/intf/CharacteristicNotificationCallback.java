package com.zendatro.bleutil.intf;

/**
 * Characteristic notification callback
 */

public interface CharacteristicNotificationCallback {
    /**
     * @param value the notified value
     */
    void result(byte[] value);
}
