package com.zendatro.bleutil;

/**
 * Runs BluetoothLeUtils.logGattClose for this instance when executed.
 */
final class FinishRunnable implements Runnable {
    private BluetoothLeUtils utils;

    FinishRunnable(BluetoothLeUtils utils) {
        this.utils = utils;
    }

    @Override
    public final void run() {
        BluetoothLeUtils.logGattClose(this.utils);
    }
}
