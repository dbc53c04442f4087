package com.zendatro.bleutil;

final class StopScanRunnable implements Runnable {
    private StartScanTask task;

    StopScanRunnable(StartScanTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Tools.getLeAdapter(BluetoothLeUtils.context).stopLeScan(this.task.utils.leCallback);
        // Reports only if a target advert was seen and scanning was not stopped meanwhile.
        if (!this.task.utils.stopped && this.task.utils.hasscan) {
            BluetoothLeUtils.notifyScanResult(this.task.utils);
        }
    }
}
