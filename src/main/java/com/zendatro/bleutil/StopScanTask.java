package com.zendatro.bleutil;

/**
 * Stops the device-list scan that uses devicesLeCallback and reports its end.
 */
final class StopScanTask implements Runnable {
    private BluetoothLeUtils utils;

    StopScanTask(BluetoothLeUtils utils) {
        this.utils = utils;
    }

    @Override
    public final void run() {
        Tools.getLeAdapter(BluetoothLeUtils.context).stopLeScan(utils.devicesLeCallback);
        utils.scanCallback.scanEnd();
    }
}
