package com.zendatro.bleutil.intf;

/**
 * Read characteristic callback
 */

public interface ReadCharacteristicCallback {
    /**
     * @param value the value read
     */
    void result(byte[] value);
}
