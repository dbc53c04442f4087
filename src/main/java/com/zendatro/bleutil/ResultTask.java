/*
 * Delivers one scanned reading to the temperature callback after a delay. It parses the scanner's
 * text and records it, then nudges it toward the limit LT. It reports the value, the battery flag
 * and that a signal is present, and cancels the no-signal timeout. Finally it releases the
 * scanner's result timer so that another reading can be scheduled.
 */
package com.zendatro.bleutil;

import android.bluetooth.BluetoothDevice;

import java.util.TimerTask;

final class ResultTask extends TimerTask {
    private final BluetoothDevice device;
    private final byte[] scanData;
    private TempScanHandler scanner;

    ResultTask(TempScanHandler scanner, BluetoothDevice device, byte[] scanData) {
        super();
        this.scanner = scanner;
        this.device = device;
        this.scanData = scanData;
    }

    @Override
    public final void run() {
        this.scanner.leUtils.temp = Integer.parseInt(this.scanner.tempText);
        BluetoothLeUtils.setCurrTemp(this.scanner.leUtils,scanner.leUtils.temp);
        // readings below the limit are raised step by step, capped at the limit
        if (this.scanner.leUtils.temp > 3350 && this.scanner.leUtils.temp < this.scanner.leUtils.LT) {
            // Example with LT 3690 and steady readings of 3600: the offset grows 10, 20 and so on
            // up to 60, so the sixth reading reports 3660. From then on each adds 60. The offset
            // drops back to 0 once a reading falls outside the range.
            if (this.scanner.leUtils.offset >= 60) {
                this.scanner.leUtils.temp += 60;
            } else {
                this.scanner.leUtils.offset += 10;
                this.scanner.leUtils.temp += this.scanner.leUtils.offset;
            }

            if (this.scanner.leUtils.temp >= this.scanner.leUtils.LT) {
                this.scanner.leUtils.temp = this.scanner.leUtils.LT;
            }
        } else {
            this.scanner.leUtils.offset = 0;
        }

        this.scanner.leUtils.tempCallback.result(this.scanner.name, this.device.getAddress(), this.scanner.leUtils.temp);
        // Byte 26 of scanData is passed on as the battery flag.
        this.scanner.leUtils.tempCallback.battLow(this.scanData[26]);
        this.scanner.leUtils.tempCallback.noSignal(false);
        if (this.scanner.leUtils.timeoutTimer != null) {
            this.scanner.leUtils.timeoutTimer.cancel();
            BluetoothLeUtils.clearTimeoutTimer(this.scanner.leUtils,null);
        }

        // Cancelled so that its thread ends, and cleared last; TempScanHandler schedules nothing
        // while this is non-null.
        this.scanner.resultTimer.cancel();
        this.scanner.resultTimer = null;
    }


}
