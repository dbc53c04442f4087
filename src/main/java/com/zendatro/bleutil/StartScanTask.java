/*
 * Starts a Low Energy scan with the temperature scan callback and posts a StopScanRunnable to end
 * it 1.8 seconds later.
 */
package com.zendatro.bleutil;

import java.util.TimerTask;

final class StartScanTask extends TimerTask {
    BluetoothLeUtils utils;

    StartScanTask(BluetoothLeUtils utils) {
        super();
        this.utils = utils;
    }

    @Override
    public final void run() {
        Tools.getLeAdapter(BluetoothLeUtils.appContext).startLeScan(this.utils.tempScanCallback);
        this.utils.mHandler.postDelayed(new StopScanRunnable(this), 1800L);
    }

}
