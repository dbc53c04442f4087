package com.zendatro.bleutil;

/**
 * Stops the device-list scan that uses leScanCallback and reports its end.
 */
final class StopScanTask implements Runnable {
    private BluetoothLeUtils utils;

    StopScanTask(BluetoothLeUtils utils) {
        this.utils = utils;
    }

    @Override
    public final void run() {
        Tools.getLeAdapter(BluetoothLeUtils.appContext).stopLeScan(utils.leScanCallback);
        utils.devicesCallback.scanEnd();
    }
}
