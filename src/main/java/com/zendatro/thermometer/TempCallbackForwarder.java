/*
 * Forwards each low-level temperature event to the caller's callback and adds its own rules. An
 * unbalanced reading above 3550 starts a single 30-second balance check. A balanced reading that
 * falls below 3500 resets the limit and reports an abnormal temperature. Low-battery flags are
 * debounced, and lost signal or a missing reading discards the balance samples.
 */
package com.zendatro.thermometer;

import com.zendatro.bleutil.intf.DeviceTempCallback;

import java.util.Timer;

final class TempCallbackForwarder implements DeviceTempCallback {
    BlueUtils blueUtils;
    boolean balanced;
    int temp;
    private int battLowCount;

    TempCallbackForwarder(BlueUtils blueUtils) {
        this.blueUtils = blueUtils;
        this.balanced = false;

    }

    @Override
    public final void result(String name, String address, int temperature) {
        // Each reading cancels the ten-second no-reading timeout from getTempFromConnection, so
        // that timer must already exist.
        this.blueUtils.timeoutTimer.cancel();
        this.blueUtils.tempCallback.result(name, address, temperature);
        this.temp = temperature;

        if (temperature <= 3550 || this.balanced) {
            // a balanced reading that drops again resets the limit
            if (temperature < 3500 && this.balanced) {
                this.balanced = false;
                BlueUtils.leUtils.setLT(3690);
                this.blueUtils.recentTemps.clear();
                this.tempAbnormal();
            }

        } else {
            // Only one balance check is pending at a time. BalanceCheckTask clears timerbal when
            // it runs, so a later reading above 3550 schedules the next one.
            if (this.blueUtils.timerbal == null) {
                this.blueUtils.timerbal = new Timer();
                this.blueUtils.timerbal.schedule(new BalanceCheckTask(this), 30000L);
            }
        }
    }

    @Override
    public final void notemp() {
        this.blueUtils.tempCallback.notemp();
        this.blueUtils.recentTemps.clear();
    }

    @Override
    public final void battLow(byte status) {
        // a low battery flag is only reported after more than ten in a row
        if (status == 1) {
            // Example: the first ten flags of 1 report nothing, and the eleventh and each one
            // after are reported. Any 0 resets the count and is reported at once.
            ++this.battLowCount;
            if (this.battLowCount > 10) {
                this.blueUtils.tempCallback.battLow(status);
                return;
            }
        } else {
            this.battLowCount = 0;
            this.blueUtils.tempCallback.battLow(status);
        }

    }

    @Override
    public final void isBalance() {
        this.blueUtils.tempCallback.isBalance();
    }

    @Override
    public final void tempAbnormal() {
        this.blueUtils.tempCallback.tempAbnormal();
    }

    @Override
    public final void noSignal(boolean notConnect) {
        this.blueUtils.tempCallback.noSignal(notConnect);
        if (notConnect) {
            this.blueUtils.recentTemps.clear();
        }

    }
}
