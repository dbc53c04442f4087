/*
 * Runs when its timer fires and tells the temperature callback, if one is set, that no signal
 * arrived.
 */
package com.zendatro.bleutil;

import java.util.TimerTask;

final class NoSignalTask extends TimerTask {
    private BluetoothLeUtils utils;

    NoSignalTask(BluetoothLeUtils utils) {
        super();
        this.utils = utils;
    }

    @Override
    public final void run() {
        if (this.utils.tempCallback != null) {
            this.utils.tempCallback.noSignal(true);
        }

    }

}
