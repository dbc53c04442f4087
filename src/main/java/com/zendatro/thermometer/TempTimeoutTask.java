/*
 * Fires when no reading arrives within ten seconds of starting a measurement; it reports no
 * temperature and then stops the measurement.
 */
package com.zendatro.thermometer;

import java.util.TimerTask;

final class TempTimeoutTask extends TimerTask {
    private BlueUtils blueUtils;

    TempTimeoutTask(BlueUtils blueUtils) {
        super();
        this.blueUtils = blueUtils;
    }

    @Override
    public final void run() {
        this.blueUtils.tempCallback.notemp();
        BlueUtils.leUtils.stopGetTemp();
    }
}
