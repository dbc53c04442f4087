/*
 * Runs once, 30 seconds after it is scheduled, to judge whether the temperature has settled. It
 * adds the current reading to a window of up to three samples. Once the window is full, it either
 * reports balance and sets the limit LT from the last reported temperature, or drops the oldest
 * sample and adds the new one. It then cancels and clears the shared balance timer so that a later
 * reading can schedule the next check.
 */
package com.zendatro.thermometer;

import java.util.Timer;
import java.util.TimerTask;

final class BalanceCheckTask extends TimerTask {
    private TempCallbackForwarder callback;

    BalanceCheckTask(TempCallbackForwarder callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        int currTemp = BlueUtils.leUtils.getCurrTemp();
        // balanced once the newest and oldest of three samples differ by less than 20
        if (this.callback.blueUtils.recentTemps.size() < 3) {
            this.callback.blueUtils.recentTemps.add(currTemp);
        } else if (this.callback.blueUtils.recentTemps.get(this.callback.blueUtils.recentTemps.size() - 1) - this.callback.blueUtils.recentTemps.get(0) < 20 && this.callback.blueUtils.recentTemps.get(this.callback.blueUtils.recentTemps.size() - 1) - this.callback.blueUtils.recentTemps.get(0) > -20) {
            this.callback.balanced = true;
            this.callback.isBalance();
            // The limit follows the last reported reading. For example, 3665 gives 3670 and 3700
            // gives 3690.
            if (this.callback.temp <= 3660) {
                BlueUtils.leUtils.setLT(3660);
            } else if (this.callback.temp <= 3670) {
                BlueUtils.leUtils.setLT(3670);
            } else if (this.callback.temp <= 3680) {
                BlueUtils.leUtils.setLT(3680);
            } else {
                BlueUtils.leUtils.setLT(3690);
            }
        } else {
            this.callback.blueUtils.recentTemps.remove(0);
            this.callback.blueUtils.recentTemps.add(currTemp);
        }

        // Cancelled so that its thread ends, unless stopGetTemp has already done so.
        Timer timer = this.callback.blueUtils.timerbal;
        if (timer != null) {
            timer.cancel();
        }
        this.callback.blueUtils.timerbal = null;
    }

}
