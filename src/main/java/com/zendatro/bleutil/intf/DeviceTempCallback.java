package com.zendatro.bleutil.intf;

/**
 * monitor device temperature callback
 */

public interface DeviceTempCallback {
    /**
     * callback temperature value
     *
     * @param name          name
     * @param address       device mac address
     * @param temperature   temperature value
     */
    void result(String name, String address, int temperature);

    /**
     * the battery is low
     *
     * @param status        low electricity flag
     */
    void battLow(byte status);

    /**
     * no temperature value
     */
    void notemp();

    /**
     * the temperature has been measured
     */
    void isBalance();

    /**
     * temperature anomaly
     */
    void tempAbnormal();

    /**
     *  no signal from the device
     *
     * @param notConnect     true no signal
     */
    void noSignal(boolean notConnect);
}
