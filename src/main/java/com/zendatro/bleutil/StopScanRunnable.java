/*
 * Stops the scan that StartScanTask began with the temperature scan callback, then calls
 * markConnected if gettingTemp and hasscan are both set.
 */
package com.zendatro.bleutil;

final class StopScanRunnable implements Runnable {
    private StartScanTask task;

    StopScanRunnable(StartScanTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Tools.getLeAdapter(BluetoothLeUtils.appContext).stopLeScan(this.task.utils.tempScanCallback);
        if (this.task.utils.gettingTemp && this.task.utils.hasscan) {
            BluetoothLeUtils.markConnected(this.task.utils);
        }
    }
}
