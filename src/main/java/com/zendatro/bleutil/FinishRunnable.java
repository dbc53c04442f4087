package com.zendatro.bleutil;

/**
 * Runs BluetoothLeUtils.finishScan for this instance when executed.
 */
final class FinishRunnable implements Runnable {
    private BluetoothLeUtils utils;

    FinishRunnable(BluetoothLeUtils utils) {
        this.utils = utils;
    }

    @Override
    public final void run() {
        BluetoothLeUtils.finishScan(this.utils);
    }
}
